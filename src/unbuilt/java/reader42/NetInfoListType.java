/*
 * Captures NetInfo<List<AiOutlineInfo>> as a fastjson TypeReference so a wrapped list parses with
 * its element type.
 */
package reader42;

import com.alibaba.fastjson.TypeReference;
import com.selmero.reader.model.bean.AiOutlineInfo;
import com.selmero.reader.model.bean.NetInfo;

import java.util.List;

public final class NetInfoListType extends TypeReference<NetInfo<List<AiOutlineInfo>>> {
}
