/*
 * A horizontal progress bar view for the reader, drawn as a rounded track with a filled part and a
 * round thumb, optional tick marks, side icons and side text, and an optional second "saved"
 * thumb. The Builder sets every field and creates the paints, then onMeasure fixes the height from
 * the thumb radius, and onSizeChanged lays out the track, the first progress rectangle, the step
 * segments and the text positions. Touch input moves progressRect.right either freely or snapped
 * to segment bounds, and onDraw renders from those rectangles. Progress changes go out through
 * ProgressListener with baseNumer added to the raw value.
 */
package com.raldario.reader.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.selmero.reader.main.update.ViewInvalidate;
import com.selmero.reader.util.Logger;

import java.util.ArrayList;

/**
 * Created through Builder.build(), which fills in the paints and rectangles that onDraw,
 * onSizeChanged and onTouchEvent read without null checks.
 */
public class ReaderRectProgress extends View {

    public int bgColor;          // 整体轨道背景色
    public int progressColor;    // 已选进度背景色
    /**
     * Holds Segment objects, one per step, built in onSizeChanged when stepCount is above zero;
     * null when there are no steps.
     */
    public ArrayList steps;
    public boolean stepMode;     // 刻度模式
    /**
     * Width of one step in pixels, the track width divided by stepCount; half of it is the drag
     * distance needed before a snap in step mode.
     */
    public float stepWidth;
    public int tickColor;
    /**
     * Index of the segment bound the thumb last snapped to; stays -1 from the Builder until the
     * first snap.
     */
    public int stepIndex;
    /**
     * X where the current gesture started; in step mode it moves to each snapped position.
     */
    public float downX;
    /**
     * Offset added to the raw progress before it is reported or returned by getProgress().
     */
    public int baseNumer;
    /**
     * Value per step in realRuleValue; the Builder sets it to 2.
     */
    public int baseMultp;
    public boolean dragging;
    public boolean snapping;
    /**
     * Equals baseNumer + stepIndex * baseMultp after each snap in step mode.
     */
    public int realRuleValue;
    public RectF trackRect;          // 整体轨道的矩形
    public RectF progressRect;       // 选中了的那部分的矩形
    public RectF secondaryRect;      // 二级进度矩形
    /**
     * Set around the secondary progress end with a half-width of thumbRadius, and used to tell
     * whether a touch started or ended on the second thumb.
     */
    public RectF thumbRect;          // 二级进度圆点的触摸区域

    public int max;                  // 最大进度
    public boolean hasSecondary;     // 是否有二级进度
    public boolean showCircleText;     // 是否显示中间圆形文字
    public int textSize;             // 文字大小
    public Bitmap leftIcon;          // 左侧icon图片
    public float iconMargin;         // 左右两个图片距离的边距
    public String leftText;          // 左侧文字
    public String rightText;         // 右侧文字
    public float cornerRadius;       // 圆角半径


    public boolean autoText;         // 滑动的时候, 当前进度是否自动显示
    public int progress;             // 当前进度(0~n)
    public int percent;              // 当前选中部分占比(0~100)
    public Paint trackPaint;         // 整体背景画笔
    public Paint progressPaint;      // 线的画笔
    public Paint circlePaint;        // 圆的画笔
    public Paint circlePaint2;        // 二级进度圆的画笔

    public Paint lrTextPaint;
    public int circlePointColor;     // 一级进度圆点颜色
    public int circlePointColor2;    // 二级进度圆点颜色
    public int textColor;            // 内容文字颜色
    public Paint textPaint;          // 文字画笔
    public float thumbRadius;        // 滑块半径
    public String circleText;        // 中间的文本内容

    public ProgressListener listener;

    /**
     * Once true, onSizeChanged stops rebuilding the progress rectangle and the steps from progress
     * and max; setInit(false) clears it.
     */
    public boolean inited;           // 防止重复初始化

    /**
     * Raw progress at the point the secondary rectangle was last seeded; releasing a touch on the
     * second thumb restores it.
     */
    public int savedProgress;        // 保存的二级的进度
    public Paint tickPaint;


    public float density;
    public Rect leftIconSrc, leftIconDst;       // leftIcon的范围
    public Rect rightIconSrc, rightIconDst;       // rightIcon的范围
    public float leftTextX, leftTextY, rightTextX, rightTextY, textBaselineY;

