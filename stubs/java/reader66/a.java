// Stand-in for the FBReader engine (not the real engine), written from its callers in this app.
package reader66;

import org.geometerplus.fbreader.book.Book;
import org.geometerplus.zlibrary.core.filesystem.ZLFile;
import org.geometerplus.zlibrary.core.image.ZLImage;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.parser.Parser;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import reader71.j;

/** The EPUB format plugin: reads the package (OPF) file of an .epub (a zip). */
public final class a {
    public final String path;
    private final String opfPath;
    private final Document opf;

    private a(String path, String opfPath, Document opf) {
        this.path = path;
        this.opfPath = opfPath;
        this.opf = opf;
    }

    /** The plugin for an EPUB file, or null when the file is not one. */
    public static a open(String path) {
        try {
            byte[] container = readEntry(path, "META-INF/container.xml");
            if (container == null) return null;
            Document doc = Jsoup.parse(new String(container, StandardCharsets.UTF_8), "", Parser.xmlParser());
            String opfPath = null;
            for (Element e : doc.getAllElements()) {
                if ("rootfile".equals(local(e)) && !e.attr("full-path").isEmpty()) {
                    opfPath = e.attr("full-path");
                    break;
                }
            }
            byte[] opf = opfPath == null ? null : readEntry(path, opfPath);
            if (opf == null) return null;
            return new a(path, opfPath, Jsoup.parse(new String(opf, StandardCharsets.UTF_8), "", Parser.xmlParser()));
        } catch (IOException | RuntimeException e) {
            return null;
        }
    }

    /** The cover image of the book, or null. */
    public ZLImage a(ZLFile file) {
        Map<String, Element> items = items();
        Element cover = null;
        for (Element item : items.values()) {
            if ((" " + item.attr("properties") + " ").contains(" cover-image ")) cover = item;
        }
        if (cover == null) {
            for (Element e : opf.getAllElements()) {
                if ("meta".equals(local(e)) && "cover".equals(e.attr("name"))) cover = items.get(e.attr("content"));
            }
        }
        if (cover == null) {
            for (Element item : items.values()) {
                if (item.attr("media-type").startsWith("image/")) {
                    cover = item;
                    break;
                }
            }
        }
        return cover == null ? null : new j(path, resolve(opfPath, cover.attr("href")));
    }

    /** Fills title and authors from the package metadata. */
    public void readMetainfo(Book book) {
        for (Element e : opf.getAllElements()) {
            String name = local(e);
            if ("title".equals(name) && (book.title == null || book.title.isEmpty())) {
                book.title = e.text().trim();
            } else if ("creator".equals(name) && !e.text().trim().isEmpty()) {
                book.authors().add(new reader63.a(e.text().trim()));
            }
        }
    }

    /** Zip entries of the reading order. */
    public List<String> spine() {
        Map<String, Element> items = items();
        List<String> result = new ArrayList<>();
        for (Element e : opf.getAllElements()) {
            if (!"itemref".equals(local(e))) continue;
            Element item = items.get(e.attr("idref"));
            if (item != null) result.add(resolve(opfPath, item.attr("href")));
        }
        return result;
    }

    private Map<String, Element> items() {
        Map<String, Element> items = new HashMap<>();
        for (Element e : opf.getAllElements()) {
            if ("item".equals(local(e))) items.put(e.attr("id"), e);
        }
        return items;
    }

    private static String local(Element e) {
        String name = e.tagName();
        int colon = name.indexOf(':');
        return (colon >= 0 ? name.substring(colon + 1) : name).toLowerCase(Locale.ROOT);
    }

    /** The zip entry that href (relative to the entry base) names, without its #fragment. */
    public static String resolve(String base, String href) {
        int hash = href.indexOf('#');
        if (hash >= 0) href = href.substring(0, hash);
        try {
            href = URLDecoder.decode(href.replace("+", "%2B"), "UTF-8");
        } catch (IOException | IllegalArgumentException ignored) {
        }
        int slash = base.lastIndexOf('/');
        String joined = href.startsWith("/") ? href.substring(1) : (slash >= 0 ? base.substring(0, slash + 1) : "") + href;
        Deque<String> parts = new ArrayDeque<>();
        for (String part : joined.split("/")) {
            if (part.isEmpty() || part.equals(".")) continue;
            if (part.equals("..")) {
                if (!parts.isEmpty()) parts.removeLast();
            } else {
                parts.addLast(part);
            }
        }
        return String.join("/", parts);
    }

    /** The bytes of a zip entry, or null when the file is no zip or has no such entry. */
    public static byte[] readEntry(String zipPath, String entry) throws IOException {
        try (ZipFile zip = new ZipFile(zipPath)) {
            ZipEntry e = zip.getEntry(entry);
            if (e == null) return null;
            try (InputStream in = zip.getInputStream(e)) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
                return out.toByteArray();
            }
        } catch (java.util.zip.ZipException notZip) {
            return null;
        }
    }
}
