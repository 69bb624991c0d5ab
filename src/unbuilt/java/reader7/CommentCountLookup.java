/*
 * Supplies the comment count TextView of a CommentViewHolder to a kotlin Lazy, so this lookup runs
 * at most once per holder and its result is cached.
 */
package reader7;

import android.widget.TextView;

import com.raldario.reader.R;

/**
 * Lazily resolves the comment count view of a comment item.
 */
public final class CommentCountLookup extends kotlin.jvm.internal.Lambda implements kotlin.jvm.functions.Function0 {

    public final SignCommentAdapter.CommentViewHolder holder;


    public CommentCountLookup(SignCommentAdapter.CommentViewHolder holder) {
        super(0);
        this.holder = holder;
    }

    @Override
    public final Object invoke() {
        // Yields null when the item layout has no view with this id; the cast accepts null.
        return (TextView) (holder.itemView.findViewById(R.id.item_sign_comment_count));
    }
}
