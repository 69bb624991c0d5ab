/*
 * Hosts the reading screen as a fragment. onAttach reads an OpenReadInfo from the arguments,
 * creates a ReaderPresenter2 for that book type and creates the ReaderFragmentBinder.
 * onViewCreated finds the views, sets a background from a saved snapshot or the theme, and reopens
 * the book. saveContentImg draws the current page into a bitmap on pause, back and finish, and
 * writes it as a png that the next open shows as the background. onNewIntent either jumps to a
 * chapter in the same book or reopens through the current or a replacement presenter, while volume
 * keys and orientation changes are passed on to shared singletons.
 */
package com.raldario.reader

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.content.res.Configuration
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.RectF
import android.graphics.drawable.BitmapDrawable
import android.os.Bundle
import android.os.Looper
import android.util.Log
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout

import com.selmero.reader.app.PathHelper
import com.selmero.reader.global.rely.PluginRely
import com.selmero.reader.main.update.PUManager
import com.selmero.reader.model.bean.OpenReadInfo
import com.selmero.reader.model.bean.Point
import com.selmero.reader.mvp.BaseActivity
import com.selmero.reader.mvp.BaseFragment
import com.selmero.reader.util.BitmapUtil
import com.selmero.reader.util.Logger
import com.selmero.reader.util.NoteViewHelp
import com.raldario.reader.model.bean.ReaderCursor
import com.raldario.reader.view.ReaderView
import com.raldario.reader.view.ScreenViewGroup

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

import org.geometerplus.zlibrary.core.options.Config
import org.geometerplus.zlibrary.core.options.ZLBooleanOption

import com.raldario.reader.app.ReaderApplication
import reader15.PageTurnManager
import reader16.BookCache
import reader18.ChapterCatalogue
import reader40.TtsManager
import reader31.PagerController
import reader36.ReaderViewHolder
import reader38.StyleManager
import reader39.ReaderPresenter2
import reader4.ReaderFragmentBinder

class ReaderFragment: BaseFragment<ReaderPresenter2>(), NoteViewHelp.IDashingListener {

    /**
     * finish and onBackPress clear this after saving their final snapshot, so the onPause that
     * follows does not save a second one.
     */
    private var needSaveImage = true

    fun notifyExtraFragment() {
        extraFragment.onShow()
    }

    /**
     * Passes the points to the binder together with the presenter; extraFragment is only assigned
     * in onAttach, so this must not run earlier.
     */
    override fun dashing(points: List<Point>) {
        extraFragment.onPointsChanged(mPresenter as ReaderPresenter2, points)
    }

    fun onRestoreInstanceHook() {
    }

    /**
     * 保存阅读时的图片
     */
    private fun saveContentImg(){
        // Only runs on phones. It is skipped until openInfo is set and the screen view has been
        // measured, because createBitmap rejects a zero width or height.
        if (!PluginRely.isPhone()) return
        if (!::openInfo.isInitialized) return
        if (screenView.measuredWidth == 0 || screenView.measuredHeight == 0) return
        // Bitmap of the full screen size at two bytes per pixel; for example 1080x2340 takes
        // 5,054,400 bytes.
        val bitmap =  Bitmap.createBitmap(screenView.measuredWidth, screenView.measuredHeight, Bitmap.Config.RGB_565)
        val canvas = Canvas(bitmap)
        val style = StyleManager.getThemeColor()
        val readerBg = style.bgBitmap
        // The theme's background bitmap is stretched over the whole canvas; if the theme has none,
        // it is filled with the read background color.
        if (readerBg != null) canvas.drawBitmap(readerBg, null, RectF().apply {
            set(0f, 0f, bitmap.width.toFloat(), bitmap.height.toFloat())
        },null)
        else canvas.drawColor(style.getReadBgColor())
        // If pagerInfoPrev has page content, it is drawn below the reader's top offset; otherwise
        // the snapshot holds only the background.
        val pagerContent = PagerController.getInstance()?.pagerInfoPrev?.pagerContent
        pagerContent?.let {
            canvas.drawBitmap(pagerContent, 0f, screenView.getReaderTop().toFloat(), null)
        }
        PUManager.getInstance().update(bitmap, 1)

        // The id is captured before launching, so the file is named after the book that was drawn
        // even if onNewIntent later replaces openInfo.
        val id = openInfo.bookId

        // Compression runs on the IO dispatcher. The path is the book stop image directory plus
        // bookId plus ".png", the same path onViewCreated reads.
        GlobalScope.launch(Dispatchers.IO) {
            BitmapUtil.compress(bitmap, PathHelper.getBookStopImage() + id + ".png")
        }

    }

