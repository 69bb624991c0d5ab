// Stand-in for Android-PickerView (not the real library), written from its callers in this app.
package com.contrarywind.interfaces;

/** An option of a picker: the text it shows. */
public interface IPickerViewData {
    String getPickerViewText();
}
