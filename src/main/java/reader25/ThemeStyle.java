/*
 * Holds one named theme's colours and its reading background. Each colour getter reads its value
 * from the ThemeColorStr once and caches it in an int field, where -1 means not yet read. Alias
 * methods give menus and panels their own names for those colours. applyBackground picks a
 * background style from a stored option, and loadThemeBitmap decodes that style's image from
 * assets, reusing the old bitmap's memory. The two share the state in bgBitmap, recycledBitmap and
 * currentBgName.
 */
package reader25;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import com.alibaba.fastjson.JSONObject;
import com.raldario.reader.app.ReaderApplication;
import com.raldario.reader.manager.config.BgStyle;
import com.raldario.reader.manager.config.ThemeColorStr;

import java.io.InputStream;
import java.util.Iterator;
import java.util.List;

import org.geometerplus.zlibrary.core.options.ZLStringOption;

import reader12.ReaderUtils;
import kotlin.Pair;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

public final class ThemeStyle {
   public int windowOneText;
   public int menuBg;
   public int windowTwoText;
   public int menuSignFg;
   public int highlighting;
   /**
    * Stays null until getBgStyles first gets a list.
    */
   public List<BgStyle> bgStyles;
   public int windowThreeText;
   public int menuOneText;
   public int readFootHeadText;
   public int menuTwoText;
   public int progressBg;
   public int menuThreeText;
   public int windowTwoBg;
   public int menuLine;
   public int windowBgFrame;
   public int windowThreeBg;
   public int menuSignFgFrame;
   /**
    * Name of the style whose bitmap is loaded; applyBackground compares it with the stored option
    * to avoid reloading.
    */
   public String currentBgName;
   public int progressFg;
   /**
    * Bitmap offered to the decoder for reuse; it is cleared after each decode.
    */
   public Bitmap recycledBitmap;
   public Bitmap bgBitmap;
   public int windowBg;
   public final String themeName;
   public final ThemeColorStr themeColors;
   public int menuThreeBg;
   public int readFootBg;
   public int readBg;
   public int menuTwoBg;

   public final void loadThemeBitmap(String fileName) {
      try {
         // A live current bitmap becomes the reuse candidate and replaces any bitmap passed to
         // applyBackground.
         if (this.bgBitmap != null && !this.bgBitmap.isRecycled()) {
            this.recycledBitmap = this.bgBitmap;
         }

         // Cleared before loading, so a missing asset or a missing size leaves no background
         // bitmap.
         this.bgBitmap = null;
         InputStream stream = null;

         try {
            stream = ReaderApplication.getInstance().getAssets().open("theme/styles/" + fileName);
         } catch (Exception e) {
            stream = null;
         }

         if (stream != null) {
            // The cached size pair supplies the decode dimensions; without it nothing is decoded.
            Pair size = ReaderUtils.getCacheByType((byte) 1);
            if (size != null) {
               BitmapFactory.Options options = new BitmapFactory.Options();
               options.outWidth = ((Number) size.getFirst()).intValue();
               options.outWidth = ((Number) size.getSecond()).intValue();
               // Android reuses inBitmap memory only for mutable decodes.
               options.inMutable = true;
               // Reuse the previous background's memory for the new bitmap.
               options.inBitmap = this.recycledBitmap;
               Bitmap bitmap = BitmapFactory.decodeStream(stream, null, options);
               this.bgBitmap = bitmap;
               this.recycledBitmap = null;
               stream.close();
            }
         }
      } catch (Throwable thrown) {
         // Any failure, including a checked IOException from close, is rethrown unchecked.
         throw sneakyThrow(thrown);
      }
   }

   public final int getHighlighting() {
      // A colour whose value really is -1, opaque white 0xFFFFFFFF, matches the marker and is read
      // again on each call.
      if (this.highlighting == -1) {
         this.highlighting = this.themeColors.highlighting();
      }

      return this.highlighting;
   }

   public final int getMenuBg() {
      if (this.menuBg == -1) {
         this.menuBg = this.themeColors.menuBg();
      }

      return this.menuBg;
   }

   public final int getMenuLine() {
      if (this.menuLine == -1) {
         this.menuLine = this.themeColors.menuLine();
      }

      return this.menuLine;
   }

   public final int getMenuOneText() {
      if (this.menuOneText == -1) {
         this.menuOneText = this.themeColors.menuOneText();
      }

      return this.menuOneText;
   }

   public final int getMenuSignFg() {
      if (this.menuSignFg == -1) {
         this.menuSignFg = this.themeColors.menuSignFg();
      }

      return this.menuSignFg;
   }

   public final int getMenuSignFgFrame() {
      if (this.menuSignFgFrame == -1) {
         this.menuSignFgFrame = this.themeColors.menuSignFgFrame();
      }

      return this.menuSignFgFrame;
   }

   public final int getMenuThreeText() {
      if (this.menuThreeText == -1) {
         this.menuThreeText = this.themeColors.menuThreeText();
      }

      return this.menuThreeText;
   }

