/*
 * Drives a text-to-speech reader. The TtsManager singleton turns player-control calls into
 * messages for a handler on its own background thread. That handler pulls chapter text from a book
 * cache and speaks it through a synthesizer engine, one segment at a time, moving on by paragraph
 * and then by chapter. A second handler, bound to the looper of the thread that first builds the
 * singleton, owns the listener list and forwards play state, progress and page-highlight updates
 * to listeners and the reader presenter. Synthesizer callbacks re-enter the background handler as
 * messages, so position, segment and chapter changes run on that thread. startPlay runs on
 * WHAT_START, speech begins only after a chapter response reaches loadChapterSegmentsFrom, and
 * stopPlay ends the session by releasing the engine and clearing the player info.
 */
package reader40

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.HandlerThread
import android.os.Looper
import android.os.Message
import android.text.TextUtils
import android.util.Log
import android.widget.ImageView

import com.baidu.tts.client.TtsEntity
import com.baidu.tts.client.TtsMode
import com.selmero.reader.dao.AccountPermissionManager
import com.selmero.reader.global.rely.PluginRely
import com.selmero.reader.interfaces.IAudioPlayerListener
import com.selmero.reader.interfaces.IReadVoicedControl
import com.selmero.reader.model.bean.Chapter
import com.selmero.reader.model.bean.PlayerInfo
import com.selmero.reader.util.AudioFocusUtil
import com.selmero.reader.util.Logger
import com.selmero.reader.util.NetUtil
import com.raldario.reader.app.ReaderApplication
import com.raldario.reader.model.bean.ChapterRespondInfo
import com.raldario.reader.model.bean.ReaderCursor
import com.raldario.reader.model.bean.ReaderInfo

import java.util.ArrayList

import kotlin.math.min

import org.geometerplus.zlibrary.text.view.ZLTextParagraphCursor
import org.geometerplus.zlibrary.text.view.j0
import org.geometerplus.zlibrary.text.view.l
import org.geometerplus.zlibrary.text.view.p
import org.geometerplus.zlibrary.text.view.x

import reader16.BookCache
import reader17.ChapterSignCache
import reader18.ChapterCatalogue
import reader19.ChapterLoader
import reader14.PermissionChecker
import reader15.PageTurnManager
import reader22.ChapterRespondCallback
import reader31.PagerController
import reader39.ReaderPresenter2
import reader65.TextRangeExtractor

/**
 * 描述：全局控制播放器
 */
class TtsManager private constructor() : IReadVoicedControl {
    /**
     * Every player command posted to this handler runs on the thread named player_control, which
     * starts while the singleton is built; messages are handled one at a time in posting order, so
     * commands handled here never overlap.
     */
    @JvmField
    val handler: PlayerHandler = PlayerHandler(HandlerThread("player_control").let {
        // The thread must be started before its looper is read, because HandlerThread.getLooper
        // returns null for a thread that is not alive, and the PlayerHandler constructor
        // force-unwraps the looper.
        it.start()
        it.looper
    })

    /**
     * Speed, duration, seek, data and list-navigation methods are stubs here: the setters do
     * nothing and the getters return fixed values (1 for speed, 0 for the durations, false for
     * isPrepare).
     */
    override fun setSpeed(speed: Float) {}

    override fun getSpeed(): Float {
        return 1f
    }

    /**
     * autoPlay is not used; every call posts WHAT_PAUSE, which toggles between pause and resume on
     * the player thread.
     */
    override fun playerOrPause(autoPlay: Boolean) {
        handler.sendEmptyMessage(PlayerHandler.WHAT_PAUSE)
    }

    /**
     * True from construction until loadChapterSegments first prepares a paragraph, and true again
     * after stopPlay.
     */
    override fun isRelease(): Boolean {
        return handler.isReleased
    }

    override fun isPrepare(): Boolean {
        return false
    }

    /**
     * Reads the flag that the listener handler sets on WHAT_PLAY_STATE and clears on WHAT_RELEASE,
     * so it can lag behind a command that is still queued.
     */
    override fun isPlaying(): Boolean {
        return handler.isPlaying
    }

    override fun getDuration(): Long {
        return 0
    }

    override fun getCurrentDuration(): Long {
        return 0
    }

    override fun getBufferedDuration(): Long {
        return 0
    }

    override fun seekTo(progress: Long) {}
    /**
     * Opens the reader at the spoken position. If the presenter already shows the same book, the
     * chapter is looked up in the mode-0 catalogue and opened in place at readPosition; if that
     * chapter is not found, nothing happens. For another book, or when there is no presenter, the
     * whole book is reopened through openBook at the same paragraph and element.
     */
    override fun jumpPlayer(autoPlay: Boolean) {
        val info = handler.playerInfo
        if (info == null) {
            PluginRely.showToast("资源未找到！")
            return
        }
        val engine = handler.ttsEngine
        if (engine != null) {
            if (engine.getReaderInfo().bookId == info.bookId) {
                // 同一本书，直接跳到朗读位置
                val paragraphIndex = handler.readPosition.b
                val elementIndex = handler.readPosition.c
                BookCache.getInstance()?.getCatalogue(0, engine.getReaderInfo().bookId)
                    ?.getChapter(info.chapterId)?.let { chapter ->
                        val cursor = ReaderCursor()
                        cursor.chapterId = chapter.id
                        cursor.paragraphIndex = paragraphIndex
                        cursor.elementIndex = elementIndex
                        engine.openChapter(chapter, cursor)
                    }
            } else {
                openBook(
                    info,
                    info.chapterId,
                    handler.readPosition.b,
                    handler.readPosition.c
                )
            }
        } else {
            openBook(
                info,
                info.chapterId,
                handler.readPosition.b,
                handler.readPosition.c
            )
        }
    }

