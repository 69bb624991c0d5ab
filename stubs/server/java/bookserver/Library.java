/*
 * Stand-in for the app's book server (a replacement used by the start example and the tests, not
 * the real backend): the read-only data set: books and their chapters, the category, CLC (cnclass)
 * and subject (majors) trees, careers, dictionary entries and users, loaded from stubs/server/data.
 */
package bookserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** The data set, and the queries over it that do not change state. */
final class Library {
    /** One chapter of a book's content: where its file is, its text and its place in the tree. */
    static final class Chap {
        String id, name, file;
        boolean image;
        int grade, offset, words;
        final List<Chap> children = new ArrayList<>();
        List<String> paragraphs = Collections.emptyList();
    }

    /** A listed book. Aliases (content.meta != meta) show another book's chapters under their own id. */
    static final class Book {
        JSONObject meta;
        Book content;
        final List<Chap> toc = new ArrayList<>();
        final List<Chap> chapters = new ArrayList<>();

        Chap chapter(String id) {
            for (Chap c : content.chapters) if (c.id.equals(id)) return c;
            return null;
        }

        int index(Chap c) {
            return content.chapters.indexOf(c);
        }

        String id() {
            return meta.getString("bookId");
        }
    }

    final Path dataDir;
    final String baseUrl;
    final Map<String, Book> books = new LinkedHashMap<>();
    final JSONObject categories, careersFile, dict, users;
    final JSONArray cnclass, majors;

    Library(Path dataDir, String baseUrl) throws IOException {
        this.dataDir = dataDir;
        this.baseUrl = baseUrl;
        JSONObject bookFile = read("books.json");
        for (Object o : bookFile.getJSONArray("books")) {
            Book b = new Book();
            b.meta = (JSONObject) o;
            b.content = b;
            for (Object c : b.meta.getJSONArray("chapters")) b.toc.add(loadChapter((JSONObject) c, 1, b));
            int offset = 0;
            for (Chap c : b.chapters) {
                c.offset = offset;
                offset += c.words;
            }
            b.meta.put("wordCount", offset);
            b.meta.remove("chapters");
            books.put(b.id(), b);
        }
        // Aliases: list entries with their own id and name that show another book's content
        // ("contentOf"), or no content at all (audio entries), so category lists run over pages.
        for (Object o : bookFile.getJSONArray("aliases")) {
            JSONObject group = (JSONObject) o;
            Book source = books.get(group.getString("contentOf"));
            for (Object e : group.getJSONArray("entries")) {
                JSONArray entry = (JSONArray) e;
                Book b = new Book();
                b.meta = new JSONObject(true);
                if (source != null) b.meta.putAll(source.meta);
                for (String k : group.keySet()) if (!k.equals("entries")) b.meta.put(k, group.get(k));
                b.meta.put("bookId", entry.getString(0));
                b.meta.put("bookName", entry.getString(1));
                b.meta.put("bookAuthors", entry.getString(2));
                if (entry.size() > 3) b.meta.put("publishYear", entry.getString(3));
                if (entry.size() > 4) b.meta.put("readCount", entry.getIntValue(4));
                if (!b.meta.containsKey("summary")) b.meta.put("summary", "");
                b.content = source != null ? source : b;
                books.put(b.id(), b);
            }
        }
        categories = read("categories.json");
        cnclass = read("cnclass.json").getJSONArray("list");
        majors = read("majors.json").getJSONArray("list");
        careersFile = read("careers.json");
        dict = read("dict.json");
        users = read("users.json");
    }

    /** An ordered JSON object from key, value, key, value, ... */
    static JSONObject obj(Object... kv) {
        JSONObject o = new JSONObject(true);
        for (int i = 0; i < kv.length; i += 2) o.put((String) kv[i], kv[i + 1]);
        return o;
    }

    JSONObject read(String name) throws IOException {
        return JSON.parseObject(Files.readString(dataDir.resolve(name), StandardCharsets.UTF_8), Feature.OrderedField);
    }

