// Stand-in for the FBReader engine (not the real engine), written from its callers in this app.
package org.geometerplus.zlibrary.text.model;

/** A mark in the text: paragraph a, element b, length c (a search hit, or a sentence end with c its length). */
public final class e {
    public final int a;
    public final int b;
    public final int c;

    public e(int paragraph, int element, int length) {
        this.a = paragraph;
        this.b = element;
        this.c = length;
    }
}