    /**
     * Forwards every PlayerInfo field plus the target chapter, paragraph and element to
     * PluginRely.openBook; the leading 0L is passed through unchanged.
     */
    private fun openBook(info: PlayerInfo, chapterId: String, paragraphIndex: Int, elementIndex: Int) {
        PluginRely.openBook(
            0L, info.bookId, info.bookName, info.authors, info.bookType,
            info.bookVersion, info.bookSource, info.cover, info.wordCount, info.isFree,
            info.freeNum, chapterId, paragraphIndex, elementIndex
        )
    }

    /**
     * isCover is not used. The stop runs later on the player thread, but the cover alpha and the
     * audio focus are reset at once on the caller's thread.
     */
    override fun close(isCover: Boolean) {
        handler.sendEmptyMessage(PlayerHandler.WHAT_STOP)
        cover?.alpha = 1f
        //关闭音频焦点
        AudioFocusUtil.getInstance().abandonAudioFocusRequest()
    }

    override fun setData(data: Bundle) {}
    override fun prepare() {}
    override fun next() {}
    override fun previous() {}
    override fun startPlayPosition(chapterIndex: Int, position: Long) {}
    /**
     * Chapters of the catalogue read in startPlay; null before the first start or when the cache
     * held no catalogue.
     */
    override fun getPlayerList(): List<Chapter>? {
        return handler.chapterList?.chapters
    }

    override fun seekToIndex(chapterIndex: Int, position: Long) {}

    override fun seekToTAG(sendId: Int) {}
    /**
     * Posted straight to the listener handler, which owns the list, because removal needs no
     * player state.
     */
    override fun unRegisterPlayerListener(listener: IAudioPlayerListener) {
        handler.engineHandler.sendMessage(
            handler.engineHandler.obtainMessage(
                PlayerHandler.WHAT_UN_REGIST_LISTENER,
                listener
            )
        )
    }

    /**
     * Registration goes through the player thread first, so it can attach the current playerInfo
     * and play flag before the listener handler adds the listener.
     */
    override fun registerPlayerListener(listener: IAudioPlayerListener) {
        handler.sendMessage(handler.obtainMessage(PlayerHandler.WHAT_REGIST_LISTENER, listener))
    }

    /**
     * Runs the player state machine on the looper it is given and receives chapter responses
     * through ChapterRespondCallback. The looper must not be null, since it is force-unwrapped.
     */
    class PlayerHandler (looper: Looper?): Handler(looper!!), ChapterRespondCallback {

        /**
         * Message codes shared by both handlers. A code can act differently in each: WHAT_TTS_NEXT
         * sent to the listener handler reports progress and then posts WHAT_TTS_NEXT back here to
         * switch chapters.
         */
        companion object {
            const val WHAT_UN_REGIST_LISTENER: Int = -1
            const val WHAT_REGIST_LISTENER: Int = 0x000001
            const val WHAT_PLAY_STATE: Int = 0x000002
            const val WHAT_RELEASE: Int = 0x000003
            const val WHAT_PLAYER_INFO: Int = 0x000004
            const val WHAT_START: Int = 0x00000B
            const val WHAT_PAUSE: Int = 0x00000E
            const val WHAT_STOP: Int = 0x00000F
            const val WHAT_CHAPTER_RESPOND: Int = 0x000012
            const val WHAT_TTS_FINISH: Int = 0x000013
            const val WHAT_UPDATE_PROGRESS: Int = 0x000014
            const val WHAT_TTS_START: Int = 0x000015
            const val WHAT_TTS_NEXT: Int = 0x000016
            const val WHAT_TTS_ERROR: Int = 0x000017
        }
        /**
         * Reader presenter that receives speak progress, stop and page-highlight calls. It is
         * assigned from outside, and every use is null-safe, so with no presenter those calls are
         * skipped.
         */
        var ttsEngine:ReaderPresenter2?= null

