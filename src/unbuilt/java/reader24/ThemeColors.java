/*
 * Resolves one theme's colours and background image. Colour getters convert the matching
 * ThemeColorStr entry once and cache it. applyBackground picks a BgStyle by the name stored in the
 * given option when RealConfig enables theme background styles; otherwise it uses the theme's
 * readBg and loads an image from the theme/styles assets unless readBg is a # colour. loadBgBitmap
 * decodes into the previous bitmap's memory, and getCurrentBitmap returns that previous bitmap
 * until a new one is ready.
 */
package reader24;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.text.TextUtils;

import com.alibaba.fastjson.JSONObject;
import com.raldario.reader.app.ReaderApplication;
import com.raldario.reader.manager.config.BgStyle;
import com.raldario.reader.manager.config.ThemeColorStr;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;

import org.geometerplus.zlibrary.core.options.ZLStringOption;

import reader36.ReaderViewHolder;

import kotlin.Pair;

public final class ThemeColors {

  private final String themeName;

  private final ThemeColorStr themeColorStr;

  /**
   * -1 marks each colour below as not computed; opaque white is also -1 as a colour int, so a
   * white colour is recomputed on every call rather than cached.
   */
  private int readBgColor = -1;

  private int readText = -1;

  private int readFootHeadText = -1;

  private int highlighting = -1;

  private int highlightingBgText = -1;

  private int menuBg = -1;

  private int menuOneText = -1;

  private int menuTwoText = -1;

  private int menuThreeText = -1;

  private int menuLine = -1;

  private int menuSignBg = -1;

  private int menuSignFg = -1;

  private int menuSignFgFrame = -1;

  private int windowBg = -1;

  private int windowBgFrame = -1;

  private int windowOneText = -1;

  private int windowTwoText = -1;

  private int editBg = -1;

  private int editBgFrame = -1;

  private int progressFg = -1;

  private int progressBg = -1;

  private int progressIndicator = -1;

  /**
   * Filled lazily from themeColorStr by getBgStyles; if the theme has none it stays null and is
   * fetched again on each call.
   */
  private List<BgStyle> bgStyles = null;

  private Bitmap bitmap;

  /**
   * Bitmap to reuse for the next decode, and the one getCurrentBitmap returns while it is set.
   */
  private Bitmap cycleBitmap;


  /**
   * Name of the chosen style; applyBackground may replace it with the name of the style actually
   * picked.
   */
  private String bgStyleName = null;

  public ThemeColors(String themeName,
      ThemeColorStr parseObject) {
    this.themeName = themeName;
    this.themeColorStr = parseObject;
  }


  /**
   * recycledBitmap becomes the reuse target before any early return, so even a call that loads
   * nothing replaces it.
   */
  public final void applyBackground(ZLStringOption nameOption, Bitmap recycledBitmap) {
    String bg = nameOption.getValue();
    this.cycleBitmap = recycledBitmap;
    if (ReaderOptions.features.getRealConfig().getThemeBgStyle()) {
      if (getBgStyles() == null || getBgStyles().isEmpty()) {
        return;
      }
      if (bg == null) {
        this.bitmap = null;
        this.bgStyleName = null;
        return;
      }
      // Same style as last time with a live bitmap means nothing needs decoding; a missing or
      // recycled bitmap is reloaded.
      if (bg.equals(bgStyleName)) {
        if (this.bitmap != null && !this.bitmap.isRecycled()) {
          return;
        }
      }
      bgStyleName = bg;
      BgStyle pickBgStyle = pickBgStyle();
      if (pickBgStyle == null) {
        return;
      }
      // When the stored name matched no style, the first style was picked; its name is written
      // back to the option so later calls find it directly.
      if (!bgStyleName.equals(pickBgStyle.getName())) {
        bg = pickBgStyle.getName();
        bgStyleName = bg;
        nameOption.setValue(bg);
      }
      // A style with no src flag and no image name leaves no bitmap.
      if (!pickBgStyle.getSrc() && TextUtils.isEmpty(pickBgStyle.getBgName())) {
        this.bitmap = null;
        return;
      }
      loadBgBitmap(pickBgStyle.getBgName());
      return;
    }
    // Without style support, a readBg starting with # is a colour used by getReadBgColor, so no
    // image is loaded.
    if (themeColorStr.getReadBg().startsWith("#")) {
      return;
    }
    if (this.bitmap == null || this.bitmap.isRecycled()) {
      loadBgBitmap(themeColorStr.getReadBg());
    }
  }

