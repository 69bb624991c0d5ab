/*
 * Gives the reader one shared set of settings. A lazily built singleton caches the page-turn, tap
 * and note options read from stored options. It converts the engine's pixel and percent text
 * settings to the menu's dp and tenths. It answers feature switches from the bundled reader
 * config, account permissions and the device type. The reader config is parsed once, on first use,
 * by the lazy value that getConfig unwraps.
 */
package reader25;

import com.selmero.reader.dao.AccountPermissionManager;
import com.selmero.reader.fetcher.Config;
import com.selmero.reader.global.rely.PluginRely;
import com.raldario.reader.R;
import com.raldario.reader.manager.config.RealConfig;

import org.geometerplus.fbreader.fbreader.FBReaderApp;
import org.geometerplus.zlibrary.core.options.ZLBooleanOption;
import org.geometerplus.zlibrary.core.options.ZLIntegerOption;

import reader14.PermissionChecker;
import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.jvm.internal.Intrinsics;

/**
 * Holds reader settings that are read lazily from stored options and cached in fields; access goes
 * through getInstance().
 */
public final class ConfigManager {
   public volatile int cachedPageCount;
   public volatile int cachedWidth;
   /**
    * Each instance owns its own FBReaderApp; the font, margin, spacing and auto-turn values are
    * read from and written to its view options.
    */
   public final FBReaderApp readerApp = new FBReaderApp();
   /**
    * -1 means not yet read; the getter loads the stored option once and keeps it.
    */
   public int turnAnimation = -1;
   /**
    * 0 means not yet read, so a stored value of 0 is read again on every call.
    */
   public int noteVisible;
   public int clickModel = -1;
   public boolean autoTurn = true;
   public static volatile ConfigManager instance;
   public static final Lazy configLazy;

   public final int getTurnAnimation() {
      if (this.turnAnimation == -1) {
         // Reads group "ani", key "turn", and falls back to the reader config's default when
         // nothing is stored.
         this.turnAnimation = (new ZLIntegerOption("ani", "turn", ConfigManager.getConfig().getRead_turn_ani())).getValue();
      }

      return this.turnAnimation;
   }

   public final int getClickModel2() {
      if (this.clickModel == -1) {
         this.clickModel = (new ZLIntegerOption("Options", "click", getConfig().getClickModel())).getValue();
      }

      return this.clickModel;
   }

   public final int getNoteVisible() {
      if (this.noteVisible == 0) {
         this.noteVisible = (new ZLIntegerOption("Privacy", "noteVisible", Config.queryTenantVisible())).getValue();
      }
      return this.noteVisible;
   }

   public final boolean refreshAutoTurn() {
      // Copies the current view option into the cached flag and returns it.
      return this.autoTurn = this.readerApp.mViewOptions.a_3.getValue();
   }

   public final void setTurnAnimation(int turnAnimation) {
      // Updates the cache first, then persists the value under the same group and key that
      // getTurnAnimation reads.
      this.turnAnimation = turnAnimation;
      (new ZLIntegerOption("ani", "turn", ConfigManager.getConfig().getRead_turn_ani())).setValue(this.turnAnimation);
   }

   // The reading menu's font size, margins and line spacing (FontMenuView, ReaderMenuHelper), in
   // the units of the reader config: dp for the font size and the left/right margin, tenths for
   // the line spacing (15 = 150 % of the font height). The engine keeps px and percent.
   private static float density() {
      // Uses the system display density, not the density of the activity's resources.
      return android.content.res.Resources.getSystem().getDisplayMetrics().density;
   }

   public final int getFontSize() {
      // Example: at density 2.0 a stored 36 px gives 18; at 2.75, 16 dp is stored as 44 px and
      // Math.round brings it back to 16.
      return Math.round(this.readerApp.mViewOptions.getTextStyle().n.getValue() / density());
   }

   public final void setFontSize(int fontSize) {
      this.readerApp.mViewOptions.getTextStyle().n.setValue(Math.round(fontSize * density()));
   }

   public final int getMargin() {
      return Math.round(this.readerApp.mViewOptions.leftMargin.getValue() / density());
   }

   public final void setMargin(int margin) {
      // Both margins get the same value, while getMargin reads only the left one.
      int px = Math.round(margin * density());
      this.readerApp.mViewOptions.leftMargin.setValue(px);
      this.readerApp.mViewOptions.rightMargin.setValue(px);
   }

   public final int getLineSpacing() {
      // Integer division truncates: a stored 155 percent reads as 15.
      return this.readerApp.mViewOptions.getTextStyle().lineSpace.getValue() / 10;
   }

   public final void setLineSpacing(int spacing) {
      this.readerApp.mViewOptions.getTextStyle().lineSpace.setValue(spacing * 10);
   }

   static {
      // The loader runs on the first getValue, so the asset is read only when a setting is first
      // needed.
      Lazy settings = LazyKt.lazy(DefaultConfigLoader.instance);
      configLazy = settings;
   }