    public int rightTextSize;


    public int stepCount;  // 刻度数

    /**
     * One step of the track between two pixel x positions; startX of one segment equals endX of
     * the one before.
     */
    public static final class Segment {
        public float startX;
        public float endX;
    }

    /**
     * Reads the system density on first use and caches it in density. Adding 0.5 before the int
     * cast rounds to the nearest pixel, so 20dp at density 2.75 gives 55.5, which becomes 55.
     */
    public final int dp2px(float dp) {
        if (density <= 0) {
            density = Resources.getSystem().getDisplayMetrics().density;
        }
        return (int) (dp * density + 0.5f);
    }

    /**
     * Clamps the touch x to the track and uses it as the new right edge of progressRect, whose
     * left edge stays at the track's left. The width ratio is truncated to a whole percent: a
     * 400px track at x 150 from its left gives 37.5, then 37, and with max 100 the progress is 37.
     * The listener and the auto text only update when that whole percent changes.
     */
    public final void updateProgressFromTouch(MotionEvent event) {
        RectF prog = progressRect;
        if (event.getX() > trackRect.right) {
            prog.right = trackRect.right;
        } else if (event.getX() < trackRect.left) {
            prog.right = trackRect.left;
        } else {
            prog.right = event.getX();
        }

        int p = (int) (prog.width() / trackRect.width() * 100);
        if (percent != p) {
            percent = p;
            progress = max * p / 100;
            if (listener != null) {
                listener.onProgressChanged(progress + baseNumer, p);
            }
            if (autoText) {
                circleText = String.valueOf(progress + baseNumer);
            }

        }
    }

    public boolean touchEnabled;

