/*
 * Concrete text view that feeds the base view with values from the application's view options and
 * current theme: margins, column spacing, the two-column decision, colours for text, hyperlinks,
 * selection and highlighting, and how images are colour-adjusted. It also keeps two element sets
 * under the object lock, maps indices through the current text model, builds plain text for a
 * range of positions through TextRangeExtractor, and resetState clears this state under the lock
 * on r_2.
 */
package reader65;

import com.selmero.reader.util.Util;

import java.util.Collections;
import java.util.Set;
import java.util.TreeSet;
import java.util.Vector;

import kotlinx.coroutines.internal.p;

import org.geometerplus.fbreader.fbreader.FBReaderApp;
import org.geometerplus.zlibrary.core.application.ZLApplication;
import org.geometerplus.zlibrary.text.model.ZLTextModel;
import org.geometerplus.zlibrary.text.view.f;
import org.geometerplus.zlibrary.text.view.g;
import org.geometerplus.zlibrary.text.view.h0;
import org.geometerplus.zlibrary.text.view.i0;
import org.geometerplus.zlibrary.text.view.k0;
import org.geometerplus.zlibrary.text.view.q;
import org.geometerplus.zlibrary.text.view.r;
import org.geometerplus.zlibrary.text.view.x;
import org.geometerplus.zlibrary.text.view.y;
import org.geometerplus.zlibrary.text.view.z;

import reader29.PageTouchHelper.LockHolder;

import kotlin.Lazy;

import reader66.ThemeColorSet;
import reader66.ViewOptions;

import reader76.DrawRegion;

import reader77.PaintContext;

import reader79.TextStyleCollection;

import reader82.AndroidPaintContext;

public final class ReaderTextView extends h0 {
    public final FBReaderApp app;
    public LockHolder listener;
    public final ViewOptions viewOptions;

    /**
     * The view options reference is read once from the application instance here, so later
     * replacing mViewOptions on the application is not seen by this view.
     */
    public ReaderTextView(String s) {
        this.s = s;
        FBReaderApp Instance = ZLApplication.Instance();
        this.app = Instance;
        this.viewOptions = Instance.mViewOptions;
    }

    // Start position is inclusive, end position exclusive.
    public static boolean isPositionInRange(y range, int i, int i2) {
        // Compares the first key (e()) of i against both ends and consults the second key (b) with
        // i2 only when i lands on an end. Example: start (2,4), end (5,1): i=3 accepts any i2, i=2
        // needs i2 >= 4, i=5 accepts only i2 = 0; with both ends on one key, such as (3,5)-(3,9),
        // i2 must be 5 to 8.
        int e = range.c.e();
        int i3 = range.c.b;
        k0 end = range.d;
        int e2 = end.e();
        int i4 = end.b;
        if (i < e || i > e2) {
            return false;
        }
        if (e == e2) {
            return i2 >= i3 && i2 < i4;
        } else if (e == i) {
            return i2 >= i3;
        } else {
            if (e2 == i) {
                return i2 < i4;
            }
            return true;
        }
    }

    @Override // org.geometerplus.zlibrary.text.view.h0
    public boolean D() {
        AndroidPaintContext androidPaintContext = this.a_3;
        // Two columns are used only when the area is no taller than it is wide and the
        // twoColumnView option is on.
        return androidPaintContext.geometry.areaSize.height <= androidPaintContext.getWidth() && this.viewOptions.twoColumnView.getValue();
    }

    @Override // org.geometerplus.zlibrary.text.view.h0
    public PaintContext.ColorAdjustingMode L() {
        // When option c of the image options is false, images are drawn unadjusted; otherwise the
        // night theme lightens them and every other theme darkens them.
        if (!this.app.mImageOptions.c.getValue()) {
            return PaintContext.ColorAdjustingMode.NONE;
        }
        Lazy readerSettings = reader25.ConfigManager.configLazy;
        if (reader25.ConfigManager.getConfig().getRead_theme_night().equals(this.viewOptions.getThemeColorSet().themeName)) {
            return PaintContext.ColorAdjustingMode.LIGHTEN_TO_BACKGROUND;
        }
        return PaintContext.ColorAdjustingMode.DARKEN_TO_BACKGROUND;
    }

    @Override // org.geometerplus.zlibrary.text.view.h0
    public int d() {
        try {
            // A failure reading the option yields 0; the value is returned without dip conversion.
            return this.viewOptions.leftMargin.getValue();
        } catch (Exception unused) {
            return 0;
        }
    }

    @Override // org.geometerplus.zlibrary.text.view.h0
    public DrawRegion h() {
        return this.viewOptions.getThemeColorSet().highlighting.getValue();
    }

