/*
 * Shows one book row with cover, name, author and synopsis, for either a ListBookBean or an
 * InnerBook. Each bind stores the book, its position and the click listener. A click anywhere on
 * the row passes those to the listener.
 */
package com.selmero.reader.meta_classify.holder;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.selmero.reader.callback.OnItemClickListener;
import com.selmero.reader.dao.bean.InnerBook;
import com.selmero.reader.global.image.GlideLoader;
import com.selmero.reader.meta_classify.R;
import com.selmero.reader.meta_classify.model.ListBookBean;
import com.selmero.reader.ui.widget.XBookView;

public class Classify2ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

    private OnItemClickListener mOnItemClickListener;
    private XBookView mBookCove;
    private TextView mBookName;
    private TextView mBookAuthor;
    private TextView mBookSynopsis;

    private int mPosition;
    /**
     * Typed as Object because either bean type can be bound, so a listener must check the type
     * itself.
     */
    private Object mBookItem;

    public Classify2ViewHolder(final View view) {
        super(view);
        mBookCove = view.findViewById(R.id.book_cove);
        mBookName = view.findViewById(R.id.book_name);
        mBookAuthor = view.findViewById(R.id.book_author);
        mBookSynopsis = view.findViewById(R.id.book_synopsis);
        view.setOnClickListener(this);
    }

    public void onBindViewHolder(ListBookBean book, int pos, OnItemClickListener listener) {
        mBookItem = book;
        mPosition = pos;
        mOnItemClickListener = listener;
        // For a null book, only the placeholder name is set. Cover, author and synopsis are left
        // as they were.
        if (book == null) {
            mBookName.setText("暂无书名");
            return;
        }
        // The audio marker is shown only when the book type is exactly "mp3".
        mBookCove.showAudio("mp3".equals(book.getBookType()), 1);
        GlideLoader.setBookCover(mBookCove, book.getBookCoverUrl());
        mBookName.setText(book.getBookName());
        mBookAuthor.setText(book.getBookAuthors());
        mBookSynopsis.setText(book.getSummary());

    }

    public void onBindViewHolder(InnerBook book, int pos, OnItemClickListener listener) {
        mBookItem = book;
        mPosition = pos;
        mOnItemClickListener = listener;
        if (book == null) {
            mBookName.setText("暂无书名");
            return;
        }
        mBookCove.showAudio("mp3".equals(book.getBookType()), 1);
        GlideLoader.setBookCover(mBookCove, book.getBookCoverUrl());
        mBookName.setText(book.getBookName());
        mBookAuthor.setText(book.getBookAuthors());
        // InnerBook provides no summary here, so the synopsis is cleared instead.
        mBookSynopsis.setText("");

    }

    @Override
    public void onClick(View v) {
        // The listener is set only by binding, so clicks before the first bind, or binds with a
        // null listener, are ignored.
        if (mOnItemClickListener != null) {
            mOnItemClickListener.onItemClick(v, mPosition, mBookItem);
        }
    }
}
