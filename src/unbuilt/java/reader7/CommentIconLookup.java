/*
 * Supplies the comment IconView of a CommentViewHolder to a kotlin Lazy, so the lookup in the item
 * view runs at most once per holder and is then cached.
 */
package reader7;

import com.selmero.reader.ui.widget.IconView;
import com.raldario.reader.R;

/**
 * Lazily resolves the comment icon view of a comment item.
 */
public final class CommentIconLookup extends kotlin.jvm.internal.Lambda implements kotlin.jvm.functions.Function0 {

    public final SignCommentAdapter.CommentViewHolder holder;


    public CommentIconLookup(SignCommentAdapter.CommentViewHolder holder) {
        super(0);
        this.holder = holder;
    }

    @Override
    public final Object invoke() {
        // Yields null when the inflated card has no view with this id; the cast accepts null.
        return (IconView) (holder.itemView.findViewById(R.id.item_sign_comment_icon));
    }
}
