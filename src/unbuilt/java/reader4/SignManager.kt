/*
 * Creates, merges and removes a book's highlights, bookmarks and notes for the chapter shown in a
 * given direction. It keeps the book's sign cache in step and reports each change through
 * SendLogUtils. saveSign is the entry point: it resolves the chapter and its ChapterData entry.
 * For highlights and notes it asks mergeSigns to reconcile the current selection with the stored
 * signs; for bookmarks it builds text from the page held by pager 2. mergeSigns returns three
 * lists that saveSign applies to the cache. updateSign and removeBookmark delete signs, and
 * refreshPage plus checkScrollDirection redraw afterwards.
 */
package reader4

import android.text.TextUtils
import com.selmero.reader.dao.bean.Chapter_Sign
import com.selmero.reader.dao.bean.Chapter_Sign_Comment
import com.selmero.reader.fetcher.Config
import com.selmero.reader.global.net.Fetcher
import com.selmero.reader.global.rely.PluginRely
import com.selmero.reader.model.bean.Chapter
import com.selmero.reader.util.Logger
import com.raldario.reader.ReaderFragment
import com.raldario.reader.fetcher.SendLogUtils
import com.raldario.reader.model.bean.PageSignListenerInfo
import reader11.ErrorListener
import reader15.BookCache
import reader24.ReaderOptions
import reader25.SignStore
import reader30.PagerController
import reader38.ReaderPresenter3
import reader41.ReaderManager
import reader64.ChapterData

/**
 * Keeps no state besides the presenter, which supplies reader info, the book id, the view and the
 * chapter id for a direction; BookCache and the other singletons are fetched again at each use.
 */
