/*
 * Returns the same values as DefaultThemeColorListener: each getter reads StyleManager.themeColor
 * at call time, bottom-bar getters reuse the main text and line colors, and contentBg is null.
 */
package reader38

import android.graphics.drawable.Drawable
import com.selmero.reader.interfaces.ThemeColorListener
import reader37.StyleManager

/**
 * 跟随当前主题的颜色监听
 */
internal class NightThemeColorListener : ThemeColorListener {
    override fun contentBg(): Drawable? = null

    override fun highlightingColor(): Int = StyleManager.themeColor.highlighting

    override fun lineColor(): Int = StyleManager.themeColor.menuLine

    override fun oneTextColor(): Int = StyleManager.themeColor.menuOneText

    override fun twoTextColor(): Int = StyleManager.themeColor.menuTwoText

    override fun bottomTwoTextColor(): Int = twoTextColor()

    override fun bottomOneTextColor(): Int = oneTextColor()

    override fun bottomBgColor(): Int = StyleManager.themeColor.menuBg

    override fun bottomLineColor(): Int = lineColor()

}