        override fun handleMessage(msg: Message) {
            when(msg.what) {
                // arg2 tells the listener handler how to read obj: 0 means obj is the bare
                // listener because no book is loaded, and 1 means obj is a PlayerInfo copy whose
                // ext carries the listener. arg1 carries the play flag as 1 or 0.
                WHAT_REGIST_LISTENER -> {
                    val listener = msg.obj as IAudioPlayerListener
                    val info = playerInfo
                    if (info == null) {
                        engineHandler.sendMessage(engineHandler.obtainMessage(msg.what,listener).apply {
                            arg1=if(isPlaying)1 else 0
                            arg2=0
                        })
                        return
                    }
                    // ext is set on the copy, not on playerInfo, so one message can carry both the
                    // book data and the listener.
                    engineHandler.sendMessage(engineHandler.obtainMessage(msg.what,info.copy().also { copy->
                        copy.ext = listener
                    }).apply {
                        arg1=if(isPlaying)1 else 0
                        arg2=1
                    })
                }
                WHAT_START->{
                    startPlay(msg.obj as ReaderInfo,msg.arg1,msg.arg2)
                }
                // A failed response is spoken as a notice (isMessageMode true), so when it ends,
                // playNext stops playback.
                WHAT_CHAPTER_RESPOND->{
                    val respondInfo = msg.obj as ChapterRespondInfo
                    if(respondInfo.isSuccess){
                        loadChapterSegmentsFrom(respondInfo)
                    }else{
                        appendText(respondInfo.msg?:"当前章节请求失败", true)
                    }
                }
                // arg1 is the character offset reported by the synthesizer; sendProgress maps it
                // to an element index.
                WHAT_UPDATE_PROGRESS->{
                    sendProgress(msg.what,msg.arg1,false)
                }
                // Progress deduplication restarts with each utterance. The posted range is the one
                // speakCachedChapter just queued, and the listener handler uses it to highlight
                // the page.
                WHAT_TTS_START->{
                    currentIndex = 0
                    engineHandler.sendMessage(engineHandler.obtainMessage(msg.what,PlayerRegionPos().apply {
                        bookId = playerInfo?.bookId?:""
                        fromCid = playerInfo?.chapterId?:""
                        fromPid = readPosition.b
                        fromEid = readPosition.c
                        toPid = endPosition.b
                        toEid = endPosition.c
                    }).apply {
                        data.putString("bookName",playerInfo?.bookName)
                        data.putString("bookCover",playerInfo?.cover)
                        data.putString("chapterName",playerInfo?.chapterName)
                    })
                }
                // Every utterance end, for text or notice, comes here; playNext decides whether to
                // continue, move on or stop.
                WHAT_TTS_FINISH->{
                    playNext()
                }
                WHAT_TTS_ERROR->{
                    // obj is null when appendText found no network, which leaves code -1 and the
                    // default text; any error stops the session.
                    var code = -1
                    var errorMsg = "请检查网络！"
                    (msg.obj as?TtsError)?.apply {
                        code = errorCode
                        errorMsg = errorMessage
                    }
                    PluginRely.showToast(errorMsg)
                    Log.e("tts测试","code=$code,$errorMsg")
                    stopPlay()
                }
                WHAT_TTS_NEXT->{
                    // 本章读完，切换到下一章
                    readPosition.b = 0
                    readPosition.c = 0
                    val catalogue = chapterList
                    if (catalogue == null) {
                        appendText("目录不存在,请稍后重试！", true)
                        return
                    }
                    var handled = false
                    val chapter = catalogue.getChapter(playerInfo?.chapterId)
                    if (chapter != null) {
                        val nextId = chapter.nextId
                        // An empty next id, "0" or "-1" marks the last chapter.
                        if (TextUtils.isEmpty(nextId) || nextId == "0" || nextId == "-1") {
                            appendText("书籍完结！", true)
                            return
                        }
                        // Branches on the catalogue's result for the next chapter. Result 0 loads
                        // it from cache at once, using a successful ChapterRespondInfo built
                        // locally. Result 1 speaks a refusal. Result 2 only moves playerInfo to
                        // the next id and speaks nothing here. Any other value moves the id and
                        // asks ChapterLoader for the chapter.
                        when (catalogue.checkNextChapter(1, chapter).toInt()) {
                            0 -> {
                                setChapterIdOnly(chapter.nextId)
                                val info = ChapterRespondInfo()
                                info.isSuccess = true
                                info.chapter = catalogue.getChapter(chapter.nextId)!!
                                loadChapterSegmentsFrom(info)
                                handled = true
                            }
                            1 -> {
                                // The refusal text comes from AccountPermissionManager only when a
                                // PermissionChecker instance exists; otherwise a fixed text is
                                // spoken.
                                val refuseMsg = if (PermissionChecker.getInstance() != null) {
                                    AccountPermissionManager.getInstance().refuseMsg("meta_home/readerAll")
                                } else {
                                    "禁止阅读"
                                }
                                appendText(refuseMsg, true)
                                handled = true
                            }
                            2 -> {
                                setChapterIdOnly(chapter.nextId)
                                handled = true
                            }
                            else -> {
                                setChapterIdOnly(chapter.nextId)
                                // If no ChapterLoader instance exists, handled stays false and the
                                // end-of-book notice is spoken.
                                ChapterLoader.getInstance()?.let { loader ->
                                    val info = ReaderInfo()
                                    // The request's ReaderInfo is rebuilt from playerInfo, whose
                                    // chapterId already holds the next id because setChapterIdOnly
                                    // ran first; the fields are force-unwrapped, so playerInfo
                                    // must be set here.
                                    info.bookId = playerInfo?.bookId
                                    info.bookName = playerInfo?.bookName
                                    info.bookType = playerInfo?.bookType!!
                                    info.bookVersion = playerInfo?.bookVersion!!
                                    info.bookSource = playerInfo?.bookSource!!
                                    info.cove = playerInfo?.cover
                                    info.isGratis = playerInfo?.isFree!!
                                    info.gratisChapter = playerInfo?.freeNum!!
                                    info.chapterId = playerInfo?.chapterId!!
                                    loader.requestChapterWithOrigin(info, chapter.nextId, 1)
                                    handled = true
                                }
                            }
                        }
                    }
                    // Reached when the current chapter is missing from the catalogue or no loader
                    // was available.
                    if (!handled) {
                        appendText("书籍完结！", true)
                    }
                }
                WHAT_PAUSE -> {
                    // Toggles the engine: a playing engine is paused, a paused engine is resumed,
                    // and a released engine stays stopped.
                    // The resulting state is then reported to the UI thread.
                    val playing = if (TtsController.getInstance().engine?.playing == true) {
                        TtsController.getInstance().pause()
                        false
                    } else if (TtsController.getInstance().engine != null) {
                        TtsController.getInstance().resume()
                        true
                    } else {
                        false
                    }
                    // The book name, cover and chapter name go along so the listener handler can
                    // build the player intent.
                    engineHandler.sendMessage(engineHandler.obtainMessage(WHAT_PLAY_STATE, playing).apply {
                        data.putString("bookName",playerInfo?.bookName)
                        data.putString("bookCover",playerInfo?.cover)
                        data.putString("chapterName",playerInfo?.chapterName)
                    })
                }
                WHAT_STOP-> {
                    stopPlay()
                }
            }
        }
        /**
         * Logs the response and re-posts it, so that handling runs on the player thread whichever
         * thread calls this.
         */
        override fun onRespond(respondInfo: ChapterRespondInfo) {
            Logger.I("章节","type==1--"+(if(respondInfo.isSuccess)"请求成功" else "请求失败")+"ChapterRespond=="+respondInfo.chapter.name+",id="+respondInfo.chapter.id+",code="+respondInfo.code+",msg="+respondInfo.msg)
            sendMessage(obtainMessage(WHAT_CHAPTER_RESPOND, respondInfo))
        }

