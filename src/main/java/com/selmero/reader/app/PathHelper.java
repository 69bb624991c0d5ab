/*
 * Builds the reader's storage paths by joining strings onto one root in the app's private files
 * folder. Folder getters pass through dir, so the folder exists when they return. File getters
 * only add a name to a folder and never create the file. Every book getter starts from
 * getBookPath, so any call for a book creates its folder.
 */
package com.selmero.reader.app;

import com.selmero.reader.global.rely.PluginRely;

import java.io.File;

/**
 * The reader's folders and files under the app's files dir (files/reader/): per book its chapter
 * files, chapter images, catalogue and cache; the stop-page snapshots; the fonts. Folder paths
 * end with "/" (except getBookPath) and are created on first use.
 */
public class PathHelper {
    private static String root() {
        return PluginRely.getAppContext().getFilesDir().getAbsolutePath() + "/reader/";
    }

    private static String dir(String path) {
        File f = new File(path);
        // mkdirs also makes missing parent folders; its result is not checked, so the path is
        // returned either way.
        if (!f.isDirectory()) f.mkdirs();
        return path;
    }

    /** A book's folder (no trailing "/"). */
    public static String getBookPath(String bookId) {
        return dir(root() + "books/" + bookId);
    }

    public static String getBookCachePath(String bookId) {
        return dir(getBookPath(bookId) + "/cache/");
    }

    public static String getChapterDIRPath(String bookId) {
        return dir(getBookPath(bookId) + "/chapters/");
    }

    /** A chapter's file, without its extension. */
    public static String getChapterPath(String bookId, String chapterId) {
        // Example: book "b1" and chapter "c7" give <root>books/b1/chapters/c7.
        return getChapterDIRPath(bookId) + chapterId;
    }

    public static String getChapterImgDIRPath(String bookId) {
        return dir(getBookPath(bookId) + "/images/");
    }

    /** The book's catalogue as last fetched (CatalogueInfo JSON). */
    public static String getBookCatalogueFile(String bookId) {
        return getBookPath(bookId) + "/catalogue.json";
    }

    /** The folder of the stop-page snapshots (&lt;bookId&gt;.png). */
    public static String getBookStopImage() {
        return dir(root() + "stop/");
    }

    public static String getFontDirs() {
        return dir(root() + "fonts/");
    }
}
