/*
 * Drives text-to-speech reading of a book: a singleton controller takes play, pause, stop and jump
 * requests and forwards them as messages to a PlayerHandler running on its own "player_control"
 * thread. That handler holds all playback state (current paragraph and offset range, the chunk
 * list, the chapter catalogue) and speaks one chunk at a time; the engine's finish callback posts
 * the next step back onto the same queue. A second handler, bound to the looper of the thread that
 * builds the controller, receives regions, elements and play-state changes and passes them to the
 * attached PlayerControl and registered listeners. Chapter responses delivered to onChapterRespond
 * re-enter the worker queue as message 18, and next chapters are entered either from cache or
 * through ChapterLoader. A spoken notice (end of book, load failure) stops playback once it has
 * been read out.
 */
package reader39

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.HandlerThread
import android.os.Looper
import android.os.Message
import android.text.TextUtils
import android.util.Log
import android.view.View
import com.baidu.tts.client.SpeechError
import com.selmero.reader.global.rely.PluginRely
import com.selmero.reader.interfaces.IAudioFocusListener
import com.selmero.reader.interfaces.IAudioPlayerListener
import com.selmero.reader.interfaces.IReadVoicedControl
import com.selmero.reader.main.update.ReadVoicedManager
import com.selmero.reader.model.bean.Chapter
import com.selmero.reader.model.bean.PlayerInfo
import com.selmero.reader.util.AudioFocusUtil
import com.selmero.reader.util.Logger
import com.selmero.reader.util.NetUtil
import com.raldario.reader.app.ReaderApplication
import com.raldario.reader.model.bean.ChapterRespondInfo
import com.raldario.reader.model.bean.PagerInfo
import com.raldario.reader.model.bean.ReaderInfo
import org.geometerplus.zlibrary.text.view.t
import reader13.PermissionGuard
import reader15.BookCache
import reader17.CatalogueManager
import reader18.ChapterLoader
import reader21.ChapterCallback
import reader40.InvalidValueChecker

/**
 * Implements the reader's voiced-control interface; several members (durations, speed, seeking,
 * next and previous) return fixed values or do nothing, and the working calls are delegated to
 * playerHandler.
 */
class TtsController private constructor() : IReadVoicedControl, TtsMarker {
    private val playerHandler: PlayerHandler
    private var view: View? = null

    /**
     * The thread must be started before its looper is read, because a HandlerThread only has a
     * looper once it runs.
     */
    init {
        val handlerThread = HandlerThread("player_control")
        handlerThread.start()
        playerHandler = PlayerHandler(handlerThread.looper)
    }

    /**
     * The stop is posted to the worker queue, so it runs after speech steps already queued; the
     * view's alpha reset and the audio focus release happen at once on the calling thread.
     */
    override fun close(notify: Boolean) {
        playerHandler.requestStop(notify)
        view?.alpha = 1f
        AudioFocusUtil.getInstance().abandonAudioFocusRequest()
    }

    fun getHandler(): PlayerHandler = playerHandler

    /**
     * Gives the control this controller as its host, then makes it the target of region and
     * element display calls made by the UI handler.
     */
    fun addControl(control: PlayerControl) {
        control.attachHost(this)
        playerHandler.setControl(control)
    }

    override fun getBufferedDuration(): Long = 0

    override fun getCurrentDuration(): Long = 0

    override fun getDuration(): Long = 0

    /**
     * The catalogue is set by startFromInfo, so this is null until a play request has been
     * processed on the worker thread.
     */
    override fun getPlayerList(): List<Chapter>? {
        return playerHandler.getChapterList()?.getChapters()
    }

    override fun getSpeed(): Float = 1f

    override fun next() {}

    /**
     * Opens the reader at the paragraph and offset playback currently starts from. If the control
     * shows the same book it jumps inside it; otherwise, or with no control, the book is opened
     * through PluginRely. resolved is null only when playerInfo is null, as after stopPlaying, and
     * that case shows a not-found toast.
     */
    override fun jumpPlayer(forward: Boolean) {
        val playerInfo = playerHandler.getPlayerInfo()
        val resolved = if (playerInfo != null) {
            val control = playerHandler.getControl()
            if (control != null) {
                if (control.isCurrentBook(playerInfo.getBookId())) {
                    control.jumpToChapter(
                        playerInfo.getChapterId(),
                        playerHandler.getStartPosition().a,
                        playerHandler.getStartPosition().b
                    )
                } else {
                    openBookChapter(
                        playerInfo,
                        playerInfo.getChapterId(),
                        playerHandler.getStartPosition().a,
                        playerHandler.getStartPosition().b
                    )
                }
                Unit
            } else {
                openBookChapter(
                    playerInfo,
                    playerInfo.getChapterId(),
                    playerHandler.getStartPosition().a,
                    playerHandler.getStartPosition().b
                )
                Unit
            }
        } else {
            null
        }
        if (resolved == null) {
            PluginRely.showToast("资源未找到！")
        }
    }

