// Stand-in for the FBReader engine (not the real engine), written from its callers in this app.
package org.geometerplus.fbreader.bookmodel;

import org.geometerplus.zlibrary.text.model.ZLTextModel;
import org.geometerplus.zlibrary.text.view.r;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.nodes.Node;
import org.jsoup.nodes.TextNode;
import org.jsoup.parser.Parser;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;

import reader71.j;

/**
 * Reads a chapter file into a text model: an HTML/XHTML file, or an EPUB (zip) whose spine
 * documents are read in order. Block elements become paragraphs; b/strong, i/em, h1-h6, sup/sub
 * set the style of their characters; a[href] makes hyperlinks; img makes image paragraphs;
 * element ids become labels (link and footnote targets).
 */
public final class ChapterDocumentReader {
    private static final Set<String> BLOCKS = new HashSet<>(Arrays.asList("p", "div", "h1", "h2", "h3", "h4", "h5",
            "h6", "li", "ul", "ol", "dl", "dt", "dd", "blockquote", "section", "article", "header", "footer", "aside",
            "nav", "pre", "table", "tr", "td", "th", "figure", "figcaption", "hr", "center", "address", "main", "body"));
    private static final Set<String> SKIPPED = new HashSet<>(Arrays.asList("head", "script", "style", "title",
            "noscript", "template"));

    private ChapterDocumentReader() {
    }

    public static ZLTextModel read(String path) throws IOException {
        File file = new File(path);
        if (!file.isFile()) throw new FileNotFoundException(path);
        Builder builder = new Builder();
        reader66.a epub = reader66.a.open(path);
        if (epub != null) {
            for (String entry : epub.spine()) {
                byte[] data = reader66.a.readEntry(path, entry);
                if (data == null) continue;
                Document doc = Jsoup.parse(new ByteArrayInputStream(data), null, "", Parser.xmlParser());
                builder.walk(body(doc), 0, null, src -> new j(path, reader66.a.resolve(entry, src)));
                builder.endParagraph();
            }
        } else {
            String name = file.getName().toLowerCase(Locale.ROOT);
            Document doc;
            try (InputStream in = new FileInputStream(file)) {
                doc = name.endsWith(".xhtml") || name.endsWith(".xml")
                        ? Jsoup.parse(in, null, "", Parser.xmlParser()) : Jsoup.parse(in, null, "");
            }
            File dir = file.getAbsoluteFile().getParentFile();
            builder.walk(body(doc), 0, null, src -> {
                if (src.contains(":")) return null;
                try {
                    File image = new File(dir, URLDecoder.decode(src.split("#")[0], "UTF-8"));
                    return image.isFile() ? new j(image.getPath(), null) : null;
                } catch (IOException | IllegalArgumentException e) {
                    return null;
                }
            });
        }
        builder.endParagraph();
        return new ZLTextModel(builder.paragraphs, builder.labels);
    }

    private static Element body(Document doc) {
        for (Element e : doc.getAllElements()) {
            if ("body".equals(local(e))) return e;
        }
        return doc;
    }

    private static String local(Element e) {
        String name = e.tagName();
        int colon = name.indexOf(':');
        return (colon >= 0 ? name.substring(colon + 1) : name).toLowerCase(Locale.ROOT);
    }

    private static final class Builder {
        final List<ZLTextModel.Paragraph> paragraphs = new ArrayList<>();
        final Map<String, Integer> labels = new HashMap<>();
        private final StringBuilder text = new StringBuilder();
        private byte[] styles = new byte[256];
        private final List<r> links = new ArrayList<>();
        private final Map<Integer, j> images = new HashMap<>();

        void walk(Node node, int style, r link, Function<String, j> images) {
            if (node instanceof TextNode) {
                addText(((TextNode) node).getWholeText(), style, link);
                return;
            }
            if (!(node instanceof Element)) return;
            Element e = (Element) node;
            String tag = local(e);
            if (SKIPPED.contains(tag)) return;
            boolean block = BLOCKS.contains(tag);
            if (block) endParagraph();
            if (!e.id().isEmpty()) labels.putIfAbsent(e.id(), paragraphs.size());
            if (tag.equals("br")) {
                endParagraph();
                return;
            }
            if (tag.equals("img") || tag.equals("image")) {
                String src = e.hasAttr("src") ? e.attr("src") : e.hasAttr("xlink:href") ? e.attr("xlink:href") : e.attr("href");
                j image = src.isEmpty() ? null : images.apply(src);
                if (image != null) addImage(image);
                return;
            }
            int s = style;
            if (tag.equals("b") || tag.equals("strong")) s |= ZLTextModel.BOLD;
            if (tag.equals("i") || tag.equals("em") || tag.equals("cite")) s |= ZLTextModel.ITALIC;
            if (tag.length() == 2 && tag.charAt(0) == 'h' && tag.charAt(1) >= '1' && tag.charAt(1) <= '6') s |= ZLTextModel.HEADER;
            if (tag.equals("sup") || tag.equals("sub") || tag.equals("small")) s |= ZLTextModel.SMALL;
            r l = link;
            if (tag.equals("a") && e.hasAttr("href")) l = linkOf(e);
            for (Node child : e.childNodes()) walk(child, s, l, images);
            if (block) endParagraph();
        }

        private static r linkOf(Element a) {
            String href = a.attr("href");
            String type = (a.attr("epub:type") + " " + a.attr("role") + " " + a.attr("class")).toLowerCase(Locale.ROOT);
            byte kind = type.contains("noteref") ? (byte) 2 : href.matches("^[a-zA-Z][a-zA-Z0-9+.-]*:.*") ? (byte) 3 : (byte) 1;
            int hash = href.indexOf('#');
            return new r(kind, hash >= 0 ? href.substring(hash + 1) : href);
        }

        private void addText(String s, int style, r link) {
            for (int n = 0; n < s.length(); n++) {
                char ch = s.charAt(n);
                if (ch == '\uFFFC' || ch == '\t' || ch == '\n' || ch == '\r' || ch == '\f' || ch == ' ') ch = ' ';
                else if (Character.isISOControl(ch)) continue;
                if (ch == ' ' && (text.length() == 0 || text.charAt(text.length() - 1) == ' ')) continue;
                append(ch, style, link);
            }
        }

        private void append(char ch, int style, r link) {
            if (text.length() == styles.length) styles = Arrays.copyOf(styles, styles.length * 2);
            styles[text.length()] = (byte) style;
            text.append(ch);
            links.add(link);
        }

        private void addImage(j image) {
            endParagraph();
            images.put(0, image);
            append('\uFFFC', 0, null);
            endParagraph();
        }

        void endParagraph() {
            int length = text.length();
            while (length > 0 && text.charAt(length - 1) == ' ') length--;
            if (length > 0) {
                paragraphs.add(new ZLTextModel.Paragraph(text.substring(0, length).toCharArray(),
                        Arrays.copyOf(styles, length), links.subList(0, length).toArray(new r[0]),
                        images.isEmpty() ? null : new HashMap<>(images)));
            }
            text.setLength(0);
            links.clear();
            images.clear();
        }
    }
}