  /**
   * Prefers the reuse bitmap, so the previous image is returned while a new one is pending.
   */
  public final Bitmap getCurrentBitmap() {
    if (this.cycleBitmap != null) {
      return this.cycleBitmap;
    }
    return this.bitmap;
  }

  public final String getBgName() {
    return bgStyleName;
  }

  public final Bitmap getBitmap() {
    return bitmap;
  }

  public final ThemeColorStr getThemeColorStr() {
    return themeColorStr;
  }

  public final int getReadBgColor() {
    int parseColor;
    // A # value is converted by themeColorStr; otherwise the theme's color entry in RealConfig is
    // parsed, and a missing theme or an unparseable colour falls back to white.
    if (this.readBgColor == -1) {
      if (themeColorStr.getReadBg().startsWith("#")) {
        this.readBgColor = themeColorStr.readBg();
      } else {
        JSONObject theme = ReaderOptions.features.getRealConfig().toTheme(themeName);
        if (theme != null) {
          try {
            parseColor = Color.parseColor(theme.getString("color"));
          } catch (Exception unused) {
            parseColor = Color.parseColor("#FFFFFF");
          }
          this.readBgColor = parseColor;
          return this.readBgColor;
        }
        this.readBgColor = Color.parseColor("#FFFFFF");
      }
    }
    return this.readBgColor;
  }

  public final int getReadText() {
    if (this.readText == -1) {
      this.readText = themeColorStr.readText();
    }
    return this.readText;
  }

  public final int getReadFootHeadText() {
    if (this.readFootHeadText == -1) {
      this.readFootHeadText = themeColorStr.readFootHeadText();
    }
    return this.readFootHeadText;
  }

  public final int getHighlighting() {
    if (this.highlighting == -1) {
      this.highlighting = themeColorStr.highlighting();
    }
    return this.highlighting;
  }

  public final int getHighlightingBgText() {
    if (this.highlightingBgText == -1) {
      this.highlightingBgText = themeColorStr.highlightingBgText();
    }
    return this.highlightingBgText;
  }

  public final int getMenuBg() {
    if (this.menuBg == -1) {
      this.menuBg = themeColorStr.menuBg();
    }
    return this.menuBg;
  }

  public final int getMenuOneText() {
    if (this.menuOneText == -1) {
      this.menuOneText = themeColorStr.menuOneText();
    }
    return this.menuOneText;
  }

  public final int getMenuTwoText() {
    if (this.menuTwoText == -1) {
      this.menuTwoText = themeColorStr.menuTwoText();
    }
    return this.menuTwoText;
  }

  public final int getMenuThreeText() {
    if (this.menuThreeText == -1) {
      this.menuThreeText = themeColorStr.menuThreeText();
    }
    return this.menuThreeText;
  }

  public final int getMenuLine() {
    if (this.menuLine == -1) {
      this.menuLine = themeColorStr.menuLine();
    }
    return this.menuLine;
  }

  public final int getMenuSignBg() {
    if (this.menuSignBg == -1) {
      this.menuSignBg = themeColorStr.menuSignBg();
    }
    return this.menuSignBg;
  }

  public final int getMenuSignFg() {
    if (this.menuSignFg == -1) {
      this.menuSignFg = themeColorStr.menuSignFg();
    }
    return this.menuSignFg;
  }

  public final int getMenuSignFgFrame() {
    if (this.menuSignFgFrame == -1) {
      this.menuSignFgFrame = themeColorStr.menuSignFgFrame();
    }
    return this.menuSignFgFrame;
  }

  public final int getWindowBg() {
    if (this.windowBg == -1) {
      this.windowBg = themeColorStr.windowBg();
    }
    return this.windowBg;
  }

