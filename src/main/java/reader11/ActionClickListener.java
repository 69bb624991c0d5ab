/*
 * Click listener that dispatches on a fixed type. Types 0 and 1 pass the click to a
 * TextSelectMenu; any other type notifies the TopBarView listener. The superclass permission gate
 * runs before onViewClicked.
 */
package reader11;

import android.view.View;

import reader9.TopBarView;
import reader12.SelectClickListener;
import reader9.ResultCallback;

public final class ActionClickListener extends SelectClickListener {

    public final int type;
    public final Object target;

    /** type 为 0、1 时转发给 TextSelectMenu；其余类型以 909 回调 TopBarView 的监听器 */
    public ActionClickListener(int type, Object target) {
        this.type = type;
        this.target = target;
    }

    @Override
    public final void onViewClicked(View view) {
        switch (type) {
            case 0:
                ((TextSelectMenu) target).onClick(view);
                break;
            case 1:
                ((TextSelectMenu) target).onClick(view);
                break;
            default:
                // Here target must be a TopBarView or the cast throws; a null listener turns the
                // click into a no-op.
                ResultCallback cb = ((TopBarView) target).getListener();
                if (cb != null) {
                    cb.onResult(true, 909, null);
                }
                break;
        }
    }
}