    private Chap loadChapter(JSONObject o, int grade, Book book) throws IOException {
        Chap c = new Chap();
        c.id = o.getString("id");
        c.name = o.getString("name");
        c.file = o.getString("file");
        c.image = o.getBooleanValue("image");
        c.grade = grade;
        if (c.file != null) {
            c.paragraphs = paragraphs(Files.readString(dataDir.resolve("chapters").resolve(c.file), StandardCharsets.UTF_8));
            for (String p : c.paragraphs) c.words += wordCount(p);
        }
        book.chapters.add(c);
        JSONArray kids = o.getJSONArray("children");
        if (kids != null) for (Object k : kids) c.children.add(loadChapter((JSONObject) k, grade + 1, book));
        return c;
    }

    private static final Pattern BLOCK = Pattern.compile("<(p|h[1-6]|li|blockquote)\\b[^>]*>(.*?)</\\1>", Pattern.DOTALL | Pattern.CASE_INSENSITIVE);

    /**
     * The chapter's running text, one string per block element (title first), tags and entities
     * removed; footnote bodies (aside) are left out.
     */
    static List<String> paragraphs(String html) {
        List<String> out = new ArrayList<>();
        html = html.replaceAll("(?is)<aside\\b.*?</aside>", ""); // footnote bodies are not running text
        Matcher m = BLOCK.matcher(html);
        while (m.find()) {
            String t = m.group(2).replaceAll("<[^>]+>", "").replace("&nbsp;", " ").replace("&lt;", "<")
                    .replace("&gt;", ">").replace("&quot;", "\"").replace("&#39;", "'").replace("&amp;", "&")
                    .replaceAll("\\s+", " ").trim();
            if (!t.isEmpty()) out.add(t);
        }
        return out;
    }

    /** CJK characters count one each, other runs of letters or digits count as one word. */
    static int wordCount(String s) {
        int n = 0;
        boolean inWord = false;
        for (int i = 0; i < s.length(); i++) {
            char ch = s.charAt(i);
            if (Character.UnicodeScript.of(ch) == Character.UnicodeScript.HAN) {
                n++;
                inWord = false;
            } else if (Character.isLetterOrDigit(ch)) {
                if (!inWord) n++;
                inWord = true;
            } else {
                inWord = false;
            }
        }
        return n;
    }

    Book book(String id) {
        return id == null ? null : books.get(id);
    }

    Book needBook(String id) throws BookServer.ApiError {
        Book b = book(id);
        if (b == null) throw new BookServer.ApiError(BookServer.NOT_FOUND, "no such book: " + id);
        return b;
    }

    JSONObject user() {
        return users.getJSONObject("users").getJSONObject(users.getString("current"));
    }

    JSONObject userById(long id) {
        return users.getJSONObject("users").getJSONObject(String.valueOf(id));
    }

    /** The user's own public face, as put on notes and comments: id, nickName, avatar. */
    JSONObject face(long userId) {
        JSONObject u = userById(userId);
        return obj("id", userId, "nickName", u == null ? "读者" + userId : u.getString("nickName"),
                "avatar", baseUrl + "/files/avatar/" + userId + ".png");
    }

    boolean permitted(String function) {
        Boolean v = user().getJSONObject("permissions").getBoolean(function);
        return v == null || v;
    }

    /**
     * A chapter may be read when the book is free ("gratis"), when the user holds the full-book
     * permission (meta_home/readerAll), or when it is one of the first gratisChapter chapters.
     */
    boolean isFree(Book b, Chap c) {
        return b.meta.getBooleanValue("gratis") || permitted("meta_home/readerAll")
                || b.index(c) < b.meta.getIntValue("gratisChapter");
    }

    // ---- JSON shapes -------------------------------------------------------------------------

    /** A book as the list beans read it (ListBookBean, BookDetailsTwo). */
    JSONObject listBook(Book b) {
        JSONObject o = new JSONObject(true);
        for (String k : new String[]{"bookId", "bookVersion", "bookName", "bookType", "bookAuthors", "summary"}) {
            o.put(k, b.meta.get(k));
        }
        o.put("bookCoverUrl", baseUrl + "/files/cover/" + b.id() + ".png");
        return o;
    }