        override fun onError(msg: String?) {
        }

        /**
         * Stops and releases the synthesizer and removes it from TtsController, so the next
         * startPlay builds a new one, then reports the last spoken range with WHAT_RELEASE.
         * PlayerRegionPos is filled before playerInfo is cleared, so the release message still
         * carries the book and chapter ids.
         */
        private fun stopPlay(){
            //close engine
            TtsController.getInstance().apply {
                engine?.let { e ->
                    e.synthesizer.stop()
                    e.synthesizer.release()
                    engine = null
                }
            }
            isReleased = true
            engineHandler.sendMessage(engineHandler.obtainMessage(WHAT_RELEASE,PlayerRegionPos().apply {
                bookId = playerInfo?.bookId?:""
                fromCid = playerInfo?.chapterId?:""
                fromPid = readPosition.b
                fromEid = readPosition.c
                toPid = endPosition.b
                toEid = endPosition.c
            }))
            playerInfo = null
        }
        /**
         * Current book and chapter. startPlay sets it, chapter switching moves its chapterId, and
         * stopPlay clears it; null means there is no session.
         */
        var playerInfo: PlayerInfo?=null
        var chapterList: ChapterCatalogue? =null
        /**
         * Last element index sent as progress; sendProgress skips repeats of it. It is reset to 0
         * at each utterance start and for each loaded paragraph.
         */
        private var currentIndex = 0
        var isPlaying = false
        /**
         * Starts true; loadChapterSegments clears it and stopPlay sets it again.
         */
        var isReleased = true
        private val listeners: ArrayList<IAudioPlayerListener> = ArrayList()
        /**
         * Start of the range being spoken: startPlay stores the paragraph index in b and the
         * element index in c, and the other methods keep that layout. endPosition uses the same
         * layout for the end of the range.
         */
        val readPosition = p(0, 0, 0, 0)
        private val endPosition = p(0, 0, 0, 0)
        /**
         * Holds one element index per character of the current utterance, so sendProgress can turn
         * synthesizer offsets into element indexes. It is null while a range is being built or
         * when the extractor recorded none.
         */
        private var elementIndexes: ArrayList<Int>? = null

