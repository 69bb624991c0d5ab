// Stand-in for the FBReader engine (not the real engine), written from its callers in this app.
package org.geometerplus.zlibrary.text.view;

import android.graphics.Path;

import com.selmero.reader.dao.bean.Chapter_Sign;

import reader76.IPath;
import reader82.PaintContextExt;

/**
 * A highlighted range of a view's text, both ends inclusive. Its kind b() decides the shape of a():
 * 1 straight, 2 wavy, 3 dashed underline, 5 frame, anything else (0 search/read-aloud, 6 selection,
 * 7 note) a filled box behind the words of each line.
 */
public abstract class q implements Comparable<q> {
    /** The sign (note, underline) this highlight shows, if any. */
    public Chapter_Sign a;
    final h0 view;
    private y target;

    protected q(h0 view) {
        this.view = view;
    }

    abstract z start();

    abstract z end();

    public abstract int b();

    public Chapter_Sign getTag() {
        return a;
    }

    boolean covers(ZLTextElementArea area) {
        z s = start(), e = end();
        if (s == null || e == null) return false;
        if (area.paragraph < s.e() || area.paragraph > e.e()) return false;
        if (area.paragraph == s.e() && area.element < s.d()) return false;
        return area.paragraph != e.e() || area.element <= e.d();
    }

    /** Whether some of the range is on the page. */
    public boolean h(y page) {
        z s = start(), e = end();
        if (page == null || s == null || e == null || page.c.i()) return false;
        return (page.d.i() || s.b(page.d) < 0) && e.b(page.c) >= 0;
    }

    /** Whether the region overlaps the range. */
    public boolean i(a0 region) {
        z s = start(), e = end();
        if (region == null || s == null || e == null) return false;
        ZLTextRegionSoul soul = region.a;
        p from = new p(soul.paragraph, soul.start, 0, 0), to = new p(soul.paragraph, soul.end, 0, 0);
        return from.b(e) <= 0 && to.b(s) >= 0;
    }

    /** The shape of the range on the page being painted (see h0.setPage), in the theme's colour. */
    public IPath a() {
        int kind = b();
        IPath result = new IPath();
        result.color = h0.color(kind == 6 ? view.n() : view.h(), 0xFF3B7BE0);
        y page = view.b_3;
        if (page == null) return result;
        ZLTextElementArea first = null;
        float right = 0;
        for (ZLTextElementArea area : page.areas) {
            if (!covers(area)) continue;
            if (first != null && (area.yStart != first.yStart || area.column != first.column)) {
                addLine(result.path, kind, first.xStart, right, first.yStart, first.yEnd);
                first = null;
            }
            if (first == null) first = area;
            right = area.xEnd;
        }
        if (first != null) addLine(result.path, kind, first.xStart, right, first.yStart, first.yEnd);
        return result;
    }

    private static void addLine(Path path, int kind, float left, float right, int top, int bottom) {
        float base = bottom - 2;
        switch (kind) {
            case 1:
                path.moveTo(left, base);
                path.lineTo(right, base);
                break;
            case 2:
                path.moveTo(left, base);
                boolean up = true;
                for (float x = left + 4; x < right + 4; x += 4, up = !up) {
                    path.lineTo(Math.min(x, right), up ? base - 3 : base);
                }
                break;
            case 3:
                for (float x = left; x < right; x += 10) {
                    path.moveTo(x, base);
                    path.lineTo(Math.min(x + 6, right), base);
                }
                break;
            case 5:
                path.addRect(left, top, right, bottom, Path.Direction.CW);
                break;
            default:
                path.addRect(left, top, right, bottom, Path.Direction.CW);
                break;
        }
    }

    /** Chooses the page for the decoration that a(context, kind) paints. */
    public q g(y page, int kind) {
        target = page;
        return this;
    }

    /** Paints what goes over the shape: nothing, except the two handles of a selection. */
    public void a(PaintContextExt context, int kind) {
    }

    y target() {
        return target;
    }

    @Override
    public int compareTo(q other) {
        z s = start(), os = other.start();
        if (s == null || os == null) return s == os ? 0 : s == null ? -1 : 1;
        int c = s.b(os);
        return c != 0 ? c : end().b(other.end());
    }
}
