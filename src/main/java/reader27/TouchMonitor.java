/*
 * Checks collected touches for input that looks abnormal. One shared instance runs on the main
 * looper at random intervals. run inspects the touches and positions held in static queues and
 * shows a warning dialog when they look abnormal; otherwise it reschedules itself. Dismissing the
 * dialog also reschedules, so checks continue after the user confirms.
 */
package reader27;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.selmero.reader.ui.dialog.CenterCommentDialog;
import com.raldario.reader.model.bean.Touch;
import com.raldario.reader.model.bean.TouchPosition;

import java.lang.ref.WeakReference;
import java.util.ArrayDeque;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Random;

import kotlin.jvm.internal.Intrinsics;

public final class TouchMonitor implements Runnable {
    /**
     * Without a live context, showWarning shows nothing and does not reschedule, so checks stop.
     */
    public static WeakReference<Context> contextRef;
    public static Touch lastTouch;
    public static TouchPosition lastPosition;
    public static final ArrayDeque<Touch> touches = new ArrayDeque<>(30);
    public static final ArrayDeque<TouchPosition> positions = new ArrayDeque<>(30);
    public static final Random random = new Random();
    public static final Handler mainHandler = new Handler(Looper.getMainLooper());
    public static final TouchMonitor instance = new TouchMonitor();

    public static TouchMonitor getInstance() {
        return instance;
    }

    // Clears collected input and checks again after a random 5 to 10 minutes.
    public final void reschedule() {
        // Removing pending runs first keeps at most one check queued. Example: nextInt(6) = 2
        // gives 7 minutes, 420000 ms.
        mainHandler.removeCallbacks(this);
        touches.clear();
        positions.clear();
        mainHandler.postDelayed(this, (random.nextInt(6) + 5) * 60 * 1000L);
    }

    public final void showWarning(int type) {
        WeakReference<Context> reference = contextRef;
        if (reference != null && reference.get() != null) {
            // Type 1 only restarts the timer and shows no dialog.
            if (type == 1) {
                reschedule();
                return;
            }
            WeakReference<Context> current = contextRef;
            Intrinsics.checkNotNull(current);
            Context context = current.get();
            // The separator in the message varies with the type. The confirm button dismisses the
            // dialog, and the dismissal restarts the timer.
            Dialog dialog = new CenterCommentDialog(context).showType(1).setTitle("警告").setContent("系统检测到异常阅读行为" + (type != 0 ? type != 1 ? ":" : ";" : ",") + "确认是您本人操作吗？").setType2Submit("确认").setOnDialogClickListener(new CommentDialogClickListener());
            dialog.setOnDismissListener(new CommentDialogDismissListener());
            dialog.show();
        }
    }

    @Override
    public final void run() {
        TouchPosition first = null;
        // Only a full set of exactly 30 touches is checked.
        if (touches.size() == 30) {
            LinkedHashMap<TouchPosition, Integer> counts = new LinkedHashMap<>();
            Touch last = null;
            boolean equal = true;
            // All touches landing on (almost) the same spot count as suspicious.
            for (Touch touch : touches) {
                if (last != null) {
                    if (equal) {
                        // Once two consecutive touches differ by 3 px or more, equal stays false
                        // and later touches are no longer compared.
                        equal = Math.abs(last.getX() - touch.getX()) < 3.0f && Math.abs(last.getY() - touch.getY()) < 3.0f;
                        last = touch;
                    }
                } else {
                    last = touch;
                }
                TouchPosition touchPosition = touch.getPosition();
                if (touchPosition != null) {
                    if (counts.containsKey(touchPosition)) {
                        Integer count = counts.get(touchPosition);
                        counts.put(touchPosition, (count != null ? count.intValue() : 0) + 1);
                        continue;
                    }
                    counts.put(touchPosition, 1);
                }
            }
            if (equal) {
                showWarning(0);
                return;
            }
        }
        if (positions.size() == 30) {
            Iterator<TouchPosition> iterator = positions.iterator();
            scan:
            while (true) {
                boolean close = false;
                while (iterator.hasNext()) {
                    TouchPosition position = iterator.next();
                    if (first == null) {
                        first = position;
                        continue;
                    }
                    // close is cleared each time a position lies more than 2000 ms after the
                    // first. Example: 30 positions within 1500 ms give a warning, but none is
                    // shown if the last comes 2500 ms after the first.
                    if (position.getTime() - first.getTime() > 2000) {
                        continue scan;
                    }
                    close = true;
                }
                if (close) {
                    showWarning(2);
                    return;
                }
                break;
            }
        }
        // When no warning is shown, another check is scheduled.
        reschedule();
    }
}
