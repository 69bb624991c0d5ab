/*
 * Supplies the FrameLayout around the like icon and count to a kotlin Lazy; it receives the click
 * listener and the list index as its tag.
 */
package reader7;

import android.widget.FrameLayout;

import com.raldario.reader.R;

/**
 * Lazily resolves the like root view of a comment item.
 */
public final class LikeRootLookup extends kotlin.jvm.internal.Lambda implements kotlin.jvm.functions.Function0 {

    public final SignCommentAdapter.CommentViewHolder holder;


    public LikeRootLookup(SignCommentAdapter.CommentViewHolder holder) {
        super(0);
        this.holder = holder;
    }

    @Override
    public final Object invoke() {
        // Yields null when the card layout lacks this id; the cast accepts null.
        return (FrameLayout) (holder.itemView.findViewById(R.id.item_sign_like_root));
    }
}
