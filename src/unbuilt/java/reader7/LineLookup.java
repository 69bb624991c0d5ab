package reader7;

import com.raldario.reader.R;

/**
 * Lazily resolves the divider line view of a comment item.
 */
public final class LineLookup extends reader54.h implements reader53.a {

    public final SignCommentAdapter.CommentViewHolder holder;


    public LineLookup(SignCommentAdapter.CommentViewHolder holder) {
        super(0);
        this.holder = holder;
    }

    @Override
    public final Object b() {
        return (holder.itemView.findViewById(R.id.view_line));
    }
}
