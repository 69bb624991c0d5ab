// Stand-in for Android-PickerView (not the real library), written from its callers in this app.
// The stand-in picks from an AlertDialog list, so there is no wheel; only its divider type is named.
package com.contrarywind.view;

public final class WheelView {
    /**
     * Android-PickerView also defines WRAP; only FILL exists here.
     */
    public enum DividerType {
        FILL
    }

    private WheelView() {
    }
}
