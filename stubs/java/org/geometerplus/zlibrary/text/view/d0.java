// Stand-in for the FBReader engine (not the real engine), written from its callers in this app.
package org.geometerplus.zlibrary.text.view;

/** A page of a chapter; its callers only hold it in lists. */
public class d0 {
}
