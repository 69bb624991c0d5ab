/*
 * TypeReference subclass that fixes RealConfig as fastjson's parse target type.
 */
package reader25;

import com.alibaba.fastjson.TypeReference;
import com.raldario.reader.manager.config.RealConfig;

public final class RealConfigType extends TypeReference<RealConfig> {
}
