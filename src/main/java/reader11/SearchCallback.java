/*
 * Callback for search outcomes, tagged with the index of the fragment that ran the search.
 */
package reader11;

import com.raldario.reader.model.bean.SearchItemInfo;

import java.util.List;

public interface SearchCallback {
    void onSearchError(int fragmentIndex, String errorMsg);

    void onSearchResult(int fragmentIndex, List<? extends SearchItemInfo> searchItemList, boolean isFinish);
}
