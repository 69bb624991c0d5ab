/*
 * Supplies the sign text TextView to a kotlin Lazy; onBindViewHolder writes the comment's content
 * into it, and the holder sets its color.
 */
package reader7;

import android.widget.TextView;

import com.raldario.reader.R;

/**
 * Lazily resolves the sign text view of a comment item.
 */
public final class SignLookup extends kotlin.jvm.internal.Lambda implements kotlin.jvm.functions.Function0 {

    public final SignCommentAdapter.CommentViewHolder holder;


    public SignLookup(SignCommentAdapter.CommentViewHolder holder) {
        super(0);
        this.holder = holder;
    }

    @Override
    public final Object invoke() {
        // Yields null when the card layout lacks this id; the cast accepts null.
        return (TextView) (holder.itemView.findViewById(R.id.item_sign_sign));
    }
}
