/*
 * Preserves the full generic type of a paged sign response so fastjson can deserialize it despite
 * type erasure.
 */
package com.raldario.reader.view

import com.alibaba.fastjson.TypeReference
import com.selmero.reader.dao.bean.Chapter_Sign
import com.selmero.reader.model.bean.NetInfo
import com.selmero.reader.model.bean.NetPagerInfo

class SignPageTypeReference : TypeReference<NetInfo<NetPagerInfo<Chapter_Sign>>>()
