/*
 * Animation listener base whose start and repeat callbacks are final no-ops, so subclasses
 * implement only onAnimationEnd.
 */
package reader9;

import android.view.animation.Animation;

public abstract class NoOpAnimationListener implements Animation.AnimationListener
{
  
  @Override
  public final void onAnimationRepeat(Animation paramAnimation) {}
  
  @Override
  public final void onAnimationStart(Animation paramAnimation) {}
}
