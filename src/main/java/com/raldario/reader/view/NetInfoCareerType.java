/*
 * Captures the full generic type NetInfo<List<? extends JSONObject>> as a fastjson TypeReference,
 * so its type arguments survive to runtime for parsing.
 */
package com.raldario.reader.view;

import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;
import com.selmero.reader.model.bean.NetInfo;

import java.util.List;

public final class NetInfoCareerType extends TypeReference<NetInfo<List<? extends JSONObject>>> {
}
