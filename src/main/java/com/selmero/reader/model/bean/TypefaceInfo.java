/*
 * A font entry whose identity is its name alone.
 */
package com.selmero.reader.model.bean;

/** A reader font: its name, file path and download URL; state 0 = not downloaded, 1 = ready. */
public class TypefaceInfo {
    private String name;
    private String path;
    private String url;
    private int state;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof TypefaceInfo && java.util.Objects.equals(name, ((TypefaceInfo) o).name);
    }

    @Override
    public int hashCode() {
        return java.util.Objects.hashCode(name);
    }
}
