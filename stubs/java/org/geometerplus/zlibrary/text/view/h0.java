// Stand-in for the FBReader engine (not the real engine), written from its callers in this app.
package org.geometerplus.zlibrary.text.view;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;

import org.geometerplus.fbreader.fbreader.FBReaderApp;
import org.geometerplus.zlibrary.core.application.ZLApplication;
import org.geometerplus.zlibrary.core.view.ZLViewWidget;
import org.geometerplus.zlibrary.text.model.ZLTextModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;
import java.util.concurrent.CopyOnWriteArraySet;

import reader66.ViewOptions;
import reader71.j;
import reader76.DrawRegion;
import reader77.PageSide;
import reader77.PaintContext;
import reader78.ZLAndroidImageData;
import reader79.FontOptions;
import reader79.TextStyleCollection;
import reader82.AndroidPaintContext;
import reader82.PaintContextExt;

/**
 * The text view of one chapter: lays the model out into pages (buildPage, preparePage), paints a
 * page's text (drawSide), keeps highlights and the selection, and hit-tests touches. Subclasses
 * give margins, colours and styles (ReaderTextView).
 */
public abstract class h0 {
    /** Hit-test filter bits (see A() and H()). */
    static final int WORDS = 1, IMAGES = 2, LINKS = 4;
    private static final r NO_LINK = new r((byte) 0, null);
    private static final String NO_LINE_START = "，。、！？；：）」』》〉】〕…,.!?;:)]}%\u201d\u2019";
    private static final String SENTENCE_END = "。！？!?；;…";
    private static final String CLOSERS = "\u201d\u2019\"'）)」』";

    /** Told when a touch on the view ends. */
    public interface Listener {
        void onEnd();
    }

    /** The selection: from the start of soul c to the end of soul d; e is the end being dragged. */
    public static final class Selection extends q {
        public enum Which { Left, Right }

        public final h0 b;
        public ZLTextRegionSoul c;
        public ZLTextRegionSoul d;
        public Which e;
        /** A pending auto-scroll task (removed with ZLApplication.removeTimerTask). */
        public Runnable g;

        Selection(h0 view) {
            super(view);
            this.b = view;
        }

        /** Clears the selection; true if there was one. */
        public boolean k() {
            boolean had = c != null;
            c = null;
            d = null;
            e = null;
            return had;
        }

        public p f() {
            return c == null ? null : new p(c.paragraph, c.start, 0, 0);
        }

        public p d() {
            return d == null ? null : new p(d.paragraph, d.end, 0, 0);
        }

        @Override
        z start() {
            return f();
        }

        @Override
        z end() {
            return d();
        }

        @Override
        public int b() {
            return 6;
        }

        /** Paints the two handles at the ends of the selection. */
        @Override
        public void a(PaintContextExt context, int kind) {
            y page = target();
            if (page == null || context == null || context.canvas == null) return;
            ZLTextElementArea first = null, last = null;
            for (ZLTextElementArea area : page.areas) {
                if (!covers(area)) continue;
                if (first == null) first = area;
                last = area;
            }
            if (first == null) return;
            Paint paint = context.fillPaint;
            paint.setColor(color(b.n(), 0xFF3B7BE0));
            float radius = Math.max(4, (first.yEnd - first.yStart) / 5f);
            context.canvas.drawCircle(first.xStart, first.yEnd + radius, radius, paint);
            context.canvas.drawCircle(last.xEnd, last.yEnd + radius, radius, paint);
        }
    }

