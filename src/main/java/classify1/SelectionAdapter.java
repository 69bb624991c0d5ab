/*
 * Lists classification options, using one ClassifyTextHolder layout for every row. The view type
 * computed for each item is passed into bind instead of choosing a different layout, so the holder
 * itself handles rows with children, "all" rows and plain rows. The items and listener are plain
 * references set by the caller.
 */
package classify1;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import classify3.ClassifyTextHolder;

import com.selmero.reader.callback.OnItemClickListener;
import com.selmero.reader.meta_classify.model.ClassifyItemInfo;
import com.raldario.reader.R;

import java.util.List;

/**
 * 筛选对应的内容
 */
public class SelectionAdapter extends RecyclerView.Adapter<ClassifyTextHolder> {


    private List<ClassifyItemInfo> items;
    private OnItemClickListener<Object> listener;

    public SelectionAdapter() {

    }

    @Override
    public void onBindViewHolder(ClassifyTextHolder holder, int position) {
        // Recomputes the type from the same item, so the holder receives 0, 1 or 2.
        int itemType = this.getItemViewType(position);
        holder.bind(items.get(position), position, itemType);
    }

    @Override
    public ClassifyTextHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The listener is captured when the holder is created, so a later setListener does not
        // reach holders that already exist.
        return new ClassifyTextHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_classify3_layout, null, false), listener);
    }

    public void setItems(List<ClassifyItemInfo> items) {
        this.items = items;
    }

    public void setListener(OnItemClickListener<Object> listener) {
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public int getItemViewType(int position) {
        ClassifyItemInfo info = items.get(position);
        // Children take priority: an item with a non-null child list returns 1 even when its all
        // flag is 1. Otherwise, all == 1 gives 2 and any other value gives 0.
        if (info.getChildren() != null) {
            return 1;
        } else if (info.getAll() == 1) {
            return 2;
        } else {
            return 0;
        }
    }

}
