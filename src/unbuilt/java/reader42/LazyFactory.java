/*
 * After a null check on the initializer, creates a Lazy backed by a SynchronizedLazyImpl that
 * locks on itself.
 */
package reader42;

import reader51.Function0;

import reader52.Intrinsics;

class LazyFactory {
    public static <T> Lazy<T> createLazy(Function0<? extends T> initializer) {
        Intrinsics.checkNotNullParameter(initializer, "initializer");
        return new SynchronizedLazyImpl(initializer, null, 2, null);
    }
}
