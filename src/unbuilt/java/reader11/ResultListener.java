/*
 * Callback carrying a completion signal and a success flag.
 */
package reader11;

public interface ResultListener {
    void onFinish();

    void onResult(boolean isSuccess);
}
