package reader7;

import com.raldario.reader.R;

/**
 * Lazily resolves the divider line view of a comment item.
 */
public final class LineLookup extends kotlin.jvm.internal.Lambda implements kotlin.jvm.functions.Function0 {

    public final SignCommentAdapter.CommentViewHolder holder;


    public LineLookup(SignCommentAdapter.CommentViewHolder holder) {
        super(0);
        this.holder = holder;
    }

    @Override
    public final Object invoke() {
        return (holder.itemView.findViewById(R.id.view_line));
    }
}
