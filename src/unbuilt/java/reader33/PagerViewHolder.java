/*
 * Binds one reader page into a PagerView. The constructor finds the content view, chapter-name
 * header, progress footer and retry button, and sizes the header from ReaderViewHolder's reader
 * top. bind takes a PagerInfo and logs it. It shows or hides the retry button from the pager state
 * and passes the PagerInfo to the content view when isUpdateBookView is set. It then fills the
 * chapter name and percent progress, and applies the current StyleManager theme colours,
 * background and bookmark visibility. release and updateContent only forward to the content view.
 */
package reader33;

import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.selmero.reader.model.bean.Chapter;
import com.selmero.reader.util.Logger;
import com.raldario.reader.R;
import com.raldario.reader.model.bean.PagerInfo;
import com.raldario.reader.view.BookContentView;
import com.raldario.reader.view.PagerView;

import java.text.NumberFormat;

import reader14.PageTurnManager;
import reader24.ReaderOptions;
import reader36.ReaderViewHolder;
import reader37.StyleManager;
import kotlin.Unit;
import kotlin.jvm.internal.Intrinsics;

public final class PagerViewHolder extends RecyclerView.ViewHolder {

    private final PagerView pagerView;

    private final BookContentView contentView;

    private final TextView chapterNameView;

    private final TextView chapterIndexView;

    private final TextView retryButton;

    public PagerViewHolder(PagerView pagerView) {
        super(pagerView);
        Intrinsics.checkNotNullParameter(pagerView, "view");
        this.pagerView = pagerView;
        View contentViewFound = pagerView.findViewById(R.id.content_view);
        Intrinsics.checkNotNullExpressionValue(contentViewFound, "view.findViewById(R.id.content_view)");
        this.contentView = (BookContentView) contentViewFound;
        View chapterNameFound = pagerView.findViewById(R.id.tv_chapter_name);
        Intrinsics.checkNotNullExpressionValue(chapterNameFound, "view.findViewById(R.id.tv_chapter_name)");
        this.chapterNameView = (TextView) chapterNameFound;
        View chapterIndexFound = pagerView.findViewById(R.id.tv_chapter_index);
        Intrinsics.checkNotNullExpressionValue(chapterIndexFound, "view.findViewById(R.id.tv_chapter_index)");
        this.chapterIndexView = (TextView) chapterIndexFound;
        View retryButtonFound = pagerView.findViewById(R.id.bt_reButton);
        Intrinsics.checkNotNullExpressionValue(retryButtonFound, "view.findViewById(R.id.bt_reButton)");
        this.retryButton = (TextView) retryButtonFound;
        // The name strip is made exactly as tall as the reader top offset from ReaderViewHolder,
        // and the bottom gravity set next pins the chapter name to the lower edge of that strip.
        ViewGroup.LayoutParams layoutParams = chapterNameView.getLayoutParams();
        ReaderViewHolder holder = ReaderViewHolder.instance;
        layoutParams.height = holder.getReaderTop();

        // 80 = Gravity.BOTTOM
        chapterNameView.setGravity(80);
    }

    public final PagerView getPagerView() {
        return pagerView;
    }

    /**
     * Cancels any running animation on the view before changing its visibility. forceLayout then
     * marks the view to be measured and laid out again on the next layout pass; it does not
     * request that pass itself.
     */
    private final void applyVisibility(View view, int visibility) {
        view.clearAnimation();
        view.setVisibility(visibility);
        view.forceLayout();
    }

    public final void bind(PagerInfo pagerInfo) {
        Intrinsics.checkNotNullParameter(pagerInfo, "pagerInfo");
        Chapter chapter = pagerInfo.getChapter();
        if (chapter != null) {
            StringBuilder innerSB = new StringBuilder();
            innerSB.append("那一页=");
            innerSB.append(pagerInfo.getDirection());
            innerSB.append(",章节id=");
            innerSB.append(chapter.getId());
            innerSB.append(",章节name=");
            innerSB.append(chapter.getName());
            innerSB.append(",状态=");
            innerSB.append(pagerInfo.getPager_state());
            innerSB.append(',');
            innerSB.append(pagerInfo.getIndex());

            Logger.I("绘制",innerSB.toString());
        }
        // Pager state 0 hides the retry button (8 is View.GONE) and 1 shows it (0 is
        // View.VISIBLE). Any other value, such as the -1 that ChapterNavigator.fillPagerInfo
        // writes when content was found, leaves the button as it was.
        switch (pagerInfo.getPager_state()) {
            case 0 :
                applyVisibility(this.retryButton, 8);
                break;
            case 1 :
                applyVisibility(this.retryButton, 0);
                break;
        }

        // The content view is rebound only when the PagerInfo asks for it; otherwise it keeps what
        // it last received, while the header, footer and theme below are still refreshed.
        if(pagerInfo.isUpdateBookView()){
            contentView.bindPager(pagerInfo);
        }
        TextView nameView = this.chapterNameView;
        // The default text is used both when there is no chapter and when the chapter's name is
        // null; otherwise the assignment inside the condition has already taken the chapter's
        // name.
        CharSequence name = "章节";
        Chapter pagerChapter = pagerInfo.getChapter();
        if (pagerChapter != null && (name =  pagerChapter.getName()) == null) {
            name =  "章节";
        }
        nameView.setText(name);

        TextView indexView = this.chapterIndexView;
        // Progress arrives as a string fraction and is shown as a percentage with at least two
        // decimals, so "0.1234" becomes 12.34% in the default locale's format. A non-numeric
        // string makes Float.parseFloat throw NumberFormatException.
        NumberFormat numberFormat = NumberFormat.getPercentInstance();
        numberFormat.setMinimumFractionDigits(2);
        indexView.setText(numberFormat.format((Object) Float.valueOf(Float.parseFloat(pagerInfo.getReaderProgress()))));
        this.chapterNameView.setTextColor(StyleManager.instance.getThemeColor().getTextColor());
        this.chapterIndexView.setTextColor(StyleManager.instance.getThemeColor().getTextColor());
        this.retryButton.setTextColor(StyleManager.instance.getThemeColor().getButtonTextColor());

        // result only records whether a background bitmap was applied: a theme bitmap wins, and
        // the plain background colour is used only when the theme has no bitmap.
        Object result = null;
        Bitmap bgBitmap = StyleManager.instance.getThemeColor().getBgBitmap();
        if (bgBitmap != null) {
            this.pagerView.setBgBitmap(bgBitmap);
            result = Unit.INSTANCE;
        }
        if (result == null) {
            this.pagerView.setBg(StyleManager.instance.getThemeColor().getBgColor());
        }

        PagerView pagerView = this.pagerView;

        // The bookmark shows only when pagerInfo.exitBookmark() is true and the current turn type
        // differs from ReaderOptions' click model; with no PageTurnManager instance, exitBookmark
        // alone decides.
        PageTurnManager pageTurnManager = PageTurnManager.companion.getInstance();
        pagerView.setBookmarkVisible(!(pageTurnManager != null && pageTurnManager.getTurnType() == ReaderOptions.features.getClickModel2()) && pagerInfo.exitBookmark());
    }

    public final void release() {
        this.contentView.release();
    }

    /**
     * Forwards to the content view alone, skipping the header, footer, theme and retry-button
     * updates that bind performs.
     */
    public final void updateContent(PagerInfo pagerInfo) {
        this.contentView.updateContent(pagerInfo);
    }

}
