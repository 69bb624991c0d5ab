/*
 * Saves, removes and re-styles a book's highlights, paragraph comments and page marks in the text
 * cache that BookCache holds for the book, and reports each change through SendLogUtils with a
 * numeric log code. saveSign is the main entry point. For a text selection it calls mergeSigns to
 * split existing signs into ones to delete, ones to add and ones whose style changed. It then
 * applies those lists to the cache. For a page mark it builds the sign from the page's opening
 * text. After a change, callers rebuild the pagers and redraw through refreshPage.
 */
package reader5

import android.text.TextUtils
import com.selmero.reader.dao.bean.Chapter_Sign
import com.selmero.reader.dao.bean.Chapter_Sign_Comment
import com.selmero.reader.fetcher.Config
import com.selmero.reader.global.rely.PluginRely
import com.selmero.reader.model.bean.Chapter
import com.selmero.reader.mvp.FragmentPresenter
import com.selmero.reader.util.Logger
import com.raldario.reader.ReaderFragment
import com.raldario.reader.fetcher.SendLogUtils
import com.raldario.reader.model.bean.PageSignListenerInfo
import com.raldario.reader.model.bean.PagerInfo
import com.raldario.reader.view.ReaderMenuHelper
import java.util.Arrays
import org.geometerplus.zlibrary.text.view.k0
import org.geometerplus.zlibrary.text.view.p
import org.geometerplus.zlibrary.text.view.y
import reader12.EventCallback
import reader16.BookCache
import reader17.ChapterSignCache
import reader18.ChapterCatalogue
import reader25.ConfigManager
import reader26.BookSignManager
import reader31.PagerController
import reader39.ReaderPresenter2
import reader65.ReaderTextView
import reader65.TextPosition2
import reader65.TextRangeExtractor

/**
 * 划线与书签的新增、删除、样式切换。
 */
class SignManager(val presenter: ReaderPresenter2) {

