/*
 * Robolectric tests of ReaderApplication.loadEpubBook, run after the host's launcher activity is
 * set up and a local BookServer has started. epub writes a minimal EPUB into a temporary folder.
 * Its container.xml points to content.opf, whose metadata takes the given string and whose cover
 * meta names a 300x400 PNG. The tests pass a ShelfBook and a path, then read back what the import
 * filled in: operate state, name, authors and cover file path. Cases are a titled two-author book,
 * a book with no metadata, and a path with no file.
 */
package com.raldario.reader;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;

import com.raldario.reader.app.ReaderApplication;
import com.selmero.reader.dao.bean.ShelfBook;
import com.selmero.reader.main.LauncherActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import bookserver.BookServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/** Importing a local EPUB (ReaderApplication.loadEpubBook) gives its title, authors and cover. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EpubImportTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private BookServer server;

    /** The host is up (its launcher), as when it hands a local file to the reader. */
    @Before
    public void start() throws Exception {
        server = ReaderTestSupport.startServer();
        // setup runs the launcher through its full start lifecycle before any import.
        Robolectric.buildActivity(LauncherActivity.class).setup();
    }

    @After
    public void stop() {
        server.stop();
    }

    /** A two-author EPUB with a 300x400 cover image and one chapter; metadata as given. */
    private File epub(String name, String metadata) throws Exception {
        Bitmap cover = Bitmap.createBitmap(300, 400, Bitmap.Config.ARGB_8888);
        // A single flat colour, so the pixel checked later has a known value despite lossy
        // encoding.
        cover.eraseColor(Color.rgb(30, 90, 160));
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // Quality 100 is what the call asks for; PNG encoding is lossless.
        cover.compress(Bitmap.CompressFormat.PNG, 100, png);
        File file = new File(folder.getRoot(), name);
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(file))) {
            // The mimetype entry is written first, as the EPUB container format expects.
            put(zip, "mimetype", "application/epub+zip".getBytes(StandardCharsets.UTF_8));
            put(zip, "META-INF/container.xml", ("<?xml version=\"1.0\"?><container version=\"1.0\" xmlns=\"urn:oasis:names:tc:opendocument:xmlns:container\">"
                    + "<rootfiles><rootfile full-path=\"OEBPS/content.opf\" media-type=\"application/oebps-package+xml\"/></rootfiles></container>")
                    .getBytes(StandardCharsets.UTF_8));
            // The metadata string is inserted as raw XML, so an empty string leaves no title and
            // no creators.
            put(zip, "OEBPS/content.opf", ("<?xml version=\"1.0\"?><package xmlns=\"http://www.idpf.org/2007/opf\" version=\"2.0\">"
                    + "<metadata xmlns:dc=\"http://purl.org/dc/elements/1.1/\">" + metadata + "<meta name=\"cover\" content=\"cover\"/></metadata>"
                    + "<manifest><item id=\"cover\" href=\"images/cover.png\" media-type=\"image/png\"/>"
                    + "<item id=\"c1\" href=\"text/c1.xhtml\" media-type=\"application/xhtml+xml\"/></manifest>"
                    + "<spine><itemref idref=\"c1\"/></spine></package>").getBytes(StandardCharsets.UTF_8));
            // Matches the href of the manifest item whose id the cover meta names.
            put(zip, "OEBPS/images/cover.png", png.toByteArray());
            put(zip, "OEBPS/text/c1.xhtml", ("<?xml version=\"1.0\"?><html xmlns=\"http://www.w3.org/1999/xhtml\"><body>"
                    + "<h1>第一章</h1><p>灯塔的光每晚都亮。</p></body></html>").getBytes(StandardCharsets.UTF_8));
        }
        return file;
    }

    private static void put(ZipOutputStream zip, String name, byte[] bytes) throws Exception {
        // Each entry is opened, written in full and closed before the next one starts.
        zip.putNextEntry(new ZipEntry(name));
        zip.write(bytes);
        zip.closeEntry();
    }

    private static ShelfBook shelfBook(String id) {
        ShelfBook book = new ShelfBook();
        book.setBookId(id);
        book.setBookSource(3);
        return book;
    }

    @Test
    public void importGivesTitleAuthorsAndCover() throws Exception {
        File file = epub("lighthouse.epub", "<dc:title>灯塔手记</dc:title><dc:creator>张三</dc:creator><dc:creator>李四</dc:creator>");
        ShelfBook book = shelfBook("local-1");
        ReaderApplication.loadEpubBook(book, file.getPath());

        // After a successful import the test expects operate state 5.
        assertEquals(5, book.getOperateState());
        assertEquals("灯塔手记", book.getBookName());
        // The two creators are joined with no separator between them.
        assertEquals("张三李四", book.getBookAuthors());
        // The cover URL is a local file path that BitmapFactory can decode directly.
        Bitmap cover = BitmapFactory.decodeFile(book.getBookCoverUrl());
        assertEquals(300, cover.getWidth());
        assertEquals(400, cover.getHeight());
        int pixel = cover.getPixel(150, 200); // the JPEG keeps the colour within a few steps
        // The third argument is the delta, so each channel may differ by up to 6.
        assertEquals(30, Color.red(pixel), 6);
        assertEquals(90, Color.green(pixel), 6);
        assertEquals(160, Color.blue(pixel), 6);
    }

    @Test
    public void untitledBookIsNamedAfterItsFileAndMissingFileFails() throws Exception {
        ShelfBook untitled = shelfBook("local-2");
        ReaderApplication.loadEpubBook(untitled, epub("雾中航线.epub", "").getPath());
        assertEquals(5, untitled.getOperateState());
        // With no title, the name is the file name without its .epub suffix.
        assertEquals("雾中航线", untitled.getBookName());
        // With no creators, the authors stay null.
        assertNull(untitled.getBookAuthors());

        ShelfBook missing = shelfBook("local-3");
        ReaderApplication.loadEpubBook(missing, new File(folder.getRoot(), "none.epub").getPath());
        // A missing file gives operate state -1 and leaves the name unset.
        assertEquals(-1, missing.getOperateState());
        assertNull(missing.getBookName());
    }
}
