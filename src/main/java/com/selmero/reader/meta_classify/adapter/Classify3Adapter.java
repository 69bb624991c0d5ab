/*
 * Binds category items to plain centered TextViews in a list, coloring the selected item with the
 * first-level text color and the others with the second-level color. A click reports the position
 * and item from the holder's most recent bind to the listener given at construction.
 */
package com.selmero.reader.meta_classify.adapter;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.selmero.reader.callback.OnItemClickListener;
import com.selmero.reader.meta_classify.R;
import com.selmero.reader.meta_classify.model.ClassifyItemInfo;
import com.selmero.reader.ui.adapter.BaseListAdapter;
import com.selmero.reader.ui.adapter.BaseListViewHolder;

public class Classify3Adapter extends BaseListAdapter<ClassifyItemInfo, Classify3Adapter.Classify3ViewHolder> {

    /**
     * Both colors are resolved once here and passed to every bind, not looked up per row.
     */
    private final int selectColor;
    private final int normalColor;
    private final OnItemClickListener<Object> mListener;

    public Classify3Adapter(Context context, OnItemClickListener<Object> listener) {
        super(context);
        selectColor = context.getResources().getColor(R.color.text_one_level_color);
        normalColor = context.getResources().getColor(R.color.text_two_level_color);
        mListener = listener;
    }

    @Override
    public void onBindHolder(Classify3ViewHolder classify3ViewHolder, ClassifyItemInfo classifyItemInfo, int position) {
        classify3ViewHolder.bind(classifyItemInfo, position, selectColor, normalColor);
    }

    @Override
    public Classify3ViewHolder onCreateViewHolder(Context context, int viewType) {
        return new Classify3ViewHolder(context, mListener);
    }

    public static class Classify3ViewHolder extends BaseListViewHolder<View>{

        private TextView view;
        private int position;
        private ClassifyItemInfo info;

        public Classify3ViewHolder(Context context, OnItemClickListener<Object> mListener) {
            super(context);
            // The click handler reads the holder's fields at click time, so it reports whatever
            // the last bind stored; clicks are ignored when there is no listener.
            itemView.setOnClickListener(v -> {
                if (mListener != null){
                    mListener.onItemClick(v, position, info);
                }
            });
        }

        @Override
        public View getItemView(Context context) {
            // The text is a placeholder until bind sets the item name; the view is kept so bind
            // can update it.
            view = new TextView(context);
            view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            view.setGravity(Gravity.CENTER);
            view.setText("全部");
            view.setTextSize(12);
            // Only vertical padding is applied, so the text stays centered horizontally.
            int padding = context.getResources().getDimensionPixelSize(R.dimen.dp_6);
            view.setPadding(0, padding, 0, padding);
            return view;
        }

        /**
         * Stores position and item for the click handler, then sets the name and picks the color
         * from isSelect().
         */
        public void bind(final ClassifyItemInfo classifyItemInfo, int position, int selectColor, int normalColor){
            this.position = position;
            this.info = classifyItemInfo;
            view.setText(classifyItemInfo.getName());
            view.setTextColor(classifyItemInfo.isSelect() ? selectColor : normalColor);
        }

    }


}
