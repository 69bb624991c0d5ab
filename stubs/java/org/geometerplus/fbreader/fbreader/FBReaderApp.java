// Stand-in for the FBReader engine (not the real engine), written from its callers in this app.
package org.geometerplus.fbreader.fbreader;

import org.geometerplus.fbreader.bookmodel.BookModel;
import org.geometerplus.zlibrary.core.application.ZLApplication;
import org.geometerplus.zlibrary.core.options.ZLEnumOption;

import reader66.ImageOption;
import reader66.ViewOptions;
import reader68.FootnoteData;

/** The reader application: its options, and footnote look-up. */
public final class FBReaderApp extends ZLApplication {
    public static final class MiscOptions {
        /** What a long press on a word does (by ordinal 0..3). */
        public enum WordTappingAction { doNothing, selectSingleWord, startSelecting, openDictionary }

        public final ZLEnumOption<WordTappingAction> a_3 =
                new ZLEnumOption<>("Options", "WordTappingAction", WordTappingAction.startSelecting);
    }

    public final ViewOptions mViewOptions = new ViewOptions();
    public final ImageOption mImageOptions = new ImageOption();
    public final MiscOptions mMiscOptions = new MiscOptions();

    /** The text at the link target id of the chapter (a footnote), or null. */
    public FootnoteData getFootnoteData(BookModel model, String id) {
        String text = model == null ? null : model.labelText(id);
        return text == null || text.isEmpty() ? null : new FootnoteData(text);
    }
}
