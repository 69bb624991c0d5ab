/*
 * Renders classification items as centred text cells, coloured by each item's selected flag. The
 * adapter reads two text colours from resources once and passes them to each GridItemHolder on
 * bind, together with the item and position. The holder builds its own TextView in getItemView and
 * keeps the last bound item and position, so a click reports those to the listener.
 */
package classify1;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.selmero.reader.callback.OnItemClickListener;
import com.selmero.reader.meta_classify.model.ClassifyItemInfo;
import com.selmero.reader.ui.adapter.BaseListAdapter;
import com.selmero.reader.ui.adapter.BaseListViewHolder;
import com.raldario.reader.R;

public class GridAdapter extends BaseListAdapter<ClassifyItemInfo, GridAdapter.GridItemHolder> {

    private final int primaryColor;
    private final int secondaryColor;
    private final OnItemClickListener<Object> itemClickListener;

    public GridAdapter(Context context, OnItemClickListener<Object> itemClickListener) {
        super(context);
        primaryColor = context.getResources().getColor(R.color.text_one_level_color);
        secondaryColor = context.getResources().getColor(R.color.text_two_level_color);
        this.itemClickListener = itemClickListener;
    }

    @Override
    public void onBindHolder(GridItemHolder holder, ClassifyItemInfo item, int position) {
        holder.bind(item, position, primaryColor, secondaryColor);
    }

    @Override
    public GridItemHolder onCreateViewHolder(Context config, int viewType) {
        return new GridItemHolder(config, itemClickListener);
    }

    public static class GridItemHolder extends BaseListViewHolder<View> {

        private TextView nameView;
        private ClassifyItemInfo info;
        private int position;

        public GridItemHolder(Context context, OnItemClickListener<Object> itemClickListener) {
            super(context);
            // The click handler is attached once and reads position and info only at click time,
            // so it reports whatever was bound last. A click before any bind passes position 0 and
            // a null item.
            super.itemView.setOnClickListener(view -> this.onItemClicked(itemClickListener, view));
        }

        private void onItemClicked(OnItemClickListener itemClickListener, View view) {
            // With a null listener, clicks do nothing.
            if (itemClickListener != null) {
                itemClickListener.onItemClick(view, position, info);
            }
        }

        public void bind(ClassifyItemInfo item, int position, int primaryColor, int secondaryColor) {
            this.position = position;
            this.info = item;
            nameView.setText(item.getName());
            // Selected items use the primary colour and unselected ones the secondary colour.
            nameView.setTextColor(item.isSelect() ? primaryColor : secondaryColor);
        }

        @Override
        public View getItemView(Context config) {
            // nameView is assigned only here, and bind dereferences it, so getItemView must run
            // before any bind.
            nameView = new TextView(config);
            nameView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            nameView.setGravity(Gravity.CENTER);
            nameView.setText("全部");
            nameView.setTextSize(12);
            int dimensionPixelSize = config.getResources().getDimensionPixelSize(R.dimen.dp_6);
            // Adds 6dp of vertical padding and no horizontal padding; "全部" is only the initial
            // text.
            nameView.setPadding(0, dimensionPixelSize, 0, dimensionPixelSize);
            return nameView;
        }

    }
}
