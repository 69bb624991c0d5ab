/*
 * Callback receiving a result as an integer code with a message.
 */
package reader12;

public interface EventCallback {
   void onResult(int code, String message);
}