    @Override
    public final boolean dispatchTouchEvent(MotionEvent event) {
        // The decision is made only on ACTION_DOWN, so it holds for every later event of the same
        // gesture.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            if (listener != null) {
                touchEnabled = listener.isTouchEnabled();
            } else {
                touchEnabled = true;
            }
        }
        if (touchEnabled) {
            return super.dispatchTouchEvent(event);
        } else {
            // Returning true swallows the event, so onTouchEvent is never reached while touch is
            // off.
            return true;
        }
    }

    public int getBaseMultp() {
        return baseMultp;
    }

    public int getBaseNumer() {
        return baseNumer;
    }

    public void setBaseNumer(int baseNumer) {
        this.baseNumer = baseNumer;
    }

    public void setBaseMultp(int baseMultp) {
        this.baseMultp = baseMultp;
    }

    /**
     * onStartTracking is called on a non-step ACTION_DOWN inside the track. onStopTracking is
     * called on ACTION_UP, always in free mode but in step mode only after a drag that started on
     * the thumb.
     */
    public interface ProgressListener {
        void onProgressChanged(int progress, int percent);
        boolean isTouchEnabled();
        void onStartTracking();
        void onStopTracking();
    }

    public void setChangedListener(ProgressListener listener) {
        this.listener = listener;
    }


    public ReaderRectProgress(Context context) {
        super(context);
    }

    /**
     * Returns the raw progress shifted by baseNumer, the same value passed to onProgressChanged.
     */
    public int getProgress() {
        return progress + baseNumer;
    }
    public int getRealRuleValue() {
        return realRuleValue;
    }

    public boolean touchOnThumb;
    public RectF thumbTouchRect;
    public int touchSlop;


    /**
     * Draws in layers, back to front: the track, the filled part, the icons, the side text, the
     * ticks, the second thumb, then the main thumb with its text on top. As a side effect it also
     * moves thumbTouchRect under the main thumb.
     */
    @Override
    public final void onDraw(Canvas canvas) {
        RectF prog = progressRect;
        RectF prog1 = secondaryRect;


        Logger.E("测试进度", "rectRadius==" + cornerRadius + ",mScale=" + stepCount);
        //线的背景
        trackPaint.setColor(bgColor);
        canvas.drawRoundRect(trackRect, cornerRadius, cornerRadius, trackPaint);

        //线的滑动部分: 已选部分向右延伸一个滑块半径后画圆角矩形
        RectF prog2 = prog;
        Log.e("测试绘制矩形坐标", prog2.toString());
        RectF display = displayRect;
        // The fill reaches one thumb radius past the progress edge, so its rounded end sits under
        // the thumb. It is at least two radii wide, so at zero progress it still covers the thumb:
        // with radius 30 and right edge 0, display.right goes from 30 to 60.
        display.set(prog2.left, prog2.top, prog2.right + thumbRadius, prog2.bottom);
        if (display.right < 2 * thumbRadius) {
            display.right = 2 * thumbRadius;
        }
        if (display.right > trackRect.right) {
            display.right = trackRect.right;
        }
        canvas.drawRoundRect(display, cornerRadius, cornerRadius, progressPaint);

        //左右icon
        if (leftIcon != null) {
            canvas.drawBitmap(leftIcon, leftIconSrc, leftIconDst, null);
        }
        if (rightIcon != null) {
            canvas.drawBitmap(rightIcon, rightIconSrc, rightIconDst, null);
        }

        // 左右文字
        if (!TextUtils.isEmpty(leftText)) {
            canvas.drawText(leftText, leftTextX, leftTextY, lrTextPaint);
        }
        if (!TextUtils.isEmpty(rightText)) {
            canvas.drawText(rightText, rightTextX, rightTextY, lrTextPaint);
        }

        //画刻度线
        if (steps != null && steps.size() > 0) {
            for (int i = 0; i < steps.size(); i++) {
                // Each tick is drawn at the end of its segment, truncated to a whole pixel, and
                // runs from y 0 to the bottom of the track.
                int x = (int) ((Segment) steps.get(i)).endX;
                tickPaint.setStrokeWidth(1.0f * density);
                canvas.drawLine(x, 0, x + 1, trackRect.bottom, tickPaint);
            }
        }

        //二级进度圆点
        if (hasSecondary && !prog1.isEmpty()) {
            // The centre is kept at least one radius from each end of the track so the circle is
            // never cut off. Its y of thumbRadius is the vertical middle, because the measured
            // height is two radii.
            float secondaryLeft = prog1.right;
            float min = thumbRadius;
            if (secondaryLeft < min) {
                secondaryLeft = min;
            }
            if (trackRect.right - prog1.right < min) {
                secondaryLeft = trackRect.right - min;
            }
            canvas.drawCircle(secondaryLeft, thumbRadius, thumbRadius, circlePaint2);
        }

        //一级进度圆点
        float primaryLeft = prog2.right;
        float min = thumbRadius;
        if (primaryLeft < min) {
            primaryLeft = min;
        }
        if (trackRect.right - prog2.right < min) {
            primaryLeft = trackRect.right - min;
        }
        // 滑块的触摸区域
        thumbTouchRect.left = primaryLeft - thumbRadius;
        thumbTouchRect.top = 0;
        thumbTouchRect.right = primaryLeft + thumbRadius;
        thumbTouchRect.bottom = trackRect.bottom;
        canvas.drawCircle(primaryLeft, thumbRadius, thumbRadius, circlePaint);
        if (showCircleText) {
            // textPaint is centre-aligned, so the text is centred on the thumb at the baseline
            // worked out in onSizeChanged.
            canvas.drawText(this.circleText, primaryLeft, circleTextY, this.textPaint);
        }
    }


    public float circleTextY;

    @Override
    public final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // 宽度测量模式为fill_parent或者精确值时，宽度为测量值
        // 如果指定了具体值，则以具体值为准。如果指定为fill_parent，则以父view大小为准
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = (int) (2 * thumbRadius);
        height = resolveSize(height, heightMeasureSpec);

        // Integer division, so an odd height such as 81 gives a radius of 40.
        thumbRadius = height / 2;
        setMeasuredDimension(width, height);

    }

    @Override
    public final void onSizeChanged(int w, int h, int oldw, int oldh) {
        RectF prog = progressRect;
        RectF prog1 = secondaryRect;
        super.onSizeChanged(w, h, oldw, oldh);
        trackRect.set(getPaddingLeft(), getPaddingTop(), getWidth()
                - getPaddingRight(), getHeight() - getPaddingBottom());
        RectF prog0 = prog1;
        RectF trackRect = this.trackRect;
        if (!this.inited) {
            Log.d("RectProgress", "setProgress-->>" + this.progress);
            // The right edge is proportional to progress: progress 30 of max 100 on a 400px track
            // starting at 0 gives 120.
            prog.set(trackRect.left, trackRect.top, trackRect.left + ((float) this.progress) * trackRect.width() / ((float) this.max), trackRect.bottom);
            if (this.hasSecondary) {
                prog0.set(trackRect.left, trackRect.top, trackRect.left + ((float) this.progress) * trackRect.width() / ((float) this.max), trackRect.bottom);
                this.thumbRect.set(prog0.right - this.thumbRadius, prog0.top, prog0.right + this.thumbRadius, prog0.bottom);
                this.savedProgress = progress;
            }

            //steps
            if (stepCount > 0) { // 如果设置stepCount > 0的值,则自动创建等差数列坐标信息
                // The segment x values start at 0 and are truncated at each step, so the error
                // builds up. For a 400px width and 6 steps, stepWidth is 66.67 and the bounds are
                // 0, 66, 132, 198, 264, 330 and 396.
                this.stepWidth = (trackRect.right - trackRect.left) / stepCount;
                steps = new ArrayList();
                int x = 0;
                for (int i = 0; i < stepCount; i++) {
                    Segment ss = new Segment();
                    ss.startX = x;
                    x = (int) (ss.startX + stepWidth);
                    ss.endX = x;
                    steps.add(ss);
                }
            }
            this.inited = true;
        }


        // The progress rectangle has the track's height, so the thumb radius becomes half the
        // track height.
        this.thumbRadius = (prog.bottom - prog.top) / 2;

        if (this.showCircleText) {
            Paint.FontMetrics metrics = textPaint.getFontMetrics();
            // Places the baseline so the text's full top-to-bottom box is centred on y =
            // thumbRadius: with top -11 and bottom 3 the offset is 14/2 - 3 = 4 below the centre.
            this.circleTextY = ((metrics.bottom - metrics.top) / 2 - metrics.bottom) + thumbRadius;

        }

        updateIconRects();
        if (!TextUtils.isEmpty(leftText)) {
            Paint.FontMetrics metrics = lrTextPaint.getFontMetrics();
            textBaselineY = ((metrics.bottom - metrics.top) / 2 - metrics.bottom) + thumbRadius;
            leftTextX = iconMargin;
            leftTextY = textBaselineY;

        }
        Log.e("测试测试测试", "iconP=" + iconMargin + ",,," + trackRect.toString());
        if (!TextUtils.isEmpty(rightText)) {
            float v = lrTextPaint.measureText(rightText);
            // lrTextPaint is left-aligned, so the text's measured width is subtracted to end the
            // right text one margin before the track's right edge.
            rightTextX = (trackRect.right - iconMargin - v);
            rightTextY = (textBaselineY);

            Log.e("测试测试测试", "v=" + v + ",rx=" + rightTextX);
        }
    }

    /**
     * Each icon is drawn at its own bitmap size with no scaling, one iconMargin inside its end of
     * the track and centred on half the track's bottom. The halving is done in integer pixels. New
     * Rect objects are made on every call, and only icons that are set are updated.
     */
    public final void updateIconRects() {
        RectF trackRect = this.trackRect;
        if (leftIcon != null) {
            leftIconSrc = new Rect(0, 0, leftIcon.getWidth(), leftIcon.getHeight());
            int left = (int) trackRect.left + (int) iconMargin;
            int top = (int) (trackRect.bottom / 2 - leftIconSrc.bottom / 2);
            leftIconDst = new Rect(left, top, left + leftIconSrc.right,
                    top + leftIconSrc.bottom);
        }
        if (rightIcon != null) {
            rightIconSrc = new Rect(0, 0, rightIcon.getWidth(), rightIcon.getHeight());
            int left = (int) (trackRect.right - iconMargin - rightIcon.getWidth());
            int top = (int) (trackRect.bottom / 2 - rightIconSrc.bottom / 2);
            rightIconDst = new Rect(left, top, left + rightIconSrc.right, top
                    + rightIconSrc.bottom);
        }
    }

    @Override
    public final boolean onTouchEvent(MotionEvent event) {
        RectF thumbRect = this.thumbRect;
        RectF trackRect = this.trackRect;
        RectF prog = this.progressRect;
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                dragging = false;
                touchOnThumb = false;
                if (trackRect.contains(event.getX(), event.getY())) {

                    downX = event.getX();
                    if (stepMode) {

                        if (thumbTouchRect.contains(event.getX(), event.getY())) {
                            dragging = true;
                        }
                    } else {
                        if (this.hasSecondary && thumbRect.contains(event.getX(), event.getY())) {
                            touchOnThumb = true;
                        } else {
                            updateProgressFromTouch(event);
                        }

                        if (listener != null) {
                            listener.onStartTracking();
                        }
                        ViewInvalidate.invalidate(this);
                    }

                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
                if (!stepMode) {
                    // The restore only happens if the touch both started and ended on the second
                    // thumb; a drag that leaves it restores nothing.
                    if (this.hasSecondary && touchOnThumb) {
                        if (thumbRect.contains(event.getX(), event.getY())) {
                            // 点击二级进度圆点时回到保存的二级进度
                            RectF prog1 = this.secondaryRect;
                            // Copies the secondary rectangle's edges so the fill ends exactly at
                            // the saved point.
                            prog.left = prog1.left;
                            prog.right = prog1.right;
                            int p = savedProgress;
                            // The percent is found by integer division: saved 37 of max 80 gives
                            // 3700/80, which is 46.
                            percent = p * 100 / max;
                            progress = p;
                            if (listener != null)
                                listener.onProgressChanged(p + baseNumer, percent);
                            ViewInvalidate.invalidate(this);
                        }
                    }
                    if (listener != null) {
                        listener.onStopTracking();  // 抬起时通知停止拖动
                    }
                } else {
                    if (dragging) {
                        if (listener != null) {
                            listener.onStopTracking();  // 抬起时通知停止拖动
                        }
                    }
                }
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (stepMode) {

                    // Nothing happens until the finger has moved more than half a step from downX.
                    // With 66.67px steps that is over 33.3px.
                    if (this.dragging && Math.abs(downX - event.getX()) > stepWidth / 2 && !snapping) { // 滑动距离过半个刻度再去做处理
                        // 手指移动的到坐标处在某个单位刻度之间，往两边取最近的那个
                        float targetX = event.getX();
                        snapping = true;
                        if (targetX > trackRect.right) {
                            prog.right = trackRect.right;
                        } else if (targetX < trackRect.left) {
                            prog.right = trackRect.left;
                        } else {
                            // Finds the segment that strictly contains the touch x and snaps to
                            // the nearer end; a tie goes to the end. In segment 66..132, x 90 is
                            // 24 from the start and 42 from the end, so it snaps to 66 with
                            // stepIndex i. If x lies exactly on a bound, no segment matches: the
                            // raw x is used and stepIndex keeps its old value.
                            for (int i = 0; i < steps.size(); i++) {
                                float ss = ((Segment) steps.get(i)).startX;
                                float se = ((Segment) steps.get(i)).endX;
                                if (ss < targetX && targetX < se) {
                                    if ((se - targetX) > (targetX - ss)) {
                                        targetX = ss;
                                        stepIndex = i;
                                    } else {
                                        targetX = se;
                                        stepIndex = i + 1;
                                    }
                                    break;
                                }
                            }

                            prog.right = targetX;
                        }

                        // The progress is rounded from the fill fraction times max. This branch
                        // does not recompute percent, so the listener gets the last value stored.
                        progress = Math.round((prog.width() / trackRect.width()) * 100 * max / 100);
                        if (listener != null) {
                            listener.onProgressChanged(progress + baseNumer, percent);
                        }
                        // With baseNumer 10, the default baseMultp 2 and stepIndex 3, the rule
                        // value is 16.
                        realRuleValue = baseNumer + stepIndex * baseMultp;
                        if (autoText) {
                            circleText = String.valueOf(realRuleValue);
                        }
                        // Moving the start point to the snapped edge means the next snap needs
                        // another half step from there.
                        downX = prog.right;
                        ViewInvalidate.invalidate(this);

                        snapping = false;
                    }
                } else {
                    // downX is not reset here, so once the finger has passed touchSlop from the
                    // start, every move inside that distance still updates the progress.
                    if (Math.abs(event.getX() - downX) > touchSlop) {
                        // 移动距离超过touchSlop才认为是要拖动进度条
                        updateProgressFromTouch(event);
                        ViewInvalidate.invalidate(this);
                    }
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                break;
        }
        return super.onTouchEvent(event);
    }

    public Bitmap rightIcon;


    public void setBgColor(int bgColor) {
        this.bgColor = bgColor;
    }

    public void setProgressColor(int level1BackgroundColor) {
        // Stores the colour and updates progressPaint if it already exists; before build() creates
        // the paint, only the field changes.
        this.progressColor = level1BackgroundColor;
        if (progressPaint != null) {
            progressPaint.setColor(level1BackgroundColor);
        }
    }


    public void setCircleText(String text) {
        this.circleText = text;
    }

    /**
     * An id of 0 is ignored. The resource must be a BitmapDrawable, or the cast throws
     * ClassCastException.
     */
    public void setLeftSrc(int id) {

        if (id != 0) {
            leftIcon = ((BitmapDrawable) getResources().getDrawable(id)).getBitmap();
            updateIconRects();
        }

    }

    //阅读器返回的刻度计算的进度值
    public void setScaleProgress(final int index) {
        postDelayed(new Runnable() {
            @Override
            public final void run() {
                RectF trackRect = ReaderRectProgress.this.trackRect;
                RectF prog = ReaderRectProgress.this.progressRect;
                if (steps != null && steps.size() > 0) {
                    float endX;
                    if (index >= steps.size()) {
                        endX = ((Segment) steps.get(steps.size() - 1)).startX;
                    } else
                        endX = ((Segment) steps.get(index)).startX;
                    prog.set(trackRect.left, trackRect.top, endX, trackRect.bottom);
                    progress = Math.round((prog.width() / trackRect.width()) * 100 * max / 100);
                    ViewInvalidate.invalidate(ReaderRectProgress.this);
                }
            }
        }, 200);

    }

    public void setMax(int max) {
        // The stored max is the divisor in every progress, percent and rectangle conversion in
        // this view.
        if (this.max <= 0) {
            throw new RuntimeException("Max 必须大于 0");
        }
        this.max = max;
    }


    /**
     * Passing false lets the next onSizeChanged rebuild the rectangles and steps. pendingInit
     * makes the next setProgress seed the secondary rectangle and savedProgress again.
     */
    public void setInit(boolean init) {
        inited = init;
        this.pendingInit = true;
        ViewInvalidate.invalidate(this);

    }

    public boolean pendingInit; // true表示还没有处理过
    public RectF displayRect; // 绘制已选部分用的矩形

    /**
     * Clamps the value into 0..max, so with max 100 an input of 130 becomes 100, then sets the
     * fill's right edge in proportion to the track width. Only on the first call after build() or
     * setInit(), and only with a second thumb, does it also move the secondary rectangle, its
     * touch area and savedProgress. pendingInit is cleared on every call.
     */
    public void setProgress(int progress) {
        RectF prog1 = secondaryRect;
        RectF trackRect = this.trackRect;
        this.progress = progress;
        if (max < this.progress) {
            this.progress = max;
        } else if (this.progress < 0) {
            this.progress = 0;
        }
        RectF prog = this.progressRect;
        prog.set(trackRect.left, trackRect.top, trackRect.left + (this.progress) * trackRect.width() / this.max, trackRect.bottom);
        //有二级进度并且是第一次
        if (this.pendingInit && this.hasSecondary) {
            prog1.set(trackRect.left, trackRect.top, trackRect.left + ((float) this.progress) * trackRect.width() / ((float) this.max), trackRect.bottom);
            if (prog1 != null) {
                this.thumbRect.set(prog1.right - this.thumbRadius, prog1.top, prog1.right + this.thumbRadius, prog1.bottom);
            }
            savedProgress = this.progress;
        }
        ViewInvalidate.invalidate(this);
        this.pendingInit = false;
    }


    /**
     * Only takes effect when side text was given to the Builder, since lrTextPaint exists only
     * then.
     */
    public void setLRTextColor(int textColor) {
        if (lrTextPaint != null) {
            lrTextPaint.setColor(textColor);
        }
    }

    public void setCirclePointColor(int circlePointColor) {
        this.circlePointColor = circlePointColor;
        if (circlePaint != null) {
            circlePaint.setColor(circlePointColor);
        }
    }

    public void setCirclePointColor2(int circlePointColor2) {
        this.circlePointColor2 = circlePointColor2;
        if (circlePaint2 != null) {
            circlePaint2.setColor(circlePointColor2);
        }
    }

    public void setTextColor(int textColor) {
        this.textColor = textColor;
        if (textPaint != null) {
            textPaint.setColor(textColor);
        }
    }

    public void setRightSrc(int id) {

        if (id != 0) {
            rightIcon = ((BitmapDrawable) getResources().getDrawable(id)).getBitmap();
            updateIconRects();
        }
    }

    /**
     * Collects the options, then build() turns them into a fully set up view. Several setters
     * share one field, such as padding and setPadding, and lrTextSize sets the size used for both
     * side texts.
     */
    public static final class Builder {
        public final Context context;  // 上下文对象
        public boolean showCircleText;     // 是否显示中间圆形文字
        public int stepCount;
        public int max;                  // 最大进度
        public int progress;             // 当前进度(0~n)
        public boolean hasSecondary;     // 是否有二级进度
        public int textSize;             // 文字大小
        public int iconMargin;         // 左右两个图片距离的边距
        public int tickColor;
        public int leftIcon;          // 左侧icon图片
        public int rightIcon;         // 右侧图片
        public String leftText;          // 左侧文字
        public String rightText;         // 右侧文字
        public int cornerRadius;       // 圆角半径
        public int rightTextSize;
        public int bgColor = Color.BLACK; // 轨道背景色
        public int strokeWidth;        // 轨道粗细, 0 = 默认
        public int textStyle;          // 中间文字的 Typeface 样式
        public int lrTextStyle;        // 左右文字的 Typeface 样式


        public Builder(Context context) {
            this.context = context;
        }

        public Builder bgColor(int color) { this.bgColor = color; return this; }
        public Builder setPadding(int margin) { this.iconMargin = margin; return this; }
        public Builder padding(int margin) { return setPadding(margin); }
        public Builder setRadius(int radius) { this.cornerRadius = radius; return this; }
        public Builder radius(int radius) { return setRadius(radius); }
        public Builder max(int max) { this.max = max; return this; }
        public Builder setCircleVisible(boolean show) { this.showCircleText = show; return this; }
        public Builder showCircle(boolean show) { return setCircleVisible(show); }
        public Builder setStrokeWidth(int width) { this.strokeWidth = width; return this; }
        public Builder textSize(int size) { this.textSize = size; return this; }
        public Builder textStyle(int style) { this.textStyle = style; return this; }
        public Builder leftText(String text) { this.leftText = text; return this; }
        public Builder rightText(String text) { this.rightText = text; return this; }
        public Builder lrTextSize(int size) { this.rightTextSize = size; return this; }
        public Builder lrTextStyle(int style) { this.lrTextStyle = style; return this; }
        public Builder segments(int count) { this.stepCount = count; return this; }
        public Builder setStartIcon(int resId) { this.leftIcon = resId; return this; }
        public Builder setEndIcon(int resId) { this.rightIcon = resId; return this; }


        /**
         * Writes every field's default first, then the builder's values. A zero in stepCount, max,
         * iconMargin or cornerRadius keeps the default: no steps, max 100, margin 10 and radius
         * 20. Paints are created only for the parts in use: the second thumb only with
         * hasSecondary, the centre text only with showCircleText, and the side text only when
         * either text is non-empty. Any other paint stays null.
         */
        public final ReaderRectProgress build() {
            ReaderRectProgress p = new ReaderRectProgress(context);

            // 所有字段一次性初始化为默认值
            p.bgColor = Color.BLACK;
            p.progressColor = 0xFFFF4081;
            p.cornerRadius = 10f;
            p.trackRect = new RectF();
            p.progressRect = new RectF();
            p.secondaryRect = new RectF();
            p.thumbRect = new RectF();
            p.max = 100;
            p.hasSecondary = false;
            p.showCircleText = false;
            p.textSize = 12;
            p.autoText = true;
            p.progress = 0;
            p.percent = 0;
            p.circleText = "";
            p.stepMode = false;
            p.stepCount = -1;
            p.pendingInit = true;
            p.displayRect = new RectF();
            p.touchEnabled = true;
            p.stepIndex = -1;
            p.baseMultp = 2;
            p.setLayerType(LAYER_TYPE_SOFTWARE, null);

            p.bgColor = bgColor;
            p.progressColor = 0xFFFF4081;
            p.progress = progress;
            // A zero count becomes -1, so onSizeChanged builds no steps and step mode stays off.
            p.stepCount = stepCount == 0 ? -1 : stepCount;
            p.textColor = Color.parseColor("#222222");
            p.max = max == 0 ? p.max : max;
            p.hasSecondary = hasSecondary;
            p.showCircleText = showCircleText;
            p.textSize = textSize;
            p.autoText = false;
            p.tickColor = tickColor == 0 ? 0 : tickColor;
            if (p.stepCount > 0) {
                p.stepMode = true;
            }
            // Checked after the zero default is applied, so only an explicit negative max reaches
            // this throw.
            if (p.max <= 0) {
                throw new RuntimeException("Max 必须大于 0");
            }
            int leftId = leftIcon;
            int rightId = rightIcon;
            p.iconMargin = iconMargin == 0 ? 10f : iconMargin;
            p.cornerRadius = cornerRadius == 0 ? 20f : cornerRadius;
            // Progress is capped at max here but not raised when negative.
            if (p.max < p.progress) {
                p.progress = p.max;
            }
            if (leftId != 0) {
                p.leftIcon = ((BitmapDrawable) p.getResources().getDrawable(leftId)).getBitmap();
            }
            if (rightId != 0) {
                p.rightIcon = ((BitmapDrawable) p.getResources().getDrawable(rightId)).getBitmap();
            }
            p.leftText = leftText;
            p.rightText = rightText;
            p.rightTextSize = rightTextSize;

            // 尺寸变量
            p.thumbRadius = strokeWidth != 0 ? strokeWidth / 2f : p.dp2px(20f);

            // 画笔创建
            p.trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            p.trackPaint.setColor(p.bgColor);
            p.progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            p.progressPaint.setColor(p.progressColor);
            p.progressPaint.setAntiAlias(true);
            p.progressPaint.setDither(true);
            p.tickPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            p.tickPaint.setColor(p.tickColor);
            p.circlePointColor = 0xFFFFFFFF;
            p.circlePaint = new Paint();
            p.circlePaint.setAntiAlias(true);
            p.circlePaint.setColor(p.circlePointColor);
            p.circlePaint.setShadowLayer(p.dp2px(2f), 0, 0, Color.parseColor("#00000000"));
            p.circlePaint.setStyle(Paint.Style.FILL);
            if (p.hasSecondary) {
                p.circlePointColor2 = Color.parseColor("#B4AB96");
                p.circlePaint2 = new Paint();
                p.circlePaint2.setAntiAlias(true);
                p.circlePaint2.setColor(p.circlePointColor2);
                p.circlePaint2.setShadowLayer(p.dp2px(2f), 0, 0, Color.parseColor("#00000000"));
                p.circlePaint2.setStyle(Paint.Style.FILL);
            }
            if (p.showCircleText) {
                p.textPaint = new Paint();
                p.textPaint.setColor(p.textColor);
                p.textPaint.setStyle(Paint.Style.FILL);
                p.textPaint.setTextSize(p.textSize);
                p.textPaint.setAntiAlias(true);
                p.textPaint.setTextAlign(Paint.Align.CENTER);
                p.textPaint.setTypeface(Typeface.defaultFromStyle(textStyle));
            }
            // The side-text paint is created when either text is set.
            if (!TextUtils.isEmpty(p.leftText) || !TextUtils.isEmpty(p.rightText)) {
                p.lrTextPaint = new Paint();
                p.lrTextPaint.setColor(Color.TRANSPARENT);
                p.lrTextPaint.setStyle(Paint.Style.FILL);
                p.lrTextPaint.setTextSize(p.rightTextSize);
                p.lrTextPaint.setAntiAlias(true);
                p.lrTextPaint.setTextAlign(Paint.Align.LEFT);
                p.lrTextPaint.setTypeface(Typeface.defaultFromStyle(lrTextStyle));
            }
            // The device's scaled touch slop, the distance a free-mode drag must move before it
            // changes the progress.
            p.touchSlop = ViewConfiguration.get(p.getContext()).getScaledTouchSlop();
            // Left empty until the first onDraw places it over the main thumb.
            p.thumbTouchRect = new RectF();
            return p;
        }
    }
}
