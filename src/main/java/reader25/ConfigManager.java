package reader25;

import com.selmero.reader.dao.AccountPermissionManager;
import com.selmero.reader.fetcher.Config;
import com.selmero.reader.global.rely.PluginRely;
import com.raldario.reader.manager.config.RealConfig;

import org.geometerplus.fbreader.fbreader.FBReaderApp;
import org.geometerplus.zlibrary.core.options.ZLIntegerOption;

import reader14.PermissionChecker;
import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.jvm.internal.Intrinsics;
import reader79.FontOptions;

/**
 * Holds reader settings that are read lazily from stored options and cached in fields; access goes
 * through ConfigAccess.getInstance().
 */
public final class ConfigManager {
   public volatile int cachedPageCount;
   public volatile int cachedWidth;
   public final FBReaderApp readerApp = new FBReaderApp();
   /**
    * -1 means not yet read from the stored option; the first getter call fills it.
    */
   public int turnAnimation = -1;
   public int noteVisible;
   /**
    * -1 marks "not loaded", as with turnAnimation.
    */
   public int clickModel = -1;
   public boolean autoTurn = true;
   /**
    * 0 means not yet computed; getLinesPerPage fills it on first use.
    */
   public volatile int linesPerPage;
   public static volatile ConfigManager instance;
   public static final Lazy configLazy;

   /**
    * Reads the stored page turn mode once, with the config's read_turn_ani as the default, then
    * returns the cached value.
    */
   public final int getTurnAnimation() {
      if (this.turnAnimation == -1) {
         this.turnAnimation = (new ZLIntegerOption("ani", "turn", ConfigManager.ConfigAccess.getConfig().getRead_turn_ani())).getValue();
      }

      return this.turnAnimation;
   }

   /**
    * Reads the stored click model once, with the config's click model as the default, then keeps
    * it cached.
    */
   public final int getClickModel2() {
      if (this.clickModel == -1) {
         this.clickModel = (new ZLIntegerOption("Options", "click", ConfigAccess.getConfig().getClickModel())).getValue();
      }

      return this.clickModel;
   }

   /**
    * Computed once from the view's font options and then cached until the field is reset to 0.
    */
   public final int getLinesPerPage() {
      if (this.linesPerPage == 0) {
         FontOptions options = this.readerApp.mViewOptions.b().a();
         // Integer division drops a partial line: a height of 1000 with a line height of 48 gives
         // 20 lines.
         this.linesPerPage = options.heightOption.getValue() / options.lineHeight;
      }
      return this.linesPerPage;
   }

   /**
    * 0 doubles as "not loaded", so a stored value of 0 is read again on every call.
    */
   public final int getNoteVisible() {
      if (this.noteVisible == 0) {
         this.noteVisible = (new ZLIntegerOption("Privacy", "noteVisible", Config.queryTenantVisible())).getValue();
      }
      return this.noteVisible;
   }

   /**
    * Re-reads the auto turn option each call and stores it in autoTurn as well as returning it.
    */
   public final boolean refreshAutoTurn() {
      return this.autoTurn = this.readerApp.mViewOptions.a_3.getValue();
   }

   /**
    * Updates the cache first and then persists the value, so later getTurnAnimation calls skip the
    * option read.
    */
   public final void setTurnAnimation(int turnAnimation) {
      this.turnAnimation = turnAnimation;
      (new ZLIntegerOption("ani", "turn", ConfigManager.ConfigAccess.getConfig().getRead_turn_ani())).setValue(this.turnAnimation);
   }

   static {
      // The config is loaded lazily by DefaultConfigLoader the first time configLazy.getValue() is
      // called.
      Lazy settings = LazyKt.lazy(DefaultConfigLoader.instance);
      configLazy = settings;
   }

   public static final class ConfigAccess {

      // Display name of a page turn animation mode.
      public static String getTurnEffectName(int mode) {
         // Modes 1, 2 and 3 have their own names; every other value maps to the first label.
         return mode != 1 ? (mode != 2 ? (mode != 3 ? "无效果" : "仿真翻页") : "上下滚动") : "左右覆盖";
      }

      /**
       * Double-checked locking; the volatile instance field keeps other threads from seeing a
       * half-built object.
       */
      public static ConfigManager getInstance() {
         if (ConfigManager.instance == null) {
            synchronized (ConfigManager.class) {
               if (ConfigManager.instance == null) {
                  ConfigManager.instance = new ConfigManager();
               }
            }
         }
         return ConfigManager.instance;
      }

      public static RealConfig getConfig() {
         // The null check below throws, naming "getValue(...)", if the loader yields nothing.
         Object value = ConfigManager.configLazy.getValue();
         Intrinsics.checkNotNullExpressionValue(value, "getValue(...)");
         return (RealConfig) value;
      }

      public static boolean isSearchAllowed() {
         // Creates the PermissionChecker singleton under its class lock before it is consulted.
         if (PermissionChecker.instance == null) {
            synchronized (PermissionChecker.class) {
               if (PermissionChecker.instance == null) {
                  PermissionChecker.instance = new PermissionChecker();
               }
            }
         }
         // Search needs the "meta_reader/search" permission not hidden, and a phone, big screen or
         // app SDK build.
         return (PermissionChecker.instance == null || !AccountPermissionManager.getInstance().hide("meta_reader/search", false))
               && (PluginRely.isPhone() || PluginRely.isBigScreen() || PluginRely.isAppSdk());
      }

      /**
       * Comic builds never allow it; phones follow the config flag; other non-SDK builds also need
       * a config group.
       */
      public static boolean isSignShareEnabled() {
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
   }
}
