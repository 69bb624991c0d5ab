/*
 * Holds the reader's display and behaviour settings as a process-wide singleton, created through
 * ReaderFeatures.getInstance, plus static feature switches on ReaderFeatures. Each getter caches
 * its value in a field and reads it from persistent ZL options, or from readerApp's view options,
 * only while the field still holds its not-loaded marker; setters update the cache and write
 * through. The RealConfig is loaded once on first use and supplies defaults such as the turn
 * animation and click model. Feature switches defer to the ReaderPlugin in service when one is
 * set, and otherwise fall back to device checks, PermissionGuard or RealConfig.
 */
package reader24;

import com.selmero.reader.fetcher.Config;
import com.selmero.reader.global.rely.PluginRely;
import com.raldario.reader.R;
import com.raldario.reader.manager.config.RealConfig;

import org.geometerplus.fbreader.fbreader.FBReaderApp;
import org.geometerplus.zlibrary.core.options.ZLBooleanOption;
import org.geometerplus.zlibrary.core.options.ZLIntegerOption;

import reader1.ReaderPlugin;

import reader13.PermissionGuard;

import kotlin.Lazy;
import kotlin.LazyKt;

/**
 * 配置管理类
 */
public final class ReaderOptions {

  /**
   * Volatile so the double-checked locking in getInstance publishes a fully built object.
   */
  private static volatile ReaderOptions instance;

  private static ReaderPlugin service;
  public static final ReaderFeatures features = new ReaderFeatures();
  /**
   * Turn-animation modes shared by getAnimationMenuId and getAnimationName; any other value maps
   * to the no-effect entries.
   */
  private static final int modeNone = 0;
  private static final int modeOn = 1;
  private static final int modeAuto = 2;
  private static final int modeManual = 3;
  /**
   * Kotlin's lazy is synchronized by default, so ConfigLoader runs once and every caller shares
   * the same RealConfig.
   */
  private static final Lazy<RealConfig> configLoader = LazyKt.lazy(ConfigLoader.instance);
  private boolean fullScreen = true;
  private final FBReaderApp readerApp;
  /**
   * pageMode, colorScheme and fontSizeCache use 0 as the not-loaded marker, so a stored 0 is
   * fetched again on every get.
   */
  private volatile int pageMode;
  /**
   * -1 marks turnAnimation and clickModel as not yet read from storage.
   */
  private int turnAnimation = -1;
  private int clickModel = -1;

  private volatile int colorScheme;
  private volatile int fontSizeCache;
  /**
   * Also 0 until loaded; resetPageState sets it back to 0 to force a reload.
   */
  private int noteVisibility;
  private boolean showAllSigns = true;
  private boolean allSignsVisible;

  private ReaderOptions() {
    readerApp = new FBReaderApp();
  }

  public static final RealConfig getRealConfig() {
    return features.getRealConfig();
  }

  public final FBReaderApp getReaderApp() {
    return readerApp;
  }

  /**
   * Reads the option in group ani, key turn, once, with the config's read_turn_ani as its default;
   * later calls return the cache until setTurnAnimation replaces it.
   */
  public final int getTurnAnimation() {
    if (turnAnimation == -1) {
      ZLIntegerOption animationOption = new ZLIntegerOption("ani", "turn", features.getRealConfig().getRead_turn_ani());
      turnAnimation = animationOption.getValue();
    }
    return turnAnimation;
  }

  public final void setTurnAnimation(int mode) {
    turnAnimation = mode;
    ZLIntegerOption option = new ZLIntegerOption("ani", "turn", features.getRealConfig().getRead_turn_ani());
    option.setValue(turnAnimation);
  }

  /**
   * Same caching as getTurnAnimation, with no setter here; the default comes from the config's
   * click model.
   */
  public final int getClickModel2() {
    if (clickModel == -1) {
      ZLIntegerOption option = new ZLIntegerOption("Options", "click", features.getRealConfig().getClickModel());
      clickModel = option.getValue();
    }
    return clickModel;
  }

  public final int getPageMode() {
    if (pageMode == 0) {
      pageMode = readerApp.mViewOptions.b().a().u();
    }
    return pageMode;
  }

  public final void setPageMode(int mode) {
    pageMode = mode;
    readerApp.mViewOptions.b().a().x(mode);
  }

  public final int getFontSize() {
    if (fontSizeCache == 0) {
      fontSizeCache = readerApp.mViewOptions.b().a().m.getValue();
    }
    return fontSizeCache;
  }

