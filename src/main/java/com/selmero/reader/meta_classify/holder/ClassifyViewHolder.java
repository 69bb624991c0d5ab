/*
 * Binds a category name into a grid cell and gives the cell its background. When
 * PluginRely.isIReader() is true, the constructor sets one fixed bg_item background and binding
 * only sets text and tag. Otherwise each bind builds a two-layer background: one of twelve
 * drawables picked by position, with an item_fg overlay on top. The bound position is stored as
 * the item view's tag.
 */
package com.selmero.reader.meta_classify.holder;

import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.selmero.reader.global.rely.PluginRely;
import com.selmero.reader.meta_classify.R;
import com.selmero.reader.meta_classify.model.ClassifyItemInfo;

public class ClassifyViewHolder extends RecyclerView.ViewHolder{

    private TextView classifyName;
    /**
     * Width in pixels of the dp_64 dimension, used to narrow the overlay layer.
     */
    private final int foregroundWidth;
    private static int bgs[]={
            R.drawable.bg_0,
            R.drawable.bg_1,
            R.drawable.bg_2,
            R.drawable.bg_3,
            R.drawable.bg_4,
            R.drawable.bg_5,
            R.drawable.bg_6,
            R.drawable.bg_7,
            R.drawable.bg_8,
            R.drawable.bg_9,
            R.drawable.bg_10,
            R.drawable.bg_11,
    };

    public ClassifyViewHolder(final View view, View.OnClickListener listener) {
        super(view);
        classifyName=(TextView) view.findViewById(R.id.classify_name);
        view.setOnClickListener(listener);
        foregroundWidth = view.getResources().getDimensionPixelSize(R.dimen.dp_64);
        if(PluginRely.isIReader()){
            view.setBackground(view.getResources().getDrawable(R.drawable.bg_item));
        }
    }

    public void bindData(ClassifyItemInfo classifyItemInfo, int i){
        if(!PluginRely.isIReader()){
            // The position cycles through the twelve entries, so position 13 gives 13 % 12 = 1 and
            // uses bg_1.
            Drawable bg = itemView.getResources().getDrawable(bgs[i%bgs.length]);
            Drawable fg = itemView.getResources().getDrawable(R.drawable.item_fg);
            Drawable layers[]={bg, fg};
            LayerDrawable layerDrawable = new LayerDrawable(layers);
            // Layer width and gravity exist only from API 23. On older devices the overlay keeps
            // its default bounds, filling the whole layer.
            if (Build.VERSION.SDK_INT >= 23) {
                layerDrawable.setLayerWidth(1, foregroundWidth);
                layerDrawable.setLayerGravity(1, Gravity.CENTER_HORIZONTAL);
            }
            itemView.setBackground(layerDrawable);
        }

        // Lets a click listener read the bound position from the clicked view.
        itemView.setTag(i);
        classifyName.setText(classifyItemInfo.getName());
    }

}
