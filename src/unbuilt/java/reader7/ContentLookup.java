package reader7;

import android.widget.RelativeLayout;

import com.raldario.reader.R;

/**
 * Lazily resolves the content view of a comment item.
 */
public final class ContentLookup extends reader54.h implements reader53.a {

    public final SignCommentAdapter.CommentViewHolder holder;


    public ContentLookup(SignCommentAdapter.CommentViewHolder holder) {
        super(0);
        this.holder = holder;
    }

    @Override
    public final Object b() {
        return (RelativeLayout) (holder.itemView.findViewById(R.id.item_sign_content));
    }
}