    /** 新增划线 / 段评 / 书签。 */
    fun saveSign(direction: Int, type: Int, style: Int, content: String, visible: Int, itemId: Long, finish: Boolean) {
        // The chapter is resolved from the page in the given direction; with no chapter id every
        // step below is skipped except the finish handling at the end.
        val chapterId: String? = presenter.getChapterIdFor(direction)
        if (chapterId != null) {
            var chapter: Chapter? = null
            // The chapter is looked up in the layout catalogue, and the ChapterSignCache is looked
            // up with the chapter's own bookId; both lookups must succeed before anything is
            // saved.
            val chapterCatalogue: ChapterCatalogue? = BookCache.getInstance()?.getLayoutCache(0, presenter.readerInfo.bookId)
            if (chapterCatalogue != null) {
                chapter = chapterCatalogue.findChapter(chapterId)
            }
            val bookCache = BookCache.getInstance()
            if (bookCache != null && chapter != null) {
                val textCache: ChapterSignCache? = bookCache.getTextCache(0, chapter.bookId)
                val readerTextView = textCache?.findCache(chapterId)
                if (readerTextView != null) {
                    if (type == 1) {
                        val zlTextSelection = readerTextView.currentSelection()
                        val start = zlTextSelection!!.f()
                        val end = zlTextSelection.d()
                        Logger.I("位置检测", "fbReader标注信息，开始段=" + start.b + ",开始元素=" + start.c + ",结束段=" + end.b + ",结束元素=" + end.c)
                        Logger.I("位置检测", "meta业务标注信息，开始段=" + start.b + ",开始元素=" + readerTextView.getSignElementIndex(start) + ",结束段=" + end.b + ",结束元素=" + readerTextView.getSignElementIndex(end))
                        val chapterContent: String? = readerTextView.extractText(start, end).text
                        // Paragraph numbers go in raw because mergeSigns converts them with
                        // getSignParagraphIndex itself, while element indexes are converted here
                        // with getSignElementIndex.
                        val list: List<List<Any>> = mergeSigns(
                            chapter, start.b, readerTextView.getSignElementIndex(start), end.b, readerTextView.getSignElementIndex(end),
                            readerTextView, type, style, chapterContent!!, content, visible, itemId
                        )
                        // Slot 0 of the result holds signs to delete, slot 1 holds signs to add
                        // and slot 2 holds signs whose style was changed in place. They are logged
                        // with codes 2, 1 and 4 respectively.
                        val innerSigns: List<Any> = list.get(0)
                        for (`object` in innerSigns) {
                            val chapter_sign: Chapter_Sign = `object` as Chapter_Sign
                            BookCache.getInstance()?.getTextCache(0, chapter.bookId)?.removeSign(chapter_sign.type, chapterId, chapter_sign)
                            SendLogUtils.getInstance()?.sendLog(2, `object`)
                        }
                        val adds: List<Any> = list.get(1)
                        for (`object` in adds) {
                            val chapter_sign: Chapter_Sign = `object` as Chapter_Sign
                            // Each added highlight goes into the cache under the caller's type
                            // with noteId 0 before it is logged.
                            chapter_sign.setNoteId(0)
                            BookCache.getInstance()?.getTextCache(0, chapter.bookId)?.addSign(type, chapterId, chapter_sign)
                            SendLogUtils.getInstance()?.sendLog(1, `object`)
                        }
                        val styles: List<Any> = list.get(2)
                        for (`object` in styles) {
                            val chapter_sign: Chapter_Sign = `object` as Chapter_Sign
                            SendLogUtils.getInstance()?.sendLog(4, `object`)
                        }
                    } else if (type == 3) {
                        val zlTextSelection = readerTextView.currentSelection()
                        val start = zlTextSelection!!.f()
                        val end = zlTextSelection.d()
                        if (start == null || end == null) {
                            return
                        }
                        val chapterContent: String? = readerTextView.extractText(start, end).text
                        // For type 3 only slot 1 is used, because mergeSigns never deletes or
                        // re-styles when the type is 3. Slot 1 can hold a new Chapter_Sign or a
                        // Chapter_Sign_Comment tied to an existing sign.
                        val adds: List<Any> = mergeSigns(
                            chapter, start.b, readerTextView.getSignElementIndex(start), end.b, readerTextView.getSignElementIndex(end),
                            readerTextView, type, style, chapterContent!!, content, visible, itemId
                        ).get(1)
                        for (`object` in adds) {
                            val noteId: Long
                            val logType: Int
                            // A new sign is cached at once and logged with code 5 and noteId 0. A
                            // comment on an existing sign is not cached; it is logged with code 8
                            // and carries the existing sign's noteId.
                            if (`object` is Chapter_Sign) {
                                `object`.setNoteId(0)
                                BookCache.getInstance()?.getTextCache(0, chapter.bookId)?.addSign(type, chapterId, `object`)
                                noteId = 0L
                                logType = 5
                            } else {
                                noteId = (`object` as Chapter_Sign_Comment).noteId
                                logType = 8
                            }
                            // Requires the presenter to be a FragmentPresenter whose view is a
                            // ReaderFragment, otherwise the casts throw. A progress dialog is
                            // shown for every object in the add list.
                            val view = (presenter as FragmentPresenter<*>).view
                            val fragment = view as ReaderFragment
                            fragment.showProgressDialog(null)
                            val instance = SendLogUtils.getInstance()
                            if (instance != null) {
                                val info = PageSignListenerInfo()
                                info.setNoteId(noteId)
                                info.setDirection(direction)
                                info.setFinish(finish)
                                // The callback hides the dialog on the UI thread. It redraws the
                                // page only when the result code is 0 and finish was requested, in
                                // addition to the redraw done at the end of saveSign.
                                info.setListener(object : EventCallback {
                                    override fun onResult(code: Int, message: String?) {
                                        PluginRely.runOnUiThread {
                                            fragment.hideProgressDialog()
                                            if (code == 0 && finish) {
                                                refreshPage(direction)
                                            }
                                        }
                                    }
                                })
                                instance.sendLog(logType, `object`, info)
                            }
                        }
                    } else if (type == 2) {
                        //本页起点段落的文字
                        val pagerController = PagerController.getInstance()
                        if (pagerController != null) {
                            // A page mark is built from the previous pager info. Any pager_state
                            // other than 0 returns at once, which also skips initPagers and the
                            // finish redraw below.
                            val pagerInfo: PagerInfo? = pagerController.pagerInfoPrev
                            if (pagerInfo != null) {
                                if (pagerInfo.getPager_state() != 0) {
                                    return
                                }
                                val page: y? = pagerInfo.getZlTextPage()
                                if (page != null) {
                                    val startCursor: k0? = page.c
                                    if (startCursor != null) {
                                        val fullStr = StringBuilder()
                                        // Up to 60 characters are collected, starting at the
                                        // page's start cursor and moving paragraph by paragraph.
                                        // Each pass asks for only the characters still missing.
                                        val max_len = 60
                                        var paragraphIndex: Int = startCursor.e()
                                        var elementIndex: Int = startCursor.b
                                        var startParagraphIndex: Int = paragraphIndex
                                        var lastParagraphIndex: Int = startParagraphIndex
                                        var startElementIndex: Int = elementIndex
                                        // This is the first guess for the end offset. It is
                                        // recomputed on every pass from the characters read in
                                        // that pass.
                                        var endElementIndex: Int = elementIndex + max_len
                                        var remaining = max_len
                                        var can_add_chapter_title = false
                                        // Example: if the first pass starts at element 4 and
                                        // yields 25 characters, remaining becomes 35 and
                                        // endElementIndex 29. If the next paragraph yields 35
                                        // more, the total reaches 60, endElementIndex becomes 35,
                                        // and the next pass exits with paragraphIndex set back to
                                        // that second paragraph.
                                        while (true) {
                                            if (fullStr.length >= max_len) {
                                                paragraphIndex = lastParagraphIndex
                                                break
                                            }
                                            val tmp = TextPosition2(paragraphIndex, elementIndex)
                                            // The range passed to p is built from the current
                                            // paragraph, element and remaining count, and
                                            // TextRangeExtractor turns it into the text of this
                                            // pass.
                                            val range = p(paragraphIndex, elementIndex, remaining, 1)
                                            val extractor = TextRangeExtractor(readerTextView)
                                            extractor.appendRange(tmp, range)
                                            fullStr.append(extractor.text.toString())

                                            //去除空格作预判 表格和图片
                                            val allcontent = fullStr.toString().trim()
                                            // Once the chapter title has been cut, the start of
                                            // the mark moves to the paragraph and element of the
                                            // first later pass whose accumulated text is not
                                            // blank.
                                            if (!TextUtils.isEmpty(allcontent) && can_add_chapter_title) {
                                                //移除标题后首次读到非空内容，作为开始位置
                                                startParagraphIndex = paragraphIndex
                                                startElementIndex = elementIndex
                                                can_add_chapter_title = false
                                            }
                                            //移除标题
                                            val index = fullStr.toString().indexOf(chapter.name, 0)
                                            // When the chapter name appears anywhere in the
                                            // collected text, as many leading characters as the
                                            // name has are deleted. This keeps the title out of
                                            // the stored text and counts.
                                            if (index >= 0) {
                                                fullStr.delete(0, chapter.name.length)
                                                can_add_chapter_title = true
                                            }

                                            //计算出结束的位置相对应的文字
                                            remaining = max_len - fullStr.length
                                            endElementIndex = elementIndex + extractor.text.toString().length

                                            //避免死循环，最多向后读取 5 个段落
                                            if (paragraphIndex - startCursor.e() > 5) {
                                                break
                                            }
                                            lastParagraphIndex = paragraphIndex
                                            paragraphIndex++
                                            elementIndex = 0
                                        }
                                        // When only blank text was found, the mark collapses to
                                        // its start position so the end never lies past the start.
                                        if (TextUtils.isEmpty(fullStr.toString().trim())) {
                                            endElementIndex = startElementIndex
                                            paragraphIndex = startParagraphIndex
                                        }
                                        // Positions are converted to sign coordinates with the
                                        // paragraph-based helpers, because the walk tracks plain
                                        // paragraph and element numbers. The mark is logged with
                                        // code 6.
                                        val chapter_sign: Chapter_Sign = createSign(
                                            chapter,
                                            readerTextView.getSignParagraphIndex(startParagraphIndex),
                                            readerTextView.getSignElementIndexAt(startParagraphIndex, startElementIndex),
                                            readerTextView.getSignParagraphIndex(paragraphIndex),
                                            readerTextView.getSignElementIndexAt(paragraphIndex, endElementIndex),
                                            2,
                                            fullStr.toString(),
                                            null, 0, 0, 0L
                                        )
                                        BookCache.getInstance()?.getTextCache(0, chapter.bookId)?.addSign(type, chapterId, chapter_sign)
                                        SendLogUtils.getInstance()?.sendLog(6, chapter_sign)
                                    }
                                }
                            }
                        }
                    }
                    // Runs after every type branch once a text view was found, so the pagers pick
                    // up the changed signs.
                    PagerController.getInstance()?.initPagers()
                }
            }
        }
        // This runs even when no chapter, cache or text view was found, so the page is still
        // redrawn and menu tips cleared.
        if (finish) {
            refreshPage(direction)
            ReaderMenuHelper.getInstance()?.clearTips()
        }
    }

