/*
 * Adapts a FilterHeaderView row to the list: the item view must be that widget, the listener is
 * installed once at creation as its reset listener, and bind just passes the filter data through.
 */
package classify3;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import classify5.FilterHeaderView;

import com.selmero.reader.callback.OnItemClickListener;
import com.selmero.reader.meta_classify.model.FilterInfo;
import com.selmero.reader.meta_classify.model.FilterSelectedInfo;

public class FilterViewHolder extends RecyclerView.ViewHolder{
    private FilterHeaderView filterView;
    public FilterViewHolder(View itemView, OnItemClickListener<FilterSelectedInfo> listener) {
        super(itemView);
        filterView = (FilterHeaderView) itemView;
        filterView.setResetListener(listener);
    }

    public void bind(FilterInfo info){
        filterView.setData(info);
    }
}
