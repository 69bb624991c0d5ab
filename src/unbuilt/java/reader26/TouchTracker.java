/*
 * Watches reading input for repetitive patterns and, after a random delay, asks the reader to
 * confirm they are operating the app themselves. recordTouch and recordPosition feed two bounded
 * queues that keep the newest 30 records and reuse evicted objects. attach stores the context
 * weakly and starts the timer. Each timer run on the main thread checks the queues and either
 * shows a warning dialog or reschedules. scheduleCheck clears both queues, so each check only sees
 * records made since the previous one, and detach stops the timer.
 */
package reader26;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.selmero.reader.ui.dialog.CenterCommentDialog;
import com.raldario.reader.model.bean.Touch;
import com.raldario.reader.model.bean.TouchPosition;

import org.jetbrains.annotations.NotNull;

import java.lang.ref.WeakReference;
import java.util.ArrayDeque;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Random;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Ref.ObjectRef;

public final class TouchTracker implements Runnable {

    /**
     * Capacity of each queue. Both checks in run fire only when a queue holds exactly this many
     * records.
     */
    private static final int MAX_RECORD = 30;

    public static final TouchTracker INSTANCE = new TouchTracker();

    private static final ArrayDeque<Touch> touchQueue = new ArrayDeque<>(MAX_RECORD);
    private static final ArrayDeque<TouchPosition> positionQueue = new ArrayDeque<>(MAX_RECORD);

    private static final Random random = new Random();
    // Entries evicted from a full queue, reused for the next record
    private static Touch lastTouch;
    private static TouchPosition lastPosition;
    /**
     * Weak, so this static singleton does not keep the Context alive. Null or cleared means no
     * dialog can be shown and checks stop.
     */
    private static WeakReference<Context> contextRef;

    /**
     * Bound to the main looper, so run and the dialog it builds execute on the UI thread.
     */
    private static final Handler handler = new Handler(Looper.getMainLooper());

    private TouchTracker() {
    }

    private void clearRecords() {
        // Drops any pending check as well as the records, so a reschedule never leaves two checks
        // queued.
        handler.removeCallbacks(this);
        touchQueue.clear();
        positionQueue.clear();
    }

    private void addPosition(TouchPosition position) {
        // When the queue is already full, the oldest record is evicted and kept for reuse.
        // Otherwise the spare slot is cleared.
        lastPosition = positionQueue.size() == MAX_RECORD ? positionQueue.pollFirst(): null;
        positionQueue.addLast(position);
    }

    private void addTouch(Touch touch) {
        lastTouch = touchQueue.size() == MAX_RECORD ? touchQueue.pollFirst(): null;
        touchQueue.addLast(touch);
    }

    private boolean isNear(float start, float end) {
        // Strictly less than 3 units, so a difference of exactly 3 counts as movement.
        return Math.abs(start - end) < 3;
    }

    private void scheduleCheck() {
        clearRecords();
        // The delay is 5 to 10 whole minutes: nextInt(6) gives 0..5, so a draw of 2 gives (2 + 5)
        // * 60 * 1000 = 420000 ms.
        handler.postDelayed(this,
                (random.nextInt(6) + 5) * 60L * 1000L);
    }

    private void showWarning(int warnReason) {
        // Without a live context nothing is rescheduled, so checks stop until attach is called
        // again.
        if (contextRef == null || contextRef.get() == null) {
            return;
        }

        // Reason 1 only restarts the timer and shows no dialog.
        if (warnReason == 1) {
            scheduleCheck();
            return;
        }

        final String reason;
        // The reason picks the separator character placed inside the message text.
        switch (warnReason) {
            case 0:
                reason = ",";
                break;
            case 1:
                reason = ";";
                break;
            default:
                reason = ":";
                break;
        }

        final CenterCommentDialog confirmVerifyDialog = new CenterCommentDialog(contextRef.get())
                .showType(1)
                .setTitle("警告")
                .setContent("系统检测到异常阅读行为" + reason + "确认是您本人操作吗？")
                .setType2Submit("确认")
                .setOnDialogClickListener(new DialogDismissListener());
        // The next check is scheduled only when the dialog goes away, so no check runs while the
        // warning is visible.
        confirmVerifyDialog.setOnDismissListener(dialog -> TouchTracker.INSTANCE.scheduleCheck());
        confirmVerifyDialog.show();
    }