    /**
     * Reflects the flag set on the UI handler thread by messages 2 and 3, not the speech engine's
     * own state.
     */
    override fun isPlaying(): Boolean = playerHandler.isPlaying2()

    override fun isPrepare(): Boolean = false

    override fun isRelease(): Boolean = playerHandler.isReleased()

    /**
     * Playback starts only once audio focus is granted; a later focus pause goes through the same
     * toggle as playerOrPause and only when the flag says playing.
     */
    fun requestPlay(readerInfo: ReaderInfo, pagerInfo: PagerInfo?) {
        AudioFocusUtil.getInstance().requestAudioFocus(object : IAudioFocusListener {
            override fun allow() {
                playBook(readerInfo, pagerInfo)
            }

            override fun refuse() {
                PluginRely.showToast("关闭其他声音后播放")
            }

            override fun pause() {
                if (isPlaying()) {
                    playerOrPause(false)
                }
            }

            override fun player() {}
        })
    }

    /**
     * Posts message 14; togglePause then pauses if the engine is speaking and resumes otherwise,
     * so the result depends on the engine's state when the message runs.
     */
    override fun playerOrPause(play: Boolean) {
        playerHandler.requestTogglePause(play)
    }

    override fun prepare() {}

    override fun previous() {}

    override fun registerPlayerListener(listener: IAudioPlayerListener) {
        playerHandler.addListener(listener)
    }

    /**
     * Disposes and detaches the control only; the worker thread and its playback state are kept.
     */
    fun release() {
        playerHandler.getControl()?.dispose()
        playerHandler.clearControl()
    }

    override fun unRegisterPlayerListener(listener: IAudioPlayerListener) {
        playerHandler.removeListener(listener)
    }

    override fun seekTo(percentage: Long) {}

    override fun seekToTAG(markTag: Int) {}

    override fun seekToIndex(index: Int, positionMs: Long) {
        playerHandler.seekTo2(index, positionMs)
    }

    override fun startPlayPosition(index: Int, positionMs: Long) {}

    override fun setSpeed(speed: Float) {}

    override fun setData(data: Bundle?) {}

    fun clearView() {
        view = null
    }

    fun setView(view: View) {
        this.view = view
    }

    /**
     * The leading 0 and the chapter, paragraph and offset are passed straight to
     * PluginRely.openBook; the other arguments come from the current playerInfo.
     */
    private fun openBookChapter(playerInfo: PlayerInfo, chapterId: String, startParagraph: Int, startOffset: Int) {
        PluginRely.openBook(
            0,
            playerInfo.getBookId(),
            playerInfo.getBookName(),
            playerInfo.getAuthors(),
            playerInfo.getBookType(),
            playerInfo.getBookVersion(),
            playerInfo.getBookSource(),
            playerInfo.getCover(),
            playerInfo.getWordCount(),
            playerInfo.isFree(),
            playerInfo.getFreeNum(),
            chapterId,
            startParagraph,
            startOffset
        )
    }

    /**
     * Both ids must be non-empty; a null book id throws at the !! before the check runs. The book
     * is bound to cache slot 1 and its catalogue and book entries are primed before message 11 is
     * posted and the chapter load is requested. Since onChapterRespond posts to the same queue, a
     * response arriving after this point is handled after startFromInfo has set playerInfo and
     * chapterList.
     */
    private fun playBook(readerInfo: ReaderInfo, pagerInfo: PagerInfo?) {
        val bookId = readerInfo.getBookId()!!
        val chapterId = readerInfo.getChapterId()
        if (!TextUtils.isEmpty(bookId) && !TextUtils.isEmpty(chapterId)) {
            ReadVoicedManager.getInstance().registerControl(this)
            BookCache.getInstance()?.bindBookId(1, bookId)
            BookCache.getInstance()?.getChapter(readerInfo.getBookId(), 1)
                ?.setBook(readerInfo.getBookId(), readerInfo.isGratis(), readerInfo.getGratisChapter(), readerInfo.getBookSource())
            BookCache.getInstance()?.getBook(readerInfo.getBookId(), 1)
                ?.setBook(readerInfo.getBookId()!!, 1)
            playerHandler.requestPlay(readerInfo, pagerInfo)
            ChapterLoader.getInstance()?.loadChapterById(readerInfo, readerInfo.getChapterId()!!, 1)
        } else {
            PluginRely.showToast("数据异常不能播放")
        }
    }

