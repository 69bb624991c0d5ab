/*
 * Shows the reader's overlay menu. It builds either a top bar and a bottom menu, or, when the
 * "type" argument is 1, a bottom sliding panel on its own. Every touch passes through the root
 * layout first. Taps that the menu does not consume close it. Actions from the bars arrive in
 * onResult: actions with fromMenu set close the menu and are returned as the fragment result,
 * while the rest are applied at once through ReaderMenuHelper. Closing follows a fixed order:
 * first the bottom menu's own back step, then any open panel, then the bars slide out. Some action
 * ids open a panel instead of finishing. The fragment joins StyleManager when constructed and
 * ReaderMenuHelper when its view is created, and leaves both in onDestroyView.
 */
package com.raldario.reader.fuction.menu

import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import androidx.constraintlayout.widget.ConstraintLayout
import com.selmero.reader.model.bean.Chapter
import com.selmero.reader.mvp.BaseActivity
import com.selmero.reader.mvp.BaseFragment
import com.selmero.reader.ui.widget.BottomSlidViewGroup
import com.selmero.reader.util.Util
import com.selmero.reader.util.ViewUtil
import com.raldario.reader.R
import com.raldario.reader.view.ReaderMenuHelper
import com.raldario.reader.view.RecommendView
import com.raldario.reader.view.SearchPanelView
import reader11.ActionObserver
import reader11.PageTracker
import reader26.BookSignManager
import reader38.StyleListener
import reader38.StyleManager
import reader38.MenuPresenter
import reader9.BottomMenuView
import reader9.NoOpAnimationListener
import reader9.ResultCallback
import reader9.SlideHolder
import reader9.TopBarView

class MenuFragment : BaseFragment<MenuPresenter?>(), ResultCallback, StyleListener, ActionObserver {
    /** What the panels get to close the menu: cancel slides it out, dismiss finishes at once. */
    interface MenuCallback : DialogInterface

    /**
     * Stays null in panel-only mode (type 1), like topView, so every use is null-checked.
     */
    private var bottomView: BottomMenuView? = null
    /**
     * Read from the "type" argument. A value of 1 starts with the panel only; any other value,
     * including a missing one, builds the bars.
     */
    private var menuType = 0
    /**
     * Non-null once showPopup has run. From then on, handleMenuAction closes this panel instead of
     * the bars.
     */
    private var popupView: View? = null
    private var rootLayout: ConstraintLayout? = null
    private var sheetHeight = 0
    /**
     * Read during construction and used to make the top bar tall enough to sit under the status
     * bar.
     */
    private val statusBarHeight: Int
    private var titleBarHeight = 0
    private var topView: TopBarView? = null
    override fun dispatchTouchEvent(motionEvent: MotionEvent): Boolean {
        // Touches go to the menu layout first; a down event that it does not consume
        // closes the menu, and the touch ends there (it does not reach the page).
        val dispatchTouchEvent = rootLayout?.dispatchTouchEvent(motionEvent)
        // A null result means the layout was never built. The method then returns false and does
        // not consume the touch.
        if (dispatchTouchEvent != null) {
            if (!dispatchTouchEvent && motionEvent.action == MotionEvent.ACTION_DOWN) {
                handleMenuAction(-1, null)
                return true
            }
            return dispatchTouchEvent
        }
        return false
    }

    /**
     * With fromMenu set, the menu closes and the action id becomes the result. Otherwise the
     * change is applied live while the menu stays open.
     */
    override fun onResult(fromMenu: Boolean, actionId: Int, value: Any?) {
        if (fromMenu) {
            handleMenuAction(actionId, value)
            return
        }
        when (actionId) {
            // ReaderMenuHelper.getInstance() must be non-null for these actions, or they throw.
            890 -> ReaderMenuHelper.getInstance()!!.setPageTurnMode(1)
            891 -> ReaderMenuHelper.getInstance()!!.setPageTurnMode(3)
            892 -> ReaderMenuHelper.getInstance()!!.setLocked(true)
            893 -> ReaderMenuHelper.getInstance()!!.setLocked(false)
            // The action id itself is passed as the mode, so which of the three ids arrived
            // selects the mode. The same holds for font size below.
            894, 895, 896 -> ReaderMenuHelper.getInstance()!!.setMode(actionId)
            // A null value is ignored. A non-null value must be a Chapter, or the cast throws; 899
            // and 901 likewise expect an Int.
            898 -> if (value != null) {
                ReaderMenuHelper.getInstance()!!.setChapter(value as Chapter)
            }

            899 -> if (value != null) {
                ReaderMenuHelper.getInstance()!!.setProgress(value as Int)
            }

            901 -> if (value != null) {
                ReaderMenuHelper.getInstance()!!.setBookmark(value as Int)
            }

            902, 903, 904 -> ReaderMenuHelper.getInstance()!!.setFontSize(actionId)
            // The value must be a String. The bottom view and the reader presenter each receive
            // it, and whichever is absent is skipped.
            907 -> {
                val view = bottomView
                if (view != null) {
                    view.setFontFamily(value as String)
                }
                val manager = ReaderMenuHelper.getInstance()
                if (manager != null) {
                    val readerView = manager.readerPresenter
                    if (readerView != null) {
                        readerView.updateTitle(value as String)
                    }
                }
            }

            908 -> {
                val manager = BookSignManager.getInstance()
                if (manager != null) {
                    manager.addToShelf(true)
                }
            }
        }
    }

