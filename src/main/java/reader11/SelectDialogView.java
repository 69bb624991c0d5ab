/*
 * Footnote bubble popup that shows a FootnoteData text near a tapped point. createView decides
 * whether the bubble goes below or above the point, storing that in fitsBelow and topOffset, and
 * builds a bubble holding one themed text view. createLayoutParams then turns topOffset into the
 * top margin, so the two must run in that order, as show2 does.
 */
package reader11;

import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.selmero.reader.util.Util;
import com.raldario.reader.R;

import reader10.MenuClickHandler;
import reader12.ReaderUtils;
import reader38.StyleManager;
import reader42.BubbleLayout;
import kotlin.Pair;
import kotlin.jvm.internal.Intrinsics;
import reader68.FootnoteData;

public final class SelectDialogView extends ModePanel {
   public final String fragmentId;
   public final int anchorY;
   public final int anchorX;
   public final FootnoteData content;
   public final int minSpace;
   public boolean fitsBelow;
   public int topOffset;
   public final int maxHeight;
   public final int sideMargin;
   public final int gapSize;
   public final int padding;

   public SelectDialogView(FrameLayout anchorLayout, String fragmentId, int anchorY, int anchorX, FootnoteData content) {
      super(anchorLayout);
      Intrinsics.checkNotNullParameter(fragmentId, "fragmentId");
      this.fragmentId = fragmentId;
      this.anchorY = anchorY;
      this.anchorX = anchorX;
      this.content = content;
      // Used as raw pixels, not converted through dipToPixel2 like the sizes below.
      this.minSpace = 200;
      this.fitsBelow = true;
      this.maxHeight = Util.dipToPixel2(70);
      this.sideMargin = Util.dipToPixel2(40);
      this.gapSize = Util.dipToPixel2(15);
      this.padding = Util.dipToPixel2(10);
   }

   @Override
   public final ViewGroup createView() {
      int padding = 1;
      // style is always 3 from ModePanel, so this branch runs. If the height cache is null,
      // fitsBelow and topOffset keep their previous values, initially true and 0.
      if (this.style == 3) {
         Pair contentHeightCache = ReaderUtils.getCacheByType((byte)1);
         if (contentHeightCache != null) {
            int screenHeight = ((Number)contentHeightCache.getSecond()).intValue();
            // anchorX is compared against the cached height. With height 2000 and anchorX 1850
            // only 150 pixels remain, under minSpace 200, so the bubble goes above at anchorY -
            // maxHeight - padding, e.g. 1800 - 140 - 20 = 1640 at two pixels per dp.
            if (screenHeight - this.anchorX >= this.minSpace) {
               this.fitsBelow = true;
               this.topOffset = this.anchorX;
            } else {
               this.fitsBelow = false;
               this.topOffset = this.anchorY - this.maxHeight - this.padding;
            }
         }
      }

      if (!this.fitsBelow) {
         padding = 2;
      }

      // The first argument is 1 when the bubble sits below the point and 2 when above.
      BubbleLayout popup = new BubbleLayout(padding, -1, this.gapSize, this.context);
      ((View)popup).setId(R.id.dialog_select_root_view);
      TextView textView = new TextView(this.context);
      textView.setTextColor(StyleManager.getThemeColor().getWindowOneText());
      textView.setTextSize(11.0F);
      textView.setText(((FootnoteData)this.content).text);
      ConstraintLayout.LayoutParams constraintParams = new ConstraintLayout.LayoutParams(-1, -2);
      constraintParams.bottomToBottom = R.id.dialog_select_root_view;
      constraintParams.topToTop = R.id.dialog_select_root_view;
      constraintParams.rightToRight = R.id.dialog_select_root_view;
      constraintParams.leftToLeft = R.id.dialog_select_root_view;
      constraintParams.topMargin = this.padding;
      constraintParams.bottomMargin = this.padding;
      constraintParams.leftMargin = this.padding;
      constraintParams.rightMargin = this.padding;
      popup.addView(textView, constraintParams);
      popup.setOnClickListener(new MenuClickHandler(2, (Object)this));
      return (ViewGroup)popup;
   }

   @Override
   public final ViewGroup.LayoutParams createLayoutParams() {
      FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(-1, -2);
      params.topMargin = this.topOffset;
      params.rightMargin = params.leftMargin = this.sideMargin;
      // Gravity value 1 is CENTER_HORIZONTAL; with equal side margins the bubble stays centred.
      params.gravity = 1;
      return params;
   }
}
