/*
 * Runs a paged full-text search within the book open in the reader, keeps the loaded hits in
 * memory, and lets the reader step through them one hit at a time. The usual order is setKeyword,
 * then setResultListener, then loadFirstPage or loadNextPage. Each load posts pageParams through
 * the shared fetcher. parseSearchResponse then tags each hit from BookCache, and showView merges
 * the page into searchResults and notifies resultListener. When showNext had to wait for a new
 * page, its pendingListener is completed from showView by opening the first newly loaded hit.
 * fetchReadTimes is a separate request whose reply also counts local reading minutes.
 */
package reader35

import com.alibaba.fastjson.JSONObject
import com.alibaba.fastjson.TypeReference
import com.selmero.reader.global.net.Fetcher
import com.selmero.reader.global.net.path.UrlManager
import com.selmero.reader.global.rely.PluginRely
import com.selmero.reader.model.bean.NetInfo
import com.selmero.reader.model.bean.NetPagerInfo
import com.selmero.reader.model.bean.PageParams
import com.selmero.reader.model.bean.TextPosition
import com.selmero.reader.util.FixedLengthFIFOUsingDeque
import com.selmero.reader.util.ReaderTimeUtils
import com.raldario.reader.model.bean.SearchItemInfo
import com.raldario.reader.model.bean.WaitReaderCursor
import reader10.SearchPopup
import reader11.ResultListener
import reader11.SearchCallback
import reader13.PermissionGuard
import reader15.BookCache
import reader41.ReaderHost

object SearchManager {
    private var resultListener: SearchCallback? = null  // 当前设置的监听器
    private var lastPage: Boolean = false  // 是否到达最后一页
    var readerCallback: SearchPopup? = null  // 阅读器内搜索的Popup的回调监听
        private set

    private val pageParams = PageParams<Any>()  // 分页请求参数
    private val searchParams = JSONObject()  // 搜索参数
    private val searchResults = mutableListOf<SearchItemInfo>()  // 当前已加载的搜索结果
    private var currentPage: Long = 1  // 当前加载到的页码（从1开始）
    val searchHistory = FixedLengthFIFOUsingDeque<String>(20)   // 搜索历史
    private var pendingListener: ResultListener? = null  // 待返回的Listener
    /**
     * A single fetcher is shared by all page loads. Each response string goes through
     * parseSearchResponse before showView or showError runs.
     */
    private val fetcher: Fetcher<NetInfo<NetPagerInfo<SearchItemInfo>>> = Fetcher.Build()
        .setDefHeadContent()
        .setOnFetchListener(object : Fetcher.OnFetchFinishListener<NetInfo<NetPagerInfo<SearchItemInfo>>>() {
            override fun showView(data: NetInfo<NetPagerInfo<SearchItemInfo>>, end: Boolean) {
                // The size is captured before merging so that openItem(lastSize - 1) opens the
                // first new hit. For example, with 100 cached hits, showNext(99) loads page 2,
                // lastSize is 100, and openItem(99) opens searchResults[100].
                val lastSize = searchResults.size
                var flag = false

                // An empty page ends paging. Cached hits are discarded only when the request was
                // for page 1; pageParams.current still holds the page requested by fetchPage.
                if (data.data?.records.isNullOrEmpty()) {
                    // 无搜索结果
                    lastPage = true
                    if (pageParams.current == 1L) {
                        currentPage = 1
                        searchResults.clear()
                    }
                } else {
                    data.data.records.run {
                        // 返回具体数据
                        if (size < 100) {
                            // 当前页未满页，说明没有下一页了
                            lastPage = true
                        }
                        currentPage = data.data.current  // 更新当前页
                        // A first page replaces earlier results, for example from a previous
                        // keyword. Later pages are appended.
                        if (data.data.current == 1L) {
                            searchResults.clear()
                        }
                        searchResults.addAll(this)
                        flag = true
                    }
                }

                // The listener is called on every response, empty ones included, and always
                // receives the whole cached list.
                resultListener?.onSearchResult(currentPage.toInt(), searchResults, lastPage)

                // pendingListener is set only by showNext. flag is false when the page added no
                // hits, so there is no next hit to open.
                pendingListener?.let {
                    PluginRely.hideLoading()
                    if (!flag) {
                        PluginRely.showToast("没有更多数据了")
                        it.onResult(false)
                    } else {
                        openItem(lastSize - 1, it)
                    }
                }
                // It is cleared after either branch so that a later load from the list view does
                // not reopen a hit in the reader.
                pendingListener = null
            }

            // On an error, currentPage and lastPage stay as they were, so loadNextPage retries the
            // same page.
            override fun showError(err: Int, msg: String) {
                resultListener?.onSearchError(currentPage.toInt(), msg)
                pendingListener?.let {
                    PluginRely.hideLoading()
                    PluginRely.showToast(msg)
                }
                pendingListener = null
            }
        })
        .build<NetInfo<NetPagerInfo<SearchItemInfo>>> { data -> parseSearchResponse(data) }

