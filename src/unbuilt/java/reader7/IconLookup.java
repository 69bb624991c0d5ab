package reader7;

import android.widget.ImageView;

import com.raldario.reader.R;

/**
 * Lazily resolves the avatar view of a comment item.
 */
public final class IconLookup extends reader54.h implements reader53.a {

    public final SignCommentAdapter.CommentViewHolder holder;


    public IconLookup(SignCommentAdapter.CommentViewHolder holder) {
        super(0);
        this.holder = holder;
    }

    @Override
    public final Object b() {
        return (ImageView) (holder.itemView.findViewById(R.id.item_sign_icon));
    }
}