    fun onSaveInstanceHook() {
    }

    fun stopExtraFragment() {
        extraFragment.onHide()
    }

    /**
     * Assigned in onAttach; onDestroy checks isInitialized before calling unbind.
     */
    lateinit var extraFragment: ReaderFragmentBinder
    fun isProgressShowing():Boolean{
        return isShowProgressDialog()
    }
    fun dismissProgress() {
        // The activity's dialog is cancelled only on the main thread, but hideProgressDialog runs
        // on any thread.
        if (Looper.myLooper() == Looper.getMainLooper()){
            activity?.let {
                (it as BaseActivity<*>).cancelProgressDialog()
            }
        }
        hideProgressDialog()
    }

    override fun finish() {
        super.finish()
        //最后一次生成保存图片
        PUManager.getInstance().update(Bundle().apply {
            putInt("type", 3)
        }, 1)
        needSaveImage = false
        saveContentImg()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        (mPresenter as? ReaderPresenter2)?.handleActivityResult(requestCode, resultCode,data)
    }

    override fun onAttach(activity: Activity) {
        super.onAttach(activity)
        // Without arguments there is no OpenReadInfo, so the activity is finished before a
        // presenter exists. openInfo then stays uninitialized, which is why onViewCreated and
        // saveContentImg check it.
        if (arguments == null) {
            Logger.e("缺少参数！")
            activity.finish()
            return
        }
        initPresenter()
        extraFragment = ReaderFragmentBinder(this)
        // The application is registered here and cleared with null in onDestroy.
        ReaderApplication.setContent(activity.application)
    }