        /**
         * Bound to Looper.myLooper() of the thread that constructs PlayerHandler, which is
         * whichever thread first calls TtsManager.getInstance; that thread must have a looper, or
         * construction throws. Only this handler touches listeners or writes isPlaying.
         */
        val engineHandler: Handler = object : Handler(Looper.myLooper()!!) {
            override fun handleMessage(msg: Message) {
                when (msg.what) {
                    WHAT_UN_REGIST_LISTENER -> {
                        listeners.remove(msg.obj)
                    }

                    WHAT_REGIST_LISTENER -> {
                        val listener: IAudioPlayerListener
                        val item: PlayerInfo?
                        if (msg.arg2 == 0) {
                            item = null
                            listener = msg.obj as IAudioPlayerListener
                        }else{
                            item = msg.obj as PlayerInfo
                            listener = item.ext as IAudioPlayerListener
                        }
                        // A listener already in the list is ignored, so registering it twice sends
                        // no second state update.
                        if (!listeners.contains(listener)) {
                            listeners.add(listener)
                            item?.apply {
                                listener.playerInfo(this)
                            }
                            listener.updatePlayPauseButton(msg.arg1 == 1)
                        }
                    }

                    // Tells the presenter that speech stopped in this book and chapter, switches
                    // every listener to paused and released, and posts the player intent with
                    // state 2 and no book data.
                    WHAT_RELEASE ->{
                        val region = msg.obj as PlayerRegionPos
                        ttsEngine?.onSpeakStop(region.bookId, region.fromCid)
                        isPlaying = false
                        if (listeners.isNotEmpty()) {
                            for (listener in listeners) {
                                listener.updatePlayPauseButton(isPlaying)
                                listener.release(false)
                            }
                        }
                        PluginRely.jump(113, PlayerHelper.buildIntent(null, 2, null, null))
                    }
                    // The intent state is 0 while playing and 1 when paused; buildIntent leaves
                    // out null strings.
                    WHAT_PLAY_STATE -> {
                        isPlaying = msg.obj as Boolean
                        if (listeners.isNotEmpty()) {
                            for (listener in listeners) {
                                listener.updatePlayPauseButton(isPlaying)
                            }
                        }
                        PluginRely.jump(113, PlayerHelper.buildIntent(
                            msg.data.getString("bookName"),
                            if(isPlaying) 0 else 1,
                            msg.data.getString("bookCover"),
                            msg.data.getString("chapterName")
                        ))
                    }
                    WHAT_PLAYER_INFO -> {
                        //通知UI
                        val info = msg.obj as PlayerInfo
                        if (listeners.isNotEmpty()) {
                            for (listener in listeners) {
                                listener.playerInfo(info)
                            }
                        }
                    }
                    WHAT_UPDATE_PROGRESS->{
                        val e = msg.obj as PlayerElement
                        ttsEngine?.onSpeakProgress(e.bookId,e.globalIndex,e.index,e.chapterId)
                    }
                    // Progress for the chapter's end is reported first and the switch is posted
                    // back afterwards, so the presenter sees the final position before the chapter
                    // changes.
                    WHAT_TTS_NEXT->{
                        val e = msg.obj as PlayerElement
                        ttsEngine?.onSpeakProgress(e.bookId,e.globalIndex,e.index,e.chapterId)
                        this@PlayerHandler.sendEmptyMessage(msg.what)
                    }
                    WHAT_TTS_START->{
                        // Highlights the range about to be spoken, but only when the presenter
                        // shows the same book and chapter and the previous pager info belongs to
                        // that chapter. A failed check exits only the apply block, so the play
                        // state below is still updated.
                        val e = msg.obj as PlayerRegionPos
                        ttsEngine?.apply {
                            if(e.bookId != getReaderInfo().bookId || e.fromCid != getReaderInfo().chapterId){
                                return@apply
                            }
                            //翻页
                            val infoPage = PagerController.getInstance()?.pagerInfoPrev?:return@apply
                            val infoChapter = infoPage.chapter?:return@apply
                            if(infoChapter.id != e.fromCid)return@apply
                            val textPage = infoPage.zlTextPage?:return@apply
                            val endPos = p(e.toPid, e.toEid, 0, 0)
                            // 当前页包含朗读区间时才翻页
                            if ((textPage.c?.b(endPos) ?: 1) > 0) return@apply
                            val startPos = p(e.fromPid, e.fromEid, 0, 0)
                            if ((textPage.d?.b(startPos) ?: -1) < 0) return@apply
                            PageTurnManager.getInstance()?.animation?.let{turner->
                                turner.resetState()
                            }
                            // Old cached elements of the chapter view are dropped before the new
                            // one spanning startPos to endPos is added, then the pager is
                            // refreshed.
                            BookCache.getInstance()?.getSlotSigns(0, getReaderInfo().bookId)?.findCache(
                                getReaderInfo().chapterId!!)?.let {view->
                                view.clearCache(false)
                                val element = x(view, startPos, endPos)
                                element.e=0
                                view.addCachedElement(element)
                                PagerController.getInstance()?.refreshPagerInfo(2,true)
                            }
                        }
                        // Calls handleMessage directly instead of posting, so listeners switch to
                        // playing before any later queued message; the same bundle supplies the
                        // intent's book data.
                        val state = obtainMessage(WHAT_PLAY_STATE, true)
                        state.data = msg.data
                        handleMessage(state)
                    }
                }
            }
        }
        private lateinit var ttsListener: TtsCallback