   public final int getMenuTwoText() {
      if (this.menuTwoText == -1) {
         this.menuTwoText = this.themeColors.menuTwoText();
      }

      return this.menuTwoText;
   }

   public final int getProgressBg() {
      if (this.progressBg == -1) {
         this.progressBg = this.themeColors.progressBg();
      }

      return this.progressBg;
   }

   public final int getProgressFg() {
      if (this.progressFg == -1) {
         this.progressFg = this.themeColors.progressFg();
      }

      return this.progressFg;
   }

   // A read background is either a color ("#...") or an image name whose color comes from the theme config.
   public final int getReadBgColor() {
      if (this.readBg == -1) {
         // Example: "#1E1E1E" is parsed directly, while an image name such as "paper" takes the
         // colour key of this theme's entry in the reader config.
         if (StringsKt.startsWith(this.themeColors.getReadBg(), "#", false)) {
            this.readBg = this.themeColors.readBg();
         } else {
            JSONObject theme = ConfigManager.getConfig().toTheme(this.themeName);
            if (theme != null) {
               int color;
               try {
                                    String colorText = theme.getString("color");
                  Intrinsics.checkNotNullExpressionValue(colorText, "getString(...)");
                  color = ReaderApplication.toColor(colorText);
               } catch (Exception e) {
                  color = ReaderApplication.toColor("#FFFFFF");
               }

               this.readBg = color;
               return this.readBg;
            }

            // If the config has no entry for this theme, the colour is also white.
            this.readBg = ReaderApplication.toColor("#FFFFFF");
         }
      }

      return this.readBg;
   }

   public final List<BgStyle> getBgStyles() {
      List<BgStyle> styles;
      // A null list is not cached, so it is requested again on the next call.
      if (this.bgStyles == null) {
         styles = this.themeColors.getBgStyles();
         this.bgStyles = styles;
      }

      styles = this.bgStyles;
      return styles;
   }

   public final int getReadFootHeadText() {
      if (this.readFootHeadText == -1) {
         this.readFootHeadText = this.themeColors.readFootHeadText();
      }

      return this.readFootHeadText;
   }

   public final int getWindowBg() {
      if (this.windowBg == -1) {
         this.windowBg = this.themeColors.windowBg();
      }

      return this.windowBg;
   }

   public final int getWindowBgFrame() {
      if (this.windowBgFrame == -1) {
         this.windowBgFrame = this.themeColors.windowBgFrame();
      }

      return this.windowBgFrame;
   }

   public final int getWindowOneText() {
      if (this.windowOneText == -1) {
         this.windowOneText = this.themeColors.windowOneText();
      }

      return this.windowOneText;
   }

   public final int getWindowTwoText() {
      if (this.windowTwoText == -1) {
         this.windowTwoText = this.themeColors.windowTwoText();
      }

      return this.windowTwoText;
   }

   // Ported from the r24 theme colours: read text, edit box and progress indicator.
   public int readText = -1;
   /**
    * These three start at -1 in their declarations rather than in the constructor.
    */
   public int editBg = -1;
   public int progressIndicator = -1;

   public final int getReadText() {
      if (this.readText == -1) {
         this.readText = this.themeColors.readText();
      }

      return this.readText;
   }

   public final int getEditBg() {
      if (this.editBg == -1) {
         this.editBg = this.themeColors.editBg();
      }

      return this.editBg;
   }

   public final int getProgressIndicator() {
      if (this.progressIndicator == -1) {
         this.progressIndicator = this.themeColors.progressIndicator();
      }

      return this.progressIndicator;
   }

   // The names the menus, panels and popups use for the theme colours: text is the first menu
   // text, secondary the second, bg the menu (or page) background, frame and divider the menu
   // line, accent the highlighting colour.

   public final int getTextColor() {
      return getMenuOneText();
   }

   public final int textColor() {
      return getMenuOneText();
   }

   public final int primaryTextColor() {
      return getMenuOneText();
   }

   public final int getOneTextColor() {
      return getMenuOneText();
   }

   public final int getSecondaryColor() {
      return getMenuTwoText();
   }

   public final int secondaryTextColor() {
      return getMenuTwoText();
   }

   public final int subTextColor() {
      return getMenuTwoText();
   }

   public final int getTwoTextColor() {
      return getMenuTwoText();
   }

   public final int bgColor() {
      return getMenuBg();
   }

   public final int getBottomBgColor() {
      return getMenuBg();
   }

   /** The page background. */
   public final int getBackgroundColor() {
      return getReadBgColor();
   }

   public final int getReadBg() {
      return getReadBgColor();
   }

   /**
    * Frame background and fill use the window background, not the menu background.
    */
   public final int frameBackgroundColor() {
      return getWindowBg();
   }

   public final int getFillColor() {
      return getWindowBg();
   }

   public final int frameColor() {
      return getMenuLine();
   }

   public final int dividerColor() {
      return getMenuLine();
   }

   public final int getLineColor() {
      return getMenuLine();
   }

