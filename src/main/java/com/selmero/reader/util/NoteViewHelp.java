/*
 * Caches strokes per page in memory for the app's lifetime, and renders stored notes. The
 * singleton keeps one current stroke list. savePage copies that list under a key built from the
 * page's chapter, paragraph and index; loadPage replaces it with the copy saved for another page.
 * A caller therefore saves before leaving a page and loads on arriving. toBitmap uses none of this
 * state.
 */
package com.selmero.reader.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.selmero.reader.dao.bean.NotePageConfig;
import com.selmero.reader.model.bean.Point;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The handwritten notes of reading pages: the strokes of the page being read, kept per page when
 * the reader leaves it and given back when it returns; and a page note's drawing as a bitmap.
 */
public class NoteViewHelp {
    private static NoteViewHelp instance;

    private final List<Point> points = new ArrayList<>();
    /**
     * Keyed by key(page); saving a page again replaces its earlier strokes.
     */
    private final Map<String, List<Point>> pages = new HashMap<>();

    /** Told when the strokes of the page being read change. */
    public interface IDashingListener {
        void dashing(List<Point> points);
    }

    public static synchronized NoteViewHelp getInstance() {
        if (instance == null) instance = new NoteViewHelp();
        return instance;
    }

    /** Keeps the current strokes as the given page's; no page or no strokes keeps nothing. */
    public synchronized void savePage(NotePageConfig page) {
        if (page == null || points.isEmpty()) return;
        // Stores a copy, so later changes to the current strokes do not alter what was saved.
        pages.put(key(page), new ArrayList<>(points));
    }

    /** Forgets the current strokes. */
    public synchronized void clear() {
        points.clear();
    }

    /** The strokes kept for the page, which become the current ones; empty for none. */
    public synchronized List<Point> loadPage(NotePageConfig page) {
        List<Point> saved = page == null ? null : pages.get(key(page));
        // The current strokes are cleared even when the page has nothing saved, and the caller
        // gets a copy it may change freely.
        points.clear();
        if (saved != null) points.addAll(saved);
        return new ArrayList<>(points);
    }

    /**
     * A page note's drawing at the page's size: the content is a JSON list of points, each {x, y}
     * or [x, y]; a null entry starts a new stroke.
     */
    public Bitmap toBitmap(String noteContent, NotePageConfig page) {
        // The page must not be null. A fractional size is truncated, and any size is raised to at
        // least one pixel, so createBitmap gets valid dimensions.
        int width = Math.max(1, (int) page.getWidth());
        int height = Math.max(1, (int) page.getHeight());
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.DKGRAY);
        paint.setStrokeWidth(Util.dipToPixel2(2));
        paint.setStrokeCap(Paint.Cap.ROUND);
        JSONArray list = null;
        try {
            list = JSON.parseArray(noteContent);
        } catch (RuntimeException e) {
            Logger.e("NoteViewHelp: not a stroke list: " + e);
        }
        // Unparseable or null content gives the blank white page.
        if (list == null) return bitmap;
        float[] last = null;
        // Consecutive points are joined by lines, and a missing x or y reads as 0. An entry that
        // is neither an object nor an array of two or more numbers, null included, clears last and
        // so starts a new stroke. For example, [{x:0,y:0},{x:10,y:0},null,[5,5],[5,15]] draws two
        // separate lines.
        for (Object o : list) {
            float[] p = null;
            if (o instanceof JSONObject) p = new float[]{((JSONObject) o).getFloatValue("x"), ((JSONObject) o).getFloatValue("y")};
            else if (o instanceof JSONArray && ((JSONArray) o).size() >= 2) p = new float[]{((JSONArray) o).getFloatValue(0), ((JSONArray) o).getFloatValue(1)};
            if (p != null && last != null) canvas.drawLine(last[0], last[1], p[0], p[1], paint);
            last = p;
        }
        return bitmap;
    }

    private static String key(NotePageConfig page) {
        // Chapter 12, paragraph 3, index 40 gives "12/3/40".
        return page.getChapterId() + "/" + page.getStartParagraph() + "/" + page.getStartIndex();
    }
}
