/*
 * Describes an image known only by a name string and its width and height, with the name also
 * serving as its URI.
 */
package org.geometerplus.zlibrary.core.image;

public class ZLHttpImage extends ZLImage {
    private String bookId;
    private String name;
    private int height;
    private int width;

    public ZLHttpImage(String name, int width, int height) {
        this.name = name;
        this.width = width;
        this.height = height;
    }

    public String getBookId() {
        return bookId;
    }

    /**
     * The constructor never sets bookId, so getBookId returns null until this is called.
     */
    public void setBookId(String bookId) {
        this.bookId = bookId;
    }

    public int getW() {
        return width;
    }

    public int getH() {
        return height;
    }

    public String getURI() {
        return name;
    }

    public String getName() {
        return name;
    }
}