    override fun isFullScreen(): Boolean {
        return false
    }

    override fun onBackPress(): Boolean {
        // Back goes through the same close path with action 0. Returning true marks the event as
        // consumed.
        handleMenuAction(0, null)
        return true
    }

    override fun onCreate(bundle: Bundle?) {
        super.onCreate(bundle)
        menuType = arguments?.getInt("type") ?: 0
    }

    override fun onCreateAnimation(z: Boolean): Int {
        return -1
    }

    override fun onCreateView(
        layoutInflater: LayoutInflater,
        viewGroup: ViewGroup?,
        bundle: Bundle?
    ): View? {
        // If the view is recreated, the layout built earlier is returned, so initLayout runs only
        // once per fragment.
        if (rootLayout != null) {
            return rootLayout
        }
        initLayout()
        val manager = ReaderMenuHelper.getInstance()
        if (manager != null) {
            // Lets ReaderMenuHelper reach this menu. The registration is cleared again in
            // onDestroyView.
            manager.setMenu(this)
        }
        return rootLayout
    }

    override fun onDestroy() {
        val pluginActivity = activity
        if (pluginActivity is BaseActivity<*>) {
            val actionController = pluginActivity.frameHelp
            if (actionController != null) {
                // Paired with the ignoreCreate and onResume(false) calls made on the same
                // frameHelp in onResume.
                actionController.unRegister(false)
            }
        }
        super.onDestroy()
    }

