// Stand-in for the FBReader engine (not the real engine), written from its callers in this app.
package org.geometerplus.zlibrary.core.options;

import reader76.DrawRegion;

/** A colour option; its default may be null (no colour). */
public final class ZLColorOption extends ZLOption {
    private final DrawRegion defaultValue;

    public ZLColorOption(String group, String name, DrawRegion defaultValue) {
        super(group, name);
        this.defaultValue = defaultValue;
    }

    public DrawRegion getValue() {
        String v = getConfigValue(null);
        if (v == null) return defaultValue;
        try {
            return new DrawRegion((int) Long.parseLong(v));
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }
}