    /** Id of the chapter shown. */
    public String s = "";
    /** The chapter's text model. */
    public ZLTextModel m;
    /** The laid-out pages. */
    public Vector<y> o;
    /** The paint context (page size); set through setPaintContext, which also sets viewContext. */
    public AndroidPaintContext a_3;
    public AndroidPaintContext viewContext;
    /** Highlights of the chapter's signs. */
    public final Set<q> i = new CopyOnWriteArraySet<>();
    /** Highlights of search and read-aloud (made by the subclass). */
    public Set<q> j;
    /** The page being painted (setPage), and its index in o. */
    public y b_3;
    public int d = -1;
    /** Cleared by ReaderTextView.resetState; not used by the stand-in. */
    public y c_3;
    public int e;
    public Object k;
    public Object l_2;
    /** Paragraph cursors of the model. */
    public final f n_2 = new f(this);
    public final f cursorCache = n_2;
    /** Held while laying out. */
    public final Object r_2 = new Object();
    public final Object layoutLock = r_2;
    /** Line breaks of each paragraph for the current layout. */
    public final Map<Integer, List<y.Line>> g_2 = new HashMap<>();
    public final Map<Integer, List<y.Line>> lineCache = g_2;
    public final Selection h = new Selection(this);
    /** Number of columns of the current layout. */
    public int q = 1;
    /** The highlight tapped last. */
    public q p;
    public Listener y;
    public final FBReaderApp w = ZLApplication.Instance();
    public final FBReaderApp myApplication = w;
    public final ViewOptions x = w.mViewOptions;
    /** What the cached line breaks were made for (size, font, margins); null drops them. */
    public String lastLayout;

