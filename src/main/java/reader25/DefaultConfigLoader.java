/*
 * Supplies the reader config for ConfigManager's lazy value. invoke reads the bundled JSON asset
 * and parses it with fastjson into a RealConfig. Any failure, such as a missing asset or bad JSON,
 * yields a default RealConfig instead.
 */
package reader25;

import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;
import com.selmero.reader.util.FileUtil;
import com.raldario.reader.app.ReaderApplication;
import com.raldario.reader.manager.config.RealConfig;

import java.io.InputStream;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

public final class DefaultConfigLoader extends Lambda implements Function0 {
   public static final DefaultConfigLoader instance = new DefaultConfigLoader(0);

   // Reads the bundled reader configuration, falling back to defaults when it cannot be parsed.
   @Override
   public final Object invoke() {
      try {
         InputStream stream = ReaderApplication.Companion.getInstance().getAssets().open("config/readerConfig.json");
         String json = FileUtil.read(stream);
         // The type reference tells fastjson the target type; no extra parser features are
         // enabled.
         Object parsed = JSONObject.parseObject(json, new RealConfigType(), new Feature[0]);
         return (RealConfig) parsed;
      } catch (Exception e) {
         return new RealConfig();
      }
   }

   public DefaultConfigLoader(int arity) {
      super(arity);
   }
}