class SignManager(val presenter: ReaderPresenter3) {
    /**
     * @param type 1-标注 2-书签 3-笔记
     */
    fun saveSign(direction: Int, type: Int, style: Int, content: String, visible: Int, relationNoteId: Long, isReload: Boolean) {
        // A null chapter id skips all sign work, but the isReload refresh at the end of the method
        // still runs.
        val chapterId = presenter.chapterIdAt(direction)
        if (chapterId != null) {
            // The chapter is looked up through the presenter's book id, while every cache call
            // below uses chapter.bookId.
            val informer = BookCache.getInstance()?.getCatalogueManager(presenter.readerInfo.bookId)
            val chapter = informer?.findChapterById(chapterId)
            // Without a sign cache or an entry for this chapter nothing is saved; the entry
            // supplies the current selection and the mapping between reader positions and stored
            // paragraph and element numbers.
            BookCache.getInstance()?.getSignCache(chapter!!.bookId)?.let { signCache ->
                signCache.getEntry(chapterId)?.let { bookEntry ->
                    when (type) {
                        1 -> {
                            // The log lines treat e() as the paragraph and d() as the element, and
                            // set the raw element beside the entry's elementNumber mapping.
                            val start = bookEntry.highlighting.i()
                            val end = bookEntry.highlighting.e()
                            Logger.I("位置检测", "fbReader标注信息，开始段=${start.e()},开始元素=${start.d()},结束段=${end.e()},结束元素=${end.d()}")
                            Logger.I("位置检测", "meta业务标注信息，开始段=${start.e()},开始元素=${bookEntry.elementNumber(start)},结束段=${end.e()},结束元素=${bookEntry.elementNumber(end)}")
                            // The selected text becomes the chapterContent of the new or merged
                            // highlight.
                            val highlightingText = bookEntry.getRegionContent(start, end).text

                            //arr的0号对应：该标注所产生的需要删除的标注集合
                            //arr的1号对应：该标注所产生的需要新增或修改的标注集合
                            //arr的2号对应：该标注所产生的需要修改style的标注集合
                            val arr = mergeSigns(chapter, start.e(), bookEntry.elementNumber(start), end.e(), bookEntry.elementNumber(end),
                                    bookEntry, type, style, highlightingText, content, visible, relationNoteId)
                            // Each removed sign is dropped under its own stored type, which for a
                            // highlight list matches the requested type.
                            for (remove in arr[0]) {
                                val sign = remove as Chapter_Sign
                                BookCache.getInstance()?.getSignCache(chapter.bookId)?.removeSign(sign.type, chapterId, sign)
                                SendLogUtils.getInstance()?.sendLog(2, sign)
                            }
                            // For a highlight the add list only ever holds Chapter_Sign objects,
                            // because mergeSigns creates Chapter_Sign_Comment objects only for
                            // type 3, so this cast holds.
                            for (add in arr[1]) {
                                val sign = add as Chapter_Sign
                                sign.noteId = 0
                                BookCache.getInstance()?.getSignCache(chapter.bookId)?.addSign(type, chapterId, sign)
                                SendLogUtils.getInstance()?.sendLog(1, sign)
                            }
                            // mergeSigns has already changed the style on the cached object
                            // itself, so these signs only need to be logged.
                            for (change in arr[2]) {
                                val sign = change as Chapter_Sign
                                SendLogUtils.getInstance()?.sendLog(4, sign)
                            }
                        }
                        2 -> {
                            // 从下一页起始位置截取最多60个字作为书签内容，并去除开头的章节名称
                            PagerController.getInstance()?.getPager(2)?.let { bookmark ->
                                if (bookmark.pager_state != 0) return

                                // A page without a start cursor produces no bookmark.
                                val begin = bookmark.zlTextPage?.mStartCursor
                                if (begin != null) {
                                    val builder = StringBuilder()
                                    var para = begin.e()
                                    var element = begin.d()
                                    var startElement = element
                                    var endElement = element + 60
                                    // num is the count of characters still wanted; startPara and
                                    // startElement mark where the bookmark begins, and lastPara
                                    // remembers the paragraph read on the previous pass.
                                    var num = 60
                                    var containsChapterName = false
                                    var startPara = para
                                    var lastPara = startPara
                                    // Each pass asks the entry for up to num characters of
                                    // paragraph para, starting at element on the first pass and at
                                    // element 0 afterwards; for example if the first paragraph
                                    // yields 25 characters, num drops to 35 for the next one.
                                    while (true) {
                                        if (builder.length >= 60) {
                                            // para has already been advanced when this check runs,
                                            // so it is set back to the paragraph that completed
                                            // the text.
                                            para = lastPara
                                            break
                                        }
                                        builder.append(bookEntry.getParagraphText(para, element, num))
                                        // This test runs before the name test below, so after a
                                        // chapter name is removed the start moves to the paragraph
                                        // read on the next pass that leaves non-blank text.
                                        if (!TextUtils.isEmpty(builder.toString().trim()) && containsChapterName) {
                                            // 移除章节名称后的第一个非空段落作为书签起点
                                            startPara = para
                                            startElement = element
                                            containsChapterName = false
                                        }
                                        // The match is case-sensitive, and the deletion always
                                        // cuts name.length characters from the front of the
                                        // builder.
                                        if (builder.toString().contains(chapter.name, false)) {
                                            // 移除章节名称
                                            builder.delete(0, chapter.name.length)
                                            containsChapterName = true
                                        }

                                        num = 60 - builder.length
                                        // endElement is the element where the text would end if
                                        // the current paragraph supplied the remaining num
                                        // characters.
                                        endElement = element + num
                                        // Caps the scan: starting from paragraph 10, the loop
                                        // stops after reading paragraph 16 because 16 - 10 > 5,
                                        // and para stays 16.
                                        if (para - begin.e() > 5) {
                                            break
                                        }
                                        lastPara = para
                                        para++
                                        element = 0
                                    }
                                    // When only blank text was gathered, the bookmark shrinks to a
                                    // zero-length range at the start position.
                                    if (TextUtils.isEmpty(builder.toString().trim())) {
                                        para = startPara
                                        endElement = startElement
                                    }
                                    // Stored positions come from the entry's paragraphNumber and
                                    // offsetNumber; visible 0 leaves the visibility choice to
                                    // createSign, and style, remark and relation are left empty.
                                    val sign = createSign(chapter, bookEntry.paragraphNumber(startPara),
                                            bookEntry.offsetNumber(startPara, startElement), bookEntry.paragraphNumber(para),
                                            bookEntry.offsetNumber(para, endElement), 2, builder.toString(), null, 0, 0, 0)

                                    BookCache.getInstance()?.getSignCache(chapter.bookId)?.addSign(type, chapterId, sign)
                                    SendLogUtils.getInstance()?.sendLog(6, sign)
                                }
                            }
                        }
                        3 -> {
                            val start = bookEntry.highlighting.i()
                            val end = bookEntry.highlighting.e()
                            // A missing start or end cursor ends saveSign without the trailing
                            // scroll check or reload.
                            if (start == null || end == null) return
                            val highlightingText = bookEntry.getRegionContent(start, end).text

                            // For notes only the add list is used: it holds exactly one element,
                            // either a Chapter_Sign_Comment for an existing note that matches or
                            // encloses the selection, or the new Chapter_Sign.
                            for (sign in mergeSigns(chapter, start.e(), bookEntry.elementNumber(start), end.e(), bookEntry.elementNumber(end),
                                    bookEntry, type, style, highlightingText, content, visible, relationNoteId)[1]) {
                                var noteId = 0L // 标注Id
                                // A new note uses step 5 and noteId 0; a comment on an existing
                                // note uses step 8 and carries that note's noteId.
                                var step = 5
                                if (sign is Chapter_Sign) {
                                    sign.noteId = 0
                                    // A new note is cached before it is sent, so the page can show
                                    // it while the request runs.
                                    BookCache.getInstance()?.getSignCache(chapter.bookId)?.let { signCache ->
                                        signCache.addSign(type, chapterId, sign)
                                    }
                                } else {
                                    step = 8
                                    noteId = (sign as Chapter_Sign_Comment).noteId
                                }

                                val view = presenter.view as ReaderFragment
                                // The loading view stays up until the error listener dismisses it;
                                // no success callback is set here.
                                view.showLoading()
                                SendLogUtils.getInstance()?.let { sendLogUtils ->
                                    val info = PageSignListenerInfo()
                                    info.noteId = noteId
                                    info.direction = direction
                                    // isFinish passes isReload on to the sender together with the
                                    // direction.
                                    info.isFinish = isReload
                                    info.listener = object : ErrorListener() {
                                        override fun onError(code: Int, msg: String) {
                                            // Runs on the UI thread: the server message is shown
                                            // as a toast only for Fetcher.CODE_COMMENT_SENSITIVE
                                            // or -1000, then the page is reloaded when isReload is
                                            // set, or else only the scroll direction is checked
                                            // again.
                                            PluginRely.runOnUiThread {
                                                (presenter.view as ReaderFragment).dismissLoading()
                                                if (code == Fetcher.CODE_COMMENT_SENSITIVE || code == -1000) {
                                                    PluginRely.showToast(msg)
                                                }
                                                if (isReload) {
                                                    refreshPage(direction)
                                                    ReaderManager.getInstance()?.reloadPage()
                                                } else {
                                                    PagerController.getInstance()?.checkScrollDirection()
                                                }
                                            }
                                        }
                                    }
                                    sendLogUtils.sendLog(step, sign, info)
                                }
                            }
                        }
                    }
                    // Runs after whichever type was handled, as long as the entry existed and no
                    // early return happened.
                    PagerController.getInstance()?.checkScrollDirection()
                }
            }
        }
        // Runs even when no chapter id was found, unless a branch above returned early.
        if (isReload) {
            refreshPage(direction)
            ReaderManager.getInstance()?.reloadPage()
        }
    }

