/*
 * Builds Failure values and rethrows the exception they wrap. throwOnFailure returns normally for
 * anything else.
 */
package reader42;

import reader52.Intrinsics;

public final class ResultHelper {
    public static final Object failure(Throwable exception) {
        Intrinsics.checkNotNullParameter(exception, "exception");
        return new Result.Failure(exception);
    }

    public static final void throwOnFailure(Object obj) {
        try {
            if (obj instanceof Result.Failure) {
                throw ((Result.Failure) obj).exception;
            }
        } catch (Throwable thrown) {
            // Routing the rethrow through sneakyThrow lets checked exceptions escape with no
            // throws clause.
            throw sneakyThrow(thrown);
        }
    }

    // Rethrows any throwable without declaring it as checked
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The unchecked cast throws the throwable unchanged. The return type only lets callers
        // write throw.
        throw (T) thrown;
    }
}
