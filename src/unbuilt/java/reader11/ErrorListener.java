/*
 * Callback that receives an error code together with its message.
 */
package reader11;

public interface ErrorListener {
    void onError(int errorCode, String msg);
}
