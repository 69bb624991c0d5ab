/*
 * Supplies the FrameLayout around the comment icon and count to a kotlin Lazy; the holder attaches
 * the click listener to it and onBindViewHolder tags it with the list index.
 */
package reader7;

import android.widget.FrameLayout;

import com.raldario.reader.R;

/**
 * Lazily resolves the comment root view of a comment item.
 */
public final class CommentRootLookup extends kotlin.jvm.internal.Lambda implements kotlin.jvm.functions.Function0 {

    public final SignCommentAdapter.CommentViewHolder holder;


    public CommentRootLookup(SignCommentAdapter.CommentViewHolder holder) {
        super(0);
        this.holder = holder;
    }

    @Override
    public final Object invoke() {
        // Yields null when the card has no view with this id; the cast accepts null.
        return (FrameLayout) (holder.itemView.findViewById(R.id.item_sign_comment_root));
    }
}
