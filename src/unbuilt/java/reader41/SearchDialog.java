/*
 * Looks up a search word and shows the result in a themed, centered dialog. The constructor
 * inflates the layout, colors each view from the current theme, shows a placeholder and starts an
 * asynchronous word lookup. The fetch callback parses the JSON into a SearchResultBean and moves
 * to the UI thread to bind it. Binding sets the title. If the result names a font, the font is
 * downloaded first and the content is bound only when the download reports back. The content is
 * chosen from several result fields, formatted into styled text and set on the UI thread with the
 * downloaded font when there is one. Tapping the next text dismisses the dialog and jumps on with
 * the search text.
 */
package reader41;

import android.content.Context;
import android.graphics.Typeface;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.method.ScrollingMovementMethod;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.selmero.reader.app.PathHelper;
import com.selmero.reader.callback.OnFetchFinishCallback;
import com.selmero.reader.global.net.AbsHttpHandler;
import com.selmero.reader.global.net.HttpHandler;
import com.selmero.reader.global.rely.PluginRely;
import com.selmero.reader.ui.dialog.BaseDialog;
import com.selmero.reader.util.Device;
import com.selmero.reader.util.Logger;
import com.selmero.reader.util.StringUtil;
import com.selmero.reader.util.Util;
import com.selmero.reader.util.ViewUtil;
import com.raldario.reader.R;
import com.raldario.reader.judian.bean.SearchResultBean;

import java.io.File;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import reader12.DictionaryHtmlParser;

import reader12.WordXmlParser;

import reader37.StyleManager;

import kotlin.Lazy;

import kotlin.LazyKt;

import kotlin.jvm.functions.Function0;

public final class SearchDialog extends BaseDialog {
    /**
     * Written by the fetch callback before it posts to the UI thread; bindResult and bindContent
     * read it and treat null as no result.
     */
    private SearchResultBean searchResult;
    private final String searchText;
    /**
     * Each view holder is a Kotlin lazy that runs findViewById on first access and keeps the
     * outcome. No getter may run before setContentView in the constructor, or a null would be
     * cached for good.
     */
    private final Lazy mSearchFromContent$delegate;
    private final Lazy mSearchHeadWord$delegate;
    private final Lazy mSearchLine$delegate;
    private final Lazy mSearchNextIcon$delegate;
    private final Lazy mSearchNextText$delegate;
    private final Lazy mSearchTitle$delegate;
    private final Lazy mSearchXmlContent$delegate;