    /**
     * model holds a reference to searchParams, so later setKeyword calls change the body of every
     * following request without touching pageParams again.
     */
    init {
        pageParams.apply {
            current = currentPage
            size = 100L
            model = searchParams
        }
    }

    /**
     * 解析搜索结果
     */
    private fun parseSearchResponse(data: String): NetInfo<NetPagerInfo<SearchItemInfo>>? {
        val ret = JSONObject.parseObject(
            data,
            object : TypeReference<NetInfo<NetPagerInfo<SearchItemInfo>>>() {})

        // 刷新章节状态
        ret?.data?.records?.forEach {
            // Applies only to hits whose chapter is found in the cached book. The cache state
            // decides the value, and a missing state counts as 1. A hit with state 1 is refused by
            // openItem and showPrevious.
            BookCache.getInstance()?.getBook(it.bookId)?.findChapterById(it.chapterId)?.let { chapter ->
                val state = BookCache.getInstance()?.getBook(it.bookId)?.getState(chapter)?.toInt() ?: 1
                it.state = if (state == 1) 1 else 0
            }
        }

        return ret
    }

    /**
     * 解析阅读时长返回
     */
    private fun parseReadTimes(data: String): NetInfo<JSONObject>? {
        var ret = JSONObject.parseObject(
            data,
            object : TypeReference<NetInfo<JSONObject>>() {})

        val holder = ReaderHost.getInstance()
        val info = holder?.readerInfo
        val localReadDurations = info?.let { it ->
            ReaderTimeUtils.GetBookLocalReadDurations(it.bookId!!, it.bookVersion, it.bookType)
        } ?: 0

        // When there are no local minutes, the server reply is returned unchanged, which may be
        // null.
        if (localReadDurations > 0) {
            // If the reply failed to parse, a successful result is created so that the local
            // minutes still reach the listener.
            if (ret == null) {
                ret = NetInfo()
                ret.code = 0
                ret.isSuccess = true
            }

            if (ret.data == null) {
                // 服务器未返回数据，使用本地阅读时长
                val data = JSONObject()
                data["fullTextSearch"] = false
                data["minute"] = localReadDurations
                ret.data = data
            } else {
                // 已记录阅读时长，但本地阅读的部分需要考虑在内
                ret.data.put("minute", ret.data.getIntValue("minute") + localReadDurations)
            }
        }

        return ret
    }

    /**
     * 加载下一页
     */
    fun loadNextPage() {
        // currentPage only advances when a response is non-empty, so after an empty page this asks
        // for the same page number again.
        fetchPage(currentPage + 1)
    }

    /**
     * 加载首页
     */
    fun loadFirstPage() {
        fetchPage(1)
    }

    /**
     * 加载分页数据
     */
    private fun fetchPage(page: Long) {
        // Only a new search from page 1 clears the end-of-results marker.
        if (page == 1L) {
            lastPage = false
        }
        pageParams.current = page
        // The fetcher is shared, so the JSON body, with page, size and the keyword and bookId in
        // model, must be set right before each post.
        fetcher.build.setJsonParams(JSONObject.toJSONString(pageParams))

        fetcher.fetch_Post(UrlManager.getBasePath() + "/api/front/book/search/text")
    }

