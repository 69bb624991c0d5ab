/*
 * Holds the state of one displayed page: its chapter, its index among num pages, bitmaps for the
 * current, previous and next page, a load direction and state, the laid-out text page, bookmarks
 * and a draw type. copy moves the page state into another instance, and reset returns an instance
 * to its defaults. The progress methods turn index and num, plus chapter and book word counts or
 * an external calculator, into fixed-point decimal strings.
 */
package com.raldario.reader.model.bean;

import android.graphics.Bitmap;
import android.graphics.Typeface;

import com.selmero.reader.dao.bean.Chapter_Sign;
import com.selmero.reader.dao.bean.NotePageConfig;
import com.selmero.reader.model.bean.Chapter;
import com.selmero.reader.util.Logger;
import com.raldario.reader.view.PagerView;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import org.geometerplus.zlibrary.core.application.ZLApplication;
import org.geometerplus.zlibrary.text.view.y;

import org.jetbrains.annotations.NotNull;

import reader16.BookCache;

import reader18.ChapterCatalogue;

import reader81.FontUtil;

import com.raldario.reader.view.ReaderMenuHelper;

/**
 * @property index 当前页索引
 * @property zlTextPage 当前页
 * @property sign_bookmark 当前页所有书签
 */
final public class PagerInfo{
    private Chapter          chapter;
    /**
     * Starts at 1. The divisions below also substitute 1 for any num <= 0, so they never divide by
     * zero.
     */
    private int              num        = 1;
    private int              index;
    private Bitmap           pagerContent;
    private Bitmap           prevPagerContent;
    private Bitmap           nextPagerContent;
    /**
     * Default 2, restored by reset. isLoadEnd compares it with the requested direction.
     */
    private int              direction  = 2;
    /**
     * volatile, so a thread reading it sees the latest assignment from another thread.
     */
    private volatile PagerView pagerView;
    /**
     * Starts at -1. isLoadEnd treats only 0 as loaded.
     */
    private int              pager_state =-1;                           // pager 加载状态
    /**
     * Default -1. getReaderProgress uses the word-count branch for any nonzero value.
     */
    private int              wordCount_book = -1;
    private y zlTextPage;
    private List<Chapter_Sign> sign_bookmark = new ArrayList<>();
    private boolean          isUpdateBookView = true;
    private int              drawType;                                   //自定义绘制类型

    /**
     * Bitmaps and direction are not copied. The bookmark list reference is shared, so a later
     * reset on either instance clears the list for both. isUpdateBookView is forced to true
     * instead of copied.
     */
    public void copy(@NotNull PagerInfo to){
        to.chapter = this.chapter;
        to.num = this.num;
        to.index = this.index;
        to.pager_state = this.pager_state;
        // Goes through the setter so the page's back-reference now points at the target, not at
        // this instance.
        to.setZlTextPage(this.zlTextPage);
        to.wordCount_book = this.wordCount_book;
        to.sign_bookmark = this.sign_bookmark;
        to.drawType = this.drawType;
        to.pagerView = this.pagerView;
        to.isUpdateBookView = true;

    }

    public Chapter getChapter() {
        return chapter;
    }

    public void setChapter(Chapter chapter) {
        this.chapter = chapter;
    }

