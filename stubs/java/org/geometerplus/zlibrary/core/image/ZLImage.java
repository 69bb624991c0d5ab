// Stand-in for the FBReader engine (not the real engine), written from its callers in this app.
package org.geometerplus.zlibrary.core.image;

/** An image of a book (see reader71.j for one read from a file or a zip entry). */
public abstract class ZLImage {
}