        init {
            // Synthesizer callbacks only post messages, so all state changes happen on the player
            // thread whichever thread calls them.
            ttsListener = object : TtsCallback {
                override fun onProgress(currentLength: Int, id: String?) {
                    // Only the text utterance, id "0", reports progress and start; notices spoken
                    // as "msg" neither move progress nor highlight the page. onFinish and onError
                    // act for any id, so the end of a notice also reaches playNext.
                    if(id =="0"){
                        sendMessage(obtainMessage(WHAT_UPDATE_PROGRESS).apply {
                            arg1=currentLength
                        })
                    }
                }

                override fun onStart(id: String?) {
                    if(id=="0")
                    sendMessage(obtainMessage(WHAT_TTS_START))
                }
                override fun onFinish(id: String?) {
                    sendEmptyMessage(WHAT_TTS_FINISH)
                }
                override fun onError(id: String?, error: TtsError) {
                    sendMessage(obtainMessage(WHAT_TTS_ERROR,error))
                }
            }
        }
        /**
         * Clears the cached view of the chapter being left (cache mode 0) before moving playerInfo
         * to the new id. The lookup uses the old id, so this order is needed.
         */
        private fun setChapterIdOnly(chapterId: String?) {
            BookCache.getInstance()?.apply {
                val holder = getSlotSigns(0, playerInfo?.bookId)
                val oldCurrent = holder?.findCache(playerInfo?.chapterId!!)
                oldCurrent?.clearCache(false)
            }
            playerInfo?.chapterId = chapterId
        }

        /**
         * Reuses an existing engine or creates one bound to ttsListener. It then builds playerInfo
         * from readerInfo, whose chapterId must be non-null, loads the mode-1 catalogue and stores
         * the start position. Nothing is spoken yet: speech starts when a chapter response runs
         * loadChapterSegmentsFrom.
         */
        private fun startPlay(
            readerInfo: ReaderInfo,
            paragraphIndex: Int,
            elementIndex: Int
        ) {
            val controller = TtsController.getInstance()
            val context = ReaderApplication.getInstance()
            if (controller.engine == null) {
                controller.engine = TtsEngine(context, ttsListener)
            }
            playerInfo = PlayerInfo().apply {
                bookId = readerInfo.bookId
                bookName = readerInfo.bookName
                bookType = readerInfo.bookType
                bookVersion = readerInfo.bookVersion
                bookSource = readerInfo.bookSource
                cover = readerInfo.cove
                isFree = readerInfo.isGratis
                freeNum= readerInfo.gratisChapter
                wordCount = readerInfo.wordCount
                authors = readerInfo.bookAuthors
                chapterId = readerInfo.chapterId!!
            }
            chapterList = BookCache.getInstance()?.getCatalogue(1,playerInfo?.bookId)
            readPosition.b = paragraphIndex
            readPosition.c = elementIndex
            // Listeners get the object returned by copy() instead of playerInfo, which this thread
            // keeps changing.
            engineHandler.sendMessage(engineHandler.obtainMessage(WHAT_PLAYER_INFO,playerInfo!!.copy()))
        }
        /**
         * Speaks the chapter named by playerInfo.chapterId from the mode-1 cache; the response
         * only supplies the chapter name. pageCount is read under the view's lock, and playNext
         * uses it as the exclusive upper bound for paragraph indexes.
         */
        private fun loadChapterSegmentsFrom(respondInfo: ChapterRespondInfo) {
            playerInfo?.chapterName = respondInfo.chapter.name
            val holder = getSlotSigns(1, playerInfo?.bookId)
            val current = holder?.findCache(playerInfo?.chapterId!!)
            if (current == null) {
                PluginRely.showToast("当前章节未加载，不能播放!")
                return//加载失败
            }
            var count : Int
            synchronized(current) {
                count = current.model?.j()?:0
            }
            pageCount = count
            loadChapterSegments()
        }
        private fun getSlotSigns(cacheMode: Int, bookId: String?): ChapterSignCache?{
            return BookCache.getInstance()?.getSlotSigns(cacheMode, bookId)
        }
        private var pageCount: Int =0
        /**
         * Prepares the paragraph at readPosition.b. It reads the paragraph's element count and
         * segment list, picks the segment that holds the saved element index, sets the range to
         * that segment and speaks it.
         */
        fun loadChapterSegments() {
            getSlotSigns(1, playerInfo?.bookId)?.let { h->
                val c = h.findCache(playerInfo?.chapterId!!)
                if(c!=null){
                    Log.e("测试翻页坐标判断","重置进度="+currentIndex)
                    currentIndex = 0
                    //段落ID
                    startParagraph = readPosition.b
                    val page = startParagraph
                    var size: Int
                    synchronized(c) { size = c.Q().c(page).d.size }
                    elementCount = size
                    itemIndex = 0
                    segments.clear()
                    segments.addAll(c.c0(startParagraph))
                    val lastSegmentIndex = readPosition.c
                    readPosition.b = startParagraph
                    if (segments.isNotEmpty()) {
                        endPosition.b =startParagraph
                        endPosition.c =0
                        var j =0
                        // Takes the first segment whose end b is past the saved element. Example:
                        // with ends 9, 19, 29 and saved element 12, itemIndex is 1 and the range
                        // is 10..19, so reading restarts at the start of that segment. If no end
                        // exceeds the saved element, itemIndex stays 0 and the range is 0..9.
                        while (j < segments.size){
                            if(segments[j].b>lastSegmentIndex) {
                                itemIndex=j
                                break
                            }
                            j++
                        }
                        readPosition.c = if(itemIndex ==0)0 else segments[itemIndex-1].b+1
                        endPosition.c = segments[itemIndex].b
                    }else{
                        // A paragraph with no segments is spoken whole, from element 0 to its
                        // last element.
                        readPosition.c =0
                        endPosition.b = startParagraph
                        endPosition.c = elementCount - 1
                    }
                    isReleased = false
                    speakCachedChapter()
                }else appendText("缓存失败，播放失败", true)
            }?:run {
                appendText("缓存失败，播放失败", true)
            }
        }