    public SearchDialog(Context context, String searchTxt) {
        super(context);
        this.searchText = searchTxt;
        this.mSearchHeadWord$delegate = LazyKt.lazy(new Function0<TextView>() {
            @Override
            public final TextView invoke() {
                return (TextView) findViewById(R.id.searchHeadWord);
            }
        });
        this.mSearchNextText$delegate = LazyKt.lazy(new Function0<TextView>() {
            @Override
            public final TextView invoke() {
                return (TextView) findViewById(R.id.searchNextText);
            }
        });
        this.mSearchNextIcon$delegate = LazyKt.lazy(new Function0<TextView>() {
            @Override
            public final TextView invoke() {
                return (TextView) findViewById(R.id.searchNextIcon);
            }
        });
        this.mSearchTitle$delegate = LazyKt.lazy(new Function0<TextView>() {
            @Override
            public final TextView invoke() {
                return (TextView) findViewById(R.id.searchTitle);
            }
        });
        this.mSearchLine$delegate = LazyKt.lazy(new Function0<View>() {
            @Override
            public final View invoke() {
                return findViewById(R.id.searchLine);
            }
        });
        this.mSearchXmlContent$delegate = LazyKt.lazy(new Function0<TextView>() {
            @Override
            public final TextView invoke() {
                return (TextView) findViewById(R.id.searchXmlContent);
            }
        });
        this.mSearchFromContent$delegate = LazyKt.lazy(new Function0<TextView>() {
            @Override
            public final TextView invoke() {
                return (TextView) findViewById(R.id.searchFromContent);
            }
        });
        // The layout is inflated without a parent and then made the content view. This has to come
        // before the first getter call below, which starts the lazy lookups.
        View contentView = LayoutInflater.from(context).inflate(R.layout.search_reguest_dialog_layout, null);
        setContentView(contentView);
        setCanceledOnTouchOutside(true);
        int dp_8 = context.getResources().getDimensionPixelSize(R.dimen.dp_8);
        contentView.setPadding(dp_8, dp_8, dp_8, dp_8);
        StyleManager manager = StyleManager.instance;
        contentView.setBackground(ViewUtil.frameDrawable2(1.0f, dp_8 / 2.0f, manager.getThemeColor().getBorderColor(), manager.getThemeColor().getBackgroundColor()));
        getHeadWordView().setText(StringUtil.userName(8, searchTxt));
        getHeadWordView().setTextColor(manager.getThemeColor().getTextColor());
        getNextTextView().setTextColor(manager.getThemeColor().getTextColor());
        getNextIconView().setTextColor(manager.getThemeColor().getTextColor());
        getTitleView().setTextColor(manager.getThemeColor().getTextColor());
        getXmlContentView().setTextColor(manager.getThemeColor().getTextColor());
        getFromContentView().setTextColor(manager.getThemeColor().getSecondaryColor());
        getLineView().setBackgroundColor(manager.getThemeColor().getSecondaryColor());
        // Scrolling lets long formatted content move inside the text view. The placeholder stays
        // until the content, the not-found text or the network text replaces it.
        getXmlContentView().setMovementMethod(ScrollingMovementMethod.getInstance());
        getXmlContentView().setText("搜索中...");
        // A click dismisses the dialog before jumping; onNextClicked does both.
        getNextTextView().setOnClickListener((v) -> onNextClicked(this, v));
        PluginRely.sdkGetWordInfoByModules(searchTxt, new OnFetchFinishCallback<String>() {
            private static final void showNotFound(SearchDialog this$0) {
                showMessage(this$0, "未找到相关数据");
            }

            private static final void showResultOnUi(SearchDialog this$0) {
                showResult(this$0);
            }

            @Override
            public void onFetchSuccess(String result, boolean isCache) {
                SearchDialog dialog = SearchDialog.this;
                Object template = new SearchResultBean();
                // parseObject receives the class of a fresh bean, so the JSON is mapped onto
                // SearchResultBean. The bean is stored before the UI post so that bindResult finds
                // it.
                SearchResultBean bean = (SearchResultBean) JSONObject.parseObject(result, template.getClass());
                dialog.setSearchResult(bean);
                SearchDialog uiDialog = SearchDialog.this;
                PluginRely.runOnUiThread(() -> {
                    showResultOnUi(uiDialog);
                });
            }

            // A failed fetch shows the same not-found text that bindResult uses for an empty
            // result; the code and message are not displayed.
            public void onFetchFail(int code, String msg) {
                SearchDialog dialog = SearchDialog.this;
                PluginRely.runOnUiThread(() -> {
                    showNotFound(dialog);
                });
            }
        });
    }

    /**
     * Dismisses first, then jumps with the original search text, not any correction word shown in
     * the head word.
     */
    private static final void onNextClicked(SearchDialog this$0, View v) {
        this$0.dismiss();
        PluginRely.jump("", 106, this$0.searchText);
    }

    /**
     * These static bridges let the callback's UI-thread runnables reach the private bind and text
     * methods.
     */
    public static final void showResult(SearchDialog $this) {
        $this.bindResult();
    }

    public static final void showMessage(SearchDialog $this, String txt) {
        $this.showText(txt);
    }

    /**
     * Each getter returns the cached view; whichever call comes first performs the findViewById.
     */
    private final TextView getFromContentView() {
        Object value = this.mSearchFromContent$delegate.getValue();
        return (TextView) value;
    }

    private final TextView getHeadWordView() {
        Object value = this.mSearchHeadWord$delegate.getValue();
        return (TextView) value;
    }

    private final View getLineView() {
        Object value = this.mSearchLine$delegate.getValue();
        return (View) value;
    }

    private final TextView getNextIconView() {
        Object value = this.mSearchNextIcon$delegate.getValue();
        return (TextView) value;
    }

    private final TextView getNextTextView() {
        Object value = this.mSearchNextText$delegate.getValue();
        return (TextView) value;
    }

