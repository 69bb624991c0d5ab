/*
 * Shows a reader's note on a selected passage together with its comment list, or a panel for
 * writing a new note, and closes itself when the user taps outside those areas. onCreate reads the
 * IdeaWriteInfo argument and the touch slop. onViewCreated then themes the views, binds listeners
 * and picks the starting mode from whether the info already carries a first sign. setEditMode
 * switches between the write panel (bgLayout with the keyboard up) and the collapsed bar
 * (bg1Layout), and records which is showing in signShown; the touch handling reads that flag to
 * decide whether a tap may close the page. Comments, likes, removals and submission go through
 * IdeaWritePresenter, which reports back through addSignComments, onItemRemoved, onItemChanged and
 * setNoMoreData.
 */
package com.raldario.reader.fuction.idea

import android.content.DialogInterface
import android.content.Intent
import android.graphics.Color
import android.graphics.Rect
import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager

import com.selmero.reader.dao.UserDataManager
import com.selmero.reader.dao.bean.Chapter_Sign_Comment
import com.selmero.reader.fetcher.Config
import com.selmero.reader.global.image.GlideLoader
import com.selmero.reader.global.rely.PluginRely
import com.selmero.reader.mvp.BaseFragment
import com.selmero.reader.ui.dialog.BaseDialog
import com.selmero.reader.ui.dialog.VisibleSelectDialog
import com.selmero.reader.ui.widget.ExRelativeLayout
import com.selmero.reader.ui.widget.IconView
import com.selmero.reader.ui.widget.SuperRecycleView
import com.selmero.reader.util.Logger
import com.selmero.reader.util.Util
import com.selmero.reader.util.ViewUtil
import com.raldario.reader.R
import com.raldario.reader.model.bean.IdeaWriteInfo

import kotlin.math.absoluteValue

import com.raldario.reader.listener.ClickListener
import com.raldario.reader.view.ReaderMenuHelper

import reader25.ConfigManager
import reader36.ReaderViewHolder
import reader38.IdeaWritePresenter
import reader38.StyleManager
import reader6.ChapterSignAdapter

class Idea_WriteFragment : BaseFragment<IdeaWritePresenter>(), ExRelativeLayout.ViewListener {

    /**
     * Set only in onCreate from the "info" argument; methods that need it return early or fall
     * back (direction 2, noteId 0) when it is null.
     */
    private var info: IdeaWriteInfo? = null
    lateinit var adapter: ChapterSignAdapter
    /**
     * Pixel offset handed to the adapter, computed in setupRecycler from the sign's bottom edge
     * and screenHeight.
     */
    private var bottomPosition = 0
    private var touchSlop = 0
    /**
     * downY and moved classify a gesture as a tap: moved becomes true once the vertical distance
     * from the ACTION_DOWN point exceeds touchSlop.
     */
    private var downY = 0f
    private var moved = false
    /**
     * Copy of signShown taken at each ACTION_DOWN; when true, handleOutsideTouch returns at once,
     * so a tap that starts while the write panel is open does not finish the fragment.
     */
    private var wasFinished = false
    /**
     * True while the write panel is the visible one; setEditMode compares against it to skip a
     * switch to the mode already shown.
     */
    private var signShown = false
    private var bottomAligned = true
    /**
     * Visibility level of the note being written, as mapped by updateVisibleLabel (1, 3 or any
     * other value). It is set in setEditMode or from the visibility dialog, and sent as the last
     * argument of submitIdea.
     */
    var direction = 3
    private var screenHeight = 0
    private var etViewHeight = 0

    private val margin10 = Util.dipToPixel2(10)
    private val margin20 = Util.dipToPixel2(20)
    private val margin18 = Util.dipToPixel2(18)
    /**
     * Gradient pairs for the submit button, built in applyTheme: fadeColors while the editor is
     * empty, highlightColors once it has text. Both stay null until applyTheme runs.
     */
    var fadeColors: IntArray? = null
        private set
    var highlightColors: IntArray? = null
        private set