    companion object {
        @Volatile
        private var instance: TtsController? = null

        /**
         * As used by the UI handler, state is 0 while playing, 1 when paused and 2 after a stop;
         * null texts are left out instead of being stored as extras.
         */
        private fun createIntent(state: Int, bookName: String?, bookCover: String?, chapterName: String?): Intent {
            val intent = Intent()
            intent.putExtra("state", state)
            if (bookName != null) intent.putExtra("bookName", bookName)
            if (bookCover != null) intent.putExtra("bookCover", bookCover)
            if (chapterName != null) intent.putExtra("chapterName", chapterName)
            return intent
        }

        fun getInstance(): TtsController? {
            if (instance == null) {
                synchronized(TtsController::class.java) {
                    if (instance == null) {
                        instance = TtsController()
                    }
                }
            }
            return instance
        }
    }

    /**
     * Runs on the "player_control" thread and owns the playback state; public calls only post
     * messages, except the getters, which read fields directly. Worker codes: 1 add listener, 11
     * start, 14 toggle pause, 15 stop, 18 chapter response, 19 utterance finished, 20 progress, 21
     * chunk started, 22 next chapter, 23 error.
     */
    class PlayerHandler(looper: Looper) : Handler(looper), ChapterCallback {
        /**
         * Paragraph index in a and offset in b of the chunk being spoken; it is also where a new
         * play or a jump starts.
         */
        private val startPosition = t(0, 0, 0)
        /**
         * End of the current chunk: endPosition.b is the current symbol's b value, or the
         * paragraph's C0 offset when the paragraph has no symbols.
         */
        private val endPosition = t(0, 0, 0)
        /**
         * Chunk boundaries of the current paragraph, taken from k1; each element's b is the offset
         * at which a chunk ends.
         */
        private val symbols = ArrayList<org.geometerplus.zlibrary.text.model.e>()
        private var symbolIndex = 0
        private var control: PlayerControl? = null
        private var playerInfo: PlayerInfo? = null
        private var chapterList: CatalogueManager? = null
        private var playing = false
        /**
         * Last progress value sent to the UI; sendProgress drops a repeat of it, and it is reset
         * at each paragraph load and chunk start.
         */
        private var progress = 0
        private val uiHandler: Handler
        private val listeners = ArrayList<IAudioPlayerListener>()
        private var paragraphIndex = 0
        private var paragraphOffset = 0
        private var paragraphCount = 0
        /**
         * Maps engine percents to element indices for the current chunk; while null, percents are
         * sent unchanged.
         */
        private var progressMap: List<Int>? = null
        /**
         * True when the text being spoken is a notice rather than book text; the finish of that
         * utterance stops playback instead of advancing.
         */
        private var errorPending = false
        /**
         * True until a paragraph is first loaded and again after stopPlaying.
         */
        private var released = true
        /**
         * Engine callbacks only post messages, so their handling runs on this handler's thread.
         * Start and progress are forwarded only for utterance id "0"; finish and error are
         * forwarded for every utterance.
         */
        private val speechListener: TtsListener = object : TtsListener {
            override fun onError(p0: String?, error: SpeechError?) {
                sendMessage(obtainMessage(23, error))
            }

            override fun onSpeechFinish(p0: String?) {
                sendEmptyMessage(19)
            }

            override fun onSpeechProgressChanged(p0: String?, percent: Int) {
                if (p0 == "0") {
                    sendMessage(obtainMessage(20).apply { arg1 = percent })
                }
            }

            override fun onSpeechStart(p0: String?) {
                if (p0 == "0") {
                    sendMessage(obtainMessage(21))
                }
            }
        }

