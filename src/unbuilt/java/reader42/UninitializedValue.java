/*
 * Sentinel singleton that SynchronizedLazyImpl stores until its value is computed.
 */
package reader42;

public final class UninitializedValue {
    public static final UninitializedValue INSTANCE = new UninitializedValue();

    private UninitializedValue() {
    }
}
