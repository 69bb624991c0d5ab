/*
 * Fastjson type token that captures NetInfo<NetPagerInfo<SearchItemInfo>>, the paged search-result
 * shape that SearchCache's fetcher handles.
 */
package reader36;

import com.alibaba.fastjson.TypeReference;
import com.selmero.reader.model.bean.NetInfo;
import com.selmero.reader.model.bean.NetPagerInfo;
import com.raldario.reader.model.bean.SearchItemInfo;

public final class SearchResultType extends TypeReference<NetInfo<NetPagerInfo<SearchItemInfo>>> { }