    /**
     * Each lookup runs on first access and is then cached, so these may only be touched after
     * onCreateView has returned a view; view!! throws before that.
     */
    private val rootLayout by lazy { view!!.findViewById<ExRelativeLayout>(R.id.et_view_root)!! }
    private val recycleView by lazy { view!!.findViewById<SuperRecycleView>(R.id.recycle_view)!! }
    private val bgLayout by lazy { view!!.findViewById<RelativeLayout>(R.id.idea_write_bg)!! }
    private val iconView by lazy { view!!.findViewById<ImageView>(R.id.idea_write_icon)!! }
    private val editText by lazy { view!!.findViewById<EditText>(R.id.idea_write_edit)!! }
    private val buttonView by lazy { view!!.findViewById<TextView>(R.id.idea_write_but)!! }
    private val txtView by lazy { view!!.findViewById<TextView>(R.id.idea_write_txt)!! }
    private val visibleLayout by lazy { view!!.findViewById<LinearLayout>(R.id.idea_write_visible)!! }
    private val bg1Layout by lazy { view!!.findViewById<RelativeLayout>(R.id.idea_write_bg1)!! }
    private val icon1View by lazy { view!!.findViewById<ImageView>(R.id.idea_write_icon1)!! }
    private val edit1View by lazy { view!!.findViewById<TextView>(R.id.idea_write_edit1)!! }

    /**
     * Runs before any lifecycle callback: screenHeight comes from ReaderViewHolder position 1 (0
     * when it returns null), and etViewHeight is 100 dp converted by Util.dipToPixel2.
     */
    init {
        setPresenter(IdeaWritePresenter(this))
        val size = ReaderViewHolder.getInstance().getPosition(1)
        screenHeight = size?.second ?: 0

        val dtoPx = Util.dipToPixel2(100)
        etViewHeight = dtoPx
    }

    /**
     * Property initializers and init blocks run in source order, so this reads the converted
     * etViewHeight, not 0.
     */
    private val maxHeight = etViewHeight

    /**
     * 根据是否已有笔记初始化显示状态
     */
    private fun initSignState() {
        val data = info ?: return
        val firstSign = data.firstSign
        // signShown is first set to the opposite of the target mode so that setEditMode's early
        // return cannot skip the switch. For example, with an existing sign, signShown=true and
        // then setEditMode(false) runs its collapse branch, leaving signShown false.
        if (firstSign != null) {
            signShown = true
            setupRecycler()
            setEditMode(false)
        } else {
            signShown = false
            setEditMode(true)
        }
    }

    /**
     * 显示想法信息
     */
    private fun setupRecycler() {
        val data = info ?: return


        // With screenHeight 2000 and etViewHeight 300: bottom 800 is below 1000, so the list is
        // bottom-aligned at 800. Bottom 1500 is under 2000-300=1700, so bottomPosition is
        // 2000-1500=500. Bottom 1800 is not under 1700, so it falls back to 300.
        if (data.bottom < screenHeight / 2) {
            bottomAligned = true
            bottomPosition = data.bottom
        } else {
            bottomAligned = false
            bottomPosition = if (data.bottom < screenHeight - etViewHeight) screenHeight - data.bottom else etViewHeight
        }

        val clickListener = object : ClickListener() {
            override fun onViewClick(v: View) {
                onItemClick(v)
            }
        }
        // The adapter is created only here, so when there is no first sign it stays uninitialized,
        // and addSignComments, getSignComment, onItemRemoved and onItemChanged would throw
        // UninitializedPropertyAccessException.
        adapter = ChapterSignAdapter(context!!, data.firstSign!!, bottomAligned, data.scribeSign != null, bottomPosition, screenHeight / 2, clickListener)
        val layoutManager = LinearLayoutManager(context)
        recycleView.apply {
            this.layoutManager = layoutManager.apply {
                // When the sign sits in the lower half, the list is reversed and stacked from the
                // end, so rows grow upward from the bottom.
                reverseLayout = !bottomAligned
                stackFromEnd = !bottomAligned
            }
            adapter = this@Idea_WriteFragment.adapter
            setBgPaintColor(Color.parseColor("#00FFFFFF"))
            setLoadMoreListener(object : SuperRecycleView.LoadMoreListener {
                override fun onLoadMore() {
                    // Marks loading before asking the presenter for the next page;
                    // notifyMoreFinish in the callbacks ends that state.
                    recycleView.setLoadingMore(true)
                    mPresenter.loadNextPage()
                }
            })
        }
        recycleView.scrollToPosition(0)
        mPresenter.loadComments(1L)
    }

