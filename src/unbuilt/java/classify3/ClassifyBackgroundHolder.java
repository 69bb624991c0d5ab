/*
 * Binds one classification tile: its name, its position as the view tag and, unless
 * PluginRely.isIReader() is true, a layered background. In that case the background is an image
 * picked in turn from twelve, with a shared foreground on top. Otherwise the constructor sets one
 * fixed background and bind leaves it alone.
 */
package classify3;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.selmero.reader.global.rely.PluginRely;
import com.selmero.reader.meta_classify.model.ClassifyItemInfo;
import com.raldario.reader.R;

public class ClassifyBackgroundHolder extends RecyclerView.ViewHolder{

    private TextView nameView;
    private final int itemWidth;
    /**
     * Indexed by position modulo its length, so position 13 gets bg_1 and the images repeat every
     * twelve tiles.
     */
    private static int backgrounds[] = {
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
            R.drawable.bg_11
    };

    public ClassifyBackgroundHolder(View itemView, View.OnClickListener listener) {
        super(itemView);
        nameView = (TextView) itemView.findViewById(R.id.classify_name);
        itemView.setOnClickListener(listener);

        final Resources resources = itemView.getResources();
        itemWidth = resources.getDimensionPixelSize(R.dimen.dp_64);

        if(PluginRely.isIReader()){
            itemView.setBackground(itemView.getResources().getDrawable(R.drawable.bg_item));
        }
    }

    public void bind(ClassifyItemInfo item, int item_pos){
        if(!PluginRely.isIReader()){
            Drawable[] drawables = new Drawable[]{
                    itemView.getResources().getDrawable(backgrounds[item_pos % backgrounds.length]),
                    itemView.getResources().getDrawable(R.drawable.item_fg)
            };

            LayerDrawable layerDrawable = new LayerDrawable(drawables);
            // Layer width and gravity setters exist only from API 23; on older versions the
            // foreground layer fills the full bounds.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                layerDrawable.setLayerWidth(1,itemWidth);
                layerDrawable.setLayerGravity(1, Gravity.CENTER_HORIZONTAL);
            }

            itemView.setBackground(layerDrawable);
        }

        // Storing the position as the tag lets the shared click listener, given only the view,
        // read which tile was tapped.
        itemView.setTag(item_pos);
        nameView.setText(item.getName());
    }
}