    public final void recordPosition(@NotNull String chapterId, int index) {
        // Consecutive records for the same chapter and index are collapsed, so the queue only
        // grows when the reader moves to a different spot.
        TouchPosition oldInfo = positionQueue.size() > 0 ? positionQueue.getLast(): null;
        if (oldInfo != null && Intrinsics.areEqual(oldInfo.getId(), chapterId) && oldInfo.getIndex() == index) {
            return;
        }

        ObjectRef<TouchPosition> positionInfo = new ObjectRef<>();
        // Reuses the object evicted by the last addPosition, if any. addPosition then overwrites
        // lastPosition, so the same object is not queued twice.
        positionInfo.element = lastPosition;
        if (positionInfo.element != null) {
            ((TouchPosition)positionInfo.element).setId(chapterId);
            ((TouchPosition)positionInfo.element).setIndex(index);
            ((TouchPosition)positionInfo.element).setTime(System.currentTimeMillis());
        } else {
            positionInfo.element = new TouchPosition();
            ((TouchPosition)positionInfo.element).setId(chapterId);
            ((TouchPosition)positionInfo.element).setIndex(index);
            ((TouchPosition)positionInfo.element).setTime(System.currentTimeMillis());
        }

        addPosition((TouchPosition)positionInfo.element);
    }

    public final void recordTouch(float x, float y,
                                  @NotNull String chapterId, int index) {
        ObjectRef<Touch> touch = new ObjectRef<>();
        // Reuses an evicted Touch together with its existing TouchPosition, which is updated in
        // place. A reused Touch whose position is null keeps null.
        touch.element = lastTouch;
        if (touch.element != null) {
            ((Touch)touch.element).setX(x);
            ((Touch)touch.element).setY(y);
            ((Touch)touch.element).setTime(System.currentTimeMillis());
            TouchPosition position = ((Touch) touch.element).getPosition();
            if (position != null) {
                position.setId(chapterId);
                position.setIndex(index);
            }

            // Cleared so this object is not reused again before another eviction.
            lastTouch = null;
        } else {
            touch.element = new Touch();
            ((Touch)touch.element).setX(x);
            ((Touch)touch.element).setY(y);
            ((Touch)touch.element).setTime(System.currentTimeMillis());
            TouchPosition position = new TouchPosition();
            position.setId(chapterId);
            position.setIndex(index);
            ((Touch)touch.element).setPosition(position);
        }

        addTouch((Touch)touch.element);
    }

    public final void attach(@NotNull Context context) {
        // Replaces any earlier context and restarts the timer, discarding records gathered so far.
        contextRef = new WeakReference<>(context);
        scheduleCheck();
    }

    public final void detach() {
        // Clearing also removes the pending check, so run is not called again until the next
        // attach.
        contextRef = (WeakReference)null;
        clearRecords();
    }

    @Override
    public void run() {
        // Touch check: warns with reason 0 when every consecutive pair of the 30 touches differs
        // by under 3 on both axes. Small steps can add up, so 29 steps of 2.9 on x still count as
        // near.
        if (touchQueue.size() == MAX_RECORD) {
            Touch oldTouch = null;
            boolean isAllNear = true;
            Map movePointNum = new LinkedHashMap();
            Iterator<Touch> touchIterator = touchQueue.iterator();

            while (touchIterator.hasNext()) {
                Touch touch = touchIterator.next();
                if (oldTouch != null) {
                    if (isAllNear) {
                        if (!INSTANCE.isNear(oldTouch.getX(), touch.getX()) || !INSTANCE.isNear(oldTouch.getY(), touch.getY())) {
                            isAllNear = false;
                        }
                    }

                    oldTouch = touch;
                } else {
                    oldTouch = touch;
                }

                TouchPosition position = touch.getPosition();
                if (position != null) {
                    int curCount;
                    if (movePointNum.containsKey(position)) {
                        Integer count = (Integer) movePointNum.get(position);
                        curCount = (count != null ? count : 0) + 1;
                    } else {
                        curCount = 1;
                    }

                    movePointNum.put(position, curCount);
                }
            }

            if (isAllNear) {
                showWarning(0);
                return;
            }
        }

        // Example: with the first record at t=0 and the newest at t=1500 ms, the final comparison
        // sets isInSamePosition and reason 2 is shown. With the newest at t=2500 there is no
        // warning.
        if (positionQueue.size() == MAX_RECORD) {
            // Every later record is compared against the first one; the last comparison decides
            TouchPosition oldTouch = null;
            boolean isInSamePosition = false;
            Iterator<TouchPosition> positionIterator = positionQueue.iterator();

            while (positionIterator.hasNext()) {
                TouchPosition position = positionIterator.next();
                if (oldTouch == null) {
                    oldTouch = position;
                } else if (position.getTime() - oldTouch.getTime() > (long)2000) {
                    isInSamePosition = false;
                } else {
                    isInSamePosition = true;
                }
            }

            if (isInSamePosition) {
                showWarning(2);
                return;
            }
        }

        // Reached when no queue is full or neither pattern matched. It clears the records and
        // restarts the timer.
        scheduleCheck();
    }
}