    /**
     * Unregisters from style changes and detaches from ReaderMenuHelper so the finished fragment is
     * not called back.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        StyleManager.getInstance().removeListener(this)
        val manager = ReaderMenuHelper.getInstance()
        if (manager != null) {
            manager.setMenu(null)
        }
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        // Passes the intent to the fragment at index 0 of the custom manager, if there is one.
        val fragment = customFragmentManager.getFragmentByIndex(0)
        fragment?.onNewIntent(intent)
    }

    override fun onResume() {
        super.onResume()
        val pluginActivity = activity
        if (pluginActivity is BaseActivity<*>) {
            // quitFullScreen runs on every resume while the menu is shown.
            pluginActivity.quitFullScreen()
            val actionController = pluginActivity.frameHelp
            if (actionController != null) {
                actionController.ignoreCreate(pluginActivity)
            }
            val actionController2 = pluginActivity.frameHelp
            if (actionController2 != null) {
                actionController2.onResume(false)
            }
        }
    }

    override fun onStart() {
        super.onStart()
        // The 50 ms delay lets the layout settle first. Until then the bar layout stays invisible,
        // because initLayout sets its alpha to 0.
        view?.postDelayed({ runStartAnimation() }, 50L)
    }

    override fun onColorChanged(style: String) {
        topView?.applyStyle(style)
        bottomView?.applyStyle(style)
    }

    private fun animateOutAndFinish() {
        // With no panel open, nothing happens. Otherwise the panel slides from 0 to 1 and finish()
        // runs only when the animation ends.
        val view = popupView
        view?.let {
            SlideHolder.Slider.slide(it, 0.0f, 1.0f, object : NoOpAnimationListener() {
                override fun onAnimationEnd(animation: Animation?) {
                    this@MenuFragment.finish()
                }
            })
        }
    }

    private fun handleMenuAction(action: Int, value: Any?) {
        val view = bottomView
        // The bottom menu's own back step comes first. For example, while a sub-menu is open, an
        // outside tap or Back only returns to the main menu, and a second tap closes everything.
        if (view != null && !view.isInitMenuVisible()) {
            view.handleBackPress()
            return
        }
        if (popupView != null) {
            animateOutAndFinish()
            return
        }
        // The bars slide out in the opposite direction from runStartAnimation. The result is only
        // delivered once the bottom bar's animation ends.
        SlideHolder.Slider.slide(topView, 0.0f, -1.0f, null)
        SlideHolder.Slider.slide(bottomView, 0.0f, 1.0f, object : NoOpAnimationListener() {
            override fun onAnimationEnd(animation: Animation?) {
                this@MenuFragment.finishWithResult(action, value)
            }
        })
    }

    private fun initLayout() {
        sheetHeight = resources.getDimensionPixelSize(R.dimen.dp_100)
        titleBarHeight = resources.getDimensionPixelSize(R.dimen.title_bar_height)
        val pluginActivity = activity
        // Without an activity, rootLayout stays null, so onCreateView returns null.
        if (pluginActivity != null) {
            val constraintLayout = ConstraintLayout(pluginActivity)
            if (menuType == 1) {
                // Type 1 shows only the search panel of type 0, with no bars.
                showPopup(constraintLayout, 0)
            } else {
                // The id is needed because both children's constraints refer to
                // R.id.menu_root_view.
                constraintLayout.id = R.id.menu_root_view
                topView = TopBarView(pluginActivity, statusBarHeight, titleBarHeight)
                topView!!.id = R.id.menu_top_view
                topView!!.setListener(this)
                bottomView = BottomMenuView(pluginActivity)
                bottomView!!.id = R.id.menu_bottom_view
                bottomView!!.listener = this
                // Width 0 stretches the bar between the left and right constraints. The height
                // covers the status bar plus the title bar, for example 24 + 48 = 72 px.
                val constraintParams1: ConstraintLayout.LayoutParams = ConstraintLayout.LayoutParams(
                    0,
                    statusBarHeight + titleBarHeight
                )
                constraintParams1.leftToLeft = R.id.menu_root_view
                constraintParams1.rightToRight = R.id.menu_root_view
                constraintParams1.topToTop = R.id.menu_root_view
                constraintLayout.addView(topView, constraintParams1)
                // A height of -2 is WRAP_CONTENT, so the bottom menu takes its own height and
                // sticks to the bottom edge.
                val constraintParams2 = ConstraintLayout.LayoutParams(0, -2)
                constraintParams2.leftToLeft = R.id.menu_root_view
                constraintParams2.rightToRight = R.id.menu_root_view
                constraintParams2.bottomToBottom = R.id.menu_root_view
                constraintLayout.addView(bottomView, constraintParams2)
                constraintLayout.alpha = 0.0f
            }
            rootLayout = constraintLayout
        }
    }

    private fun runStartAnimation() {
        rootLayout?.alpha = 1.0f
        SlideHolder.Slider.slide(bottomView, 1.0f, 0.0f, null)
        SlideHolder.Slider.slide(topView, -1.0f, 0.0f, null)
        // A "popupMenu" click is tracked each time the menu starts.
        PageTracker.Companion.trackClick("popupMenu")
    }

    private fun showPopup(layout: ConstraintLayout?, type: Int) {
        activity?.let {
            val fakeClose: MenuCallback = object : MenuCallback {
                override fun cancel() {
                    animateOutAndFinish()
                }

                override fun dismiss() {
                    this@MenuFragment.finish()
                }
            }
            val dp10 = resources.getDimensionPixelSize(R.dimen.dp_10).toFloat()
            // When layout is null, the panel goes into the existing rootLayout; this is how
            // finishWithResult opens it over the built menu.
            val parent = layout ?: rootLayout
            val popup = BottomSlidViewGroup(it, fakeClose)
            // Type 2 shows the recommendation view. Types 0 and 1 show a search panel of that
            // type. The -1 sizes are MATCH_PARENT.
            popup.contentFrame.addView(
                if (type == 2) RecommendView(it, fakeClose) else SearchPanelView(type, it, fakeClose),
                -1,
                -1
            )
            // Only the top two corners are rounded, with a dp_10 radius, in the theme's menu
            // colour.
            popup.contentFrame.background = ViewUtil.radiusThemeDrawable(
                dp10, dp10, 0f, 0f,
                StyleManager.getThemeColor().getMenuBg()
            )
            // Set before the slide-in, so that any later close takes the panel path in
            // handleMenuAction.
            popupView = popup
            parent?.addView(popup, -1, -1)
            SlideHolder.Slider.slide(popupView, 1.0f, 0.0f, null)
        }
    }

    /**
     * Reached after the bars have slid out. Either it hands off to a panel, or it sets the result
     * and finishes.
     */
    fun finishWithResult(action: Int, value: Any?) {
        // These actions open a bottom panel instead of closing the menu.
        val type = when (action) {
            // Ids 889, 906 and 913 open panel types 0, 1 and 2; any other id finishes the
            // fragment.
            889 -> 0
            906 -> 1
            913 -> 2
            else -> -1
        }
        if (type != -1) {
            showPopup(null, type)
            return
        }
        // A String or Int value is stored under "tag". A value of any other type still produces an
        // intent but with no extra. A null value sends only the action code.
        val intent = if (value != null) Intent().apply {
            when (value) {
                is String -> putExtra("tag", value)
                is Int -> putExtra("tag", value)
            }
        } else null

        intent?.let {
            setResult(action, it)
        } ?: setResult(action)

        // super.finish() is called directly, after the result has been set.
        super.finish()
    }

    init {
        // Runs at construction, before onCreate, so style changes reach the fragment before its
        // views exist. The listener is removed in onDestroyView.
        statusBarHeight = Util.getStatusBarHeight()
        StyleManager.getInstance().addListener(this)
        presenter = MenuPresenter(this)
    }
}