    fun removeBookmark() {
        // The bookmark shown is taken from pager 2 of the controller.
        PagerController.getInstance()?.let { controller ->
            val bookmark = controller.getPager(2)
            // Does nothing when the pager has no bookmark.
            if (!bookmark.exitBookmark()) return

            // 存在书签时移除第一个书签
            val remove = bookmark.sign_bookmark.removeAt(0) as Chapter_Sign

            // Only the first bookmark is removed, first from the pager's own list and then from
            // the cache under type 2, using "0" as the chapter id when the pager has no chapter.
            BookCache.getInstance()?.getSignCache(presenter.readerInfo.bookId!!)?.let { signCache ->
                signCache.removeSign(2, bookmark.chapter?.id ?: "0", remove)
            }
            SendLogUtils.getInstance()?.sendLog(7, remove)

            // Rechecks scrolling so the pager reflects the removed bookmark.
            controller.checkScrollDirection()
        }
    }

    /**
     * 	typeMark     ：	标注类型，为1时同时上报删除记录
     */
    fun updateSign(direction: Int, typeMark: Int, sign: Chapter_Sign? = null) {
        // A given sign is removed by its own type and chapter without any position lookup, and the
        // method returns right after the refresh.
        sign?.let { s ->
            BookCache.getInstance()?.getSignCache(presenter.readerInfo.bookId!!)?.removeSign(s.type, s.chapterId, s)
            if (typeMark == 1) SendLogUtils.getInstance()?.sendLog(2, sign)
            refreshPage(direction)
            PagerController.getInstance()?.checkScrollDirection()
            return
        }

        // Without a sign, the method looks for a stored sign of type typeMark whose range matches
        // the current selection exactly.
        val chapterId = presenter.chapterIdAt(direction) ?: return
        BookCache.getInstance()?.getSignCache(presenter.readerInfo.bookId!!)?.run {
            this.getEntry(chapterId)?.run {
                // With no active selection there is nothing to remove.
                val sel = this@run.highlighting ?: return
                val sign = BookCache.getInstance()?.getSignCache(presenter.readerInfo.bookId!!)?.findSign(typeMark, chapterId,
                        this@run.paragraphNumber(sel.i().e()), this@run.elementNumber(sel.i()),
                        this@run.paragraphNumber(sel.e().e()), this@run.elementNumber(sel.e()))
                // When no sign matches, nothing is removed and the page is not refreshed.
                sign?.run {
                    BookCache.getInstance()?.getSignCache(presenter.readerInfo.bookId!!)?.removeSign(this.type, this.chapterId, this)
                    if (typeMark == 1) SendLogUtils.getInstance()?.sendLog(2, this)
                    refreshPage(direction)
                    PagerController.getInstance()?.checkScrollDirection()
                }
            }
        }
    }