    /** 删除当前页书签。 */
    fun removeBookmark() {
        // Only the first entry of the previous page's bookmark list is removed, and only when
        // exitBookmark() reports one.
        val instance = PagerController.getInstance()
        if (instance != null) {
            val pagerInfo = instance.pagerInfoPrev
            if (pagerInfo.exitBookmark()) {
                val remove = pagerInfo.getSign_bookmark().removeAt(0) as Chapter_Sign
                // The cache entry is removed as type 2, the same type code saveSign uses for page
                // marks. The chapter id falls back to "0" when the page has no chapter. The
                // removal is logged with code 7.
                BookCache.getInstance()
                    ?.getTextCache(0, presenter.readerInfo.bookId!!)
                    ?.removeSign(2, pagerInfo.getChapter()?.id ?: "0", remove)
                SendLogUtils.getInstance()?.sendLog(7, remove)
                instance.initPagers()
            }
        }
    }

    /** 删除与当前选区同区间的 [signType] 标注。 */
    fun toggleSign(direction: Int, signType: Int) {
        val chapterId: String? = presenter.getChapterIdFor(direction)
        if (chapterId != null) {
            val readerTextView = BookCache.getInstance()
                ?.getTextCache(0, presenter.readerInfo.bookId!!)
                ?.findCache(chapterId)
            if (readerTextView != null) {
                val zlTextSelection = readerTextView.currentSelection()
                if (zlTextSelection != null) {
                    // Only a cached sign of signType whose converted start and end equal the
                    // selection's exactly is found; a partial overlap removes nothing.
                    val sign = BookCache.getInstance()
                        ?.getTextCache(0, presenter.readerInfo.bookId!!)
                        ?.findSign(
                            signType, chapterId,
                            readerTextView.getSignParagraphIndex(zlTextSelection.f().b), readerTextView.getSignElementIndex(zlTextSelection.f()),
                            readerTextView.getSignParagraphIndex(zlTextSelection.d().b), readerTextView.getSignElementIndex(zlTextSelection.d())
                        )
                    // Any sign type is removed from the cache, but only type 1 is logged, using
                    // the same code 2 that saveSign uses for deleted highlights.
                    if (sign != null) {
                        BookCache.getInstance()
                            ?.getTextCache(0, presenter.readerInfo.bookId!!)
                            ?.removeSign(sign.type, sign.chapterId, sign)
                        if (signType == 1) {
                            SendLogUtils.getInstance()?.sendLog(2, sign)
                        }
                        refreshPage(direction)
                        PagerController.getInstance()?.initPagers()
                    }
                }
            }
        }
    }