    private final TextView getTitleView() {
        Object value = this.mSearchTitle$delegate.getValue();
        return (TextView) value;
    }

    private final TextView getXmlContentView() {
        Object value = this.mSearchXmlContent$delegate.getValue();
        return (TextView) value;
    }

    // A result only counts as found when it carries data and no message.
    private final void bindResult() {
        // For example, data with an empty message still counts as found, but any non-empty message
        // shows the not-found text even when data exists.
        if (this.searchResult == null || this.searchResult.getData() == null || (this.searchResult.getMessage() != null && this.searchResult.getMessage().length() != 0)) {
            this.showText("未找到相关数据");
        } else {
            SearchResultBean result;
            if (this.searchResult != null) {
                result = this.searchResult;
                SearchResultBean.DataBean data = result.getData();
                Map<String, String> fields = data != null ? data.getFields() : null;
                if (fields != null) {
                    // 0 is View.VISIBLE. The title is shown only when the field map exists; with a
                    // null map its visibility stays as the layout set it.
                    this.getTitleView().setVisibility(0);
                    TextView titleView;
                    CharSequence title;
                    // An empty field map gives a fixed title; otherwise the title is whatever the
                    // map holds under the key shiwen.
                    if (fields.isEmpty()) {
                        titleView = this.getTitleView();
                        title = "解释";
                    } else {
                        titleView = this.getTitleView();
                        title = fields.get("shiwen");
                    }

                    titleView.setText(title);
                }
            }

            if (this.searchResult != null) {
                result = this.searchResult;
                SearchResultBean.FontBean font = result.getFont();
                String ttf = font != null ? font.getTtf() : null;
                // With a font URL, content is bound after the font download reports back; without
                // one it is bound at once.
                if (ttf != null) {
                    // mkdir creates only the final jd directory and relies on the font directory
                    // above it existing.
                    File file = new File(PathHelper.getFontDirs() + "jd/");
                    if (!file.isDirectory()) {
                        file.mkdir();
                    }

                    HttpHandler handler = new HttpHandler();
                    SearchDialog dialog = this;
                    handler.setOnHttpCallback((httpHandler, status, obj) -> {
                        SearchDialog.onFontDownloaded(dialog, httpHandler, status, obj);
                    });
                    // The font is saved as jd.tff in that directory, the same path bindContent
                    // later checks when it loads the typeface.
                    handler.sendRequestForFile(ttf, file.getAbsolutePath() + "/jd.tff");
                } else {
                    this.bindContent();
                }
            }
        }
    }

    /**
     * Only statuses 0 and 7 are acted on: 0 shows a network error text, 7 binds the content, and
     * any other status leaves the placeholder in place. Both handled statuses also write the same
     * log line.
     */
    private static final void onFontDownloaded(SearchDialog this$0, AbsHttpHandler handler, int status, Object obj) {
        if (!(status != 0 && status != 7)) {
            if (status == 0) {
                this$0.showText("网络异常！");
            } else if (status == 7) {
                this$0.bindContent();
            }

            Logger.I("聚典", "字体下载出错==");
        }
    }

    private final void showText(String txt) {
        this.getXmlContentView().setText(txt);
    }

