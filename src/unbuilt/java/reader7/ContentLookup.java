/*
 * Supplies the card's content RelativeLayout to a kotlin Lazy; the holder gives it the framed
 * background and a click listener, and the avatar may align to it.
 */
package reader7;

import android.widget.RelativeLayout;

import com.raldario.reader.R;

/**
 * Lazily resolves the content view of a comment item.
 */
public final class ContentLookup extends kotlin.jvm.internal.Lambda implements kotlin.jvm.functions.Function0 {

    public final SignCommentAdapter.CommentViewHolder holder;


    public ContentLookup(SignCommentAdapter.CommentViewHolder holder) {
        super(0);
        this.holder = holder;
    }

    @Override
    public final Object invoke() {
        // Yields null when the card layout lacks this id; the cast accepts null.
        return (RelativeLayout) (holder.itemView.findViewById(R.id.item_sign_content));
    }
}