    /**
     * Compares raw screen coordinates with the view's global visible rectangle using strict
     * inequalities, so points on an edge count as outside, and GONE views never match.
     */
    private fun isPointInView(view: View, x: Float, y: Float): Boolean {
        if (view.visibility == View.GONE) return false
        val rect = Rect()
        view.getGlobalVisibleRect(rect)
        return x > rect.left && x < rect.right && y > rect.top && y < rect.bottom
    }

    /**
     * 弹窗不同选项点击事件
     */
    private fun onItemClick(v: View?) {
        // Handles both the selection dialog's actions and clicks on comment rows; comment clicks
        // pass the clicked view's tag to the presenter.
        when (v?.id) {
            R.id.select_dialog_share -> {
                // The fragment is finished before the share dialog is requested, using
                // info.direction or 2 when info is absent.
                finish()
                val sign = info?.firstSign
                sign?.let { ReaderMenuHelper.getInstance()?.showShareDialog(info?.direction ?: 2, it) }
            }
            R.id.select_dialog_copy -> {
                Util.copyText(info?.chapterContent)
                finish()
                PluginRely.showToast("拷贝到剪切板")
            }
            R.id.select_dialog_scribe -> {
                // The clicked item is a LinearLayout: child 0 (text2) shows the icon string and
                // child 1 (icon) the label. A label reading 取消划线 (cancel underline) means the
                // passage is underlined, so this branch clears it; otherwise it adds one. Both
                // cases swap both texts.
                val text = v as LinearLayout
                val text2 = text.getChildAt(0) as TextView
                val icon = text.getChildAt(1) as TextView
                if (icon.text == "取消划线") {
                    adapter.setScribing(false)
                    icon.text = "划线"
                    text2.text = resources.getString(R.string.icon_dialog_scribing)
                    ReaderMenuHelper.getInstance()?.readerPresenter?.getNoteHelper()?.toggleSign(info?.direction ?: 2, 1)
                } else {
                    adapter.setScribing(true)
                    icon.text = "取消划线"
                    text2.text = resources.getString(R.string.icon_dialog_scribing_clear)
                    ReaderMenuHelper.getInstance()!!.sendPageAction(info?.direction ?: 2, 2)
                }
                recycleView.notifyMoreFinish(true)
            }
            R.id.select_dialog_scribe_sl -> {
                // Each style option sends the same page action with its own code as the second
                // argument.
                ReaderMenuHelper.getInstance()!!.sendPageAction(info?.direction ?: 2, 1)
            }
            R.id.select_dialog_scribe_wl -> {
                ReaderMenuHelper.getInstance()!!.sendPageAction(info?.direction ?: 2, 2)
            }
            R.id.select_dialog_scribe_bg -> {// 背景
                ReaderMenuHelper.getInstance()!!.sendPageAction(info?.direction ?: 2, 0)
            }
            R.id.select_dialog_search -> {// 搜索
                PluginRely.jump("", 106, info?.chapterContent)
            }
            R.id.item_sign_comment_root,
            R.id.item_sign_content,
            R.id.item_sign_icon -> {
                val presenter = mPresenter as IdeaWritePresenter
                presenter.openCommentDetail(v.tag)
            }
            R.id.item_sign_like_root -> (mPresenter as IdeaWritePresenter).toggleLike(v.tag)
        }
    }