        init {
            // Bound to the looper of the thread constructing this handler; the listener list, the
            // playing flag and PlayerControl display calls are changed from it. Its codes match
            // the worker's where both describe the same event.
            uiHandler = object : Handler(Looper.myLooper()!!) {
                override fun handleMessage(msg: Message) {
                    // -1 removes a listener; removal is posted here because the list is only
                    // changed on this thread.
                    when (msg.what) {
                        -1 -> listeners.remove(msg.obj)
                        // arg2 0 means obj is the listener itself and there is no playback to
                        // report; arg2 1 means obj is a PlayerInfo copy whose ext holds the
                        // listener. A listener already in the list gets no callbacks, so repeated
                        // registration does not repeat them.
                        1 -> {
                            val listener = if (msg.arg2 == 0) {
                                msg.obj as IAudioPlayerListener
                            } else {
                                (msg.obj as PlayerInfo).getExt() as IAudioPlayerListener
                            }
                            if (!listeners.contains(listener)) {
                                listeners.add(listener)
                                if (msg.arg2 != 0) {
                                    listener.playerInfo(msg.obj as PlayerInfo)
                                }
                                listener.updatePlayPauseButton(msg.arg1 == 1)
                            }
                        }
                        // Play state changed: listeners refresh their button and an intent with
                        // state 0 or 1 plus the book and chapter texts from msg.data is passed to
                        // PluginRely.jump.
                        2 -> {
                            playing = msg.obj as Boolean
                            if (!listeners.isEmpty()) {
                                for (iAudioPlayerListener in listeners) {
                                    iAudioPlayerListener.updatePlayPauseButton(isPlaying2())
                                }
                            }
                            val intent = createIntent(
                                if (isPlaying2()) 0 else 1,
                                msg.data.getString("bookName"),
                                msg.data.getString("bookCover"),
                                msg.data.getString("chapterName")
                            )
                            PluginRely.jump(113, intent)
                        }
                        // Sent by stopPlaying: shows the last spoken region, clears the playing
                        // flag, tells listeners to release and passes a stop intent with state 2.
                        3 -> {
                            val region = msg.obj as PlayerRegion
                            val control = control
                            control?.showRegion(
                                region.bookId,
                                region.chapterId,
                                region.startParagraph,
                                region.startOffset,
                                region.endParagraph,
                                region.endOffset
                            )
                            setPlaying(false)
                            if (!listeners.isEmpty()) {
                                for (iAudioPlayerListener in listeners) {
                                    iAudioPlayerListener.updatePlayPauseButton(isPlaying2())
                                    iAudioPlayerListener.release(false)
                                }
                            }
                            val stopIntent = createIntent(2, null, null, null)
                            PluginRely.jump(113, stopIntent)
                        }
                        // New playback started; each listener receives the snapshot made in
                        // startFromInfo.
                        4 -> {
                            val info = msg.obj as PlayerInfo
                            if (!listeners.isEmpty()) {
                                for (iAudioPlayerListener in listeners) {
                                    iAudioPlayerListener.playerInfo(info)
                                }
                            }
                        }
                        // Highlights the element chosen by sendProgress.
                        20 -> {
                            val element = msg.obj as PlayerElement
                            val control = control
                            control?.showElement(element.bookId, element.chapterId, element.paragraph, element.index)
                        }
                        // A chunk has started: its region is highlighted, then message 2 with true
                        // is handled inline, reusing the book and chapter texts already in
                        // msg.data.
                        21 -> {
                            val region = msg.obj as PlayerRegion
                            val control = control
                            control?.showDynamicRegion(
                                region.bookId,
                                region.chapterId,
                                region.startParagraph,
                                region.startOffset,
                                region.endParagraph,
                                region.endOffset
                            )
                            val update = obtainMessage(2, true)
                            update.data = msg.data
                            handleMessage(update)
                        }
                        // The chapter's last element is shown first, then 22 is posted back to the
                        // worker, so the chapter switch starts only after the UI has received the
                        // final position.
                        22 -> {
                            val element = msg.obj as PlayerElement
                            val control = control
                            control?.showElement(element.bookId, element.chapterId, element.paragraph, element.index)
                            this@PlayerHandler.sendEmptyMessage(msg.what)
                        }
                    }
                }
            }
        }

        /**
         * A failure is spoken as a notice, the server message if present or a default text;
         * because it is marked as an error, playback stops once it has been read out.
         */
        private fun onChapterResult(result: ChapterRespondInfo) {
            if (result.isSuccess) {
                applyChapter(result)
            } else {
                val msg = result.getMsg()
                speakText(true, msg ?: "当前章节请求失败")
            }
        }

        /**
         * Runs on message 19 after each utterance. With a notice pending it reports paused and
         * stops. Otherwise it moves to the next symbol; past the last symbol it loads the next
         * paragraph, and past the last paragraph it reports the end position with message 22.
         * Example: paragraphCount 5 and startPosition.a 4 give 5 > 4, so the chapter ends; with a
         * at 3, 4 > 4 is false and paragraph 4 is loaded.
         */
        private fun advanceSpeech() {
            if (errorPending) {
                errorPending = false
                val update = uiHandler.obtainMessage(2, false)
                update.data.putString("bookName", playerInfo?.getBookName())
                update.data.putString("bookCover", playerInfo?.getCover())
                update.data.putString("chapterName", playerInfo?.getChapterName())
                uiHandler.sendMessage(update)
                stopPlaying()
            } else {
                symbolIndex++
                if (symbolIndex > symbols.size - 1) {
                    if ((startPosition.a + 1) > paragraphCount - 1) {
                        // The final offset comes from h() on the d0 result for the current
                        // paragraph, falling back to the current chunk end; notify is true, so the
                        // raw offset is used and message 22 follows either through the UI handler
                        // or directly when the value is unchanged.
                        val dynamicParagraph = BookCache.getInstance()?.getBook(playerInfo?.getBookId(), 1)
                            ?.getEntry(playerInfo?.getChapterId()!!)?.d0(startPosition.a)
                        val offset = dynamicParagraph?.h() ?: endPosition.b
                        Log.e("测试翻页坐标判断", "切换章节传入进度=$offset")
                        sendProgress(22, offset, true)
                    } else {
                        startPosition.a++
                        startPosition.b = 0
                        loadParagraphs()
                    }
                } else {
                    // The next chunk starts one past the previous end: with symbol b values 10,
                    // 25, 40 and the current end at 10, start becomes 11 and end 25.
                    startPosition.b = endPosition.b + 1
                    endPosition.b = symbols[symbolIndex].b
                    speakChunk()
                }
            }
        }

