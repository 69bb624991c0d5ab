// Stand-in for the FBReader engine (not the real engine), written from its callers in this app.
package org.geometerplus.zlibrary.core.options;

public final class ZLIntegerOption extends ZLOption {
    private final int defaultValue;

    public ZLIntegerOption(String group, String name, int defaultValue) {
        super(group, name);
        this.defaultValue = defaultValue;
    }

    public int getValue() {
        try {
            return Integer.parseInt(getConfigValue(String.valueOf(defaultValue)));
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    public void setValue(int value) {
        setConfigValue(String.valueOf(value));
    }
}
