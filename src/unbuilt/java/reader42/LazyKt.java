/*
 * Public raw-typed entry that hands lazy creation to LazyFactory.
 */
package reader42;

import reader51.Function0;

public final class LazyKt extends LazyBase {
    public static Lazy createLazy(Function0 initializer) {
        return LazyFactory.createLazy(initializer);
    }
}
