/*
 * Applies search options fetched from the network to a SearchPanelView. Received data goes to
 * applyOptions unchanged; an error, or a response with no NetInfo or no data, applies a fallback
 * with fullTextSearch false and minute 0.
 */
package reader42;

import com.alibaba.fastjson.JSONObject;
import com.selmero.reader.global.net.Fetcher;
import com.selmero.reader.model.bean.NetInfo;
import com.raldario.reader.view.SearchPanelView;

public final class SearchFetchListener extends Fetcher.OnFetchFinishListener<NetInfo<JSONObject>> {
    public final SearchPanelView view;

    public SearchFetchListener(SearchPanelView searchPanelView) {
        super();
        this.view = searchPanelView;
    }

    @Override // com.selmero.reader.global.net.Fetcher.OnFetchFinishListener
    public final void showError(int n, String message) {
        // The code and message are not read, so every failure applies the same fallback.
        JSONObject jSONObject = new JSONObject();
        jSONObject.put("fullTextSearch", Boolean.FALSE);
        jSONObject.put("minute", (Object)0);
        this.view.applyOptions(jSONObject);
    }

    @Override // com.selmero.reader.global.net.Fetcher.OnFetchFinishListener
    public final void showView(NetInfo<JSONObject> netInfo, boolean bl) {
        kotlin.Unit result;
        JSONObject jSONObject;
        if (netInfo != null && (jSONObject = (JSONObject)netInfo.getData()) != null) {
            this.view.applyOptions(jSONObject);
            result = kotlin.Unit.INSTANCE;
        } else {
            result = null;
        }
        // result stays null only when netInfo or its data is null, which sends that case down the
        // error path.
        if (result == null) {
            this.showError(-1, Fetcher.NO_WEB);
        }
    }
}
