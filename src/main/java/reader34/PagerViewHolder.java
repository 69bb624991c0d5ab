/*
 * Holds one page item of a pager list: the constructor finds the content view, chapter title,
 * chapter index and retry button once by id and keeps them in fields, so binding code need not
 * search for them again. It also sets the chapter title's height to the reader top of the shared
 * screen group, or to zero when that group is not set.
 */
package reader34;

import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.raldario.reader.R;
import com.raldario.reader.view.BookContentView;
import com.raldario.reader.view.PagerView;
import com.raldario.reader.view.ScreenViewGroup;

import reader12.ReaderUtils;

import kotlin.jvm.internal.Intrinsics;

public final class PagerViewHolder extends RecyclerView.ViewHolder {
    public final PagerView pagerView;
    public final TextView chapterIndexView;
    public final TextView chapterNameView;
    public final BookContentView contentView;
    public final TextView retryButton;

    public PagerViewHolder(PagerView itemView) {
        super(itemView);
        this.pagerView = itemView;
        View view = itemView.findViewById(R.id.content_view);
        // Each lookup goes through checkNotNullExpressionValue, so a layout that lacks any of the
        // four ids fails here with an exception rather than later during binding.
        Intrinsics.checkNotNullExpressionValue(view, "findViewById(...)");
        this.contentView = (BookContentView)view;
        view = itemView.findViewById(R.id.tv_chapter_name);
        Intrinsics.checkNotNullExpressionValue(view, "findViewById(...)");
        this.chapterNameView = (TextView)view;
        view = itemView.findViewById(R.id.tv_chapter_index);
        Intrinsics.checkNotNullExpressionValue(view, "findViewById(...)");
        this.chapterIndexView = (TextView)view;
        view = itemView.findViewById(R.id.bt_reButton);
        Intrinsics.checkNotNullExpressionValue(view, "findViewById(...)");
        this.retryButton = (TextView)view;
        ViewGroup.LayoutParams layoutParams = this.chapterNameView.getLayoutParams();
        ScreenViewGroup screenViewGroup = ReaderUtils.screenGroup;
        // For example, a reader top of 120 gives the title view a height of 120 pixels, and a null
        // screen group gives 0.
        layoutParams.height = screenViewGroup != null ? screenViewGroup.getReaderTop() : 0;
        // Bottom gravity keeps the title against the text below it.
        this.chapterNameView.setGravity(Gravity.BOTTOM);
    }
}
