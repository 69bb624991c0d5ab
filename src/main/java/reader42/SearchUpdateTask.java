/*
 * Runs on the UI thread after the word lookup and decides what the dialog does next. Mode 0 shows
 * a not-found message. Any other mode, given a result with data and an empty message, sets the
 * title and then either downloads the font into the font directory with SearchHttpCallback as
 * listener, or calls that callback at once when there is no font URL.
 */
package reader42;

import android.view.View;

import com.selmero.reader.app.PathHelper;
import com.selmero.reader.global.net.HttpHandler;
import com.raldario.reader.judian.bean.SearchResultBean;

import java.io.File;
import java.util.Map;

public final class SearchUpdateTask implements Runnable {
    public final int mode;
    public final SearchDialog dialog;

    public SearchUpdateTask(SearchDialog searchDialog, int mode) {
        this.mode = mode;
        this.dialog = searchDialog;
    }

    @Override
    public final void run() {
        int mode = this.mode;
        SearchDialog searchDialog = this.dialog;
        // Without data, or with a non-empty message, the default branch ends without a break and
        // falls into case 0, so the not-found text is shown.
        switch (mode) {
            default: {
                if (searchDialog.result != null && searchDialog.result.getData() != null) {
                    String message = searchDialog.result != null ? searchDialog.result.getMessage() : null;
                    if (message == null || message.length() == 0) {
                        SearchResultBean.DataBean data;
                        Map<String, String> fields;
                        if (searchDialog.result != null && (data = searchDialog.result.getData()) != null && (fields = data.getFields()) != null) {
                            searchDialog.getTitleView().setVisibility(View.VISIBLE);
                            // An empty map gives a fixed title; otherwise the value under shiwen
                            // becomes the title text.
                            if (fields.isEmpty()) {
                                searchDialog.getTitleView().setText("解释");
                            } else {
                                searchDialog.getTitleView().setText(fields.get("shiwen"));
                            }
                        }
                        SearchResultBean.FontBean font;
                        String ttf;
                        // With no font URL, the content is shown at once and no download starts.
                        if (searchDialog.result == null || (font = searchDialog.result.getFont()) == null || (ttf = font.getTtf()) == null) {
                            new SearchHttpCallback(searchDialog).onHttpCallback(null, SearchHttpCallback.OK, null);
                            break;
                        }
                        // The font is stored as jd.tff in this folder, the file SearchHttpCallback
                        // checks when it builds the typeface.
                        File file = new File(PathHelper.getFontDirs() + "jd/");
                        if (!file.isDirectory()) {
                            file.mkdir();
                        }
                        HttpHandler handler = new HttpHandler();
                        handler.setOnHttpCallback(new SearchHttpCallback(searchDialog));
                        // The handler passes its outcome code to SearchHttpCallback, which renders
                        // content only for code 7.
                        handler.sendRequestForFile(ttf, file.getAbsolutePath() + "/jd.tff");
                        break;
                    }
                }
            }
            case 0: {
                searchDialog.getXmlContentView().setText("未找到相关数据");
            }
        }
    }
}