  /**
   * Passing 0 clears the cache without writing, so the next getFontSize reloads the stored size;
   * any other value is cached and persisted.
   */
  public final void setFontSize(int fontSize) {
    fontSizeCache = fontSize;
    if (fontSizeCache != 0) {
      readerApp.mViewOptions.b().a().m.setValue(fontSize);
    }
  }

  public final int getColorScheme() {
    if (colorScheme == 0) {
      colorScheme = readerApp.mViewOptions.b.getValue();
    }
    return colorScheme;
  }

  /**
   * Writes the same value to both b and c; getColorScheme reads it back from b.
   */
  public final void setColorScheme(int colorScheme) {
    this.colorScheme = colorScheme;
    readerApp.mViewOptions.b.setValue(ReaderOptions.this.colorScheme);
    readerApp.mViewOptions.c.setValue(ReaderOptions.this.colorScheme);
  }

  /**
   * Drops the cached font size and note visibility so the next getters re-read them from storage.
   */
  public final void resetPageState() {
    setFontSize(0);
    noteVisibility = 0;
  }

  /**
   * When nothing is stored, the Privacy/noteVisible option defaults to Config.queryTenantVisible.
   */
  public final int getNoteVisible() {
    if (noteVisibility == 0) {
      noteVisibility = new ZLIntegerOption("Privacy", "noteVisible", Config.queryTenantVisible()).getValue();
    }
    return noteVisibility;
  }

  /**
   * Re-reads read_showAllSigns on every call, with true as the default when unset, and records it
   * in showAllSigns.
   */
  public final boolean loadAllSignsFlag() {
    showAllSigns = new ZLBooleanOption("Options", "read_showAllSigns", true).getValue();
    return showAllSigns;
  }

  /**
   * Reads a_3 afresh on every call and stores the result in fullScreen, which setNightMode then
   * compares against.
   */
  public final boolean isNightMode() {
    fullScreen = readerApp.mViewOptions.a_3.getValue();
    return fullScreen;
  }

  /**
   * saveAllSignsSetting and saveAllSignsSettingOn both write read_showAllSigns and differ only in
   * the default the option object is built with.
   */
  public final void saveAllSignsSetting(boolean value) {
    ZLBooleanOption option = new ZLBooleanOption("Options", "read_showAllSigns", false);
    option.setValue(value);
  }

  public final void saveAllSignsSettingOn(boolean value) {
    ZLBooleanOption option = new ZLBooleanOption("Options", "read_showAllSigns", true);
    option.setValue(value);
  }

  public final boolean loadShowAllSigns() {
    allSignsVisible = new ZLBooleanOption("Options", "read_showAllSigns", false).getValue();
    return allSignsVisible;
  }

  /**
   * Writes only when the value differs from the stored flag, which is re-read into the cache
   * before comparing.
   */
  public final void setNightMode(boolean nightMode) {
    if (nightMode != isNightMode()) {
      readerApp.mViewOptions.a_3.setValue(nightMode);
      fullScreen = nightMode;
    }
  }

  public static final class ReaderFeatures {

    private ReaderFeatures() {
    }

    public final RealConfig getRealConfig() {
      return configLoader.getValue();
    }

    /**
     * The unsynchronized check keeps later calls lock-free, and the second check inside the lock
     * stops two threads from both creating an instance.
     */
    public final ReaderOptions getInstance() {
      if (ReaderOptions.instance == null) {
        synchronized (ReaderOptions.class) {
          if (ReaderOptions.instance == null) {
            ReaderOptions.instance = new ReaderOptions();
          }
        }
      }
      return ReaderOptions.instance;
    }

    /**
     * Every feature switch below asks this plugin first; when it is null, each switch uses its own
     * fallback.
     */
    public final ReaderPlugin getPlugin() {
      return ReaderOptions.service;
    }

    public final int getModeOn() {
      return ReaderOptions.modeOn;
    }

    public final int getModeNone() {
      return ReaderOptions.modeNone;
    }

    public final int getModeManual() {
      return ReaderOptions.modeManual;
    }

    public final int getModeAuto() {
      return ReaderOptions.modeAuto;
    }

    /**
     * Example: mode 2 (modeAuto) gives menu_color_ani_ub; 0, or any value outside 1 to 3, gives
     * menu_color_ani_nothing.
     */
    public final int getAnimationMenuId(int mode) {
      return mode == getModeOn()
          ? R.id.menu_color_ani_cover
          : (mode == getModeAuto()
              ? R.id.menu_color_ani_ub
              : (mode == getModeManual() ? R.id.menu_color_ani_simulation : R.id.menu_color_ani_nothing));
    }

