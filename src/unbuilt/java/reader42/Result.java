/*
 * Encodes an outcome as a plain Object. A success is the value itself, and a failure is a Failure
 * that wraps a Throwable. The static helpers classify any object only by whether it is a Failure,
 * so success just returns its argument.
 */
package reader42;

import java.io.Serializable;

import reader52.DefaultConstructorMarker;
import reader52.Intrinsics;

public final class Result<T> implements Serializable {
    public static final Companion Companion = new Companion(null);

    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }
    }

    /**
     * Equality and hash follow the wrapped exception, so two wrappers around the same throwable
     * are equal and hash alike.
     */
    public static final class Failure implements Serializable {
        public final Throwable exception;

        public Failure(Throwable exception) {
            Intrinsics.checkNotNullParameter(exception, "exception");
            this.exception = exception;
        }

        public boolean equals(Object obj) {
            return (obj instanceof Failure) && Intrinsics.areEqual(this.exception, ((Failure) obj).exception);
        }

        public int hashCode() {
            return this.exception.hashCode();
        }

        public String toString() {
            return "Failure(" + this.exception + ')';
        }
    }

    public static <T> Object success(Object value) {
        return value;
    }

    /**
     * Returns null for every non-Failure, including a null argument, since instanceof is false for
     * null.
     */
    public static final Throwable exceptionOrNull(Object obj) {
        Failure failure;
        if ((obj instanceof Failure) && (failure = (Failure) obj) != null) {
            return failure.exception;
        }
        return null;
    }

    public static final boolean isFailure(Object obj) {
        return obj instanceof Failure;
    }

    public static final boolean isSuccess(Object obj) {
        return !(obj instanceof Failure);
    }
}