    override fun onBackPress(): Boolean {
        //最后一次生成保存图片
        PUManager.getInstance().update(Bundle().apply {
            putInt("type", 3)
        }, 1)
        needSaveImage = false
        saveContentImg()
        return super.onBackPress()
    }
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        Log.e("旋转屏幕", "onConfigurationChanged=${newConfig.orientation}")
        val orient = newConfig.orientation
        // The cached orientation is set in onViewCreated, so repeated callbacks with an unchanged
        // orientation do nothing.
        if (orient != ReaderViewHolder.instance.orientation) {
            ReaderViewHolder.instance.orientation = newConfig.orientation
            BookCache.getInstance()?.getTextCache(0, openInfo.bookId)?.updateOrientation(ReaderViewHolder.instance.orientation)
            handleOrientationChange(ReaderViewHolder.instance.orientation,newConfig)
        }
    }

    lateinit var screenView: ScreenViewGroup
    lateinit var root_readerView: ReaderView
    lateinit var mOther_View: FrameLayout
    lateinit var openInfo: OpenReadInfo

    private fun initPresenter() {
        // Expects the arguments bundle to hold an OpenReadInfo under "OPEN_INFO"; its bookType
        // chooses the presenter variant.
        openInfo = arguments?.get("OPEN_INFO") as OpenReadInfo
        setPresenter(ReaderPresenter2.create(this, openInfo.bookType))
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // Inflated with no parent container.
        return inflater.inflate(R.layout.activity_reader, null, false)
    }

    override fun onDestroy() {
        super.onDestroy()
        if (::extraFragment.isInitialized) extraFragment.unbind()
        // Clears the shared pager, config cache and TTS state, and the registered application,
        // which all outlive this fragment.
        PagerController.getInstance()?.clear()
        Config.Instance().clearCache()
        TtsManager.current()?.close(false)
        ReaderApplication.setContent(null)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    fun parentSend():Boolean {
        return false
    }

    fun onFragmentResult(requestCode: Int, resultCode: Int, intent: Intent?) {
        (mPresenter as? ReaderPresenter2)?.handleActivityResult(requestCode,resultCode,intent)
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        // Volume keys turn pages on the smart device, while TTS is playing, or when the "more
        // settings" volume-key switch is on; otherwise they fall through to the default handling.
        if (PluginRely.isIReaderSmart() || TtsManager.current()?.isPlaying() == true
            || ZLBooleanOption("Options", "read_volumeTurn", false).value) {
            if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN){
                // The key is consumed only when turnPage returns true; otherwise it falls through
                // to super.onKeyDown.
                if (PageTurnManager.current()?.turnPage(3,false) == true){
                    return true
                }
            }
            if (keyCode == KeyEvent.KEYCODE_VOLUME_UP){
                if (PageTurnManager.current()?.turnPage(1,false) == true){
                    return true
                }
            }
        }
        return super.onKeyDown(keyCode, event)
    }

    override fun onNewIntent(intent: Intent?) {
        intent?.let {
            (it.getSerializableExtra("OPEN_INFO") as OpenReadInfo?)?.let { info ->
                hideProgressDialog()
                // Same book id and version means an in-place jump rather than a reopen.
                if (info.bookId == openInfo.bookId && info.bookVersion == openInfo.bookVersion) {
                    //同一本书，章节为空或未变化时不跳转
                    if(info.chapterId == null || info.chapterId == presenter.currentCursor().chapterId){
                        return
                    }
                    // The target chapter is looked up in layout cache 0; if the cache or chapter
                    // is missing, nothing happens.
                    BookCache.getInstance()?.getLayoutCache(0, openInfo.bookId)?.let { source : ChapterCatalogue ->
                        source.findChapter(info.chapterId)?.let {
                            (mPresenter as ReaderPresenter2).openChapter(it, ReaderCursor().apply {
                                // The cursor places the reader at the paragraph and element given
                                // in the intent.
                                chapterId = it.id
                                paragraphIndex = info.paraIndex
                                elementIndex = info.elemIndex
                                isToFb = true
                            })
                        }
                    }
                } else {
                    // Switching to or from pdf needs a new presenter. The old one is paused and
                    // destroyed, and the new one runs through create, start and resume in that
                    // order.
                    if (info.bookType != openInfo.bookType && (info.bookType == "pdf" || openInfo.bookType == "pdf")){
                        //此处需要重新创建parsenter
                        presenter.onPause()
                        presenter.onDestroy()
                        presenter.onDestroyView()
                        setPresenter(ReaderPresenter2.create(this, info.bookType))
                        presenter.onCreate(intent.extras)
                        presenter.onStart()
                        presenter.onResume()
                    }else{
                        // For any other book the same presenter is kept; it is only paused and its
                        // view torn down before reopen.
                        presenter.onPause()
                        presenter.onDestroyView()
                    }
                    // openInfo is replaced before reopen, so later snapshots and chapter checks
                    // use the new book.
                    openInfo = info
                    presenter.reopen(openInfo, false)
                }
            }
        }
    }

    override fun onPause() {
        super.onPause()
        // Skipped after finish or back have already saved the final snapshot.
        if (needSaveImage){
            //保存图片
            saveContentImg()
        }
    }

    override fun onResume() {
        super.onResume()
        // Full screen is entered again on every resume.
        if (activity is BaseActivity<*>){
            (activity as BaseActivity<*>).enterFullScreen()
        }
    }

    @SuppressLint("UseRequireInsteadOfGet")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // If onAttach finished the activity, no views are looked up.
        if (!::openInfo.isInitialized) return
        screenView = view.findViewById<ScreenViewGroup>(R.id.screenView)!!
        root_readerView = view.findViewById<ReaderView>(R.id.root_readerView)!!
        // A snapshot saved by saveContentImg is shown until pages render; without one, the theme
        // background bitmap or color is used.
        BitmapDrawable.createFromPath(PathHelper.getBookStopImage() + openInfo.bookId + ".png")?.let {
            root_readerView.background = it
        } ?: run {
            val style = StyleManager.getThemeColor()
            val readerBg = style.bgBitmap
            if (readerBg != null) root_readerView.background = BitmapDrawable(resources,readerBg)
            else root_readerView.setBackgroundColor(style.getReadBgColor())
        }
        mOther_View = view.findViewById<FrameLayout>(R.id.other_view)!!
        //保存一下默认方向到缓存
        ReaderViewHolder.instance.orientation = resources.configuration.orientation
        (mPresenter as? ReaderPresenter2)?.reopen(openInfo)
        // The progress dialog shows after reopen is requested and stays until dismissProgress
        // hides it.
        showProgress()
        extraFragment.bindPresenter(mPresenter as ReaderPresenter2)
    }
    fun showProgress(msg: String? = null) {
        showProgressDialog(msg)
    }
    fun handleOrientationChange(orientation:Int, newConfig: Configuration){
        // The layout info at position 2 resets the pager bitmaps; if it is null that step is
        // skipped, but the presenter is still notified.
        ReaderViewHolder.instance.updateOrientation(orientation)
        val layoutInfo = ReaderViewHolder.instance.getPosition(2)
        layoutInfo?.let {
            PagerController.getInstance()?.resetPagerBitmaps(it)
        }
        (mPresenter as ReaderPresenter2).onConfigChanged(newConfig)
    }


}