    public final String getAnimationName(int mode) {
      return mode == getModeOn()
          ? "左右覆盖"
          : (mode == getModeAuto()
              ? "上下滚动"
              : (mode == getModeManual() ? "仿真翻页" : "无效果"));
    }

    /**
     * 4 selects the right-hand entry and 5 the left-hand one; every other state, including 6,
     * falls to menu_click_all.
     */
    public final int getClickMenuId(int state) {
      int menuId = R.id.menu_click_all;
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

    /**
     * With a plugin the answer comes from its isSearchEnabled; without one it is true on a phone
     * or big screen.
     */
    public final boolean isPhoneOrBigScreen() {
      ReaderPlugin plugin = getPlugin();
      return plugin != null ? plugin.isSearchEnabled() : (PluginRely.isPhone() || PluginRely.isBigScreen());
    }

    /**
     * 4 and 5 give the right-hand and left-hand labels and 6 the full-screen label; anything else
     * gives the no-effect label.
     */
    public final String getClickModeName2(int state) {
      String modeName = "无效果";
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

    /**
     * Without a plugin, online and font features default to off, while comment, annotation, note
     * and read default to on.
     */
    public final boolean isOnlineEnabled() {
      ReaderPlugin plugin = getPlugin();
      return plugin != null ? plugin.isOnlineEnabled() : false;
    }

    public final boolean isCommentAllowed() {
      ReaderPlugin plugin = getPlugin();
      return plugin != null ? plugin.isCommentAllowed() : true;
    }

    public final boolean isAnnotationAllowed() {
      ReaderPlugin plugin = getPlugin();
      return plugin != null ? plugin.isAnnotationAllowed() : true;
    }

    public final boolean isNoteAllowed() {
      ReaderPlugin plugin = getPlugin();
      return plugin != null ? plugin.isNoteAllowed() : true;
    }

    /**
     * Without a plugin, sharing follows PluginRely.openCommunity(false).
     */
    public final boolean isShareAllowed() {
      ReaderPlugin plugin = getPlugin();
      return plugin != null ? plugin.isShareAllowed() : PluginRely.openCommunity(false);
    }

    public final boolean isReadAllowed() {
      ReaderPlugin plugin = getPlugin();
      return plugin != null ? plugin.isReadAllowed() : true;
    }

    /**
     * Without a plugin, a missing PermissionGuard counts as disabled; otherwise meta_home/booklist
     * must be shown.
     */
    public final boolean isBooklistEnabled() {
      ReaderPlugin plugin = getPlugin();
      if (plugin != null) {
        return plugin.isBooklistEnabled();
      }
      PermissionGuard guard = PermissionGuard.Companion.getInstance2();
      return guard != null && guard.isShown("meta_home/booklist", false);
    }

    public final boolean isRecommendEnabled() {
      ReaderPlugin plugin = getPlugin();
      if (plugin != null) {
        return plugin.isRecommendEnabled();
      }
      PermissionGuard guard = PermissionGuard.Companion.getInstance2();
      return guard != null && guard.isShown("meta_reader/recommend", false);
    }

    /**
     * Without a plugin, search needs both of these: the guard must not hide meta_reader/search (no
     * guard counts as not hidden), and the device must be a phone, a big screen or an app SDK
     * build. Example: no guard on a device that is none of these gives false.
     */
    public final boolean isSearchEnabled() {
      ReaderPlugin plugin = getPlugin();
      if (plugin != null) {
        return plugin.isSearchEnabled();
      }
      PermissionGuard guard = PermissionGuard.Companion.getInstance2();
      return !(guard != null && guard.isHidden("meta_reader/search", false))
          && (PluginRely.isPhone() || PluginRely.isBigScreen() || PluginRely.isAppSdk());
    }

    public final boolean isFontEnabled() {
      ReaderPlugin plugin = getPlugin();
      return plugin != null ? plugin.isFontEnabled() : false;
    }

    /**
     * Without a plugin, a phone uses the config's signShare alone; other devices also need a
     * non-SDK build and a config group.
     */
    public final boolean isSignShareEnabled() {
      ReaderPlugin plugin = getPlugin();
      if (plugin != null) {
        return plugin.isSignShareEnabled();
      }
      return PluginRely.isPhone()
          ? getRealConfig().getSignShare()
          : !PluginRely.isAppSdk() && getRealConfig().getSignShare() && PluginRely.isConfigGroup();
    }

    /**
     * Defaults to hidden when no plugin is set.
     */
    public final boolean isSearchHidden() {
      ReaderPlugin plugin = getPlugin();
      return plugin != null ? plugin.isSearchHidden() : true;
    }
  }


}