    /**
     * Fixes typeMark to 1, so any removal is also reported with log code 2.
     */
    fun notifySign(direction: Int, sign: Chapter_Sign? = null) {
        updateSign(direction, 1, sign)
    }

    /**
     * Compares the selection with every stored sign of the same type in the chapter and returns
     * the lists to remove, to add or replace, and to restyle; with no stored list the selection's
     * own sign is the only addition.
     */
    private fun mergeSigns(chapter: Chapter, originParaP0: Int, originElemP0: Int, originParaP: Int, originElemP: Int, bookEntry: ChapterData, markType: Int, style: Int,
                           content: String, remark: String?, visible: Int, relationNoteId: Long): List<List<Any>> {
        // 原始标注起、终处段落编号和元素编号
        val startP0 = bookEntry.paragraphNumber(originParaP0)
        // Only paragraph indices are mapped here; the element indices arrive already mapped by
        // elementNumber in saveSign.
        val endP = bookEntry.paragraphNumber(originParaP)
        val startIndex = originElemP0
        val endIndex = originElemP
        // 待删除的涉及的标注集
        val remove: MutableList<Any> = ArrayList()
        // 待处理的带替换的，或者新增的标注集
        val replace: MutableList<Any> = ArrayList()
        // 待处理的只需要替换style的标注集
        val styleChange: MutableList<Any> = ArrayList()
        // saveSign reads this list by index, so the order of the three lists must not change.
        val arr = listOf(remove, replace, styleChange)
        var sign = createSign(chapter, startP0, startIndex, endP, endIndex, markType, content, remark, style, visible, relationNoteId)
        BookCache.getInstance()?.getSignCache(chapter.bookId)?.run {
            this.getSignList(markType, chapter.id)?.let {
                Logger.I("重合检测", "选中的--type=$markType,startP0=$startP0,startIndex==$startIndex,endP=$endP,endIndex==$endIndex")
                // These bounds start as the selection and widen as adjacent signs are merged into
                // it.
                var compareStartP0 = startP0
                var compareStartIndex = startIndex
                var compareEnd = endP
                var compareEndIndex = endIndex

                for (temp in it) {
                    // An identical range returns at once: a highlight with the same style changes
                    // nothing, and a note yields a comment that carries the existing note's text
                    // and uses its noteId as both relation and tag.
                    if (isSamePosition(true, compareStartP0, compareStartIndex, temp) && isSamePosition(false, compareEnd, compareEndIndex, temp)) {
                        Logger.I("重合检测", "已存在--")
                        if (markType == 1 && style != temp.style) {
                            // 选中的内容完全已经存在，且样式不同时仅更改标注的样式
                            temp.style = style
                            styleChange.add(temp)
                        }
                        if (markType == 3) {
                            replace.add(createSignComment(chapter, startP0, startIndex, endP, endIndex, markType, temp.chapterContent, remark, style, visible, temp.noteId, temp.noteId))
                        }
                        return arr
                    } else if (isStartBefore(temp.startParagraph, temp.startIndex, compareStartP0, compareStartIndex) && isEndAfter(temp.endParagraph, temp.endIndex, compareEnd, compareEndIndex)) { // 包含
                        Logger.I("重合检测", "内部--")
                        if (markType == 1)
                            remove.add(temp)

                        if (markType == 3) {
                            replace.add(createSignComment(chapter, startP0, startIndex, endP, endIndex, markType, temp.chapterContent, remark, style, visible, temp.noteId, temp.noteId))
                        }
                        return arr
                    } else if (markType != 3 && isStartBefore(compareStartP0, compareStartIndex, temp.startParagraph, temp.startIndex) && isEndAfter(compareEnd, compareEndIndex, temp.endParagraph, temp.endIndex)) { // 被包含
                        Logger.I("重合检测", "外部--")
                        remove.add(temp)
                    } else if (markType != 3 && isLeftAdjacent(compareStartP0, compareStartIndex, compareEnd, compareEndIndex, temp)) { // 左侧相连
                        Logger.I("重合检测", "左侧相连--startP=${temp.getStartParagraph()},startIndex==${temp.getStartIndex()},endP=${temp.getEndParagraph()},endIndex==${temp.getEndIndex()}")
                        remove.add(temp)
                        compareEnd = temp.endParagraph
                        compareEndIndex = temp.endIndex
                    } else if (markType != 3 && isRightAdjacent(compareStartP0, compareStartIndex, compareEnd, compareEndIndex, temp)) { // 右侧相连
                        Logger.I("重合检测", "右侧相连--startP=${temp.getStartParagraph()},startIndex==${temp.getStartIndex()},endP=${temp.getEndParagraph()},endIndex==${temp.getEndIndex()}")
                        remove.add(temp)
                        compareStartP0 = temp.startParagraph
                        compareStartIndex = temp.startIndex
                    }
                }
                Logger.I("重合检测", "修改后的--type=$markType,startP=$compareStartP0,startIndex==$compareStartIndex,endP=$compareEnd,endIndex==$compareEndIndex")

                // 重建sign，适用于左右相连或包含情况
                sign = createSign(chapter, compareStartP0, compareStartIndex, compareEnd, compareEndIndex, markType, content, remark, style, visible, relationNoteId)
            }
        }

        replace.add(sign)
        return arr
    }

