/*
 * Computes a value once through the initializer, using double-checked locking. The volatile value
 * field starts as the UninitializedValue sentinel. Once it is set, readers return it without
 * locking. The first caller that still finds the sentinel while holding the lock runs the
 * initializer. The lock is the given object, or this instance when that object is null.
 */
package reader42;

import java.io.Serializable;

import reader51.Function0;

import reader52.DefaultConstructorMarker;
import reader52.Intrinsics;

final class SynchronizedLazyImpl<T> implements Lazy<T>, Serializable {
    private Function0<? extends T> initializer;
    private final Object lock;
    /**
     * Volatile, so the unlocked read in getValue sees a value published by another thread.
     */
    private volatile Object value;

    public SynchronizedLazyImpl(Function0<? extends T> initializer, Object obj) {
        Intrinsics.checkNotNullParameter(initializer, "initializer");
        this.initializer = initializer;
        this.value = UninitializedValue.INSTANCE;
        this.lock = obj == null ? this : obj;
    }

    public SynchronizedLazyImpl(Function0 function0, Object obj, int i, DefaultConstructorMarker defaultConstructorMarker) {
        // Bit 2 of the mask means the lock argument was left out, so null is passed and the
        // instance locks on itself.
        this(function0, (i & 2) != 0 ? null : obj);
    }

    @Override
    public T getValue() {
        Object current = this.value;
        Object obj = UninitializedValue.INSTANCE;
        if (current != obj) {
            return (T) current;
        }
        synchronized (this.lock) {
            // Reads again under the lock, so a thread that waited while another thread initialized
            // does not run the initializer a second time.
            current = this.value;
            if (current == obj) {
                Function0<? extends T> function0 = this.initializer;
                Intrinsics.checkNotNull(function0);
                current = function0.invoke();
                this.value = current;
                // The initializer is dropped only after a value is stored. If invoke throws, the
                // sentinel and the initializer stay in place and a later call tries again.
                this.initializer = null;
            }
        }
        return (T) current;
    }

    public boolean isInitialized() {
        return this.value != UninitializedValue.INSTANCE;
    }

    public String toString() {
        return isInitialized() ? String.valueOf(getValue()) : "Lazy value not initialized yet.";
    }
}