    /**
     * First replaces the head word with a correction hint when the result has one. Then it picks
     * the content: first-entry XML overrides baike, baike overrides yuci, yuci overrides danzi,
     * and a non-empty static head-word tab list overrides them all. For example, with yuci and a
     * non-empty first-entry XML, the entry XML is used. If every source is null, nothing is set
     * and the view keeps its current text.
     */
    private final void bindContent() {
        if (this.searchResult != null) {
            SearchResultBean.DataBean correctionData = this.searchResult.getData();
            if (correctionData != null) {
                CharSequence correctWord = correctionData.getCorrectWord();
                if (correctWord != null && correctWord.length() != 0) {
                    // An empty correction word is skipped by the check above and never reaches
                    // here.
                    if (correctWord.length() == 0) {
                        return;
                    }
                    SpannableString hint = new SpannableString("您可能要搜索的是" + correctWord);
                    // StyleSpan(2) and typeface style 2 are Typeface.ITALIC, and flag 33 is
                    // SPAN_EXCLUSIVE_EXCLUSIVE. The span covers characters 0 through 6 of the
                    // prefix.
                    hint.setSpan(new StyleSpan(2), 0, 7, 33);
                    getHeadWordView().setTypeface(Typeface.SANS_SERIF, 2);
                    getHeadWordView().setText(hint);
                }
            }
        }

        SearchResultBean.DataBean data;
        SearchResultBean.DataBean.ShiwenBean shiwen;
        String danzi;
        String content;
        if (this.searchResult != null && (data = this.searchResult.getData()) != null && (shiwen = data.getShiwen()) != null && (danzi = shiwen.getDanzi()) != null) {
            // Each candidate is formatted with an empty second argument, and each later block
            // overwrites content without reading it.
            content = WordXmlParser.getInstance().formatWordXml(danzi, "");
        } else {
            content = null;
        }

        if (this.searchResult != null && (data = this.searchResult.getData()) != null && (shiwen = data.getShiwen()) != null) {
            String yuci = shiwen.getYuci();
            if (yuci != null) {
                content = WordXmlParser.getInstance().formatWordXml(yuci, "");
            }
        }

        if (this.searchResult != null && (data = this.searchResult.getData()) != null && (shiwen = data.getShiwen()) != null) {
            String baike = shiwen.getBaike();
            if (baike != null) {
                content = WordXmlParser.getInstance().formatWordXml(baike, "");
            }
        }

        if (this.searchResult != null && (data = this.searchResult.getData()) != null) {
            List<SearchResultBean.DataBean.EntriesBean> entries = data.getEntries();
            if (entries != null && !entries.isEmpty()) {
                CharSequence xml = entries.get(0).getXml();
                // A null or empty XML on the first entry is skipped.
                if (xml != null && xml.length() > 0) {
                    String entryXml = entries.get(0).getXml();
                    if (entryXml != null) {
                        WordXmlParser parser = WordXmlParser.getInstance();
                        content = parser != null ? parser.formatWordXml(entryXml, "") : null;
                    }
                }
            }
        }

        // This is a static list held by DictionaryHtmlParser, not data from this result; when it
        // has any tab, the first tab's content wins.
        Collection<?> headWordTabs = DictionaryHtmlParser.headWordTabList;
        if (!headWordTabs.isEmpty()) {
            content = DictionaryHtmlParser.headWordTabList.get(0).getContent();
        }

        if (content != null) {
            File fontFile = new File(PathHelper.getFontDirs() + "jd/jd.tff");
            // Uses the downloaded font if it exists as a regular file, else the default typeface.
            // A file left by an earlier download is picked up even when this result names no font.
            Typeface typeface = fontFile.isFile() ? Typeface.createFromFile(fontFile) : Typeface.DEFAULT;
            SpannableStringBuilder htmlText = DictionaryHtmlParser.htmlToSpannable(this.getContext(), content, StyleManager.instance.getThemeColor().getWindowTheme().getWindowBg(), StyleManager.instance.getThemeColor().getWindowTheme().getWindowTwoText(), typeface);
            Logger.E("聚典", "最后的值" + htmlText);
            SearchDialog dialog = this;
            // The typeface and text are set together in one UI-thread runnable, whether the direct
            // bind or the download callback led here.
            PluginRely.runOnUiThread(() -> {
                SearchDialog.applyTypeface(dialog, typeface, htmlText);
            });
        }

    }

    private static final void applyTypeface(SearchDialog this$0, Typeface $tf, SpannableStringBuilder $htmlTv) {
        this$0.getXmlContentView().setTypeface($tf);
        this$0.getXmlContentView().setText((CharSequence)$htmlTv);
    }

    protected int getDialogGravity() {
        // 17 is Gravity.CENTER, that is CENTER_HORIZONTAL combined with CENTER_VERTICAL.
        return 17;
    }

    protected int getDialogWidth() {
        // The real display width less dipToPixel2(80); with centered gravity the leftover space
        // falls on both sides.
        return Device.DisplayRealWidth() - Util.dipToPixel2(80);
    }

    /**
     * Only stores the bean; binding happens separately through showResult.
     */
    public final void setSearchResult(SearchResultBean searchResult) {
        this.searchResult = searchResult;
    }
}