        /**
         * Loads the symbols of paragraph startPosition.a and picks the first chunk to speak: the
         * first symbol whose b exceeds startPosition.d(), or the first symbol if none does.
         * Example: b values 10, 25, 40 with d() 12 give symbolIndex 1 and range 11 to 25; with d()
         * 40 none matches, leaving index 0 and range 0 to 10.
         */
        private fun loadParagraphs() {
            val paragraph = BookCache.getInstance()?.getBook(playerInfo?.getBookId(), 1)
                ?.getEntry(playerInfo?.getChapterId()!!)
            if (paragraph != null) {
                Log.e("测试翻页坐标判断", "重置进度=$progress")
                progress = 0
                paragraphIndex = startPosition.a
                paragraphOffset = paragraph.C0(paragraphIndex)
                symbolIndex = 0
                symbols.clear()
                symbols.addAll(paragraph.k1(paragraphIndex))
                val streamBytes = startPosition.d()
                startPosition.a = paragraphIndex
                // With no symbols the whole paragraph is one chunk, from offset 0 to the C0
                // offset.
                if (symbols.isEmpty()) {
                    startPosition.b = 0
                    endPosition.a = paragraphIndex
                    endPosition.b = paragraphOffset
                } else {
                    endPosition.a = paragraphIndex
                    endPosition.b = 0
                    for (index in symbols.indices) {
                        if (symbols[index].b > streamBytes) {
                            symbolIndex = index
                            break
                        }
                    }
                    startPosition.b = if (symbolIndex == 0) 0 else (symbols[symbolIndex - 1].b + 1)
                    endPosition.b = symbols[symbolIndex].b
                }
                // Cleared here, so isRelease reports false from the first loaded paragraph until
                // the next stop.
                released = false
                speakChunk()
            } else {
                speakText(true, "缓存失败，播放失败")
            }
        }

        /**
         * Sends a progress position to the UI unless it equals the last one sent. With notify
         * false and a map, an engine percent p above 0 reads entry min(p-1, size-1): with 10
         * entries, p 50 reads entry 9 and p 3 reads entry 2; p 0 reads entry 0. With notify true
         * the value is used as is, and an unchanged value re-posts what to this handler so the
         * step it carries still happens.
         */
        private fun sendProgress(what: Int, progress: Int, notify: Boolean) {
            val map = progressMap
            val value = if (notify || map == null) {
                progress
            } else {
                val idx = if (progress > 0) minOf(progress - 1, map.size - 1) else progress
                map[idx]
            }
            if (this.progress == value) {
                if (notify) sendEmptyMessage(what)
            } else {
                this.progress = value
                Log.e("测试进度dddd", "progress=$progress,index=$value")
                uiHandler.sendMessage(
                    uiHandler.obtainMessage(
                        what,
                        PlayerElement().apply {
                            bookId = playerInfo?.getBookId() ?: ""
                            chapterId = playerInfo?.getChapterId() ?: ""
                            paragraph = startPosition.a
                            index = value
                        }
                    )
                )
            }
        }

        /**
         * Rebuilds request data from the current playerInfo for loading the next chapter; each !!
         * throws if playerInfo or that field is null.
         */
        private fun buildReaderInfo(): ReaderInfo {
            return ReaderInfo().apply {
                setBookId(playerInfo?.getBookId())
                setBookName(playerInfo?.getBookName())
                setBookType(playerInfo?.getBookType()!!)
                setBookVersion(playerInfo?.getBookVersion()!!)
                setBookSource(playerInfo?.getBookSource()!!)
                setCove(playerInfo?.getCover())
                setGratis(playerInfo?.isFree()!!)
                setGratisChapter(playerInfo?.getFreeNum()!!)
                setChapterId(playerInfo?.getChapterId()!!)
            }
        }

