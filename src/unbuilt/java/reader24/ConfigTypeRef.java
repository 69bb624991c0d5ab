/*
 * Carries the RealConfig type to fastjson when the reader config is deserialized.
 */
package reader24;

import com.alibaba.fastjson.TypeReference;
import com.raldario.reader.manager.config.RealConfig;

public final class ConfigTypeRef extends TypeReference<RealConfig> {

  ConfigTypeRef() {
  }
}