    // ====== ▲ API交互 ▲ ===========================================================

    /**
     * 查看Item
     */
    private fun openItem(index: Int, listener: ResultListener) {
        // The given index is the current hit, and the hit after it is opened. The caller must
        // ensure that index + 1 is within searchResults.
        val nextIndex = index + 1
        val info = searchResults[nextIndex]

        // A refused hit falls through to listener.onResult(false).
        if (info.state == 1) {
            (PermissionGuard.getInstance2())?.refuseAction("meta_home/readerAll")
        } else {
            // When the chapter is found, the listener is handed to the reader cursor and the
            // method returns. Every other path ends in onResult(false).
            ReaderHost.getInstance()?.presenter?.let { presenter ->
                BookCache.getInstance()?.getBook(presenter.readerInfo.bookId)
                    ?.findChapterById(info.chapterId)?.let {
                        presenter.openChapter(it,
                            WaitReaderCursor().apply {
                                chapterId = it.id
                                // The cursor position is found by matching the current keyword
                                // inside the hit's content. The hit also records its keyword and
                                // index, so the reader can later ask for its neighbours.
                                textPosition = TextPosition.toTextPosition(info.content, searchParams.get("keyword") as String?)
                                info.keyword = searchParams.get("keyword") as String?
                                info.index = nextIndex
                                ext = info
                                isHighlighting = true
                                setListener(listener)
                            }
                        )

                        return
                    }

                // This message is shown only when a presenter exists but the chapter is not found.
                // With no presenter, the listener just gets false.
                PluginRely.showToast("数据异常，目录中找不到章节")
            }
        }

        listener.onResult(false)
    }

    // ====== ▲ 内部逻辑 ▲ =========================================================

    /**
     * 设置监听器
     */
    fun setResultListener(listener: SearchCallback): SearchManager {
        resultListener = listener

        // 已有缓存结果时直接回调
        if (searchResults.isNotEmpty()) {
            // A listener that attaches late gets the cached hits at once instead of waiting for a
            // new request.
            resultListener?.onSearchResult(currentPage.toInt(), searchResults, lastPage)
        }

        return this
    }

    /**
     * 设置关键字
     */
    fun setKeyword(keyword: String): SearchManager {
        searchParams["keyword"] = keyword
        // The bookId comes from the reader's current book and is null when no reader is open.
        searchParams["bookId"] = ReaderHost.getInstance()?.readerInfo?.bookId
        return this
    }

    /**
     * 方便阅读器搜索功能设置回调监听
     */
    fun setReaderCallback(callback: SearchPopup) {
        readerCallback = callback
    }

    /**
     * 获取当前搜索的关键词
     */
    fun getKeyword(): String {
        // Returns "" when no keyword has been set or the stored value is not a String.
        val keyword = searchParams.get("keyword")
        return if (keyword is String) {
            keyword
        } else ""
    }

    /**
     * 加载阅读时长
     */
    fun fetchReadTimes(bookId: String, listener: Fetcher.OnFetchFinishListener<NetInfo<JSONObject>>) {
        // Builds a new Fetcher for each call, so read-time requests never share parameters with
        // the search fetcher.
        Fetcher.Build()
            .setParams("bookId", bookId)
            .setOnFetchListener(listener)
            .build<NetInfo<JSONObject>> { data -> parseReadTimes(data) }
            .fetch(UrlManager.getBasePath() + "/api/front/book/times")
    }

