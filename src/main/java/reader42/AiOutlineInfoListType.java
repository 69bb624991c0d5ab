/*
 * Captures List<AiOutlineInfo> as a fastjson TypeReference so parsed lists keep their element
 * type.
 */
package reader42;

import com.alibaba.fastjson.TypeReference;
import com.raldario.reader.model.bean.AiOutlineInfo;

import java.util.List;

public final class AiOutlineInfoListType extends TypeReference<List<AiOutlineInfo>> {
}