    /** A book's detail: the list fields plus BookDetail's (id, name, coverUrl, authors, version, ...). */
    JSONObject detail(Book b) {
        JSONObject o = listBook(b);
        o.putAll(obj("id", b.id(), "name", b.meta.get("bookName"), "coverUrl", o.get("bookCoverUrl"),
                "authors", b.meta.get("bookAuthors"), "version", b.meta.get("bookVersion"),
                "wordCount", b.content.meta.getIntValue("wordCount"), "gratis", b.meta.getBooleanValue("gratis"),
                "gratisChapter", b.meta.getIntValue("gratisChapter"), "chapterCount", b.content.chapters.size(),
                "publisher", b.meta.get("publisher"), "publishYear", b.meta.get("publishYear"),
                "fullTextSearch", b.meta.getBooleanValue("fullTextSearch"), "aiOutline", b.meta.getBooleanValue("aiOutline")));
        return o;
    }

    /** A chapter as the Chapter bean reads it; withChildren for the tree (toc). */
    JSONObject chapter(Book b, Chap c, boolean withChildren) {
        List<Chap> all = b.content.chapters;
        int i = all.indexOf(c);
        String href = c.id + (c.image ? ".png" : ".html");
        String url = baseUrl + (c.image ? "/files/page/" : "/files/chapter/") + b.id() + "/" + href;
        JSONObject o = obj("id", c.id, "bookId", b.id(), "name", c.name, "href", href, "url", url,
                "version", b.meta.getString("bookVersion"), "preId", i > 0 ? all.get(i - 1).id : "-1",
                "nextId", i < all.size() - 1 ? all.get(i + 1).id : "-1", "offset", c.offset, "wordCount", c.words,
                "treeGrade", c.grade, "state", isFree(b, c) ? 0 : 1, "fragmentId", "");
        if (c.image) o.put("thumbnail", url);
        if (withChildren) {
            JSONArray kids = new JSONArray();
            for (Chap k : c.children) kids.add(chapter(b, k, true));
            o.put("children", kids);
        }
        return o;
    }

    /** A page of a list, as NetPagerInfo reads it: records, current, size, total, pages. */
    static JSONObject page(List<?> all, int current, int size) {
        int total = all.size();
        int from = Math.min(total, (current - 1) * size);
        return obj("records", new JSONArray(new ArrayList<Object>(all.subList(from, Math.min(total, from + size)))),
                "current", current, "size", size, "total", total, "pages", Math.max(1, (total + size - 1) / size));
    }

    // ---- trees (categories, cnclass, majors) ------------------------------------------------

    JSONArray categoryTree(String type) {
        Object t = categories.get(type == null ? "BOOK_TYPE_TEXT" : type);
        return t instanceof JSONArray ? (JSONArray) t : new JSONArray();
    }

    /** The node with this id in a tree, depth first; null when absent. */
    static JSONObject findNode(JSONArray tree, long id) {
        for (Object o : tree) {
            JSONObject n = (JSONObject) o;
            if (n.getLongValue("id") == id) return n;
            JSONArray kids = n.getJSONArray("children");
            JSONObject hit = kids == null ? null : findNode(kids, id);
            if (hit != null) return hit;
        }
        return null;
    }

    /** The id of a node and of all nodes below it. */
    static List<Long> subtreeIds(JSONObject node) {
        List<Long> ids = new ArrayList<>();
        ids.add(node.getLongValue("id"));
        JSONArray kids = node.getJSONArray("children");
        if (kids != null) for (Object k : kids) ids.addAll(subtreeIds((JSONObject) k));
        return ids;
    }

    /** A node as ClassifyItemInfo reads it (id, name, code, all, children), at most depth levels deep. */
    static JSONObject node(JSONObject n, int depth) {
        JSONArray kids = new JSONArray();
        JSONArray src = n.getJSONArray("children");
        if (depth > 1 && src != null) for (Object k : src) kids.add(node((JSONObject) k, depth - 1));
        return obj("id", n.getLongValue("id"), "name", n.getString("name"), "code", n.getString("code"), "all", 0, "children", kids);
    }