        /**
         * Chooses how to enter the next chapter from getNextState: 0 switches and plays the cached
         * chapter at once, 1 speaks the permission refusal text, 2 only switches the chapter id,
         * and any other state switches and then asks ChapterLoader for the chapter, whose response
         * can arrive as message 18. A blank next id, an unknown current chapter or a missing
         * catalogue is spoken as a notice, which ends playback.
         */
        private fun playNextChapter() {
            val catalogue = chapterList
            if (catalogue != null) {
                val chapter = catalogue.findChapterById(playerInfo?.getChapterId())
                if (chapter != null) {
                    if (InvalidValueChecker.isBlankOrDefault(chapter.getNextId())) {
                        speakText(true, "书籍完结！")
                    } else {
                        when (catalogue.getNextState(chapter, 1).toInt()) {
                            0 -> {
                                switchChapter(chapter.getNextId())
                                // A success response is built locally because the chapter is
                                // already in the catalogue; message 22 has reset startPosition to
                                // 0,0, so the chapter starts at its first paragraph.
                                applyChapter(ChapterRespondInfo().apply {
                                    setSuccess(true)
                                    setChapter(catalogue.findChapterById(chapter.getNextId())!!)
                                })
                            }
                            1 -> {
                                val refuseMsg = PermissionGuard.getInstance2()?.getRefuseMsg("meta_home/readerAll") ?: "禁止阅读"
                                speakText(true, refuseMsg)
                            }
                            2 -> switchChapter(chapter.getNextId())
                            else -> {
                                switchChapter(chapter.getNextId())
                                val loader = ChapterLoader.getInstance()
                                if (loader != null) {
                                    loader.loadChapterById(buildReaderInfo(), chapter.getNextId(), 1)
                                } else {
                                    speakText(true, "书籍完结！")
                                }
                            }
                        }
                    }
                } else {
                    speakText(true, "书籍完结！")
                }
            } else {
                speakText(true, "目录不存在,请稍后重试！")
            }
        }

        /**
         * Records the chapter name, reads the paragraph count of the cached entry for the current
         * chapter id and loads from startPosition; with no cached entry only a toast is shown and
         * nothing is spoken.
         */
        private fun applyChapter(result: ChapterRespondInfo) {
            playerInfo?.setChapterName(result.getChapter().getName())
            val data = BookCache.getInstance()?.getBook(playerInfo?.getBookId(), 1)
                ?.getEntry(playerInfo?.getChapterId()!!)
            if (data != null) {
                paragraphCount = data.D0()
                loadParagraphs()
            } else {
                PluginRely.showToast("当前章节未加载，不能播放!")
            }
        }

        /**
         * Releases the engine and sends the last spoken range to the UI before clearing
         * playerInfo, because the region is built from it.
         */
        private fun stopPlaying() {
            TtsManager.getInstance().release()
            released = true
            val region = PlayerRegion().apply {
                bookId = playerInfo?.getBookId() ?: ""
                chapterId = playerInfo?.getChapterId() ?: ""
                startParagraph = startPosition.a
                startOffset = startPosition.b
                endParagraph = endPosition.a
                endOffset = endPosition.b
            }
            uiHandler.sendMessage(uiHandler.obtainMessage(3, region))
            // Finish and next-chapter messages still queued belong to the stopped playback.
            removeMessages(19)
            removeMessages(22)
            uiHandler.removeMessages(22)
            // With playerInfo null, jumpPlayer finds nothing to jump to and new listeners are
            // answered with arg2 0.
            playerInfo = null
        }

        /**
         * Calls s1(false) on the entry of the chapter being left, read from cache slot 0; this
         * must come before the id changes, since the entry is looked up by the old id.
         */
        private fun switchChapter(chapterId: String?) {
            BookCache.getInstance()?.getBook(playerInfo?.getBookId(), 0)
                ?.getEntry(playerInfo?.getChapterId()!!)?.s1(false)
            playerInfo?.setChapterId(chapterId)
        }

        /**
         * Runs on message 11. The engine is initialised with speechListener, playerInfo is rebuilt
         * from the request, the catalogue is taken from cache slot 1, and the start paragraph and
         * offset come from the page cursor, or 0 and 0 without a page. Speech starts later, when
         * the chapter is applied.
         */
        private fun startFromInfo(readerInfo: ReaderInfo, paragraph: Int, offset: Int) {
            TtsManager.getInstance().init(ReaderApplication.getInstance(), speechListener)
            playerInfo = PlayerInfo().apply {
                setBookId(readerInfo.getBookId())
                setBookName(readerInfo.getBookName())
                setBookType(readerInfo.getBookType())
                setBookVersion(readerInfo.getBookVersion())
                setBookSource(readerInfo.getBookSource())
                setCover(readerInfo.getCove())
                setFree(readerInfo.isGratis())
                setFreeNum(readerInfo.getGratisChapter())
                setWordCount(readerInfo.getWordCount())
                setAuthors(readerInfo.getBookAuthors())
                setChapterId(readerInfo.getChapterId()!!)
            }
            chapterList = BookCache.getInstance()?.getChapter(playerInfo?.getBookId(), 1)
            startPosition.a = paragraph
            startPosition.b = offset
            uiHandler.sendMessage(uiHandler.obtainMessage(4, playerInfo!!.copy()))
        }