  public final int getWindowBgFrame() {
    if (this.windowBgFrame == -1) {
      this.windowBgFrame = themeColorStr.windowBgFrame();
    }
    return this.windowBgFrame;
  }

  public final int getWindowOneText() {
    if (this.windowOneText == -1) {
      this.windowOneText = themeColorStr.windowOneText();
    }
    return this.windowOneText;
  }

  public final int getWindowTwoText() {
    if (this.windowTwoText == -1) {
      this.windowTwoText = themeColorStr.windowTwoText();
    }
    return this.windowTwoText;
  }

  public final int getEditBg() {
    if (this.editBg == -1) {
      this.editBg = themeColorStr.editBg();
    }
    return this.editBg;
  }

  public final int getEditBgFrame() {
    if (this.editBgFrame == -1) {
      this.editBgFrame = themeColorStr.editBgFrame();
    }
    return this.editBgFrame;
  }

  public final int getProgressFg() {
    if (this.progressFg == -1) {
      this.progressFg = themeColorStr.progressFg();
    }
    return this.progressFg;
  }

  public final int getProgressBg() {
    if (this.progressBg == -1) {
      this.progressBg = themeColorStr.progressBg();
    }
    return this.progressBg;
  }

  public final int getProgressIndicator() {
    if (this.progressIndicator == -1) {
      this.progressIndicator = themeColorStr.progressIndicator();
    }
    return this.progressIndicator;
  }

  public final List<BgStyle> getBgStyles() {
    if (bgStyles == null) {
      bgStyles = themeColorStr.getBgStyles();
    }
    return bgStyles;
  }

  /**
   * Returns the style named bgStyleName, or the first style when the name is empty or unknown, and
   * null only if there are no styles. Example: with styles A and B and the name C, A is returned.
   */
  private BgStyle pickBgStyle() {
    if (getBgStyles() == null || getBgStyles().isEmpty()) {
      return null;
    }
    if (!TextUtils.isEmpty(bgStyleName)) {
      for (BgStyle bgStyle : getBgStyles()) {
        if (bgStyleName.equals(bgStyle.getName())) {
          return bgStyle;
        }
      }
    }
    return getBgStyles().get(0);
  }

  /**
   * The current bitmap moves to cycleBitmap so BitmapFactory can decode into its memory; until
   * decoding succeeds, bitmap stays null and getCurrentBitmap returns the old one.
   */
  private boolean loadBgBitmap(String bgName) {
    if (bitmap != null) {
      this.cycleBitmap = bitmap;
    }
    this.bitmap = null;
    InputStream open = null;
    try {
      open = ReaderApplication.Companion.getInstance().getAssets().open("theme/styles/"
          + bgName);
    } catch (Exception unused) {
    }
    // A missing asset leaves bitmap null and returns false, with the old image still in
    // cycleBitmap.
    if (open == null) {
      return false;
    }
    Pair<Integer, Integer> position = ReaderViewHolder.instance.getPosition((byte) 1);
    // With no position from ReaderViewHolder, nothing is decoded and false is returned.
    if (position == null) {
      return false;
    }
    BitmapFactory.Options options = new BitmapFactory.Options();
    options.outWidth = position.getFirst();
    options.outWidth = position.getSecond();
    // Android requires a mutable target for inBitmap reuse.
    options.inMutable = true;
    options.inBitmap = this.cycleBitmap;
    this.bitmap = BitmapFactory.decodeStream(open, null, options);
    // Cleared after decoding so getCurrentBitmap no longer returns the reused bitmap.
    this.cycleBitmap = null;
    try {
      open.close();
    } catch (IOException e) {
      // A failure while closing the stream is rethrown unchecked, so the method needs no throws
      // clause.
      throw rethrow(e);
    }
    return true;
  }

  /**
   * Drops both references without recycling them, so the next applyBackground loads the image
   * again.
   */
  public final void clearBitmaps() {
    this.cycleBitmap = null;
    this.bitmap = null;
  }

  // Passes a checked exception on without declaring it.
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
    // The cast to T is unchecked and erased, so the original exception propagates unchanged.
    throw (T) thrown;
  }


}
