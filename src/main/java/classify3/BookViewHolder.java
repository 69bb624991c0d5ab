/*
 * Binds one book row (cover, title, author, synopsis) from any of three book models and reports
 * taps on the row. Each bind method stores the bound object, its adapter position and the click
 * listener in fields. The single click handler registered in the constructor reads those fields,
 * so a tap always reports whatever was bound last. A null model only sets a placeholder title.
 */
package classify3;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.selmero.reader.callback.OnItemClickListener;
import com.selmero.reader.dao.bean.InnerBook;
import com.selmero.reader.global.image.GlideLoader;
import com.selmero.reader.meta_classify.model.ListBookBean;
import com.selmero.reader.model.bean.BookDetailsTwo;
import com.selmero.reader.ui.widget.XBookView;
import com.raldario.reader.R;

public class BookViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

    /**
     * Holds whichever model was last bound, typed as Object because the three bind methods store
     * different classes; it is passed unchanged to the listener on click.
     */
    private Object book;
    private int position;
    private OnItemClickListener itemClickListener;//item点击事件

    private XBookView coverView;
    private TextView nameView;
    private TextView authorView;
    private TextView synopsisView;

    public BookViewHolder(View itemView) {
        super(itemView);
        coverView = itemView.findViewById(R.id.book_cove);
        nameView = itemView.findViewById(R.id.book_name);
        authorView = itemView.findViewById(R.id.book_author);
        synopsisView = itemView.findViewById(R.id.book_synopsis);
        // The holder itself is the click target, registered once; the listener to notify is read
        // from the fields at click time, so rebinding a recycled holder redirects its clicks
        // without touching the view.
        itemView.setOnClickListener(this);
    }

    public void bindBook(InnerBook bookInfo, int position, OnItemClickListener onItemClickListener){
        this.book = bookInfo;
        this.position = position;
        this.itemClickListener = onItemClickListener;

        if (bookInfo==null) {
            nameView.setText("暂无书名");
        } else {
            // The audio marker is on only when the book type equals "mp3" exactly; a null type
            // gives false because equals is called on the literal.
            coverView.showAudio("mp3".equals(bookInfo.getBookType()), 1);
            GlideLoader.setBookCover(coverView, bookInfo.getBookCoverUrl());
            nameView.setText(bookInfo.getBookName());
            authorView.setText(bookInfo.getBookAuthors());
            // Blanked rather than left alone so a recycled row bound through this method never
            // keeps the previous book's synopsis.
            synopsisView.setText("");
        }
    }
    public void bindListBook(ListBookBean bookInfo, int position, OnItemClickListener onItemClickListener){
        this.book = bookInfo;
        this.position = position;
        this.itemClickListener = onItemClickListener;

        if (bookInfo==null) {
            nameView.setText("暂无书名");
        } else {
            coverView.showAudio("mp3".equals(bookInfo.getBookType()), 1);
            GlideLoader.setBookCover(coverView, bookInfo.getBookCoverUrl());
            nameView.setText(bookInfo.getBookName());
            authorView.setText(bookInfo.getBookAuthors());
            synopsisView.setText(bookInfo.getSummary());
        }
    }

    public void bindDetails(BookDetailsTwo bookInfo, int position, OnItemClickListener onItemClickListener){
        this.book = bookInfo;
        this.position = position;
        this.itemClickListener = onItemClickListener;

        if (bookInfo==null) {
            nameView.setText("暂无书名");
        } else {
            coverView.showAudio("mp3".equals(bookInfo.getBookType()), 1);
            GlideLoader.setBookCover(coverView, bookInfo.getBookCoverUrl());
            nameView.setText(bookInfo.getBookName());
            authorView.setText(bookInfo.getBookAuthors());
            synopsisView.setText(bookInfo.getSummary());
        }
    }

    @Override
    public void onClick(View view) {
        if(null!=itemClickListener){
            itemClickListener.onItemClick(view,position,book);
        }
    }
}
