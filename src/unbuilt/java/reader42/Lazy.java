package reader42;

/**
 * A value that is computed on first access.
 */
public interface Lazy<T> {
    /**
     * SynchronizedLazyImpl computes this once, then returns the cached value.
     */
    T getValue();
}
