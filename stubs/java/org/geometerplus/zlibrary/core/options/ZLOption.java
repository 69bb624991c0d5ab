// Stand-in for the FBReader engine (not the real engine), written from its callers in this app.
package org.geometerplus.zlibrary.core.options;

/** Base of the options: a (group, name) key in {@link Config}. */
public abstract class ZLOption {
    private final String group;
    private final String name;

    protected ZLOption(String group, String name) {
        this.group = group;
        this.name = name;
    }

    protected final String getConfigValue(String defaultValue) {
        return Config.Instance().getValue(group, name, defaultValue);
    }

    protected final void setConfigValue(String value) {
        Config.Instance().setValue(group, name, value);
    }
}
