/*
 * Shows a mixed list of filter headers, empty placeholders and books in a RecyclerView.
 * getItemViewType maps each object's class to a view type, onCreateViewHolder turns that type into
 * a holder, and onBindViewHolder casts the item at the same position to the model that holder
 * expects. The filter listener is handed to holders when they are created, so it must be set
 * before rows appear, while the book listener is read again on every bind.
 */
package classify1;

import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import classify3.BookViewHolder;
import classify3.EmptyViewHolder;
import classify3.FilterViewHolder;
import classify5.FilterHeaderView;

import com.selmero.reader.callback.OnItemClickListener;
import com.selmero.reader.meta_classify.model.FilterInfo;
import com.selmero.reader.meta_classify.model.FilterSelectedInfo;
import com.selmero.reader.meta_classify.model.ItemEmptyInfo;
import com.selmero.reader.model.bean.BookDetailsTwo;
import com.selmero.reader.ui.widget.EmptyViewGroup;
import com.raldario.reader.R;

import java.util.List;

public class FilterListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private List<Object> items;
    private OnItemClickListener<BookDetailsTwo> bookListener;
    private OnItemClickListener<FilterSelectedInfo> filterListener;


    public FilterListAdapter() {

    }

    /**
     * Only stores the reference and does not notify the adapter, so the caller must trigger the
     * refresh.
     */
    public void setData(List<Object> items) {
        this.items = items;
    }

    public void setOnBookClickListener(OnItemClickListener<BookDetailsTwo> bookListener) {
        this.bookListener = bookListener;
    }

    public void setOnFilterSelectedListener(OnItemClickListener<FilterSelectedInfo> filterListener) {
        this.filterListener = filterListener;
    }

    @Override
    public int getItemCount() {
        // A null list counts as zero rows, so getItemViewType and onBindViewHolder are never
        // reached with a null list.
        return items == null ? 0 : items.size();
    }

    @Override
    public int getItemViewType(int position) {
        Object object = items.get(position);
        if (object instanceof FilterInfo) {
            return 1;
        } else if (object instanceof ItemEmptyInfo) {
            return 2;
        }
        // Anything that is neither FilterInfo nor ItemEmptyInfo gets RecyclerView's default type
        // 0, which onCreateViewHolder turns into a book row.
        return super.getItemViewType(position);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof FilterViewHolder) {
            ((FilterViewHolder) holder).bind((FilterInfo) this.items.get(position));
        }
        if (holder instanceof EmptyViewHolder) {
            ((EmptyViewHolder) holder).bind((ItemEmptyInfo) this.items.get(position));
        }
        if (holder instanceof BookViewHolder) {
            ((BookViewHolder) holder).bindDetails((BookDetailsTwo) this.items.get(position), position, bookListener);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == 1) {
            return new FilterViewHolder(new FilterHeaderView(parent.getContext()), filterListener);
        } else if (viewType == 2) {
            // Empty-state rows also receive the filter listener, not the book listener.
            return new EmptyViewHolder(new EmptyViewGroup(parent.getContext()), filterListener);
        } else {
            // Inflating with a null parent means the layout root's own layout params are not
            // applied.
            View itemView = View.inflate(parent.getContext(), R.layout.book_view_layout, null);
            return new BookViewHolder(itemView);
        }
    }
}
