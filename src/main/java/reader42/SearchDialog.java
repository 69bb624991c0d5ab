/*
 * Shows a centered dialog that looks up one word: the constructor inflates the layout, themes its
 * views, shows a placeholder in the content view and starts an asynchronous word lookup through
 * PluginRely. The lookup callback stores the parsed SearchResultBean in result and posts a
 * SearchUpdateTask to the UI thread, mode 1 on success and mode 0 on failure. That task, with
 * SearchHttpCallback and TypefaceTextRunnable, fills in the title, correction hint and content.
 * Views are found through kotlin Lazy holders, so each findViewById runs on first read and its
 * value is reused after that.
 */
package reader42;

import android.content.Context;
import android.text.method.ScrollingMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.selmero.reader.callback.OnFetchFinishCallback;
import com.selmero.reader.global.rely.PluginRely;
import com.selmero.reader.ui.dialog.BaseDialog;
import com.selmero.reader.util.Device;
import com.selmero.reader.util.StringUtil;
import com.selmero.reader.util.Util;
import com.selmero.reader.util.ViewUtil;
import com.raldario.reader.R;
import com.raldario.reader.judian.bean.SearchResultBean;
import reader10.MenuClickHandler;
import reader38.StyleManager;
import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.jvm.functions.Function0;

public final class SearchDialog
extends BaseDialog {
    /**
     * Matches the mode value 0 that SearchUpdateTask handles by showing its not-found text.
     */
    public static final int NO_RESULT = 0;
    public final Lazy headWordView;
    public final Lazy titleView;
    /**
     * Null until the lookup succeeds; it is written in the fetch callback before SearchUpdateTask
     * is posted, and read afterwards by that task and by SearchHttpCallback.
     */
    public SearchResultBean result;
    public final Lazy xmlContentView;
    public final String word;

    public SearchDialog(Context context, String word) {
        super(context);
        this.word = word;
        this.headWordView = LazyKt.lazy(new Function0(){

            @Override
            public final Object invoke() {
                return (TextView)SearchDialog.this.findViewById(R.id.searchHeadWord);
            }
        });
        // The next-text, next-icon, line and source views are only styled in this constructor, so
        // their lazies stay local instead of becoming fields.
        Lazy readerSettings = LazyKt.lazy(new Function0(){

            @Override
            public final Object invoke() {
                return (TextView)SearchDialog.this.findViewById(R.id.searchNextText);
            }
        });
        Lazy readerSettings2 = LazyKt.lazy(new Function0(){

            @Override
            public final Object invoke() {
                return (TextView)SearchDialog.this.findViewById(R.id.searchNextIcon);
            }
        });
        this.titleView = LazyKt.lazy(new Function0(){

            @Override
            public final Object invoke() {
                return (TextView)SearchDialog.this.findViewById(R.id.searchTitle);
            }
        });
        Lazy lineSettings = LazyKt.lazy(new Function0(){

            @Override
            public final Object invoke() {
                return SearchDialog.this.findViewById(R.id.searchLine);
            }
        });
        this.xmlContentView = LazyKt.lazy(new Function0(){

            @Override
            public final Object invoke() {
                return (TextView)SearchDialog.this.findViewById(R.id.searchXmlContent);
            }
        });
        Lazy readerSettings3 = LazyKt.lazy(new Function0(){

            @Override
            public final Object invoke() {
                return (TextView)SearchDialog.this.findViewById(R.id.searchFromContent);
            }
        });
        // Every lazy is first read after setContentView, so each lookup runs against this inflated
        // layout; reading one earlier would search before any content is set.
        View container = LayoutInflater.from(context).inflate(R.layout.search_reguest_dialog_layout, null);
        this.setContentView(container);
        this.setCanceledOnTouchOutside(true);
        // One dimension drives both padding and corners: with dp_8 at 24 px, every side is padded
        // 24 px and frameDrawable2 gets 12.0f as its second argument.
        int dimensionPixelSize = context.getResources().getDimensionPixelSize(R.dimen.dp_8);
        container.setPadding(dimensionPixelSize, dimensionPixelSize, dimensionPixelSize, dimensionPixelSize);
        container.setBackground(ViewUtil.frameDrawable2(1.0f, (float)dimensionPixelSize / 2.0f, StyleManager.getThemeColor().getWindowBgFrame(), StyleManager.getThemeColor().getWindowBg()));
        this.getHeadWordView().setText(StringUtil.userName(8, word));
        this.getHeadWordView().setTextColor(StyleManager.getThemeColor().getWindowOneText());
        Object value = readerSettings.getValue();
        ((TextView)value).setTextColor(StyleManager.getThemeColor().getWindowOneText());
        value = readerSettings2.getValue();
        ((TextView)value).setTextColor(StyleManager.getThemeColor().getWindowOneText());
        this.getTitleView().setTextColor(StyleManager.getThemeColor().getWindowOneText());
        this.getXmlContentView().setTextColor(StyleManager.getThemeColor().getWindowOneText());
        value = readerSettings3.getValue();
        ((TextView)value).setTextColor(StyleManager.getThemeColor().getWindowTwoText());
        value = lineSettings.getValue();
        ((View)value).setBackgroundColor(StyleManager.getThemeColor().getWindowTwoText());
        // Lets the content view scroll long definitions inside its own bounds.
        this.getXmlContentView().setMovementMethod(ScrollingMovementMethod.getInstance());
        // Placeholder that stays until SearchUpdateTask or a TypefaceTextRunnable replaces the
        // text.
        this.getXmlContentView().setText("\u641c\u7d22\u4e2d...");
        value = readerSettings.getValue();
        ((TextView)value).setOnClickListener(new MenuClickHandler(4, this));
        // Both outcomes only store data and post a SearchUpdateTask through runOnUiThread; all
        // view changes happen inside that task.
        PluginRely.sdkGetWordInfoByModules(word, new OnFetchFinishCallback<String>(){

            @Override
            public void onFetchFail(int code, String message) {
                PluginRely.runOnUiThread(new SearchUpdateTask(SearchDialog.this, 0));
            }

            @Override
            public void onFetchSuccess(String json, boolean isCache) {
                SearchDialog searchDialog = SearchDialog.this;
                SearchResultBean searchResultBean = new SearchResultBean();
                searchResultBean = (SearchResultBean)JSONObject.parseObject(json, SearchResultBean.class);
                searchDialog.result = searchResultBean;
                PluginRely.runOnUiThread(new SearchUpdateTask(SearchDialog.this, 1));
            }
        });
    }

    /**
     * Casts the lazily found view; the first call triggers the findViewById.
     */
    public final TextView getHeadWordView() {
        Object object = this.headWordView.getValue();
        return (TextView)object;
    }

    @Override
    public final int getDialogGravity() {
        // 17 is Gravity.CENTER, the combination of horizontal and vertical centering.
        return 17;
    }

    public final TextView getTitleView() {
        Object object = this.titleView.getValue();
        return (TextView)object;
    }

    @Override
    public final int getDialogWidth() {
        // Leaves a margin of Util.dipToPixel2(80) across the real display width; if that call
        // returns 240 on a 1080-pixel screen, the dialog is 840 pixels wide.
        return Device.DisplayRealWidth() - Util.dipToPixel2(80);
    }

    public final TextView getXmlContentView() {
        Object object = this.xmlContentView.getValue();
        return (TextView)object;
    }

}
