package reader9;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

public final class SlideHolder
{
  /**
   * Shared instance; slide is static and needs no instance.
   */
  public static final Slider slider = new Slider();
  
  public static final class Slider
  {
    // Slides the view vertically between the two Y offsets, given as fractions of its own height.
    public static void slide(View paramView, float paramFloat1, float paramFloat2, NoOpAnimationListener paramNoOpAnimationListener)
    {
      if (paramView != null)
      {
        // Type 1 is RELATIVE_TO_SELF, so 1.0 moves by the view's full height; X stays 0.
        TranslateAnimation localTranslateAnimation = new TranslateAnimation(1, 0.0F, 1, 0.0F, 1, paramFloat1, 1, paramFloat2);
        localTranslateAnimation.setDuration(300L);
        // Keeps the end offset after finishing, or the view would jump back.
        localTranslateAnimation.setFillAfter(true);
        if (paramNoOpAnimationListener != null) {
          localTranslateAnimation.setAnimationListener(paramNoOpAnimationListener);
        }
        paramView.startAnimation(localTranslateAnimation);
        return;
      }
      // No view to animate: report the end right away.
      if (paramNoOpAnimationListener != null) {
        // Passes null as the animation, so listeners must not dereference it.
        paramNoOpAnimationListener.onAnimationEnd(null);
      }
    }
  }
}
