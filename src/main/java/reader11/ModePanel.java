/*
 * Popup panel base whose style is always 3, which SelectDialogView checks.
 */
package reader11;

import android.widget.FrameLayout;

public abstract class ModePanel extends PopupPanel {

    public final int style;

    public ModePanel(FrameLayout anchorLayout) {
        super(anchorLayout);
        this.style = 3;
    }

}