        private var isMessageMode = false
        private var itemIndex = 0
        private var startParagraph =0
        //当前段落朗读的元素数
        private var elementCount =0
        private val segments: ArrayList<org.geometerplus.zlibrary.text.model.e> = ArrayList()

        /**
         * Turns the range from readPosition to endPosition into one string and speaks it as the
         * text utterance. An empty result calls onFinish directly, so playNext skips ranges with
         * nothing to read.
         */
        private fun speakCachedChapter() {
            elementIndexes = null
            getSlotSigns(1, playerInfo?.bookId)?.let { h->
                val c = h.findCache(playerInfo?.chapterId!!)
                if(c!=null){
                    val playerData: TextRangeExtractor? = if(readPosition == null || endPosition == null){
                        null
                    }else{
                        val result = TextRangeExtractor(c)
                        val startIndex = readPosition.b
                        val endIndex = endPosition.b
                        var element: l
                        var paragraphCursor: ZLTextParagraphCursor = c.Q().c(startIndex)
                        // The per-character index list is started only for a one-paragraph range.
                        // While it stays null, the adds below do nothing and sendProgress uses raw
                        // offsets.
                        if(result.pendingItems == null && startIndex== endIndex) {
                            result.pendingItems = ArrayList<Int>()
                        }
                        // The first paragraph starts at readPosition.c, the last stops at
                        // endPosition.c, and any paragraphs between are read whole.
                        for(paragraphIndex in startIndex .. endIndex){
                            val from =if(paragraphIndex == startIndex)readPosition.c else 0
                            val endElementIndex = if(paragraphIndex == endIndex) endPosition.c else paragraphCursor.d.size -1
                            for(elementIndex in from .. endElementIndex){
                                element = paragraphCursor.a(elementIndex)
                                // Two shared elements, matched by identity, each add one character
                                // (a space or a no-break space) and one index entry. Element types
                                // not tested here add nothing.
                                if(element === l.k){
                                    result.pendingItems?.add(elementIndex)
                                    result.text.append(" ")
                                } else if(element === l.l){
                                    result.pendingItems?.add(elementIndex)
                                    result.text.append("\u00a0")
                                } else if(element is j0){
                                    val zTextWord = element
                                    // 每个字符对应一个元素下标
                                    result.pendingItems?.apply {
                                        add(elementIndex)
                                        if (zTextWord.r >1) {
                                            for( i in 1 until zTextWord.r){
                                                add(elementIndex)
                                            }
                                        }
                                    }
                                    result.text.appendRange(
                                        zTextWord.p, zTextWord.q,
                                        zTextWord.q + zTextWord.r
                                    )
                                }
                            }
                            // A paragraph break becomes a newline with no index entry, and the
                            // cursor moves to the following paragraph.
                            if (paragraphIndex < endPosition.b){
                                result.text.append("\n")
                                paragraphCursor = paragraphCursor.e()
                            }
                        }
                        result
                    }
                    val text = playerData?.text?.toString()
                    if(TextUtils.isEmpty(text)){
                        ttsListener.onFinish(null)
                        return
                    }else{
                        elementIndexes = playerData!!.pendingItems
                        appendText(text!!,false)
                    }
                }else appendText("缓存失败，播放失败", true)
            }?:run {
                appendText("缓存失败，播放失败", true)
            }
        }

