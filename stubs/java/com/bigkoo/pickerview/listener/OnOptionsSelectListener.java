// Stand-in for Android-PickerView (not the real library), written from its callers in this app.
package com.bigkoo.pickerview.listener;

import android.view.View;

/** The chosen option of each level (0 where a level has no options); the view is null here. */
public interface OnOptionsSelectListener {
    void onOptionsSelect(int options1, int options2, int options3, View view);
}