    /**
     * @param isStart         true：比较开头位置  false：比较结尾位置
     * @param paragraph0      段落编号
     * @param element0        元素编号
     * @param compare         待比较的标注
     */
    private fun isSamePosition(isStart: Boolean, paragraph0: Int, element0: Int, compare: Chapter_Sign): Boolean {
        // True only when both the paragraph and the element match the sign's start, or its end
        // when isStart is false.
        return if (isStart) {
            (paragraph0 == compare.startParagraph && element0 == compare.startIndex)
        } else {
            (paragraph0 == compare.endParagraph && element0 == compare.endIndex)
        }
    }

    /**
     * 左侧相连：选区起点在该标注起点之前，终点落在该标注内部
     */
    private fun isLeftAdjacent(startP0: Int, startIndex: Int, endP: Int, endIndex: Int, compare: Chapter_Sign): Boolean {
        // When the selection starts in the sign's first paragraph, the start indices are compared
        // directly; otherwise the sign must begin in a later paragraph that is no later than the
        // selection's end paragraph.
        return if (startP0 == compare.startParagraph) {
            (startIndex < compare.startIndex && endP >= compare.startParagraph && endIndex >= compare.startIndex
                    && endP <= compare.endParagraph && endIndex <= compare.endIndex)
        } else {
            (startP0 + 1 <= compare.startParagraph && compare.startParagraph <= endP) && endIndex >= compare.startIndex
                    && endP <= compare.endParagraph && endIndex <= compare.endIndex
        }
    }