        /**
         * After a notice, reports paused and stops the session. Otherwise it moves to the next
         * segment; past the last segment it moves to the next paragraph; and past pageCount it
         * ends the chapter by sending progress with WHAT_TTS_NEXT.
         */
        private fun playNext(){
            if(isMessageMode){
                isMessageMode = false
                engineHandler.sendMessage(engineHandler.obtainMessage(WHAT_PLAY_STATE, false).apply {
                    data.putString("bookName",playerInfo?.bookName)
                    data.putString("bookCover",playerInfo?.cover)
                    data.putString("chapterName",playerInfo?.chapterName)
                })
                stopPlay()
                return
            }
            itemIndex++
            if(itemIndex>segments.size-1) {
                val p= readPosition.b + 1
                if(p>pageCount-1){
                    // The end progress is what d() returns for the current paragraph cursor, or
                    // endPosition.c when the cache or the view is missing. isOutSide true keeps
                    // this value unmapped.
                    val total = getSlotSigns(1,playerInfo?.bookId)?.run {
                            val view = findCache(playerInfo?.chapterId!!)
                            if(view!=null){
                                view.Q().c(readPosition.b).d()
                            }else endPosition.c
                        }?:endPosition.c
                    Log.e("测试翻页坐标判断","切换章节传入进度="+total)
                    sendProgress(WHAT_TTS_NEXT,total,true)
                    return
                }
                readPosition.b =p
                readPosition.c =0
                loadChapterSegments()
                return
            }
            // The next segment starts one element after the previous end: with ends 9, 19, 29, the
            // range after 10..19 becomes 20..29.
            readPosition.c = endPosition.c+1
            endPosition.c = segments[itemIndex].b
            speakCachedChapter()
        }
        /**
         * Maps a synthesizer character offset to an element index and posts it, skipping repeats.
         * With indexes 5,5,5,6, offset 3 gives indexes[2]=5, offset 10 is clamped to the last
         * entry, 6, and offset 0 reads indexes[0]. With isOutSide the value is used as it is.
         */
        private fun sendProgress(what:Int,progress:Int,isOutSide:Boolean){
            var target = progress
            val indexes = elementIndexes
            if(!isOutSide && indexes!=null){
                target = indexes[if(target>0)min(target-1,indexes.size-1)else target]
            }
            // A repeat normally sends nothing, but a chapter-end request still posts its code to
            // this handler, so WHAT_TTS_NEXT runs even when progress already stood at that index.
            if(currentIndex == target){
                if(isOutSide) {
                    sendEmptyMessage(what)
                }
                return
            }
            currentIndex = target
            Log.e("测试进度dddd","progress="+progress+",index="+target)
            // globalIndex carries the paragraph index and index the element index, which is the
            // pair the presenter's onSpeakProgress receives.
            PlayerElement().apply {
                bookId = playerInfo?.bookId?:""
                chapterId = playerInfo?.chapterId?:""
                globalIndex = readPosition.b
            }.also { e ->
                e.index = target
                engineHandler.sendMessage(engineHandler.obtainMessage(what,e))
            }
        }
        /**
         * Speaks text through the current engine in mode MIX and records whether it is a notice,
         * so playNext can stop afterwards. With no network it posts WHAT_TTS_ERROR with null obj
         * instead, which stops the session. With no engine nothing is spoken and no finish
         * callback arrives.
         */
        private fun appendText(text: String?, isMessageMode: Boolean) {
            this.isMessageMode = isMessageMode
            // 提示语与正文使用不同的朗读id
            val utteranceId = if(isMessageMode)"msg" else "0"
            if(NetUtil.isNetInvalid()){
                sendMessage(obtainMessage(WHAT_TTS_ERROR,null))
            }else{
                TtsController.getInstance()?.engine?.apply {
                    // The synthesizer's detail code is passed to the engine's reportError with the
                    // tag "speak".
                    val ttsCode = synthesizer.speak(TtsEntity(utteranceId,text,TtsMode.MIX)).detailCode
                    reportError(ttsCode,"speak")
                }
            }
        }
    }
    /**
     * Double-checked lazy singleton: the volatile field and the lock on the class make concurrent
     * first calls build a single TtsManager, and with it a single player thread.
     */
    companion object {
        @Volatile
        private var instance: TtsManager?=null

        @JvmStatic
        fun getInstance(): TtsManager {
            if (instance == null) {
                synchronized(TtsManager::class.java) {
                    if (instance == null) {
                        instance = TtsManager()
                    }
                }
            }
            return instance!!
        }

        /** The player if one was made, without making one (for stopping it or asking its state). */
        @JvmStatic
        fun current(): TtsManager? = instance
    }
    /**
     * Progress payload for the listener handler: book and chapter ids plus paragraph (globalIndex)
     * and element (index) positions.
     */
    private class PlayerElement{
        var bookId: String =""
        var chapterId: String=""
        var globalIndex = 0
        var index = 0
    }
    /**
     * Spoken range for the highlight and release messages: chapter fromCid and from paragraph and
     * element to paragraph and element, copied from readPosition and endPosition when it is built.
     */
    private class PlayerRegionPos{
        var bookId: String=""
        var fromCid: String=""
        var fromPid = 0
        var fromEid = 0
        var toPid = 0
        var toEid =0
    }

    /**
     * Builds the intent posted through PluginRely.jump with code 113. state is always set, but the
     * strings only when non-null, so a receiver sees absent extras rather than null values.
     */
    object PlayerHelper {

        fun buildIntent(
            bookName: String?,
            state: Int,
            bookCover: String?,
            chapterName: String?
        ): Intent {
            val intent = Intent()
            intent.putExtra("state", state)
            if (bookName != null) {
                intent.putExtra("bookName", bookName)
            }
            if (bookCover != null) {
                intent.putExtra("bookCover", bookCover)
            }
            if (chapterName != null) {
                intent.putExtra("chapterName", chapterName)
            }
            return intent
        }

    }

    /**
     * Image view set from outside; close restores its alpha to 1 and skips it when null.
     */
    var cover:ImageView?=null
}
