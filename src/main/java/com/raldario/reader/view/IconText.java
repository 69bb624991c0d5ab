/*
 * Compound row that builds an IconView and a TextView in code. Both are vertically centred, with
 * the label placed to the right of the icon. When XML attributes are given, they set the icon text
 * and the label text and can add a divider line along the bottom.
 */
package com.raldario.reader.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.selmero.reader.ui.widget.IconView;
import com.raldario.reader.R;

import java.util.LinkedHashMap;
import java.util.Map;

import kotlin.Unit;

public final class IconText extends RelativeLayout {
   private final IconView icon;
   private final TextView textView;
   public Map<Integer, View> viewCache;

   public final IconView getIcon() {
      return this.icon;
   }

   public final TextView getText() {
      return this.textView;
   }

   public final String getTextString() {
      CharSequence text = this.textView.getText();
      return text.toString();
   }

   /**
    * Treats resId as a string resource and shows the resolved text in the icon view.
    */
   public final void setIcon(int resId) {
      IconView iconView = this.icon;
      String text = this.getResources().getString(resId);
      iconView.setText(text);
   }

   public final void setIcon(String txt) {
      this.icon.setText(txt);
   }

   public final void setText(String txt) {
      this.textView.setText(txt);
   }

   public IconText(Context context, AttributeSet attrs) {
      super(context, attrs);
      this.viewCache = new LinkedHashMap<>();
      IconView iconView = new IconView(context);
      iconView.setTextSize(16.0F);
      // The icon needs this id so that the label's RIGHT_OF rule can refer to it.
      iconView.setId(R.id.view_more_icon);
      iconView.setTextColor(iconView.getResources().getColor(R.color.text_one_level_color));
      this.icon = iconView;
      // -2 is WRAP_CONTENT for both width and height.
      LayoutParams iconParams = new LayoutParams(-2, -2);
      iconParams.leftMargin = this.getResources().getDimensionPixelSize(R.dimen.dp_12);
      // Rule 15 is CENTER_VERTICAL in RelativeLayout.
      iconParams.addRule(15);
      Unit unit = Unit.INSTANCE;
      this.addView(this.icon, iconParams);
      TextView label = new TextView(context);
      label.setId(R.id.view_more_text);
      label.setTextSize(16.0F);
      label.setTextColor(label.getResources().getColor(R.color.text_one_level_color));
      this.textView = label;
      LayoutParams textParams = new LayoutParams(-2, -2);
      // The label gets the same dp_12 margin on both sides.
      textParams.rightMargin = textParams.leftMargin = this.getResources().getDimensionPixelSize(R.dimen.dp_12);
      // Rule 1 is RIGHT_OF, anchored to the icon's id.
      textParams.addRule(1, R.id.view_more_icon);
      textParams.addRule(15);
      this.addView(this.textView, textParams);
      // Without attrs, as when built from code, both texts stay empty and no divider is added.
      if (attrs != null) {
         TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.IconText);
         // Index 0 is the icon text, 1 the divider flag and 2 the label text, in the order of
         // R.styleable.IconText.
         this.icon.setText(array.getString(0));
         label.setText(array.getString(2));
         // Optional divider line along the bottom edge
         if (array.getBoolean(1, false)) {
            View divider = new View(context);
            divider.setBackgroundColor(ContextCompat.getColor(context, R.color.segment_line_color));
            // -1 is MATCH_PARENT, so the divider spans the full width at a height of dp_1.
            LayoutParams dividerParams = new LayoutParams(-1, this.getResources().getDimensionPixelSize(R.dimen.dp_1));
            // Rule 12 is ALIGN_PARENT_BOTTOM.
            dividerParams.addRule(12);
            this.addView(divider, dividerParams);
         }

         // Recycled only after all three attributes have been read.
         array.recycle();
      }

   }
}
