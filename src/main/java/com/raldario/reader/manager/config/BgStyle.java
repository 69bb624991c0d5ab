/*
 * Plain mutable bean for one theme background entry: a name, a flag for whether an image is used,
 * and two names; it has no logic.
 */
package com.raldario.reader.manager.config;

/** One background style of a theme: its name, and the image (src) it paints with, if any. */
public class BgStyle {
    private String name;
    private boolean src;
    private String srcName;
    private String bgName;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean getSrc() {
        return src;
    }

    public void setSrc(boolean src) {
        this.src = src;
    }

    public String getSrcName() {
        return srcName;
    }

    public void setSrcName(String srcName) {
        this.srcName = srcName;
    }

    public String getBgName() {
        return bgName;
    }

    public void setBgName(String bgName) {
        this.bgName = bgName;
    }
}
