/*
 * Callback interface reporting a single boolean checked state to its implementer.
 */
package reader12;

public interface ToggleCallback {
   void onResult(boolean checked);
}
