/*
 * Public entry that forwards suppress calls to ThrowableSupport unchanged.
 */
package reader42;

public final class ThrowableUtils extends ThrowableSupport {
    public static void suppress(Throwable this_suppress, Throwable exception) {
        ThrowableSupport.suppress(this_suppress, exception);
    }
}