    public int getNum() {
        return num;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public void setNum(int num) {
        this.num = num;
    }

    public Bitmap getPagerContent() {
        return pagerContent;
    }

    public void setPagerContent(Bitmap pagerContent) {
        this.pagerContent = pagerContent;
    }

    public Bitmap getPrevPagerContent() {
        return prevPagerContent;
    }

    public void setPrevPagerContent(Bitmap prevPagerContent) {
        this.prevPagerContent = prevPagerContent;
    }

    public Bitmap getNextPagerContent() {
        return nextPagerContent;
    }

    public void setNextPagerContent(Bitmap nextPagerContent) {
        this.nextPagerContent = nextPagerContent;
    }

    public int getDirection() {
        return direction;
    }

    public void setDirection(int direction) {
        this.direction = direction;
    }

    public PagerView getPagerView() {
        return pagerView;
    }

    public void setPagerView(PagerView pagerView) {
        this.pagerView = pagerView;
    }

    public int getPager_state() {
        return pager_state;
    }

    public void setPager_state(int pager_state) {
        this.pager_state = pager_state;
    }

    public int getWordCount_book() {
        return wordCount_book;
    }

    public void setWordCount_book(int wordCount_book) {
        this.wordCount_book = wordCount_book;
    }

    public y getZlTextPage() {
        return zlTextPage;
    }

    public void setZlTextPage(y zlTextPage) {
        // Links the page back to this holder. The back-reference of any previously held page is
        // not cleared here, only in reset.
        if (zlTextPage != null) {
            zlTextPage.a = this;
        }
        this.zlTextPage = zlTextPage;
    }

    @NotNull
    public List<Chapter_Sign> getSign_bookmark() {
        return sign_bookmark;
    }

    public void setSign_bookmark(@NotNull List<Chapter_Sign> sign_bookmark) {
        this.sign_bookmark = sign_bookmark;
    }

    public boolean isUpdateBookView() {
        return isUpdateBookView;
    }

    public void setUpdateBookView(boolean updateBookView) {
        isUpdateBookView = updateBookView;
    }

    public int getDrawType() {
        return drawType;
    }

    public void setDrawType(int drawType) {
        this.drawType = drawType;
    }

    /**
     * 重置
     */
    public void reset() {
        this.chapter = null;
        this.num = 1;
        this.index = 0;
        this.direction = 2;
        // The view keeps its ribbon: by now it may show another page (the views swap on a turn),
        // and binding a page sets the ribbon (PagerAdapter2).
        this.pagerView = null;
        this.pager_state = -1;
        // The old page's back-reference is detached before the page is dropped, so it no longer
        // points at this holder.
        if (this.zlTextPage != null) {
            this.zlTextPage.a = null ;
        }
        this.setZlTextPage(null);
        this.isUpdateBookView = true;
        // Clears the list in place, which also empties it for any instance sharing it through
        // copy.
        this.sign_bookmark.clear();
        this.drawType = 0;
    }

    /**
     * 检查是否已经下载完成
     *
     * @param full 判断下载方向
     * @return 是否下载完成
     */
    public boolean isLoadEnd(int full) {
        // True only when the direction matches, the state is 0, and the current bitmap exists and
        // has not been recycled.
        return direction == full && pager_state == 0 && pagerContent != null && !pagerContent.isRecycled();
    }

    /**
     * 是否存在书签
     *
     * @return if true 存在
     */
    public boolean exitBookmark() {
        // True when at least one bookmark is present.
        return !(sign_bookmark.size() <= 0);
    }

    /**
     * 阅读进度
     */
    @NotNull
    public String getReaderProgress() {
        Chapter chapter = this.chapter;
        if (chapter != null) {
            ReaderMenuHelper status = ReaderMenuHelper.getInstance();
            if (status != null) {
                ReaderInfo info = status.getReaderInfo();
                // 来源为 3 的 epub 书籍由进度计算器给出进度
                if (info != null && "epub".equals(info.getBookType()) && info.getBookSource() == 3) {
                    BookCache manager = BookCache.getInstance();
                    if (manager != null) {
                        // Adds the calculator's chapter progress to calcPercent times the page
                        // fraction divided by 100. The page fraction is (index+1)/num at 4 places.
                        // Without a cache or a calculator the result is "0".
                        ChapterCatalogue calculator = manager.getLayoutCache(0, info.getBookId());
                        if (calculator != null) {
                            return calculator.getProgress(chapter)
                                    .add(calculator.calcPercent()
                                    .multiply(new BigDecimal(index + 1)
                                    .divide(new BigDecimal(num > 0 ? num : 1), 4, BigDecimal.ROUND_HALF_UP)
                                    .divide(new BigDecimal(100)))).toString();
                        }
                    }
                    return "0";
                }
            }
            // Needs a book word count; the first chapter starts at offset 0.
            if (wordCount_book != 0) {
                BigDecimal chapterOffset = new BigDecimal(chapter.getOffset());
                BigDecimal chapterWordCount = new BigDecimal(chapter.getWordCount());
                BigDecimal bookWordCount = new BigDecimal(wordCount_book);
                // Example: offset 1000, chapter 500 words, book 10000 words, index 1, num 4. The
                // chapter starts at 0.1000 and spans 0.0500. Page 2/4 is 0.5000, times 0.0500
                // gives 0.0250, so the result is "0.1250".
                BigDecimal c_b_progress = chapterOffset.divide(bookWordCount, 4, BigDecimal.ROUND_HALF_UP);
                BigDecimal c_progress = chapterWordCount.divide(bookWordCount, 4, BigDecimal.ROUND_HALF_UP);
                String progress = new BigDecimal(index + 1).divide(new BigDecimal(num > 0 ? num : 1), 4, BigDecimal.ROUND_HALF_UP)
                        .multiply(c_progress).setScale(4, BigDecimal.ROUND_HALF_UP).add(c_b_progress).toString();
                Logger.I("进度检测", "精度计算=" + progress);
                return progress;
            }
        }
        return "0";
    }

    /**
     * 当前章节阅读进度
     */
    public String getCurrentChapterProgress(){
        // The scale argument is ROUND_HALF_UP, whose value 4 gives 4 decimal places. With index 0
        // and num 3 the result is "0.3333".
        return chapter == null ? "0" : (new BigDecimal(index + 1).divide(new BigDecimal((num > 0 ? num : 1)),  BigDecimal.ROUND_HALF_UP,BigDecimal.ROUND_HALF_UP)).toString();
    }

    /**
     * 当前章节进度占全书
     */
    public String getCurrentToBookProgress(){
        // The chapter's share of the book at 4 decimal places. A missing chapter or a zero word
        // count gives "0".
        return chapter == null || wordCount_book ==0 || chapter.getWordCount() ==0 ? "0" : (new BigDecimal(chapter.getWordCount()).divide(new BigDecimal(wordCount_book),BigDecimal.ROUND_HALF_UP,BigDecimal.ROUND_HALF_UP)).toString();
    }

    /**
     * 当前书籍字体
     */
    public final Typeface typeface() {
        // Looks up the typeface by the font name of the application's current text style.
        Typeface default_typeFace = FontUtil.getTypeface(ZLApplication.Instance().mViewOptions.getTextStyle().getFont().fontName);
        return default_typeFace;
    }

    @NotNull
    public final NotePageConfig toNotePageConfig() {
        NotePageConfig notePageConfig = new NotePageConfig();
        // A missing chapter leaves id, name and version null.
        notePageConfig.setChapterId(chapter != null ? chapter.getId() : null);
        notePageConfig.setChapterName(chapter != null ? chapter.getName() : null);
        notePageConfig.setChapterVersion(chapter != null ? chapter.getVersion() : null);
        // A missing page, or a missing c or d on it, gives 0 for that position.
        notePageConfig.setStartParagraph(zlTextPage != null && zlTextPage.c != null ? zlTextPage.c.e() : 0);
        notePageConfig.setStartIndex(zlTextPage != null && zlTextPage.c != null ? zlTextPage.c.d() : 0);
        notePageConfig.setEndParagraph(zlTextPage != null && zlTextPage.d != null ? zlTextPage.d.e() : 0);
        notePageConfig.setEndIndex(zlTextPage != null && zlTextPage.d != null ? zlTextPage.d.d() : 0);
        return notePageConfig;
    }

    @NotNull
    @Override
    public String toString() {
        // Bitmaps, view and page appear as hash codes. A missing view prints 0 rather than null.
        return "PagerInfo(chapter=" + (chapter != null ? chapter.getId() : null) + ", num=" + num + ", index=" + index + ", pagerContent=" + (pagerContent != null ? pagerContent.hashCode() : null) + ", prevPagerContent=" + (prevPagerContent != null ? prevPagerContent.hashCode() : null) + ", nextPagerContent=" + (nextPagerContent != null ? nextPagerContent.hashCode() : null) + ", direction=" + direction + ", pagerView=" + (pagerView != null ? pagerView.hashCode() : 0) + ", pager_state=" + pager_state + ", wordCount_book=" + wordCount_book + ", zlTextPage=" + (zlTextPage != null ? zlTextPage.hashCode() : null) + ", sign_bookmark=" + sign_bookmark + ", drawType=" + drawType + ", isUpdateBookView=" + isUpdateBookView + ')';
    }
}