    public synchronized void registerElement(x element) {
        // Removing before adding makes the passed object replace an equal one already in the set,
        // since Set.add keeps the existing entry.
        Set<q> set = this.i;
        set.remove(element);
        set.add(element);
    }

    @Override // org.geometerplus.zlibrary.text.view.h0
    public DrawRegion i() {
        return this.viewOptions.getThemeColorSet().highlightingForeground.getValue();
    }

    public synchronized void addCachedElement(x element) {
        // Created on first use as a synchronized TreeSet without a comparator, so elements must be
        // mutually comparable or add throws ClassCastException.
        if (this.j == null) {
            this.j = Collections.synchronizedSet(new TreeSet());
        }
        this.j.remove(element);
        this.j.add(element);
    }

    @Override // org.geometerplus.zlibrary.text.view.h0
    public i0.a j() {
        return this.app.mImageOptions.a_3.getValue();
    }

    public synchronized void clearCache(boolean z) {
        Set<q> set = this.j;
        if (set != null) {
            set.clear();
        }
        // Only when z is true is the application asked to redraw after the clear.
        if (z) {
            this.app.updateView();
        }
    }

    @Override // org.geometerplus.zlibrary.text.view.h0
    public synchronized int k() {
        try {
            // The stored margin is converted from dip to pixels; if reading fails, 33 is returned.
            return Util.dipToPixel2(this.viewOptions.topMargin.getValue());
        } catch (Exception unused) {
            return 33;
        }
    }

    public int mapIndexFromModel(int i) {
        ZLTextModel zLTextModel = this.m;
        // Without a model, or when the model's g() gives null, i is returned unchanged; otherwise
        // the g() result is indexed by i.
        return (zLTextModel == null || zLTextModel.g() == null) ? i : this.m.g().get(i);
    }

    @Override // org.geometerplus.zlibrary.text.view.h0
    public int l() {
        try {
            return Util.dipToPixel2(this.viewOptions.bottomMargin.getValue());
        } catch (Exception unused) {
            return 33;
        }
    }

    public int mapIndexToModel(int i) {
        ZLTextModel zLTextModel = this.m;
        return (zLTextModel == null || zLTextModel.c() == null) ? i : this.m.c().get(i);
    }

    public void resetState() {
        // These four fields are reset before taking the lock on r_2; everything else is cleared
        // while holding it.
        this.b_3 = null;
        this.c_3 = null;
        this.d = -1;
        this.e = 0;
        synchronized (this.r_2) {
            f cursor = this.n_2;
            if (cursor != null) {
                cursor.b();
            }
            ZLTextModel zLTextModel = this.m;
            if (zLTextModel != null && zLTextModel.e() != null) {
                this.m.e().destroy();
            }
            this.g_2.clear();
            this.h.k();
            this.i.clear();
            this.k = null;
            this.l_2 = null;
            if (this.o != null) {
                // Entries of o are handed to the f collection of the object g.a() returns before o
                // is cleared; clearing first would pass nothing on.
                g shared = g.a();
                Vector vector = this.o;
                shared.f.addAll(vector);
                this.o.clear();
            }
            this.q = 1;
            this.p = null;
            Set<q> set = this.j;
            if (set != null) {
                set.clear();
            }
        }
        this.s = "";
    }

    @Override // org.geometerplus.zlibrary.text.view.h0
    public DrawRegion n() {
        return this.viewOptions.getThemeColorSet().selectionBackground.getValue();
    }

    public p extractText(z start, z end) {
        // Returns null if either end is missing; otherwise the text from start through end, both
        // inclusive, is wrapped in p.
        if (start == null || end == null) {
            return null;
        }
        TextRangeExtractor textRangeExtractor = new TextRangeExtractor(this);
        textRangeExtractor.appendRange(start, end);
        return new p(textRangeExtractor.text.toString(), 1);
    }

    @Override // org.geometerplus.zlibrary.text.view.h0
    public int o() {
        return this.viewOptions.spaceBetweenColumns.getValue();
    }

    @Override // org.geometerplus.zlibrary.text.view.h0
    public DrawRegion r(r style) {
        ThemeColorSet colors = this.viewOptions.getThemeColorSet();
        byte kind = style.a;
        // Style kinds 1, 2 and 3 take the hyperlink colour; any other kind takes the plain text
        // colour.
        if (kind != 1 && kind != 2 && kind != 3) {
            return colors.text.getValue();
        }
        return colors.hyperlink.getValue();
    }

    @Override // org.geometerplus.zlibrary.text.view.h0
    public TextStyleCollection v() {
        return this.viewOptions.getTextStyleCollection();
    }

    @Override // org.geometerplus.zlibrary.text.view.h0
    public int w() {
        try {
            return this.viewOptions.rightMargin.getValue();
        } catch (Exception unused) {
            return 0;
        }
    }
}
