/*
 * Turns a fetched search result into the dialog's displayed text once the font download reports
 * back, or directly when SearchUpdateTask finds no font URL. Code 0 shows a network-error message
 * and stops; any code other than 7 is ignored. For code 7 it sets a correction hint on the head
 * word, picks one HTML content string from the result, renders it through a HtmlImageGetter with
 * the downloaded font when present, trims surrounding whitespace and posts text and font to the UI
 * thread in a TypefaceTextRunnable.
 */
package reader42;

import android.content.Context;
import android.graphics.Typeface;
import android.text.Html;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.StyleSpan;

import com.selmero.reader.app.PathHelper;
import com.selmero.reader.global.net.AbsHttpHandler;
import com.selmero.reader.global.net.callback.OnHttpCallback;
import com.selmero.reader.global.rely.PluginRely;
import com.selmero.reader.util.Logger;
import com.raldario.reader.judian.bean.SearchResultBean;
import com.raldario.reader.judian.bean.WordPinYinTabBean;
import reader12.ReaderUtils;
import reader13.DictionaryParser;
import reader13.HtmlImageGetter;
import reader38.StyleManager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public final class SearchHttpCallback implements OnHttpCallback {
    /**
     * The dialog whose result is read and whose views are updated.
     */
    public final SearchDialog owner;

    public SearchHttpCallback(SearchDialog searchDialog) {
        this.owner = searchDialog;
    }

    @Override
    public final void onHttpCallback(AbsHttpHandler absHttpHandler, int code, Object response) {
        SearchDialog searchDialog = this.owner;
        // Code 0 stops here, so no content is rendered and the placeholder gives way to the error
        // text.
        if (code == 0) {
            searchDialog.getXmlContentView().setText("\u7f51\u7edc\u5f02\u5e38\uff01");
            Logger.I("\u805a\u5178", "\u5b57\u4f53\u4e0b\u8f7d\u51fa\u9519==");
            return;
        }
        if (code != 7) {
            return;
        }
        SearchResultBean.DataBean data;
        SearchResultBean.DataBean.ShiwenBean shiwen;
        String correctWord;
        // A missing or empty correct word shows no hint; the content below is bound either way.
        if (searchDialog.result != null && (data = searchDialog.result.getData()) != null && (correctWord = data.getCorrectWord()) != null && correctWord.length() != 0) {
            SpannableString string = new SpannableString("\u60a8\u53ef\u80fd\u8981\u641c\u7d22\u7684\u662f" + correctWord);
            // Italic span over characters 0 to 7.
            string.setSpan(new StyleSpan(Typeface.ITALIC), 0, 7, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            // The italic sans-serif face applies to the whole head word view, on top of the span.
            searchDialog.getHeadWordView().setTypeface(Typeface.SANS_SERIF, Typeface.ITALIC);
            searchDialog.getHeadWordView().setText(string);
        }
        // Content sources are checked in a fixed order and each non-null one overwrites the last,
        // so the later source wins: danzi, then yuci, then baike, then the first entry's XML, then
        // the first DictionaryParser tab. With only danzi and baike present, baike's parsed XML is
        // shown.
        String content;
        String danzi;
        if (searchDialog.result != null && (data = searchDialog.result.getData()) != null && (shiwen = data.getShiwen()) != null && (danzi = shiwen.getDanzi()) != null) {
            ReaderUtils.getInstance();
            content = ReaderUtils.parseWordXml(danzi);
        } else {
            content = null;
        }
        String yuci;
        if (searchDialog.result != null && (data = searchDialog.result.getData()) != null && (shiwen = data.getShiwen()) != null && (yuci = shiwen.getYuci()) != null) {
            ReaderUtils.getInstance();
            content = ReaderUtils.parseWordXml(yuci);
        }
        String baike;
        if (searchDialog.result != null && (data = searchDialog.result.getData()) != null && (shiwen = data.getShiwen()) != null && (baike = shiwen.getBaike()) != null) {
            ReaderUtils.getInstance();
            content = ReaderUtils.parseWordXml(baike);
        }
        List<SearchResultBean.DataBean.EntriesBean> entries;
        if (searchDialog.result != null && (data = searchDialog.result.getData()) != null && (entries = data.getEntries()) != null && !entries.isEmpty()) {
            String xml = entries.get(0).getXml();
            if (xml != null && xml.length() > 0) {
                String entryXml = entries.get(0).getXml();
                if (entryXml != null) {
                    // If ReaderUtils.getInstance() returns null here, content is reset to null
                    // even when an earlier source had set it.
                    content = ReaderUtils.getInstance() != null ? ReaderUtils.parseWordXml(entryXml) : null;
                }
            }
        }
        // DictionaryParser.beans is shared static state; when it holds any tab, the first tab's
        // content replaces everything chosen above.
        ArrayList headWordTabList = DictionaryParser.beans;
        if (!headWordTabList.isEmpty()) {
            content = ((WordPinYinTabBean)headWordTabList.get(0)).getContent();
        }
        // With no content nothing is posted, and the content view keeps whatever it showed before.
        if (content != null) {
            // Same location SearchUpdateTask downloads to; when the file is absent the default
            // typeface is used, which also covers the path with no font URL.
            File fontFile = new File(PathHelper.getFontDirs() + "jd/jd.tff");
            Typeface typeface = fontFile.isFile() ? Typeface.createFromFile(fontFile) : Typeface.DEFAULT;
            Context context = searchDialog.getContext();
            String windowBg = StyleManager.getThemeColor().themeColors.getWindowBg();
            String windowTwoText = StyleManager.getThemeColor().themeColors.getWindowTwoText();
            // The theme's background and secondary-text colours and the chosen typeface go to the
            // image getter, which Html.fromHtml calls for img tags.
            Spanned spanned = Html.fromHtml(content, new HtmlImageGetter(context, windowTwoText, windowBg, typeface), null);
            SpannableStringBuilder builder = null;
            if (spanned instanceof SpannableStringBuilder) {
                builder = (SpannableStringBuilder)spanned;
                if (builder.length() >= 0) {
                    String text = builder.toString();
                    // count leading and trailing newlines and spaces, then cut them off the spanned text
                    int leading = 0;
                    while (text.length() > 0 && (text.startsWith("\n") || text.startsWith(" "))) {
                        text = text.substring(1);
                        ++leading;
                    }
                    int trailing = 0;
                    while (text.length() > 0 && (text.endsWith("\n") || text.endsWith(" "))) {
                        text = text.substring(0, text.length() - 1);
                        ++trailing;
                    }
                    // The second delete reads the length after the first, since both act on the
                    // same builder: for a space, a newline, ab and a space, leading is 2 and
                    // trailing 1, so indices 0 to 2 go first and then the final character, leaving
                    // ab.
                    builder = builder.delete(0, leading).delete(builder.length() - trailing, builder.length());
                }
            }
            Logger.E("\u805a\u5178", "\u6700\u540e\u7684\u503c" + builder);
            // Views change only in the posted runnable; the typeface and trimmed text travel
            // together.
            PluginRely.runOnUiThread(new TypefaceTextRunnable(searchDialog, typeface, builder));
        }
        // Written at the end of every code-7 call, with the same message as the code-0 path.
        Logger.I("\u805a\u5178", "\u5b57\u4f53\u4e0b\u8f7d\u51fa\u9519==");
    }
}