        /**
         * Speaks the text between startPosition and endPosition. Empty text goes straight to the
         * finish path, posting message 19 so advanceSpeech moves on without speaking. progressMap
         * is cleared first so it stays null unless this chunk sets a new one.
         */
        private fun speakChunk() {
            progressMap = null
            val data = BookCache.getInstance()?.getBook(playerInfo?.getBookId(), 1)
                ?.getEntry(playerInfo?.getChapterId()!!)
            if (data != null) {
                val voicedRange = data.y1(startPosition, endPosition)
                val text = voicedRange?.g()
                if (TextUtils.isEmpty(text)) {
                    speechListener.onSpeechFinish(null)
                } else {
                    progressMap = voicedRange?.b
                    speakText(false, text!!)
                }
            } else {
                speakText(true, "缓存失败，播放失败")
            }
        }

        /**
         * Notices are spoken with utterance id "msg", which the start and progress callbacks
         * ignore since they accept only "0". With no network nothing is spoken and message 23
         * reports a network error, which stops playback.
         */
        private fun speakText(isError: Boolean, text: String) {
            errorPending = isError
            if (NetUtil.isNetInvalid()) {
                sendMessage(obtainMessage(23, null))
            } else {
                TtsManager.getInstance()?.speak(text, if (isError) "msg" else null)
            }
        }

        /**
         * Decides between pause and resume from the engine's isSpeaking, not from the playing
         * flag, and reports the new state together with the texts the intent needs.
         */
        private fun togglePause() {
            val nowPlaying = if (TtsManager.getInstance().isSpeaking()) {
                TtsManager.getInstance().pause()
                false
            } else {
                TtsManager.getInstance().resume()
                true
            }
            uiHandler.sendMessage(uiHandler.obtainMessage(2, nowPlaying).apply {
                data.putString("bookName", playerInfo?.getBookName())
                data.putString("bookCover", playerInfo?.getCover())
                data.putString("chapterName", playerInfo?.getChapterName())
            })
        }

        fun clearControl() {
            control = null
        }

        fun removeListener(listener: IAudioPlayerListener) {
            val message = uiHandler.obtainMessage(-1, listener)
            uiHandler.sendMessage(message)
        }

        fun getControl(): PlayerControl? = control

        fun getChapterList(): CatalogueManager? = chapterList

        fun getPlayerInfo(): PlayerInfo? = playerInfo

        fun getStartPosition(): t = startPosition

        /**
         * The page's start cursor supplies e() as arg1 and d() as arg2, read by startFromInfo as
         * paragraph and offset; without a page or cursor both stay 0.
         */
        fun requestPlay(readerInfo: ReaderInfo, pagerInfo: PagerInfo?) {
            val message = obtainMessage(11, readerInfo)
            val page = pagerInfo?.getZlTextPage()
            if (page != null) {
                val startCursor = page.c
                if (startCursor != null) {
                    message.arg1 = startCursor.e()
                    message.arg2 = startCursor.d()
                }
            }
            sendMessage(message)
        }

        /**
         * Logs the result and posts it, so its handling runs on this handler's thread whatever
         * thread calls this.
         */
        override fun onChapterRespond(result: ChapterRespondInfo) {
            Logger.I("章节", "type==1--" + (if (result.isSuccess) "请求成功" else "请求失败") + "ChapterRespond==" + result.getChapter().getName() + ",id=" + result.getChapter().getId() + ",code=" + result.getCode() + ",msg=" + result.getMsg())
            sendMessage(obtainMessage(18, result))
        }

        override fun onErrorMessage(msg: String?) {}