   public final int getBorderColor() {
      return getMenuLine();
   }

   /**
    * Unlike frame and divider, the stroke alias uses the window frame colour, not the menu line.
    */
   public final int getStrokeColor() {
      return getWindowBgFrame();
   }

   public final int getHighlightColor() {
      return getHighlighting();
   }

   public final int indicatorColor() {
      return getHighlighting();
   }

   public final void applyBackground(ZLStringOption option, Bitmap reusableBitmap) {
      Intrinsics.checkNotNullParameter(option, "nameOption");
      String value = option.getValue();
      // The passed bitmap is only a reuse candidate; loadThemeBitmap replaces it with the current
      // bitmap when that one is live.
      this.recycledBitmap = reusableBitmap;
      // Without theme background styles the theme's read background is used: a colour needs no
      // bitmap, and an image is loaded only when none is live.
      if (!ConfigManager.getConfig().getThemeBgStyle()) {
         if (StringsKt.startsWith(this.themeColors.getReadBg(), "#", false)) {
            return;
         }

         Bitmap current = this.bgBitmap;
         if (current == null || current.isRecycled()) {
            this.loadThemeBitmap(this.themeColors.getReadBg());
         }

         return;
      }

      // With styles on, a null or empty style list leaves the background as it is.
      if (this.getBgStyles() == null) {
         return;
      }

      List<BgStyle> styles = this.getBgStyles();
      if (styles != null && styles.isEmpty()) {
         return;
      }

      // With no stored name, the bitmap and the remembered name are both cleared.
      if (value == null) {
         this.bgBitmap = null;
         this.currentBgName = null;
      } else {
         // The same name with a live bitmap means there is nothing to do.
         if (value.equals(this.currentBgName)) {
            Bitmap current = this.bgBitmap;
            if (current != null && !current.isRecycled()) {
               return;
            }
         }

         this.currentBgName = value;
         // Pick the style matching the stored name, or the first one.
         BgStyle style = null;
         if (this.getBgStyles() != null) {
            List<BgStyle> available = this.getBgStyles();
            if (available != null && available.isEmpty()) {
               style = null;
            } else if (TextUtils.isEmpty(this.currentBgName)) {
               List<BgStyle> first = this.getBgStyles();
               Intrinsics.checkNotNull(first);
               // An empty name selects the first style.
               style = first.get(0);
            } else {
               Iterable<BgStyle> candidates = this.getBgStyles();
               if (candidates != null) {
                  Iterator<BgStyle> iterator = candidates.iterator();

                  do {
                     // Reset before each step, so running out of styles without a match leaves
                     // null.
                     style = null;
                     if (!iterator.hasNext()) {
                        break;
                     }

                     style = iterator.next();
                  } while (!Intrinsics.areEqual(this.currentBgName, style.getName()));
               }

               // Example: a stored "night" with styles day and sepia finds no match and takes day.
               if (style == null) {
                  List<BgStyle> fallback = this.getBgStyles();
                  Intrinsics.checkNotNull(fallback);
                  style = fallback.get(0);
               }
            }
         }

         if (style == null) {
            return;
         }

         // The chosen name is written back, so the option then names a style that exists.
         if (!Intrinsics.areEqual(style.getName(), this.currentBgName)) {
            String name = style.getName();
            this.currentBgName = name;
            option.setValue(name);
         }

         // A style with an image source or a background name loads bgName; otherwise the bitmap is
         // cleared.
         if (style.getSrc() || !TextUtils.isEmpty(style.getBgName())) {
            this.loadThemeBitmap(style.getBgName());
         } else {
            this.bgBitmap = null;
         }
      }

   }

   public ThemeStyle(String themeName, ThemeColorStr themeColors) {
      Intrinsics.checkNotNullParameter(themeName, "themeName");
      Intrinsics.checkNotNullParameter(themeColors, "parseObject");
      this.themeName = themeName;
      this.themeColors = themeColors;
      // Every colour cache set here starts at -1, the not-yet-read marker.
      this.readBg = -1;
      this.readFootBg = -1;
      this.readFootHeadText = -1;
      this.highlighting = -1;
      this.menuTwoBg = -1;
      this.menuBg = -1;
      this.menuOneText = -1;
      this.menuTwoText = -1;
      this.menuThreeText = -1;
      this.menuLine = -1;
      this.windowThreeText = -1;
      this.menuSignFg = -1;
      this.menuSignFgFrame = -1;
      this.windowBg = -1;
      this.windowBgFrame = -1;
      this.windowOneText = -1;
      this.windowTwoText = -1;
      this.menuThreeBg = -1;
      this.windowThreeBg = -1;
      this.progressFg = -1;
      this.progressBg = -1;
      this.windowTwoBg = -1;
   }

   // Rethrows a checked exception without declaring it.
   @SuppressWarnings("unchecked")
   private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
      // The unchecked cast is erased, so the original throwable propagates as it is; the
      // RuntimeException return type only lets callers write throw.
      throw (T) thrown;
   }
}