    /** 把一段选区合并/重叠消解为最终需要删除、新增、更新样式的集合。 */
    fun mergeSigns(
        chapter: Chapter, startParagraph: Int, startIndex: Int, endParagraph: Int, endIndex: Int, readerTextView: ReaderTextView,
        type: Int, style: Int, cContent: String, content: String, visible: Int, itemId: Long
    ): List<List<Any>> {
        // Only paragraph numbers are converted here; startIndex and endIndex must already be in
        // sign coordinates.
        var startP: Int = readerTextView.getSignParagraphIndex(startParagraph)
        var endP: Int = readerTextView.getSignParagraphIndex(endParagraph)
        val delete: MutableList<Any> = ArrayList()
        val add: MutableList<Any> = ArrayList()
        val style2: MutableList<Any> = ArrayList()
        // The fixed order delete, add and style is what saveSign reads by index.
        val list: MutableList<List<Any>> = Arrays.asList(delete, add, style2)
        val cache: List<Chapter_Sign>? = BookCache.getInstance()?.getTextCache(0, chapter.bookId)?.getSigns(type, chapter.id)
        if (cache != null) {
            Logger.I("重合检测", "选中的--type=" + type + ",startP0=" + startP + ",startIndex==" + startIndex + ",endP=" + endP + ",endIndex==" + endIndex)
            // 选区原本的起止段落，段评保存时使用
            val selectedStartP = startP
            // These keep the converted selection before any widening. Comments on an existing sign
            // use them, while new highlights use the widened range.
            val selectedEndP = endP
            var currStartIndex = startIndex
            var currEndIndex = endIndex
            // Each cached sign of the same type is compared with the current range, which can
            // already have been widened by joins with earlier signs in the loop.
            for (ch_sign: Chapter_Sign in cache) {
                if (matchesPosition(startP, currStartIndex, ch_sign, true) && matchesPosition(endP, currEndIndex, ch_sign, false)) {
                    //完全相同
                    Logger.I("重合检测", "已存在--")
                    // An exact match is kept for type 1. Its style is only changed in place and
                    // queued for the style log when the new style differs, and nothing is added or
                    // deleted.
                    if (type == 1 && style != ch_sign.style) {
                        ch_sign.style = style
                        style2.add(ch_sign)
                    }
                    if (type == 3) {
                        // For type 3 the comment stores the existing sign's chapterContent, and
                        // its noteId goes in as both itemId and signTag.
                        add.add(createComment(chapter, selectedStartP, startIndex, selectedEndP, endIndex, type, ch_sign.chapterContent, content, style, visible, ch_sign.noteId, ch_sign.noteId))
                        return list
                    }
                    return list
                }
                val signStartP = ch_sign.startParagraph
                val signStartIndex = ch_sign.startIndex
                // Here the existing sign starts strictly before the selection; within one
                // paragraph the element index decides.
                if (if (signStartP == startP) signStartIndex < currStartIndex else signStartP < startP) {
                    val signEndP = ch_sign.endParagraph
                    val signEndIndex = ch_sign.endIndex
                    // The existing sign also ends strictly after the selection, so the selection
                    // lies wholly inside it. For type 1 the existing sign is deleted and nothing
                    // new is added.
                    if (if (signEndP == endP) signEndIndex > currEndIndex else signEndP > endP) {
                        //选区位于已有标注内部
                        Logger.I("重合检测", "内部--")
                        if (type == 1) delete.add(ch_sign)
                        if (type == 3)
                            add.add(
                                createComment(
                                    chapter,
                                    selectedStartP,
                                    startIndex,
                                    selectedEndP,
                                    endIndex,
                                    type,
                                    ch_sign.chapterContent,
                                    content,
                                    style,
                                    visible,
                                    ch_sign.noteId,
                                    ch_sign.noteId
                                )
                            )
                        return list
                    }
                }
                // Merging with neighbouring signs applies to every type except 3; a type 3
                // selection that neither matches nor lies inside a sign just gets a new sign after
                // the loop.
                if (type != 3) {
                    val outerStartP = ch_sign.startParagraph
                    val outerStartIndex = ch_sign.startIndex
                    // When the selection starts strictly before the sign and ends strictly after
                    // it, the sign is swallowed: it is deleted and the range is left unchanged.
                    if (if (startP == outerStartP) currStartIndex < outerStartIndex else startP < outerStartP) {
                        val outerEndP = ch_sign.endParagraph
                        val outerEndIndex = ch_sign.endIndex
                        if (if (endP == outerEndP) currEndIndex > outerEndIndex else endP > outerEndP) {
                            //已有标注位于选区内部
                            Logger.I("重合检测", "外部--")
                            delete.add(ch_sign)
                            continue
                        }
                    }
                    //左侧相连
                    val leftJoined = if (startP == ch_sign.startParagraph) {
                        !(currStartIndex >= ch_sign.startIndex || endP < ch_sign.startParagraph
                                || currEndIndex < ch_sign.startIndex || endP > ch_sign.endParagraph
                                || currEndIndex > ch_sign.endIndex)
                    } else {
                        val joinStartP = ch_sign.startParagraph
                        !(startP + 1 > joinStartP || joinStartP > endP
                                || currEndIndex < ch_sign.startIndex || endP > ch_sign.endParagraph
                                || currEndIndex > ch_sign.endIndex)
                    }
                    // The joined sign is deleted and the selection's end moves to the sign's end,
                    // so the new sign covers both.
                    if (leftJoined) {
                        Logger.I("重合检测", "左侧相连--startP=" + ch_sign.startParagraph + ",startIndex==" + ch_sign.startIndex + ",endP=" + ch_sign.endParagraph + ",endIndex==" + ch_sign.endIndex)
                        delete.add(ch_sign)
                        //补齐中间
                        endP = ch_sign.endParagraph
                        currEndIndex = ch_sign.endIndex
                        continue
                    }
                    //右侧相连
                    val rightJoined = if (endP == ch_sign.endParagraph) {
                        !(currEndIndex <= ch_sign.endIndex || startP > ch_sign.endParagraph
                                || currStartIndex > ch_sign.endIndex || startP < ch_sign.startParagraph
                                || currStartIndex < ch_sign.startIndex)
                    } else {
                        val joinEndP = ch_sign.endParagraph
                        !(startP > joinEndP || joinEndP >= endP || currStartIndex > ch_sign.endIndex
                                || startP < ch_sign.startParagraph || currStartIndex < ch_sign.startIndex)
                    }
                    if (rightJoined) {
                        Logger.I("重合检测", "右侧相连--startP=" + ch_sign.startParagraph + ",startIndex==" + ch_sign.startIndex + ",endP=" + ch_sign.endParagraph + ",endIndex==" + ch_sign.endIndex)
                        // The sign is deleted and the selection's start moves back to the sign's
                        // start. A sign that overlaps without meeting any of these cases stays and
                        // does not change the range.
                        delete.add(ch_sign)
                        //补齐中间
                        startP = ch_sign.startParagraph
                        currStartIndex = ch_sign.startIndex
                    }
                }
            }
            Logger.I("重合检测", "修改后的--type=" + type + ",startP=" + startP + ",startIndex==" + currStartIndex + ",endP=" + endP + ",endIndex==" + currEndIndex)
            // The new sign takes the widened range, but it stores cContent, the text of the
            // original selection only.
            val sign: Chapter_Sign = createSign(
                chapter, startP, currStartIndex, endP, currEndIndex, type, cContent, content, style, visible, itemId
            )
            add.add(sign)
        } else {
            // With no cached list the sign is built from the converted paragraphs and the indexes
            // as passed, with nothing deleted.
            val sign: Chapter_Sign = createSign(
                chapter, startP, startIndex, endP, endIndex, type, cContent, content, style, visible, itemId
            )
            add.add(sign)
        }
        return list
    }