        override fun handleMessage(msg: Message) {
            when (msg.what) {
                // Answers a listener registration with the current playing flag; during playback
                // the listener travels inside a PlayerInfo copy so the UI thread can also give it
                // the book data.
                1 -> {
                    val listener = msg.obj as IAudioPlayerListener
                    var playerInfo = playerInfo
                    if (playerInfo == null) {
                        val update = uiHandler.obtainMessage(msg.what, listener)
                        update.arg1 = if (playing) 1 else 0
                        update.arg2 = 0
                        uiHandler.sendMessage(update)
                    } else {
                        playerInfo = playerInfo.copy().apply { setExt(listener) }
                        val update = uiHandler.obtainMessage(msg.what, playerInfo)
                        update.arg1 = if (playing) 1 else 0
                        update.arg2 = 1
                        uiHandler.sendMessage(update)
                    }
                }
                11 -> {
                    val data = msg.obj
                    startFromInfo(data as ReaderInfo, msg.arg1, msg.arg2)
                }
                14 -> togglePause()
                15 -> stopPlaying()
                18 -> {
                    val data = msg.obj
                    onChapterResult(data as ChapterRespondInfo)
                }
                19 -> advanceSpeech()
                20 -> sendProgress(msg.what, msg.arg1, false)
                21 -> {
                    // Progress is reset so the new chunk's first mapped index is compared with 0
                    // instead of the previous chunk's last index; the chunk's range goes to the UI
                    // with the texts needed for the play-state intent.
                    progress = 0
                    uiHandler.sendMessage(
                        uiHandler.obtainMessage(
                            msg.what,
                            PlayerRegion().apply {
                                bookId = playerInfo?.getBookId() ?: ""
                                chapterId = playerInfo?.getChapterId() ?: ""
                                startParagraph = startPosition.a
                                startOffset = startPosition.b
                                endParagraph = endPosition.a
                                endOffset = endPosition.b
                            }
                        ).apply {
                            data.putString("bookName", playerInfo?.getBookName())
                            data.putString("bookCover", playerInfo?.getCover())
                            data.putString("chapterName", playerInfo?.getChapterName())
                        }
                    )
                }
                22 -> {
                    // The next chapter is entered from its start, whichever state playNextChapter
                    // then chooses.
                    startPosition.a = 0
                    startPosition.b = 0
                    playNextChapter()
                }
                23 -> {
                    // errorCode stays -1 for the network case, where obj is null.
                    var errorCode = -1
                    val message: String = if (msg.obj is SpeechError) {
                        val error = msg.obj as SpeechError
                        errorCode = error.code
                        error.description
                    } else {
                        "请检查网络！"
                    }
                    PluginRely.showToast(message)
                    Log.e("tts测试", "code=$errorCode,$message")
                    // A speech error ends playback.
                    stopPlaying()
                }
            }
        }

        fun isPlaying2(): Boolean = playing

        fun isReleased(): Boolean = released

        /**
         * Each call posts 14, which toggles from whatever the engine is doing when the message
         * runs.
         */
        fun requestTogglePause(value: Boolean) {
            sendEmptyMessage(14)
        }

        fun setControl(control: PlayerControl) {
            this.control = control
        }

        fun addListener(listener: IAudioPlayerListener) {
            sendMessage(obtainMessage(1, listener))
        }

        /**
         * Each call posts 15; stopPlaying runs after the messages queued before it.
         */
        fun requestStop(value: Boolean) {
            sendEmptyMessage(15)
        }

        fun seekTo2(index: Int, positionMs: Long) {}

        /**
         * Called on the UI handler thread when message 3 is handled.
         */
        fun setPlaying(playing: Boolean) {
            this.playing = playing
        }
    }

    /**
     * Carries one highlighted element position to the UI handler; index is the value chosen by
     * sendProgress.
     */
    class PlayerElement {
        var bookId: String = ""
        var chapterId: String = ""
        var paragraph: Int = 0
        var index: Int = 0
    }

    /**
     * Carries a paragraph and offset range, start to end, to the UI handler for messages 3 and 21.
     */
    class PlayerRegion {
        var bookId: String = ""
        var chapterId: String = ""
        var startParagraph: Int = 0
        var startOffset: Int = 0
        var endParagraph: Int = 0
        var endOffset: Int = 0
    }

    /**
     * Display calls on this interface come from the UI handler's thread, while jumpToChapter,
     * isCurrentBook and dispose are called by TtsController directly; attachHost receives the
     * controller from addControl.
     */
    interface PlayerControl {
        fun jumpToChapter(chapterId: String?, paragraph: Int, offset: Int)
        fun attachHost(host: TtsMarker)
        fun showDynamicRegion(bookId: String, chapterId: String, startParagraph: Int, startOffset: Int, endParagraph: Int, endOffset: Int)
        fun isCurrentBook(bookId: String): Boolean
        fun dispose()
        fun showRegion(bookId: String, chapterId: String, startParagraph: Int, startOffset: Int, endParagraph: Int, endOffset: Int)
        fun showElement(bookId: String, chapterId: String, paragraph: Int, offset: Int): Int
    }
}