    /**
     * 点击编辑区和评论以外的区域时关闭页面
     */
    private fun handleOutsideTouch(ev: MotionEvent?): Boolean {
        // A tap counts as inside when it lands on the write panel, on the collapsed bar, or on any
        // child of a RelativeLayout row in the list; anything else finishes the fragment. The
        // return value is false in every case, and dispatchTouchEvent ignores it.
        if (ev == null || wasFinished) return false
        var inside = false
        if (isPointInView(bgLayout, ev.rawX, ev.rawY)) inside = true
        if (isPointInView(bg1Layout, ev.rawX, ev.rawY)) inside = true
        val adapterView = recycleView
        for (i in 0 until adapterView.childCount) {
            val child = adapterView.getChildAt(i)
            if (child is RelativeLayout) {
                for (j in 0 until child.childCount) {
                    if (isPointInView(child.getChildAt(j), ev.rawX, ev.rawY)) {
                        inside = true
                        break
                    }
                }
                // Leaves the outer row loop as soon as one child matched.
                if (inside) break
            }
        }
        if (!inside) finish()
        return false
    }


    /**
     * 获取到评论，并刷新评论
     */
    fun addSignComments(comments: List<Chapter_Sign_Comment>) {
        // Appends the page and clears the loading-more state set in the load-more listener.
        adapter.addComments(comments)
        recycleView.notifyMoreFinish(true)
    }

    fun getSignComment(position: Int): Chapter_Sign_Comment? = adapter.getComment(position)
    fun setNoMoreData() = recycleView.setIsNoMoreData(true)

    /**
     * 获取删除评论事件返回结果
     */
    fun onItemRemoved(position: Int) {
        // removeComment reports whether anything was removed, and only then is the row notified.
        // Adapter rows are offset by one from comment indices, so removing comment 0 notifies row
        // 1.
        if (adapter.removeComment(position)) {
            adapter.notifyItemRemoved(position + 1)
            recycleView.notifyMoreFinish(true)
        }
    }

    /**
     * 获取喜欢评论事件返回结果
     */
    fun onItemChanged(position: Int) {
        // Same one-row offset as onItemRemoved: comment 2 refreshes row 3.
        adapter.notifyItemChanged(position + 1)
        recycleView.notifyMoreFinish(true)
    }

    /**
     * 切换写笔记与查看笔记状态
     */
    private fun setEditMode(showInput: Boolean) {
        if (signShown == showInput) return
        if (showInput) {
            // 开启写笔记
            bgLayout.visibility = View.VISIBLE
            bg1Layout.visibility = View.GONE
            txtView.text = "引用: ${info?.chapterContent}"
            val isLogin = UserDataManager.getInstance()?.isLogin() ?: false
            // Logged-in users start at level 3. Otherwise the ConfigManager note setting is used,
            // or Config.queryTenantVisible() when that chain yields null.
            val visible = if (isLogin) 3 else ConfigManager.getInstance()?.getNoteVisible() ?: Config.queryTenantVisible()
            updateVisibleLabel(visible)
            direction = visible
            signShown = true
            // Focusability is restored before the delayed keyboard request, because hideKeyboard
            // turns it off.
            focusAndShowKeyboard()
        } else {
            // 关闭写笔记
            bgLayout.visibility = View.GONE
            bg1Layout.visibility = View.VISIBLE
            // The avatar is reloaded on every collapse, from the current user of UserDataManager.
            GlideLoader.setCoverCircle(icon1View, UserDataManager.getInstance().currentUser.avatar)
            signShown = false
            hideKeyboard()
        }
    }

    /**
     * 开启写笔记页面，设置主题颜色
     */
    private fun applyTheme() {
        // Must run before bindListeners: onTextChanged casts the button background built here to
        // GradientDrawable and swaps in the color arrays created here.
        val theme = StyleManager.getThemeColor()
        bgLayout.setBackgroundColor(theme.getMenuBg())
        editText.background = ViewUtil.frameDrawable2(1f, 18f, theme.themeColors.editBgFrame(), theme.themeColors.editBg())
        editText.setTextColor(theme.getMenuOneText())
        editText.setHintTextColor(theme.getMenuThreeText())

        val accent = theme.getHighlighting()
        // Empty-state pair: the accent at alpha 38 and the accent at alpha 0; highlightColors
        // pairs the full accent with the plugin's gradient color.
        fadeColors = intArrayOf(ViewUtil.alphaColor(accent, 38), ViewUtil.alphaThemeColor(accent, 0))
        highlightColors = intArrayOf(accent, PluginRely.getHighlightGradientColor())

        buttonView.background = ViewUtil.gradientThemeDrawable(GradientDrawable.Orientation.LEFT_RIGHT, margin18, fadeColors)
        buttonView.setTextColor(theme.themeColors.highlightingBgText())
        txtView.setTextColor(theme.getMenuThreeText())

        visibleLayout.setBackground(ViewUtil.frameDrawable2(1f, 12f, theme.themeColors.editBgFrame(), theme.themeColors.editBg()))
        // Every child of visibleLayout is cast to TextView.
        for (i in 0 until visibleLayout.childCount) {
            (visibleLayout.getChildAt(i) as TextView).setTextColor(theme.getMenuThreeText())
        }

        bg1Layout.setBackground(ViewUtil.frameDrawable2(1f, 12f, theme.getMenuSignFgFrame(), theme.getMenuSignFg()))
        edit1View.setTextColor(theme.getMenuThreeText())
    }

