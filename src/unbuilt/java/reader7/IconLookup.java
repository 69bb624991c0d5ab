/*
 * Supplies the avatar ImageView of a CommentViewHolder to a kotlin Lazy, read through getIconView
 * for Glide loading, tagging and clicks.
 */
package reader7;

import android.widget.ImageView;

import com.raldario.reader.R;

/**
 * Lazily resolves the avatar view of a comment item.
 */
public final class IconLookup extends kotlin.jvm.internal.Lambda implements kotlin.jvm.functions.Function0 {

    public final SignCommentAdapter.CommentViewHolder holder;


    public IconLookup(SignCommentAdapter.CommentViewHolder holder) {
        super(0);
        this.holder = holder;
    }

    @Override
    public final Object invoke() {
        // Yields null when the card layout lacks this id; the cast accepts null.
        return (ImageView) (holder.itemView.findViewById(R.id.item_sign_icon));
    }
}
