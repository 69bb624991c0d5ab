/*
 * Declares one callback that receives a single string result.
 */
package reader37;

public interface TextCallback {
    void onResult(String result);
}
