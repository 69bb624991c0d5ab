/*
 * Callback that StyleManager calls with the new color value after applyColor changes it.
 */
package reader38;

public interface StyleListener {
    void onColorChanged(String color);
}
