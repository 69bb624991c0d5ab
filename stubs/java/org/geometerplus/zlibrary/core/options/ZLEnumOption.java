// Stand-in for the FBReader engine (not the real engine), written from its callers in this app.
package org.geometerplus.zlibrary.core.options;

public final class ZLEnumOption<T extends Enum<T>> extends ZLOption {
    private final T defaultValue;

    public ZLEnumOption(String group, String name, T defaultValue) {
        super(group, name);
        this.defaultValue = defaultValue;
    }

    public T getValue() {
        String v = getConfigValue(defaultValue.name());
        try {
            return Enum.valueOf(defaultValue.getDeclaringClass(), v);
        } catch (IllegalArgumentException e) {
            return defaultValue;
        }
    }
}
