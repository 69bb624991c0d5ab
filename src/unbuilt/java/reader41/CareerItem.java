/*
 * Wraps one career JSON object for the picker wheel, which shows its name field as the item text;
 * a missing name makes getPickerViewText throw.
 */
package reader41;

import com.alibaba.fastjson.JSONObject;
import com.contrarywind.interfaces.IPickerViewData;

import kotlin.jvm.internal.Intrinsics;

public final class CareerItem implements IPickerViewData {
    private JSONObject data;

    public CareerItem(JSONObject obj) {
        this.data = obj;
    }

    public String getPickerViewText() {
        String str = this.data.getString("name");
        Intrinsics.checkNotNullExpressionValue(str, "obj.getString(\"name\")");
        return str;
    }
}