    /**
     * Builds an unsaved sign from the chapter and the reader's book info, stamped with the current
     * time. noteId is always 0 and itemId is stored as relationNoteId.
     */
    fun createSign(
        chapter: Chapter, startP: Int, startIndex: Int, endP: Int, endIndex: Int, type: Int,
        cContent: String?, content: String?, style: Int, visible: Int, itemId: Long
    ): Chapter_Sign {
        val sign = Chapter_Sign()
        sign.bookId = chapter.bookId
        sign.bookVersion = presenter.readerInfo.bookVersion
        sign.bookType = presenter.readerInfo.bookType
        sign.bookSource = presenter.readerInfo.bookSource
        sign.chapterVersion = chapter.version
        sign.chapterId = chapter.id
        sign.chapterName = chapter.name
        sign.clientTime = System.currentTimeMillis()
        sign.chapterContent = cContent
        sign.content = content
        sign.startParagraph = startP
        sign.startIndex = startIndex
        sign.endParagraph = endP
        sign.endIndex = endIndex
        sign.style = style
        sign.type = type
        // A visible value of 0 means the default is used: 3 for a private book, otherwise the
        // ConfigManager value, or Config.queryTenantVisible() when the manager or its value is
        // null. Any other value is kept.
        if (visible == 0) {
            val visibleCode: Int = run {
                val privateBook = BookSignManager.getInstance()?.isPrivateBook()
                if (privateBook == true) {
                    3
                } else {
                    ConfigManager.getInstance()?.noteVisible ?: Config.queryTenantVisible()
                }
            }
            sign.visible = visibleCode
        } else {
            sign.visible = visible
        }
        sign.noteId = 0
        sign.relationNoteId = itemId
        return sign
    }

