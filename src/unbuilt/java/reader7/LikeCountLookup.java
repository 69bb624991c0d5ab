package reader7;

import android.widget.TextView;

import com.raldario.reader.R;

/**
 * Lazily resolves the like count view of a comment item.
 */
public final class LikeCountLookup extends reader54.h implements reader53.a {

    public final SignCommentAdapter.CommentViewHolder holder;


    public LikeCountLookup(SignCommentAdapter.CommentViewHolder holder) {
        super(0);
        this.holder = holder;
    }

    @Override
    public final Object b() {
        return (TextView) (holder.itemView.findViewById(R.id.item_sign_like_count));
    }
}