    override fun dispatchKeyEvent(event: KeyEvent): Boolean {
        // Consumes every back key event, both down and up, so the back key never reaches the
        // default handling while this fragment receives keys.
        if (event.keyCode == KeyEvent.KEYCODE_BACK) {
            // 拦截返回键
            return true
        }
        return super.dispatchKeyEvent(event)
    }

    override fun dispatchTouchEvent(ev: MotionEvent?): Boolean {
        if (ev != null) {
            // Only watches each gesture; it never consumes events itself.
            when (ev.action) {
                MotionEvent.ACTION_DOWN -> {
                    Logger.I("判断事件", "   isFinish=$signShown")
                    moved = false
                    downY = ev.rawY
                    wasFinished = signShown
                }

                MotionEvent.ACTION_MOVE -> {
                    // With touchSlop 24 and a down at y=500, a move to 520 (distance 20) still
                    // counts as a tap; a move to 530 does not.
                    moved = (ev.rawY - downY).absoluteValue > touchSlop
                }

                MotionEvent.ACTION_UP -> {
                    if (!moved) {
                        // Only a gesture that never moved past touchSlop is treated as a possible
                        // outside tap.
                        handleOutsideTouch(ev)
                    }
                }
            }
        }
        return super.dispatchTouchEvent(ev)
    }

    /**
     * 键盘弹起
     */
    private val keyboardRunnable = Runnable {
        // Removes any queued copy first so at most one is pending. If showSoftInput reports
        // failure, the runnable reposts itself 100 ms later and keeps retrying while the editor
        // accepts focus.
        cancelKeyboard()
        if (editText.requestFocus()) {
            (context?.getSystemService(android.content.Context.INPUT_METHOD_SERVICE) as InputMethodManager).apply {
                viewClicked(editText)
                if (!showSoftInput(editText, 0)) {
                    postShowKeyboard()
                }
            }
        }
    }

    /**
     * 监听其他区域点击事件
     */
    private fun bindListeners() {
        rootLayout.setViewListener(this)

        bg1Layout.setOnClickListener(object : ClickListener() {
            // Tapping the collapsed bar opens the write panel.
            override fun onViewClick(v: View) = setEditMode(true)
        })

        buttonView.setOnClickListener(object : ClickListener() {
            override fun onViewClick(v: View) {
                // Empty text shows a toast and sends nothing. Otherwise the presenter receives the
                // info's direction (2 when absent), the text, the info's noteId (0 when absent)
                // and the chosen visibility level.
                val content = editText.text.toString()
                if (TextUtils.isEmpty(content)) {
                    PluginRely.showToast("请输入内容后提交")
                    return
                }
                mPresenter.submitIdea(getIdeaWriteInfo()?.direction ?: 2, content, getIdeaWriteInfo()?.noteId ?: 0L, direction)
            }
        })

        visibleLayout.setOnClickListener(object : ClickListener() {
            override fun onViewClick(v: View) {
                // The dialog opens on the current level. Choosing an item dismisses it and stores
                // the chosen position as the new level, and every dismissal queues the keyboard
                // again.
                val visibleSelectDialog = VisibleSelectDialog(context, direction)
                visibleSelectDialog.setItemClickListener { itemView: View?, coverPosition: Int, baseDialog: BaseDialog -> baseDialog.dismiss()
                    direction = coverPosition
                    updateVisibleLabel(direction)
                }
                visibleSelectDialog.setOnDismissListener(object : DialogInterface.OnDismissListener {
                    override fun onDismiss(dialog: DialogInterface?) {
                        postShowKeyboard()
                    }
                })
                visibleSelectDialog.show()
            }
        })

        editText.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                (buttonView.background as GradientDrawable).setColors(if (TextUtils.isEmpty(s)) {
                    fadeColors
                } else {
                    highlightColors
                })
            }

