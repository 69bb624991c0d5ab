/*
 * Null-checks both throwables and forwards them to reader48.b.a.a.
 */
package reader42;

import reader52.Intrinsics;

class ThrowableSupport {
    public static void suppress(Throwable this_suppress, Throwable exception) {
        Intrinsics.checkNotNullParameter(this_suppress, "<this>");
        Intrinsics.checkNotNullParameter(exception, "exception");
        // Passing the same throwable as both arguments does nothing.
        if (this_suppress != exception) {
            reader48.b.a.a(this_suppress, exception);
        }
    }
}
