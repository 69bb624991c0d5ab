/*
 * Shows category items in one of two styles, chosen once by the from value given at construction.
 * With from == 1, rows are fixed-height TextViews bound by Classify1ViewHolder with highlight and
 * background colors, and each row's position is stored in its view tag. Any other value inflates
 * item_classify_layout for ClassifyViewHolder. Colors and height are resolved only for from == 1.
 */
package com.selmero.reader.meta_classify.adapter;

import android.app.Activity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.selmero.reader.global.rely.PluginRely;
import com.selmero.reader.meta_classify.R;
import com.selmero.reader.meta_classify.holder.Classify1ViewHolder;
import com.selmero.reader.meta_classify.holder.ClassifyViewHolder;
import com.selmero.reader.meta_classify.model.ClassifyItemInfo;

import java.util.List;

public class ClassifyAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Set through setData and used without copying; null shows no rows.
     */
    private List<ClassifyItemInfo> mData;
    private final View.OnClickListener mListener;
    private final LayoutInflater inflater;
    private int normalTextColor;
    private int selectTextColor;
    private int normalBgColor;
    private int selectBgColor;
    private final int mFrom;
    /**
     * Row height in pixels, set only when from == 1.
     */
    private int itemHeight;

    public ClassifyAdapter(Activity context, View.OnClickListener listener){
       // Defaults to the layout-inflated style, from = 0.
       this(context, listener,0);
    }
    public ClassifyAdapter(Activity context, View.OnClickListener listener, int from){
        this.inflater = LayoutInflater.from(context);
        this.mListener = listener;
        this.mFrom = from;
        if (from == 1){
            // The theme color is the normal background and the item color marks the selection; the
            // selected text uses the host's highlight color.
            selectBgColor = context.getResources().getColor(R.color.item_bg_color);
            normalBgColor = context.getResources().getColor(R.color.app_theme_color);
            selectTextColor = PluginRely.getHighlightColor();
            normalTextColor = context.getResources().getColor(R.color.text_two_level_color);
            itemHeight = context.getResources().getDimensionPixelSize(R.dimen.dp_44);
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Every row shares one view type, the from value, so holders of the two styles never mix.
        return mFrom;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        if (mFrom == 1){
            TextView view = new TextView(inflater.getContext());
            view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, itemHeight));
            view.setGravity(Gravity.CENTER);
            view.setText("全部");
            view.setTextSize(14);
            return new Classify1ViewHolder(view, mListener);
        }
        // Inflated without attaching to the parent.
        return new ClassifyViewHolder(inflater.inflate(R.layout.item_classify_layout, null, false), mListener);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int i) {
        if (viewHolder instanceof ClassifyViewHolder){
            ((ClassifyViewHolder) viewHolder).bindData(mData.get(i), i);
        }

        if (viewHolder instanceof Classify1ViewHolder){
            ((Classify1ViewHolder)viewHolder).itemView.setTag(Integer.valueOf(i));
            ((Classify1ViewHolder) viewHolder).bindData(mData.get(i), selectTextColor, normalTextColor, selectBgColor, normalBgColor);
        }
    }

    @Override
    public int getItemCount() {
        // A null list gives zero rows.
        return mData == null ? 0 : mData.size();
    }

    /**
     * Only replaces the list; the caller has to notify the adapter afterwards.
     */
    public void setData(List<ClassifyItemInfo> data) {
        this.mData = data;
    }
}