    /**
     * 右侧相连：选区起点落在该标注内部，终点在该标注终点之后
     */
    private fun isRightAdjacent(startP0: Int, startIndex: Int, endP: Int, endIndex: Int, compare: Chapter_Sign): Boolean {
        // Mirror of isLeftAdjacent: when both ends are in the same paragraph the selection must
        // end past the sign's end index while starting inside the sign.
        return if (endP == compare.endParagraph) {
            endIndex > compare.endIndex && startP0 <= compare.endParagraph && startIndex <= compare.endIndex
                    && startP0 >= compare.startParagraph && startIndex >= compare.startIndex
        } else {
            (startP0 <= compare.endParagraph && compare.endParagraph < endP) && !(startIndex > compare.endIndex || startP0 < compare.startParagraph) && startIndex >= compare.startIndex
        }
    }

    /**
     * 判断位置(paragraph0, element0)是否在位置(paragraph1, element1)之前
     */
    private fun isStartBefore(paragraph0: Int, element0: Int, paragraph1: Int, element1: Int): Boolean {
        // Compares by paragraph first and by element only within one paragraph; equal positions
        // give false, for example (4, 7) against (4, 7).
        return if (paragraph0 == paragraph1) element0 < element1 else paragraph0 < paragraph1
    }

    /**
     * 判断位置(paragraph0, element0)是否在位置(paragraph1, element1)之后
     */
    private fun isEndAfter(paragraph0: Int, element0: Int, paragraph1: Int, element1: Int): Boolean {
        // Strict like isStartBefore, so a sign ending exactly at the selection's end is not
        // counted as enclosing it.
        return if (paragraph0 == paragraph1) element0 > element1 else paragraph0 > paragraph1
    }

