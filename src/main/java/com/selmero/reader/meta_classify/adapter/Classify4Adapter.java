/*
 * Shows a mixed list of book objects in a RecyclerView through BookViewHolder, binding
 * ListBookBean and InnerBook entries with their own holder methods. setData and addData only
 * change the list. Neither method notifies the adapter, so the caller must call a notify method
 * afterwards.
 */
package com.selmero.reader.meta_classify.adapter;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.selmero.reader.callback.OnItemClickListener;
import com.selmero.reader.dao.bean.InnerBook;
import com.selmero.reader.meta_classify.R;
import classify3.BookViewHolder;
import com.selmero.reader.meta_classify.model.ListBookBean;

import java.util.ArrayList;
import java.util.List;

public class Classify4Adapter extends RecyclerView.Adapter<BookViewHolder> {

    private Context mContext;
    /**
     * Holds entries of any type; only the two book types are bound.
     */
    private List<Object> mList;
    private OnItemClickListener<Object> mOnItemClickListener;

    public Classify4Adapter(Context context, OnItemClickListener<Object> onItemClickListener) {
        this.mContext = context;
        mList = new ArrayList<>();
        mOnItemClickListener = onItemClickListener;
    }

    /**
     * Copies the entries into the adapter's own list; null leaves it empty.
     */
    public void setData(List<?> list){
        mList.clear();
        if (list != null){
            mList.addAll(list);
        }
    }
    public void addData(List<?> list){
        // Appends after the existing entries.
        mList.addAll(list);
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    @NonNull
    @Override
    public BookViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        Log.e("刷新三级书","onCreateViewHolder="+i);
        // The layout is inflated without a root, so the root's layout_ attributes from the XML are
        // not applied.
        View view = View.inflate(mContext, R.layout.book_view_layout,null);
        return new BookViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull BookViewHolder classify2ViewHolder, int i) {
        Log.e("刷新三级书","onBindViewHolder="+i);
        Object o = mList.get(i);
        // The two instanceof checks are independent. An entry of neither type leaves the holder
        // showing whatever it showed before.
        if (o instanceof ListBookBean){
            ListBookBean bookBean = (ListBookBean) o;
            classify2ViewHolder.bindListBook(bookBean, i, mOnItemClickListener);
        }
        if (o instanceof InnerBook){
            InnerBook bookBean = (InnerBook) o;
            classify2ViewHolder.bindBook(bookBean, i, mOnItemClickListener);
        }
    }


}
