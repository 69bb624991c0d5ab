/*
 * Singleton test that treats null or empty text and the exact strings "0" and "-1" as missing
 * values, while "00" or " 0" count as real.
 */
package reader40;

import android.text.TextUtils;

import kotlin.jvm.internal.Intrinsics;

public final class InvalidValueChecker {

    public static final InvalidValueChecker INSTANCE = new InvalidValueChecker();

    private InvalidValueChecker() {

    }

    public final boolean isBlankOrDefault(String value) {
        return TextUtils.isEmpty(value)
                || Intrinsics.areEqual(value, "0")
                || Intrinsics.areEqual(value, "-1");
    }
}