            override fun afterTextChanged(s: Editable?) {
            }
        })
    }

    /**
     * 键盘弹起
     */
    private fun postShowKeyboard() {
        // The 100 ms delay lets the view settle before the keyboard is requested; cancelKeyboard
        // removes it again.
        editText.postDelayed(keyboardRunnable, 100L)
    }

    private fun updateVisibleLabel(level: Int) {
        val icon = visibleLayout.getChildAt(0) as IconView
        // Level 1 shows the public icon and label (公开), 3 the private ones (私密), and any other
        // value the institution ones (机构).
        icon.setText(icon.resources.getString(when (level) {
            1 -> R.string.icon_function_private_img
            3 -> R.string.icon_private
            else -> R.string.icon_briefcase
        }))

        (visibleLayout.getChildAt(1) as TextView).text = when (level) {
            1 -> "公开"
            3 -> "私密"
            else -> "机构"
        }
    }

    /**
     * 键盘收起
     */
    private fun hideKeyboard() {
        val imm = context?.getSystemService(android.content.Context.INPUT_METHOD_SERVICE) as InputMethodManager
        if (imm.isActive) {
            imm.hideSoftInputFromWindow(editText.windowToken, 0)
        }
        // Turning off focusability keeps taps from reopening the keyboard until enableEditFocus
        // restores it.
        disableEditFocus()
    }

    private fun cancelKeyboard() {
        editText.removeCallbacks(keyboardRunnable)
    }

    override fun onCreateAnimation(isOpen: Boolean): Int = -1

    override fun isFullScreen(): Boolean = false


    override fun keyOtherNoClick(): Boolean {
        // A touch outside the root view collapses the write panel and reports the event handled.
        setEditMode(false)
        return true
    }

    /**
     * 清除输入框焦点
     */
    private fun disableEditFocus() {
        editText.clearFocus()
        editText.setFocusableInTouchMode(false)
        editText.setFocusable(false)
    }

    private fun enableEditFocus() {
        editText.setFocusableInTouchMode(true)
        editText.setFocusable(true)
        editText.requestFocus()
        editText.findFocus()
    }

    private fun focusAndShowKeyboard() {
        enableEditFocus()
        postShowKeyboard()
    }

    override fun etViewHeight(): Int = etViewHeight

    override fun keyOpen(isOpen: Boolean) {
        // 空实现
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        mPresenter.handleActivityResult(requestCode, resultCode, data)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Must be set before onViewCreated, since initSignState and setupRecycler read it.
        info = arguments?.getParcelable("info")
        // Without an activity the slop stays 0, so any vertical movement cancels the tap.
        touchSlop = activity?.let {
            ViewConfiguration.get(it).scaledTouchSlop
        } ?: 0
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? = inflater.inflate(R.layout.idea_write_layout, null, false).apply {
        // 这里对编辑器窗口的大小进行控制
        layoutParams = ViewGroup.LayoutParams(ReaderViewHolder.getInstance().getPosition(0)?.first ?: -1, -1)
    }

    override fun onDestroyView() {
        // Drops a pending keyboard request so it cannot touch the editor after its view is
        // destroyed.
        cancelKeyboard()
        super.onDestroyView()
    }

    override fun onPause() {
        // Tells the root layout whether the window has focus, mirroring onResume.
        rootLayout.setWindowFocus(false)
        super.onPause()
    }

    override fun onResume() {
        rootLayout.setWindowFocus(true)
        super.onResume()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Theme first, then listeners, then the initial mode, which may already show the keyboard
        // or load comments.
        applyTheme()
        bindListeners()
        initSignState()
    }

    fun getIdeaWriteInfo(): IdeaWriteInfo? = info
}
