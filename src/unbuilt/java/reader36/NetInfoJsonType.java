/*
 * Fastjson type token for a NetInfo response whose data is a raw JSONObject.
 */
package reader36;

import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;
import com.selmero.reader.model.bean.NetInfo;

public final class NetInfoJsonType extends TypeReference<NetInfo<JSONObject>> { }