    /**
     * 更新高亮状态
     */
    fun updateHighlight(scene: Int, position: Int) {
        // Scene 0 sets the flag on the sign-cache entry for the chapter of the hit at position.
        if (scene == 0 && position >= 0 && position < searchResults.size - 1) {
            // 高亮
            ReaderHost.getInstance()?.readerInfo?.let { read ->
                BookCache.getInstance()?.getBook(read.bookId)?.findChapterById(searchResults[position].chapterId)?.let { chapter ->
                    BookCache.getInstance()?.getSignCache(chapter.bookId)?.getChapterEntry(chapter)?.isFlag = true
                }
            }
        }

        // Scene 1 clears the flag on every entry in the sign cache's order except the reader's
        // current chapter. It sets that chapter's flag only if the chapter appears in the order.
        if (scene == 1) {
            ReaderHost.getInstance()?.readerInfo?.let { read ->
                BookCache.getInstance()?.getSignCache(read.bookId)?.let { cache ->
                    read.chapterId?.let { id ->
                        var has = false
                        for (key in cache.order) {
                            if (key != id) {
                                cache.getEntry(key)?.isFlag = false
                            } else {
                                has = true
                            }
                        }
                        if (has) {
                            cache.getEntry(id)?.isFlag = true
                        }
                    }
                }
            }

            // Also ends the reader's search session by dropping the pending listener, the cached
            // hits and readerCallback. lastPage is left as is until the next loadFirstPage.
            pendingListener = null
            currentPage = 1  // 当前加载到的页码（从1开始）
            searchResults.clear()
            readerCallback = null
        }
    }

    /**
     * 重置当前搜索
     */
    fun reset(reserveForReader: Boolean) {
        resultListener = null

        // Cached hits survive when the caller reserves them or a reader popup is still registered,
        // so the reader can keep stepping after the list closes.
        if (!reserveForReader && readerCallback == null) {
            currentPage = 1  // 当前加载到的页码（从1开始）
            searchResults.clear()
        }
    }

    // ====== ▲ 阅读器 ▲ ===========================================================
    fun hasNext(index: Int): Boolean {
        // While more pages may exist, the answer is always true. For example, with 100 cached hits
        // and index 99, it returns true if lastPage is false and false (100 <= 99 fails) once
        // lastPage is true.
        return if (!lastPage) true else (index + 1 <= searchResults.size - 1)
    }

    fun hasPrevious(index: Int): Boolean {
        // Only checks the lower bound. The hit at index - 1 is assumed to be cached, which it is
        // for any index taken from searchResults.
        return index > 0
    }

    fun showNext(index: Int, listener: ResultListener) {
        val holder = ReaderHost.getInstance()
        // A busy reader refuses the step at once, so no request or navigation starts.
        if (holder != null && holder.isBusy) {
            listener.onResult(false)
            return
        }

        // A cached next hit opens directly. Otherwise the listener waits in pendingListener, and
        // showView or showError completes it after the page arrives.
        if (index + 1 <= searchResults.size - 1) {
            openItem(index, listener)
        } else {
            pendingListener = listener
            PluginRely.showLoading("请求下一批数据中...")
            loadNextPage()
            // onFinish runs as soon as the request is sent, before any response. The actual
            // outcome comes later through onResult or a toast.
            listener.onFinish()
        }
    }

    fun showPrevious(index: Int, listener: ResultListener) {
        val holder = ReaderHost.getInstance()
        if (holder != null && holder.isBusy) {
            listener.onResult(false)
            return
        }

        // Mirrors openItem, but for the hit before index. index must be at least 1, as hasPrevious
        // checks.
        val preIndex = index - 1
        val info = searchResults[preIndex]
        if (info.state == 1) {
            (PermissionGuard.getInstance2())?.refuseAction("meta_home/readerAll")
        } else {
            ReaderHost.getInstance()?.presenter?.let { presenter ->
                BookCache.getInstance()?.getBook(presenter.readerInfo.bookId)
                    ?.findChapterById(info.chapterId)?.let {
                        presenter.openChapter(
                            it,
                            WaitReaderCursor().apply {
                                chapterId = it.id
                                textPosition =  TextPosition.toTextPosition(info.content, searchParams.get("keyword") as String?)
                                isHighlighting = true
                                info.keyword = searchParams.get("keyword") as String?
                                info.index = preIndex
                                ext = info
                                setListener(listener)
                            })

                        return
                    }

                // This message is shown only when the presenter exists but the chapter is missing.
                // The listener then gets false below.
                PluginRely.showToast("数据异常，目录中找不到章节")
            }
        }

        listener.onResult(false)
    }
}
