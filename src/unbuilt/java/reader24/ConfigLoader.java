/*
 * Supplies the reader's RealConfig. When the shared instance is invoked, it parses
 * config/readerConfig.json from the application assets with fastjson, using ConfigTypeRef to name
 * the target type. Any exception while opening, reading or parsing returns a freshly constructed
 * default RealConfig instead.
 */
package reader24;

import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;
import com.selmero.reader.util.FileUtil;
import com.raldario.reader.app.ReaderApplication;
import com.raldario.reader.manager.config.RealConfig;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

/**
 * Loads the reader config from the assets, falling back to defaults when it cannot be read.
 */
final class ConfigLoader extends Lambda<RealConfig> implements Function0<RealConfig> {

  public static final ConfigLoader instance;

  ConfigLoader() {
    // Arity 0 matches Function0, so invoke takes no arguments.
    super(0);
  }

  static {
    instance = new ConfigLoader();
  }

  @Override
  public final RealConfig invoke() {
    RealConfig realConfig = null;
    try {
      realConfig = (RealConfig) JSONObject.parseObject(
          FileUtil.read(ReaderApplication.Companion.getInstance().getAssets().open("config/readerConfig.json")),
          new ConfigTypeRef(),
          new Feature[0]);
    } catch (Exception e) {
      return new RealConfig();
    }
    return realConfig;
  }

}