    private final List<q> highlights = new ArrayList<>();
    private final List<q> visibleCursors = new ArrayList<>();
    private final Paint measurePaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.SUBPIXEL_TEXT_FLAG);
    private final Map<Integer, Float> widths = new HashMap<>();
    private final Map<String, Bitmap> bitmaps = new HashMap<>();
    private final float[] lineHeights = new float[16];
    private final float[] lineAscents = new float[16];
    private float fontSize = 16;
    private int spacing = 150;
    private Typeface regular = Typeface.DEFAULT, bold = Typeface.DEFAULT_BOLD;
    private int left, top, colWidth, textHeight, gap, paragraphGap;

    // ---- what the subclass gives ----

    /** Two columns. */
    public abstract boolean D();

    public abstract PaintContext.ColorAdjustingMode L();

    /** Left margin (px). */
    public abstract int d();

    /** Colour of highlights. */
    public abstract DrawRegion h();

    /** Colour of text inside search and read-aloud highlights (null: unchanged). */
    public abstract DrawRegion i();

    public abstract i0.a j();

    /** Top margin (px). */
    public abstract int k();

    /** Bottom margin (px). */
    public abstract int l();

    /** Colour of the selection. */
    public abstract DrawRegion n();

    /** Space between the two columns (px). */
    public abstract int o();

    /** Colour of text with the given hyperlink (kind 0: plain text). */
    public abstract DrawRegion r(r link);

    public abstract TextStyleCollection v();

    /** Right margin (px). */
    public abstract int w();

    // ---- model, pages, cursors ----

    public ZLTextModel getModel() {
        return m;
    }

    public void setBookModel(ZLTextModel model) {
        synchronized (r_2) {
            m = model;
            n_2.b();
            g_2.clear();
            lastLayout = null;
            synchronized (bitmaps) {
                bitmaps.clear();
            }
            h.k();
        }
    }

    public AndroidPaintContext getPaintContext() {
        return a_3;
    }

    public void setPaintContext(AndroidPaintContext context) {
        a_3 = context;
        viewContext = context;
    }

    /** Number of pages. */
    public int T() {
        Vector<y> pages = o;
        return pages == null ? 0 : pages.size();
    }

    /** The paragraph cursors. */
    public f Q() {
        return n_2;
    }

    public f getCursorManager() {
        return n_2;
    }

    /** A page to lay out: a free one from the shared pool (h != 0), or a new one (h == 0). */
    public static y M() {
        List<y> pool = g.a().f;
        synchronized (pool) {
            for (int n = 0; n < pool.size(); n++) {
                y page = pool.get(n);
                if (page.a == null) {
                    pool.remove(n);
                    return page;
                }
            }
        }
        return new y();
    }

    /** Whether the page has text. */
    public static boolean d0(y page) {
        return page != null && !page.f.isEmpty();
    }

    /** Makes next the page after prev. */
    public void linkPages(y prev, y next) {
        next.c.n(prev.d);
        next.d.l();
        next.f.clear();
        next.areas.clear();
        next.h = 2;
    }

    /** Fills the page with lines from its start cursor c, column by column, and sets its end d. */
    public void buildPage(y page) {
        synchronized (r_2) {
            page.f.clear();
            page.areas.clear();
            k0 cur = new k0();
            cur.n(page.c);
            if (m == null || a_3 == null || cur.a == null) {
                page.d.l();
                return;
            }
            prepareLayout();
            page.columns = q;
            for (int column = 0; column < q && !cur.h(); column++) {
                int y0 = 0;
                boolean full = false;
                while (!full && !cur.h()) {
                    for (y.Line line : linesOf(cur.a)) {
                        if (line.end <= cur.b) continue;
                        int space = line.start == 0 && y0 > 0 ? paragraphGap : 0;
                        if (y0 > 0 && y0 + space + line.height > textHeight) {
                            full = true;
                            break;
                        }
                        page.f.add(line.placed(column, y0 + space));
                        y0 += space + line.height;
                        cur.b = line.end;
                        cur.c = 0;
                    }
                    if (full) break;
                    if (cur.a.isLast()) {
                        cur.b = cur.a.d.size();
                    } else {
                        cur.a = cur.a.e();
                        cur.b = 0;
                        cur.c = 0;
                    }
                }
            }
            page.d.n(cur);
        }
    }

    /** Places the page's elements: the areas used to paint, highlight and hit-test. */
    public void preparePage(y page) {
        synchronized (r_2) {
            page.areas.clear();
            if (m == null) return;
            for (y.Line line : page.f) {
                ZLTextParagraphCursor cur = n_2.c(line.paragraph);
                ZLTextModel.Paragraph par = cur.paragraph;
                if (par == null) continue;
                int x0 = left + line.column * (colWidth + gap);
                int right = x0 + colWidth;
                float xPos = line.center ? x0 + Math.max(0, (colWidth - line.width) / 2) : x0;
                int yTop = top + line.top;
                for (int n = line.start; n < line.end && n < cur.d.size(); n++) {
                    l element = cur.d.get(n);
                    float width = element instanceof u ? line.width : width(par, n);
                    float xEnd = Math.max(xPos, Math.min(xPos + width, right));
                    r link = par.links[n];
                    page.areas.add(new ZLTextElementArea(element, line.paragraph, n, line.column, Math.min(xPos, right),
                            xEnd, yTop, yTop + line.height, yTop + line.ascent, par.styles[n],
                            link != null && link.a != 0 ? link : null));
                    xPos += width;
                }
            }
        }
    }

    private void prepareLayout() {
        AndroidPaintContext context = a_3;
        context.geometry.areaSize = context.screenSize;
        FontOptions font = v().a();
        int size = font.n.getValue();
        int lineSpace = font.lineSpace.getValue();
        String family = font.fontFamily.getValue();
        int columns = D() ? 2 : 1;
        int l = d(), rt = w(), t = k(), b = l(), g = o();
        String signature = context.getWidth() + "x" + context.getHeight() + "/" + columns + "/" + size + "/"
                + lineSpace + "/" + family + "/" + l + "," + rt + "," + t + "," + b + "," + g;
        if (!signature.equals(lastLayout)) {
            g_2.clear();
            widths.clear();
            java.util.Arrays.fill(lineHeights, 0);
            lastLayout = signature;
        }
        fontSize = size;
        spacing = lineSpace;
        regular = reader81.FontUtil.getTypeface(family);
        bold = Typeface.create(regular, Typeface.BOLD);
        q = columns;
        left = l;
        top = t;
        gap = g;
        colWidth = Math.max(1, (context.getWidth() - l - rt - (columns - 1) * g) / columns);
        textHeight = Math.max(1, context.getHeight() - t - b);
        paragraphGap = Math.round(size * 0.5f);
    }

    private void applyStyle(Paint paint, int style) {
        float factor = (style & ZLTextModel.HEADER) != 0 ? 1.3f : (style & ZLTextModel.SMALL) != 0 ? 0.7f : 1f;
        paint.setTextSize(fontSize * factor);
        paint.setTypeface((style & (ZLTextModel.BOLD | ZLTextModel.HEADER)) != 0 ? bold : regular);
        paint.setTextSkewX((style & ZLTextModel.ITALIC) != 0 ? -0.25f : 0f);
    }

    private float width(ZLTextModel.Paragraph par, int n) {
        char ch = par.text[n];
        int style = par.styles[n] & 0x0F;
        int key = (style << 16) | ch;
        Float width = widths.get(key);
        if (width == null) {
            applyStyle(measurePaint, style);
            width = measurePaint.measureText(String.valueOf(ch == '\u00a0' ? ' ' : ch));
            widths.put(key, width);
        }
        return width;
    }

    private void lineMetrics(int style) {
        if (lineHeights[style] > 0) return;
        applyStyle(measurePaint, style);
        Paint.FontMetrics fm = measurePaint.getFontMetrics();
        float text = fm.descent - fm.ascent;
        float height = text * spacing / 100f;
        lineHeights[style] = height;
        lineAscents[style] = (height - text) / 2 - fm.ascent;
    }

    /** Breaks a paragraph into lines of the column width (cached in g_2). */
    private List<y.Line> linesOf(ZLTextParagraphCursor cur) {
        List<y.Line> lines = g_2.get(cur.index);
        if (lines != null) return lines;
        lines = new ArrayList<>();
        g_2.put(cur.index, lines);
        ZLTextModel.Paragraph par = cur.paragraph;
        int count = cur.d.size();
        if (par == null || count == 0) return lines;
        boolean center = (par.styles[0] & ZLTextModel.HEADER) != 0;
        int n = 0;
        while (n < count) {
            l element = cur.d.get(n);
            if (element instanceof u) {
                float[] size = imageSize((u) element);
                lines.add(new y.Line(cur.index, n, n + 1, size[0], (int) size[1], (int) size[1], true, 0, 0));
                n++;
                continue;
            }
            int start = n, breakAt = -1;
            float lineWidth = 0, widthAtBreak = 0;
            while (n < count && !(cur.d.get(n) instanceof u)) {
                float w = width(par, n);
                if (lineWidth + w > colWidth && n > start) {
                    if (breakAt > start && par.text[n] != ' ') {
                        n = breakAt;
                        lineWidth = widthAtBreak;
                    }
                    break;
                }
                lineWidth += w;
                n++;
                if (canBreakAfter(par.text, n - 1)) {
                    breakAt = n;
                    widthAtBreak = lineWidth;
                }
            }
            while (n < count && par.text[n] == ' ') n++;
            float height = 0, ascent = 0;
            for (int e = start; e < n; e++) {
                int style = par.styles[e] & 0x0F;
                lineMetrics(style);
                height = Math.max(height, lineHeights[style]);
                ascent = Math.max(ascent, lineAscents[style]);
            }
            lines.add(new y.Line(cur.index, start, n, lineWidth, Math.round(height), Math.round(ascent), center, 0, 0));
        }
        return lines;
    }

    private static boolean isCjk(char ch) {
        return ch >= 0x2E80 && ch != '\uFFFC';
    }

    private static boolean canBreakAfter(char[] text, int n) {
        if (n + 1 >= text.length) return true;
        char a = text[n], b = text[n + 1];
        if (NO_LINE_START.indexOf(b) >= 0) return false;
        return a == ' ' || a == '-' || isCjk(a) || isCjk(b);
    }

    private float[] imageSize(u image) {
        image.measure();
        if (image.s) return new float[]{0, 0};
        float fit = Math.min((float) colWidth / image.width, (float) textHeight / image.height);
        float scale = j() == i0.a.all ? fit : Math.min(1f, fit);
        return new float[]{image.width * scale, image.height * scale};
    }

    // ---- painting ----

    static int color(DrawRegion region, int fallback) {
        return region != null ? region.color : fallback;
    }

    /** Chooses the page that highlights' a() describe. */
    public void setPage(y page) {
        b_3 = page;
        Vector<y> pages = o;
        d = pages == null ? -1 : pages.indexOf(page);
    }

    /** Paints the text and images of one column of the page on the context's canvas. */
    public void drawSide(PaintContextExt context, y page, PageSide side) {
        if (context == null || context.canvas == null || page == null) return;
        int column = side == PageSide.Right ? 1 : 0;
        int textColor = color(r(NO_LINK), Color.BLACK);
        DrawRegion marked = i();
        Set<q> cached = j;
        Paint paint = context.textPaint;
        for (ZLTextElementArea area : page.areas) {
            if (area.column != column) continue;
            if (area.m instanceof j0) {
                j0 word = (j0) area.m;
                int color = area.link != null ? color(r(area.link), textColor) : textColor;
                if (marked != null && cached != null) {
                    for (q highlight : cached) {
                        if (highlight.covers(area)) {
                            color = marked.color;
                            break;
                        }
                    }
                }
                applyStyle(paint, area.style & 0x0F);
                paint.setColor(color);
                context.canvas.drawText(word.p, word.q, word.r, area.xStart, area.baseline, paint);
            } else if (area.m instanceof u) {
                drawImage(context, area, (u) area.m);
            }
        }
    }

    private void drawImage(PaintContextExt context, ZLTextElementArea area, u image) {
        int w = Math.round(area.xEnd - area.xStart), hgt = area.yEnd - area.yStart;
        if (image.s || w <= 0 || hgt <= 0) return;
        Bitmap bitmap;
        synchronized (bitmaps) {
            bitmap = bitmaps.get(image.r);
            if (bitmap == null || bitmap.isRecycled()) {
                j source = image.image;
                source.g();
                bitmap = source.c() == null ? null : new ZLAndroidImageData(source.c()).b(w, hgt);
                if (bitmap == null) return;
                bitmaps.put(image.r, bitmap);
            }
        }
        Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
        if (L() == PaintContext.ColorAdjustingMode.LIGHTEN_TO_BACKGROUND) {
            ColorMatrix dim = new ColorMatrix();
            dim.setScale(0.7f, 0.7f, 0.7f, 1f);
            paint.setColorFilter(new ColorMatrixColorFilter(dim));
        }
        context.canvas.drawBitmap(bitmap, null, new RectF(area.xStart, area.yStart, area.xEnd, area.yEnd), paint);
    }

    /** Sign highlights (registered by the app before painting). */
    public Set<q> getElements() {
        return i;
    }

    /** Working list: the highlights on the painted page. */
    public List<q> getHighlights() {
        return highlights;
    }

    /** Working list: the selection and cached highlights on the painted page. */
    public List<q> getVisibleCursors() {
        return visibleCursors;
    }

    public q getCursorElement() {
        return h;
    }

    public Set<q> getCursorElements() {
        return j;
    }

    public ZLViewWidget getViewWidget() {
        return w.getViewWidget();
    }

    // ---- touch: regions and selection ----

    /** The hit-test filter of this view: words, images and hyperlinks. */
    public int A() {
        return WORDS | IMAGES | LINKS;
    }

    /**
     * The region at (px, py) of the page whose kind passes the filter, or null. A point within half
     * a line above or below an element still finds it.
     */
    public static a0 H(y page, int px, int py, int filter) {
        if (page == null) return null;
        int found = -1;
        float nearest = Float.MAX_VALUE;
        for (int n = 0; n < page.areas.size(); n++) {
            ZLTextElementArea area = page.areas.get(n);
            if (area.m == l.k || area.m == l.l || px < area.xStart - 2 || px > area.xEnd + 2) continue;
            float dy = py < area.yStart ? area.yStart - py : py >= area.yEnd ? py - area.yEnd + 1 : 0;
            if (dy <= (area.yEnd - area.yStart) / 2f && dy < nearest) {
                nearest = dy;
                found = n;
            }
        }
        if (found >= 0) {
            int n = found;
            ZLTextElementArea area = page.areas.get(n);
            ZLTextRegionSoul soul;
            int kind;
            if (area.link != null) {
                int from = area.element, to = area.element;
                for (ZLTextElementArea other : page.areas) {
                    if (other.paragraph == area.paragraph && other.link == area.link) {
                        from = Math.min(from, other.element);
                        to = Math.max(to, other.element);
                    }
                }
                soul = new ZLTextHyperlinkRegionSoul(area.paragraph, from, to, area.link);
                kind = LINKS;
            } else if (area.m instanceof u) {
                soul = new v(area.paragraph, area.element, (u) area.m);
                kind = IMAGES;
            } else {
                soul = wordAt(page, n);
                kind = WORDS;
            }
            return (filter & kind) == 0 ? null : new a0(soul, areasOf(page, soul));
        }
        return null;
    }

    private static boolean isWordChar(l element) {
        if (!(element instanceof j0)) return false;
        char ch = ((j0) element).p[((j0) element).q];
        return Character.isLetterOrDigit(ch) && !isCjk(ch);
    }

    /** The word at area n of the page: a run of letters or digits, or the one element. */
    private static l0 wordAt(y page, int n) {
        ZLTextElementArea area = page.areas.get(n);
        int from = n, to = n;
        if (isWordChar(area.m)) {
            while (from > 0 && page.areas.get(from - 1).paragraph == area.paragraph && isWordChar(page.areas.get(from - 1).m)) from--;
            while (to + 1 < page.areas.size() && page.areas.get(to + 1).paragraph == area.paragraph && isWordChar(page.areas.get(to + 1).m)) to++;
        }
        return new l0(area.paragraph, page.areas.get(from).element, page.areas.get(to).element);
    }

    private static List<ZLTextElementArea> areasOf(y page, ZLTextRegionSoul soul) {
        List<ZLTextElementArea> result = new ArrayList<>();
        for (ZLTextElementArea area : page.areas) {
            if (soul.contains(area)) result.add(area);
        }
        return result;
    }

    /** Top and bottom (page px) of a highlight (q) or region (a0) on the page; {0, 0} when absent. */
    public static int[] R(y page, Object object) {
        int top = Integer.MAX_VALUE, bottom = 0;
        if (page != null) {
            for (ZLTextElementArea area : page.areas) {
                boolean in = object instanceof q ? ((q) object).covers(area)
                        : object instanceof a0 && ((a0) object).a.contains(area);
                if (in) {
                    top = Math.min(top, area.yStart);
                    bottom = Math.max(bottom, area.yEnd);
                }
            }
        }
        return top == Integer.MAX_VALUE ? new int[]{0, 0} : new int[]{top, bottom};
    }

    /** Top of the selection on the page (0 if none). */
    public int P(y page) {
        return R(page, h)[0];
    }

    /** Bottom of the selection on the page (0 if none). */
    public int O(y page) {
        return R(page, h)[1];
    }

    /**
     * The selection, or null when nothing is selected. With no selection, a sign highlight just
     * tapped (p, still shown) stands for it: its menu's style and remove actions act on it.
     */
    public Selection currentSelection() {
        if (h.c == null && p != null && i.contains(p) && p.start() != null && p.end() != null) {
            Selection tapped = new Selection(this);
            tapped.c = new l0(p.start().e(), p.start().d(), p.start().d());
            tapped.d = new l0(p.end().e(), p.end().d(), p.end().d());
            return tapped;
        }
        return h.c == null ? null : h;
    }

    /** The selection end whose handle is nearest to (px, py), within the squared distance, or null. */
    public Selection.Which I(y page, int px, int py, float maxDistance2) {
        if (page == null || h.c == null) return null;
        ZLTextElementArea first = null, last = null;
        for (ZLTextElementArea area : page.areas) {
            if (!h.covers(area)) continue;
            if (first == null) first = area;
            last = area;
        }
        if (first == null) return null;
        float dl = sq(px - first.xStart) + sq(py - first.yEnd);
        float dr = sq(px - last.xEnd) + sq(py - last.yEnd);
        Selection.Which which = dl < dr ? Selection.Which.Left : Selection.Which.Right;
        return Math.min(dl, dr) <= maxDistance2 ? which : null;
    }

    private static float sq(float v) {
        return v * v;
    }

    /** Moves the given end of the selection to the word nearest to (px, py); starts one if none. */
    public void V(y page, Selection.Which which, int px, int py) {
        if (page == null || which == null || page.areas.isEmpty()) return;
        int best = 0;
        float bestScore = Float.MAX_VALUE;
        for (int n = 0; n < page.areas.size(); n++) {
            ZLTextElementArea area = page.areas.get(n);
            float dy = py < area.yStart ? area.yStart - py : py >= area.yEnd ? py - area.yEnd + 1 : 0;
            float dx = px < area.xStart ? area.xStart - px : px > area.xEnd ? px - area.xEnd : 0;
            float score = dy * 10000 + dx;
            if (score < bestScore) {
                bestScore = score;
                best = n;
            }
        }
        l0 word = wordAt(page, best);
        if (h.c == null) {
            h.c = word;
            h.d = word;
        }
        p at = new p(word.paragraph, word.start, 0, 0);
        if (which == Selection.Which.Left) {
            if (at.b(new p(h.d.paragraph, h.d.end, 0, 0)) > 0) {
                h.c = h.d;
                h.d = word;
                which = Selection.Which.Right;
            } else {
                h.c = word;
            }
        } else {
            if (at.b(new p(h.c.paragraph, h.c.start, 0, 0)) < 0) {
                h.d = h.c;
                h.c = word;
                which = Selection.Which.Left;
            } else {
                h.d = word;
            }
        }
        h.e = which;
    }

    // ---- read-aloud, index maps ----

    /** The sentences of a paragraph: one mark per sentence, b its last element, c its length. */
    public List<org.geometerplus.zlibrary.text.model.e> c0(int paragraph) {
        List<org.geometerplus.zlibrary.text.model.e> result = new ArrayList<>();
        ZLTextModel.Paragraph par = m == null ? null : m.paragraph(paragraph);
        if (par == null) return result;
        char[] text = par.text;
        int from = 0;
        for (int n = 0; n < text.length; n++) {
            char ch = text[n];
            boolean end = SENTENCE_END.indexOf(ch) >= 0 || ch == '.' && (n + 1 == text.length || text[n + 1] == ' ');
            if (!end) continue;
            while (n + 1 < text.length && CLOSERS.indexOf(text[n + 1]) >= 0) n++;
            result.add(new org.geometerplus.zlibrary.text.model.e(paragraph, n, n - from + 1));
            from = n + 1;
        }
        if (from < text.length && new String(text, from, text.length - from).trim().length() > 0) {
            result.add(new org.geometerplus.zlibrary.text.model.e(paragraph, text.length - 1, text.length - from));
        }
        return result;
    }

    /** Element index of the view for the app's (sign) element index: the same, one element per character. */
    public int mapElementIndexFromModel(int paragraph, int element) {
        return element;
    }

    public int mapOffsetFromModel(int paragraph, int offset) {
        return offset;
    }

    /** The app's (sign) paragraph number of a view paragraph (through the model's map, if it has one). */
    public int getSignParagraphIndex(int paragraph) {
        ZLTextModel model = m;
        return model == null || model.c() == null ? paragraph : model.c().get(paragraph);
    }

    public int getSignElementIndex(z position) {
        return position.d();
    }

    public int getSignElementIndexAt(int paragraph, int element) {
        return element;
    }
}