    /** Books whose field (categories, cnclass or majors) holds one of the ids, in data order. */
    List<Book> booksIn(String field, List<Long> ids) {
        List<Book> out = new ArrayList<>();
        for (Book b : books.values()) {
            JSONArray own = b.meta.getJSONArray(field);
            if (own == null) continue;
            for (Object id : own) {
                if (ids.contains(((Number) id).longValue())) {
                    out.add(b);
                    break;
                }
            }
        }
        return out;
    }

    /** Orders a list: "new" by publish year, newest first; "hot" by read count; else data order. */
    static void sort(List<Book> list, String sort) {
        if ("new".equals(sort)) {
            list.sort((a, b) -> String.valueOf(b.meta.getString("publishYear")).compareTo(String.valueOf(a.meta.getString("publishYear"))));
        } else if ("hot".equals(sort)) {
            list.sort((a, b) -> Integer.compare(b.meta.getIntValue("readCount"), a.meta.getIntValue("readCount")));
        }
    }

    static JSONArray sorts() {
        JSONArray a = new JSONArray();
        a.add(obj("name", "综合", "value", "all"));
        a.add(obj("name", "最新", "value", "new"));
        a.add(obj("name", "最热", "value", "hot"));
        return a;
    }

    // ---- search and outline -----------------------------------------------------------------

    /**
     * Every place the keyword occurs in the book's chapter text (case-insensitive; a Latin keyword
     * only as whole words), in reading order; content is the sentence around the hit, cut from one paragraph, so the reader can find
     * it again in its own text model.
     */
    List<JSONObject> search(Book b, String keyword) {
        List<JSONObject> hits = new ArrayList<>();
        String key = keyword.toLowerCase();
        boolean latin = key.matches("[a-z0-9' -]+");
        for (Chap c : b.content.chapters) {
            for (int p = 0; p < c.paragraphs.size(); p++) {
                String para = c.paragraphs.get(p);
                String low = para.toLowerCase();
                for (int at = low.indexOf(key); at >= 0; at = low.indexOf(key, at + key.length())) {
                    if (latin && !wholeWord(low, at, key.length())) continue;
                    hits.add(obj("bookId", b.id(), "chapterId", c.id, "chapterName", c.name,
                            "content", snippet(para, at, key.length()), "keyword", para.substring(at, at + key.length()),
                            "paragraphIndex", p, "startIndex", at, "state", isFree(b, c) ? 0 : 1));
                }
            }
        }
        return hits;
    }

    /** Whether the hit at..at+len stands as whole words (no letter or digit right beside it). */
    private static boolean wholeWord(String s, int at, int len) {
        return (at == 0 || !Character.isLetterOrDigit(s.charAt(at - 1)))
                && (at + len == s.length() || !Character.isLetterOrDigit(s.charAt(at + len)));
    }

    private static String snippet(String para, int at, int len) {
        int start = at, end = at + len;
        while (start > 0 && at - start < 40 && !sentenceEnd(para, start - 1)) start--;
        if (start > 0 && !sentenceEnd(para, start - 1)) start = wordStart(para, start, at);
        while (end < para.length() && end - at - len < 60 && !sentenceEnd(para, end - 1)) end++;
        if (end < para.length() && !sentenceEnd(para, end - 1)) end = wordEnd(para, end, at + len);
        return para.substring(start, end).trim();
    }

    /** Whether the character at i ends a sentence ("Mr." or "3.05" do not). */
    static boolean sentenceEnd(String s, int i) {
        char c = s.charAt(i);
        if ("。！？!?；;".indexOf(c) >= 0) return true;
        if (c != '.' || (i + 1 < s.length() && s.charAt(i + 1) != ' ')) return false;
        int w = i;
        while (w > 0 && Character.isLetter(s.charAt(w - 1))) w--;
        String word = s.substring(w, i);
        return !word.matches("Mr|Mrs|Ms|Dr|St");
    }

    /** In Latin text, moves a cut at pos forward to the next word start (not past limit). */
    private static int wordStart(String s, int pos, int limit) {
        if (Character.UnicodeScript.of(s.charAt(pos)) == Character.UnicodeScript.HAN) return pos;
        int sp = s.indexOf(' ', pos);
        return sp < 0 || sp >= limit ? pos : sp + 1;
    }

