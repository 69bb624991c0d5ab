// Stand-in for the FBReader engine (not the real engine), written from its callers in this app.
package org.geometerplus.zlibrary.core.options;

public final class ZLBooleanOption extends ZLOption {
    private final boolean defaultValue;

    public ZLBooleanOption(String group, String name, boolean defaultValue) {
        super(group, name);
        this.defaultValue = defaultValue;
    }

    public boolean getValue() {
        return Boolean.parseBoolean(getConfigValue(String.valueOf(defaultValue)));
    }

    public void setValue(boolean value) {
        setConfigValue(String.valueOf(value));
    }
}