   // Display name of a page turn animation mode.
   public static String getTurnEffectName(int mode) {
      // Modes 1, 2 and 3 have their own labels; any other value, including 0, gets the no-effect
      // label.
      return mode != 1 ? (mode != 2 ? (mode != 3 ? "无效果" : "仿真翻页") : "上下滚动") : "左右覆盖";
   }

   public static ConfigManager getInstance() {
      if (ConfigManager.instance == null) {
         synchronized (ConfigManager.class) {
            if (ConfigManager.instance == null) {
               // Double-checked locking; the volatile field makes the published instance visible
               // to other threads.
               ConfigManager.instance = new ConfigManager();
            }
         }
      }
      return ConfigManager.instance;
   }

   public static RealConfig getConfig() {
      Object value = ConfigManager.configLazy.getValue();
      // Fails fast if the lazy loader produced null.
      Intrinsics.checkNotNullExpressionValue(value, "getValue(...)");
      return (RealConfig) value;
   }

   /** The reader config: the turn modes and tap layouts the menu offers, themes, font sizes. */
   public static RealConfig getPageMode() {
      return getConfig();
   }

   /** Loads the reader config before the first page is laid out. */
   public static void prepare() {
      getConfig();
   }

   /** Whether signs (underlines, notes) are shown and synced, as the reader config says. */
   public final boolean getSign() {
      return getConfig().getSign();
   }

   public static String labelAt(int mode) {
      return getTurnEffectName(mode);
   }

   public static int modelIdAt(int mode) {
      // Uses the same mode numbering as getTurnEffectName, so a label and its menu item agree;
      // unknown modes map to the no-animation item.
      return mode == 1
            ? R.id.menu_color_ani_cover
            : (mode == 2
            ? R.id.menu_color_ani_ub
            : (mode == 3 ? R.id.menu_color_ani_simulation : R.id.menu_color_ani_nothing));
   }

   public static String iReaderLabelAt(int state) {
      String modeName = "无效果";
      // Tap-layout states 4, 5 and 6 are named; anything else keeps the default label.
      switch (state) {
         case 4:
            modeName = "右手模式";
            break;
         case 5:
            modeName = "左手模式";
            break;
         case 6:
            modeName = "全屏模式";
            break;
      }
      return modeName;
   }

   public static int iReaderModelIdAt(int state) {
      int menuId = R.id.menu_click_all;
      // Only 4 and 5 have their own items; 6 and every other state select the whole-screen item.
      switch (state) {
         case 4:
            menuId = R.id.menu_click_right;
            break;
         case 5:
            menuId = R.id.menu_click_left;
            break;
      }
      return menuId;
   }

   public static void saveAllSignsSetting(boolean value) {
      // The default applies only to reads; the given value is always stored.
      ZLBooleanOption option = new ZLBooleanOption("Options", "read_showAllSigns", false);
      option.setValue(value);
   }

   public static boolean isSearchAllowed() {
      if (PermissionChecker.instance == null) {
         synchronized (PermissionChecker.class) {
            if (PermissionChecker.instance == null) {
               PermissionChecker.instance = new PermissionChecker();
            }
         }
      }
      // Search needs the account not to hide the reader search entry, and the device must be a
      // phone, a big screen or an app SDK host.
      return (PermissionChecker.instance == null || !AccountPermissionManager.getInstance().hide("meta_reader/search", false))
            && (PluginRely.isPhone() || PluginRely.isBigScreen() || PluginRely.isAppSdk());
   }

   /** Search is only shown where it is allowed. */
   public static boolean isSearchEnabled() {
      return isSearchAllowed();
   }

   public static boolean isSearchHidden() {
      return true;
   }

   public static boolean isSignShareEnabled() {
      // Comics never allow sign sharing and phones follow the config flag. Other devices also need
      // a config group and must not be an app SDK host.
      if (PluginRely.isComic()) {
         return false;
      } else {
         if (PluginRely.isPhone()) {
            if (getConfig().getSignShare()) {
               return true;
            }

            return false;
         } else {
            if (!PluginRely.isAppSdk()) {
               if (getConfig().getSignShare() && PluginRely.isConfigGroup()) {
                  return true;
               }
            }

            return false;
         }
      }
   }

   public static boolean isOnlineEnabled() {
      return false;
   }

   public static boolean isCommentAllowed() {
      return true;
   }

   public static boolean isAnnotationAllowed() {
      return true;
   }

   public static boolean isNoteAllowed() {
      return true;
   }

   public static boolean isShareAllowed() {
      return PluginRely.openCommunity(false);
   }

   public static boolean isReadAllowed() {
      return true;
   }

   public static boolean isFontEnabled() {
      return false;
   }

   public static boolean isBooklistEnabled() {
      // Each visibility check asks the account permissions whether the named entry is hidden, and
      // the entry counts as shown by default.
      return !AccountPermissionManager.getInstance().hide("meta_home/booklist", false);
   }

   public static boolean isRecommendEnabled() {
      return !AccountPermissionManager.getInstance().hide("meta_reader/recommend", false);
   }
}
