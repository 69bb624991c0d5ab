/*
 * Adapts a career JSON object for a picker wheel: getPickerViewText returns its "name" string, and
 * the Kotlin null check throws a NullPointerException when that value is null or missing.
 */
package com.raldario.reader.view;

import com.alibaba.fastjson.JSONObject;
import com.contrarywind.interfaces.IPickerViewData;

import kotlin.jvm.internal.Intrinsics;

public final class CareerItem implements IPickerViewData {
    public final JSONObject json;

    public CareerItem(JSONObject obj) {
        Intrinsics.checkNotNullParameter(obj, "obj");
        this.json = obj;
    }

    public String getPickerViewText() {
        String string = this.json.getString("name");
        Intrinsics.checkNotNullExpressionValue(string, "getString(...)");
        return string;
    }
}