    /**
     * Fills the same fields as createSign except the chapter name, and also records signTag, which
     * mergeSigns sets to the noteId of the sign being commented on.
     */
    fun createComment(
        chapter: Chapter, startP: Int, startIndex: Int, endP: Int, endIndex: Int, type: Int,
        cContent: String?, content: String?, style: Int, visible: Int, itemId: Long, signTag: Long
    ): Chapter_Sign_Comment {
        val c = Chapter_Sign_Comment()
        c.bookId = chapter.bookId
        c.bookVersion = presenter.readerInfo.bookVersion
        c.bookType = presenter.readerInfo.bookType
        c.bookSource = presenter.readerInfo.bookSource
        c.chapterVersion = chapter.version
        c.chapterId = chapter.id
        c.clientTime = System.currentTimeMillis()
        c.chapterContent = cContent
        c.content = content
        c.startParagraph = startP
        c.endParagraph = endP
        c.startIndex = startIndex
        c.endIndex = endIndex
        c.style = style
        c.type = type
        // Applies the same visibility default as createSign when visible is 0.
        if (visible == 0) {
            val visibleCode: Int = run {
                val privateBook = BookSignManager.getInstance()?.isPrivateBook()
                if (privateBook == true) {
                    3
                } else {
                    ConfigManager.getInstance()?.noteVisible ?: Config.queryTenantVisible()
                }
            }
            c.visible = visibleCode
        } else {
            c.visible = visible
        }
        c.noteId = 0
        c.relationNoteId = itemId
        c.setSignTag(signTag)
        return c
    }

    /** The share sheet opened from the selection on that page closed: the selection goes (as for search). */
    fun onMenuDismiss(direction: Int) {
        presenter.getPageController().clearTextSelect(direction)
    }

    /**
     * Nothing happens when the direction has no chapter or the chapter has no cached text view.
     */
    fun refreshPage(direction: Int) {
        val chapterId: String? = presenter.getChapterIdFor(direction)
        if (chapterId != null) {
            val readerTextView = BookCache.getInstance()
                ?.getTextCache(0, presenter.readerInfo.bookId!!)
                ?.findCache(chapterId)
            if (readerTextView != null) {
                // The view is redrawn only while its widget is shown, but the listener is told to
                // refresh either way.
                if (readerTextView.viewWidget.isShown()) {
                    readerTextView.myApplication!!.updateView()
                }
                readerTextView.listener?.refresh()
            }
        }
    }

    companion object {
        @JvmStatic
        fun matchesPosition(startP: Int, startIndex: Int, sign: Chapter_Sign, matchStart: Boolean): Boolean {
            return if (matchStart) startP == sign.startParagraph && startIndex == sign.startIndex
            else startP == sign.endParagraph && startIndex == sign.endIndex
        }
    }
}
