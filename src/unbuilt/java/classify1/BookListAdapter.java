/*
 * Displays books in a RecyclerView from an internal list that the adapter owns and fills by
 * copying. Every row uses the same book layout, and binding dispatches on the item's class to the
 * holder's ListBookBean or InnerBook binder, passing the shared click listener.
 */
package classify1;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import classify3.BookViewHolder;

import com.selmero.reader.callback.OnItemClickListener;
import com.selmero.reader.dao.bean.InnerBook;
import com.selmero.reader.meta_classify.model.ListBookBean;
import com.raldario.reader.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 书籍适配器
 */
public class BookListAdapter extends RecyclerView.Adapter<BookViewHolder> {

    private Context context;
    private List<Object> items;
    private OnItemClickListener<Object> listener;

    public BookListAdapter(Context context, OnItemClickListener<Object> listener) {
        this.context = context;
        items = new ArrayList<>();
        this.listener = listener;
    }


    /**
     * Appends to the end without notifying the adapter. A null list makes ArrayList.addAll throw.
     */
    public void appendItems(List<?> list) {
        items.addAll(list);
    }

    @Override
    public void onBindViewHolder(BookViewHolder holder, int position) {
        Log.e("刷新三级书","onBindViewHolder="+position);
        Object object = items.get(position);
        // Items of any other class are not bound at all.
        if (object instanceof ListBookBean) {
            holder.bindListBook((ListBookBean) object, position, listener);
        }
        if (object instanceof InnerBook) {
            holder.bindBook((InnerBook) object, position, listener);
        }
    }

    @Override
    public BookViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        Log.e("刷新三级书","onCreateViewHolder="+viewType);

        // Uses the constructor's context and no parent view.
        View itemView = View.inflate(context, R.layout.book_view_layout, null);
        return new BookViewHolder(itemView);

    }

    /**
     * Replaces the contents in place. A null list simply leaves the adapter empty rather than
     * failing.
     */
    public void setItems(List<?> list) {
        items.clear();
        if (list != null) {
            items.addAll(list);
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }



}