    /** In Latin text, moves a cut at pos back to the end of the previous word (not before limit). */
    private static int wordEnd(String s, int pos, int limit) {
        if (Character.UnicodeScript.of(s.charAt(pos - 1)) == Character.UnicodeScript.HAN) return pos;
        int sp = s.lastIndexOf(' ', pos);
        return sp <= limit ? pos : sp;
    }

    /**
     * The outline of a book, one entry per chapter (AiOutlineInfo: id, bookId, chapterId, name,
     * level, href, fragmentId, sections). The sections are drawn from the text: the body
     * paragraphs in pairs, each titled by its first sentence and summed up by the first sentence
     * of each paragraph.
     */
    List<JSONObject> outline(Book b) {
        List<JSONObject> out = new ArrayList<>();
        for (Chap c : b.content.chapters) {
            if (c.image) continue;
            JSONArray sections = new JSONArray();
            List<String> body = c.paragraphs.size() > 1 ? c.paragraphs.subList(1, c.paragraphs.size()) : c.paragraphs;
            for (int i = 0; i < body.size(); i += 2) {
                List<String> part = body.subList(i, Math.min(body.size(), i + 2));
                StringBuilder summary = new StringBuilder();
                for (String p : part) summary.append(firstSentence(p, 60)).append(' ');
                sections.add(obj("title", firstSentence(part.get(0), 24), "summary", summary.toString().trim(),
                        "range", part.size() > 1 ? "第" + (i + 1) + "–" + (i + 2) + "段" : "第" + (i + 1) + "段", "level", c.grade + 1));
            }
            out.add(obj("id", b.id() + "-" + c.id, "bookId", b.id(), "chapterId", c.id, "name", c.name, "level", c.grade,
                    "href", c.id + ".html", "fragmentId", "", "sections", sections));
        }
        return out;
    }

    private static String firstSentence(String p, int max) {
        int end = p.length();
        for (int i = 0; i < p.length(); i++) {
            if (sentenceEnd(p, i)) {
                end = i + 1;
                break;
            }
        }
        if (end <= max) return p.substring(0, end);
        return p.substring(0, wordEnd(p, max, max / 2)).trim() + "…";
    }

    // ---- dictionary font ----------------------------------------------------------------------

    /** The reader's typefaces: the font files in data/fonts (except jd.ttf), named after the file, by name. */
    JSONArray readerFonts() {
        JSONArray out = new JSONArray();
        Path dir = dataDir.resolve("fonts");
        if (!Files.isDirectory(dir)) return out;
        try (java.util.stream.Stream<Path> files = Files.list(dir)) {
            for (Path f : (Iterable<Path>) files.sorted()::iterator) {
                String file = f.getFileName().toString();
                if (!file.endsWith(".ttf") || file.equals("jd.ttf")) continue;
                out.add(obj("name", file.substring(0, file.length() - 4), "size", Files.size(f),
                        "url", baseUrl + "/files/font/" + java.net.URLEncoder.encode(file, "UTF-8").replace("+", "%20")));
            }
        } catch (IOException e) {
            throw new java.io.UncheckedIOException(e);
        }
        return out;
    }

    /** A reader typeface file in data/fonts, or null. */
    byte[] readerFontBytes(String file) throws IOException {
        Path f = dataDir.resolve("fonts").resolve(file);
        return f.getParent().equals(dataDir.resolve("fonts")) && Files.isRegularFile(f) ? Files.readAllBytes(f) : null;
    }

    /** The dictionary's font: data/fonts/jd.ttf if present, else a font from the classpath. */
    byte[] fontBytes() throws IOException {
        Path own = dataDir.resolve("fonts").resolve("jd.ttf");
        if (Files.exists(own)) return Files.readAllBytes(own);
        for (Object res : dict.getJSONArray("fontResources")) {
            try (InputStream in = Library.class.getClassLoader().getResourceAsStream((String) res)) {
                if (in != null) return in.readAllBytes();
            }
        }
        return null;
    }
}