    /**
     * 根据阅读器提供的位置创建标注bean对象
     */
    fun createSign(chapter: Chapter, startP0: Int, startIndex: Int, endP: Int, endIndex: Int, type: Int, content: String?, remark: String?,
                   style: Int, visible: Int, relationNoteId: Long): Chapter_Sign {
        // Builds a new bean on each call, stamped with the current time in milliseconds as
        // clientTime.
        val sign = Chapter_Sign()
        sign.bookId = chapter.bookId
        sign.bookVersion = presenter.readerInfo.bookVersion
        sign.bookType = presenter.readerInfo.bookType
        sign.bookSource = presenter.readerInfo.bookSource
        sign.chapterVersion = chapter.version
        sign.chapterId = chapter.id
        sign.chapterName = chapter.name
        sign.clientTime = System.currentTimeMillis()

        // 标注对应的选中的文字
        sign.setChapterContent(content)
        // 标注的扩展内容
        sign.setContent(remark)
        // 标注起始的段落编号
        sign.setStartParagraph(startP0)
        // 标注起始的元素编号
        sign.setStartIndex(startIndex)
        // 标注结束的段落编号
        sign.setEndParagraph(endP)
        // 标注结束的元素编号
        sign.setEndIndex(endIndex)
        // 标注的样式
        sign.setStyle(style)
        // 标注的类型
        sign.setType(type)
        // 标注是否可见
        if (visible == 0) {
            // 未指定时按开关与配置决定
            val mark = if (SignStore.getInstance()?.isEnabled ?: false) {
                3
            } else {
                // The tenant config is used only when the ReaderOptions side of the expression is
                // null.
                ReaderOptions.getInstance()?.getNoteVisible() ?: Config.queryTenantVisible()
            }
            // Any non-zero visible value passed by the caller is stored unchanged.
            sign.setVisible(mark)
        } else {
            sign.setVisible(visible)
        }
        // 重置标注ID
        sign.setNoteId(0)
        // 关联标注ID。
        sign.setRelationNoteId(relationNoteId)
        return sign
    }

    /**
     * Same as createSign, but builds a Chapter_Sign_Comment without a chapter name and with
     * signTag set; mergeSigns passes the existing note's noteId as both relationNoteId and
     * signTag.
     */
    fun createSignComment(chapter: Chapter, startP0: Int, startIndex: Int, endP: Int, endIndex: Int, type: Int, content: String?, remark: String?,
                          style: Int, visible: Int, relationNoteId: Long, signTag: Long): Chapter_Sign_Comment {
        val sign = Chapter_Sign_Comment()
        sign.bookId = chapter.bookId
        sign.bookVersion = presenter.readerInfo.bookVersion
        sign.bookType = presenter.readerInfo.bookType
        sign.bookSource = presenter.readerInfo.bookSource
        sign.chapterVersion = chapter.version
        sign.chapterId = chapter.id
        sign.clientTime = System.currentTimeMillis()

        // 标注对应的选中的文字
        sign.setChapterContent(content)
        // 标注的扩展内容
        sign.setContent(remark)
        // 标注起始的段落编号
        sign.setStartParagraph(startP0)
        // 标注起始的元素编号
        sign.setStartIndex(startIndex)
        // 标注结束的段落编号
        sign.setEndParagraph(endP)
        // 标注结束的元素编号
        sign.setEndIndex(endIndex)
        // 标注的样式
        sign.setStyle(style)
        // 标注的类型
        sign.setType(type)
        // 标注是否可见
        if (visible == 0) {
            // 未指定时按开关与配置决定
            val mark = if (SignStore.getInstance()?.isEnabled ?: false) {
                3
            } else {
                ReaderOptions.getInstance()?.getNoteVisible() ?: Config.queryTenantVisible()
            }
            sign.setVisible(mark)
        } else {
            sign.setVisible(visible)
        }
        // 重置标注ID
        sign.setNoteId(0)
        // 关联标注ID。
        sign.setRelationNoteId(relationNoteId)
        sign.setSignTag(signTag)
        return sign
    }

    /**
     * 刷新指定方向所在章节的内容
     */
    fun refreshPage(direction: Int) {
        // Refreshes only the entry of the chapter in that direction, and does nothing if the
        // chapter id, cache or entry is missing.
        presenter.chapterIdAt(direction)?.let { chapterId ->
            BookCache.getInstance()?.getSignCache(presenter.readerInfo.bookId!!)?.getEntry(chapterId)?.refresh()
        }
    }
}
