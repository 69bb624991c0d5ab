// Stand-in for the FBReader engine (not the real engine), written from its callers in this app.
package org.geometerplus.zlibrary.core.options;

public final class ZLStringOption extends ZLOption {
    private final String defaultValue;

    public ZLStringOption(String group, String name, String defaultValue) {
        super(group, name);
        this.defaultValue = defaultValue;
    }

    public String getValue() {
        return getConfigValue(defaultValue);
    }

    public void setValue(String value) {
        setConfigValue(value);
    }
}
