/*
 * Stand-in for the app's book server (a replacement used by the start example and the tests, not
 * the real backend): the JSON endpoints. Each one reads its parameters from the request (query,
 * JSON or form body, PageParams {current, size, model}) and answers the envelope's data.
 */
package bookserver;

import bookserver.BookServer.ApiError;
import bookserver.BookServer.Request;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import static bookserver.Library.obj;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

final class Api {
    /** Data plus extra top-level fields beside code/msg/data (the dictionary's "font"). */
    static final class Extra {
        final Object data;
        final JSONObject top;

        Extra(Object data, JSONObject top) {
            this.data = data;
            this.top = top;
        }
    }

    private final Library lib;
    private final NoteStore notes;

    private Api(Library lib, NoteStore notes) {
        this.lib = lib;
        this.notes = notes;
    }

    static void register(Map<String, BookServer.Endpoint> r, Library lib, NoteStore notes) {
        Api a = new Api(lib, notes);
        // categories (meta_classify)
        r.put("/api/front/book/categories", a::categories);
        r.put("/api/front/book/categories/all", a::categoriesAll);
        r.put("/api/front/book/category/books", a::categoryBooks);
        r.put("/api/front/book/cnclass", q -> a.classes(q, lib.cnclass, "中图分类"));
        r.put("/api/front/book/majors", q -> a.classes(q, lib.majors, "学科分类"));
        r.put("/api/front/book/cnclass/books", q -> a.classBooks(q, lib.cnclass, "cnclass"));
        r.put("/api/front/book/major/books", q -> a.classBooks(q, lib.majors, "majors"));
        r.put("/api/front/book/filter", a::filter);
        r.put("/api/front/book/filter/books", a::filterBooks);
        // books and chapters
        r.put("/api/front/book/detail", q -> lib.detail(lib.needBook(q.need("bookId"))));
        r.put("/api/front/book/catalogue", a::catalogue);
        r.put("/api/front/book/chapter", a::chapter);
        r.put("/api/front/start/reader/book", q -> notes.startReading(q.need("bookId"), q.str("bookVersion")));
        r.put("/api/front/book/times", a::times);
        r.put("/api/front/book/search/text", a::searchText);
        r.put("/api/meta-ai/book/outline/query", a::outline);
        // notes, ideas, comments, likes
        r.put("/api/front/book/chapter/notes", a::chapterNotes);
        r.put("/api/front/user/book/notes", a::userBookNotes);
        r.put("/api/front/books/note/add", q -> notes.add(q.params));
        r.put("/api/front/books/note/style", q -> notes.setStyle(q.num("noteId", 0), (int) q.num("style", 0)));
        r.put("/api/front/books/note/delete", a::deleteNotes);
        r.put("/api/front/books/note/like", a::like);
        r.put("/api/front/book/note/marks", a::marks);
        // user, careers, recommendation, dictionary
        r.put("/api/front/user/info", a::userInfo);
        r.put("/api/front/system/career", q -> lib.careersFile.getJSONArray("list"));
        r.put("/api/front/user/book/recommend", a::recommend);
        r.put("/api/front/dict/word", a::dictWord);
        // reader typefaces (FontManager): name and download URL of each font file
        r.put("/api/front/font/list", q -> lib.readerFonts());
    }

    // ---- categories -----------------------------------------------------------------------

    /** Children of catId in the type's tree (catId 0: the top level), each with its children. */
    private Object categories(Request q) throws ApiError {
        JSONArray tree = lib.categoryTree(q.str("type"));
        long catId = q.num("catId", 0);
        JSONArray level = tree;
        if (catId != 0) {
            JSONObject n = Library.findNode(tree, catId);
            if (n == null) throw new ApiError(BookServer.NOT_FOUND, "no such category: " + catId);
            level = n.getJSONArray("children") == null ? new JSONArray() : n.getJSONArray("children");
        }
        JSONArray out = new JSONArray();
        for (Object o : level) out.add(Library.node((JSONObject) o, 2));
        return out;
    }

    private Object categoriesAll(Request q) {
        JSONArray out = new JSONArray();
        for (Object o : lib.categoryTree(q.str("type"))) out.add(Library.node((JSONObject) o, 9));
        return out;
    }

    /** Books of a category and its sub-categories; model is the category id. */
    private Object categoryBooks(Request q) throws ApiError {
        JSONObject m = q.model();
        long id = m.containsKey("id") ? m.getLongValue("id") : m.getLongValue("catId");
        JSONObject node = null;
        for (String type : lib.categories.keySet()) {
            node = Library.findNode(lib.categoryTree(type), id);
            if (node != null) break;
        }
        if (node == null) throw new ApiError(BookServer.NOT_FOUND, "no such category: " + id);
        List<Library.Book> books = lib.booksIn("categories", Library.subtreeIds(node));
        Library.sort(books, m.getString("sort"));
        return listPage(books, q.current(), q.size(10));
    }

    /** Classify5Info of a CLC or subject node: current (the node), list (its children), sorts. */
    private Object classes(Request q, JSONArray tree, String rootName) throws ApiError {
        long id = q.num("id", q.num("catId", 0));
        JSONObject current;
        JSONArray level;
        if (id == 0) {
            current = obj("id", 0, "name", rootName, "code", "");
            level = tree;
        } else {
            JSONObject n = Library.findNode(tree, id);
            if (n == null) throw new ApiError(BookServer.NOT_FOUND, "no such class: " + id);
            current = Library.node(n, 1);
            level = n.getJSONArray("children") == null ? new JSONArray() : n.getJSONArray("children");
        }
        JSONArray list = new JSONArray();
        for (Object o : level) list.add(Library.node((JSONObject) o, 9));
        return obj("current", current, "list", list, "sorts", Library.sorts());
    }

    /** Books under a CLC or subject node; model {id, sort}. */
    private Object classBooks(Request q, JSONArray tree, String field) throws ApiError {
        JSONObject m = q.model();
        long id = m.getLongValue("id");
        JSONObject n = Library.findNode(tree, id);
        if (n == null) throw new ApiError(BookServer.NOT_FOUND, "no such class: " + id);
        List<Library.Book> books = lib.booksIn(field, Library.subtreeIds(n));
        Library.sort(books, m.getString("sort"));
        return listPage(books, q.current(), q.size(20));
    }

    /** FilterInfo for a book type: categories, years, publishers and sorts found in its books. */
    private Object filter(Request q) {
        return filterInfo(q.str("type"));
    }

    private JSONObject filterInfo(String type) {
        JSONArray cats = new JSONArray();
        for (Object o : lib.categoryTree(type)) cats.add(Library.node((JSONObject) o, 9));
        Set<String> years = new TreeSet<>((x, y) -> y.compareTo(x));
        List<String> publishers = new ArrayList<>();
        List<Long> all = new ArrayList<>();
        for (Object o : lib.categoryTree(type)) all.addAll(Library.subtreeIds((JSONObject) o));
        for (Library.Book b : lib.booksIn("categories", all)) {
            if (b.meta.getString("publishYear") != null) years.add(b.meta.getString("publishYear"));
            String p = b.meta.getString("publisher");
            if (p != null && !publishers.contains(p)) publishers.add(p);
        }
        JSONArray year2 = new JSONArray(), pubs = new JSONArray();
        for (String y : years) year2.add(obj("year", y));
        for (int i = 0; i < publishers.size(); i++) pubs.add(obj("id", i + 1, "name", publishers.get(i), "type", type));
        return obj("categories", cats, "year", new JSONArray(new ArrayList<Object>(years)), "year2", year2,
                "publisher", pubs, "sorts", Library.sorts());
    }

    /** Books of a type filtered by model {type, catId, year, publisherId, sort}. */
    private Object filterBooks(Request q) throws ApiError {
        JSONObject m = q.model();
        String type = m.getString("type");
        List<Long> ids = new ArrayList<>();
        long catId = m.getLongValue("catId");
        if (catId != 0) {
            JSONObject n = Library.findNode(lib.categoryTree(type), catId);
            if (n == null) throw new ApiError(BookServer.NOT_FOUND, "no such category: " + catId);
            ids.addAll(Library.subtreeIds(n));
        } else {
            for (Object o : lib.categoryTree(type)) ids.addAll(Library.subtreeIds((JSONObject) o));
        }
        JSONArray pubs = filterInfo(type).getJSONArray("publisher");
        String publisher = null;
        for (Object o : pubs) {
            if (((JSONObject) o).getLongValue("id") == m.getLongValue("publisherId")) publisher = ((JSONObject) o).getString("name");
        }
        String year = m.getString("year");
        List<Library.Book> books = new ArrayList<>();
        for (Library.Book b : lib.booksIn("categories", ids)) {
            if (year != null && !year.isEmpty() && !year.equals(b.meta.getString("publishYear"))) continue;
            if (publisher != null && !publisher.equals(b.meta.getString("publisher"))) continue;
            books.add(b);
        }
        Library.sort(books, m.getString("sort"));
        return listPage(books, q.current(), q.size(20));
    }

    private JSONObject listPage(List<Library.Book> books, int current, int size) {
        List<JSONObject> rows = new ArrayList<>();
        for (Library.Book b : books) rows.add(lib.listBook(b));
        return Library.page(rows, current, size);
    }

    // ---- books and chapters -----------------------------------------------------------------

    /** CatalogueInfo: url (the folder of the chapter files), toc (tree), chapters (reading order). */
    private Object catalogue(Request q) throws ApiError {
        Library.Book b = lib.needBook(q.need("bookId"));
        JSONArray toc = new JSONArray(), flat = new JSONArray();
        for (Library.Chap c : b.content.toc) toc.add(lib.chapter(b, c, true));
        for (Library.Chap c : b.content.chapters) flat.add(lib.chapter(b, c, false));
        return obj("bookId", b.id(), "url", lib.baseUrl + "/files/chapter/" + b.id() + "/", "toc", toc, "chapters", flat);
    }

    /** One chapter (Chapter bean) with the URL of its file; "", "0" or "-1" asks for the first. */
    private Object chapter(Request q) throws ApiError {
        Library.Book b = lib.needBook(q.need("bookId"));
        if (b.content.chapters.isEmpty()) throw new ApiError(BookServer.NOT_FOUND, "该书暂无可读内容");
        String id = q.str("chapterId");
        Library.Chap c = id == null || id.isEmpty() || id.equals("0") || id.equals("-1") ? b.content.chapters.get(0) : b.chapter(id);
        if (c == null) throw new ApiError(BookServer.NOT_FOUND, "no such chapter: " + id);
        if (!lib.isFree(b, c)) throw new ApiError(BookServer.NO_PERMISSION, "本章需开通阅读权限");
        return lib.chapter(b, c, true);
    }

    /** The book's switches and the user's reading minutes: fullTextSearch, aiOutline, minute. */
    private Object times(Request q) throws ApiError {
        Library.Book b = lib.needBook(q.need("bookId"));
        JSONObject minutes = lib.user().getJSONObject("readMinutes");
        return obj("fullTextSearch", b.meta.getBooleanValue("fullTextSearch") && lib.permitted("meta_reader/search"),
                "aiOutline", b.meta.getBooleanValue("aiOutline"), "minute", minutes == null ? 0 : minutes.getIntValue(b.id()));
    }

    /** Full-text search; model {keyword, bookId}; a page of SearchItemInfo. */
    private Object searchText(Request q) throws ApiError {
        JSONObject m = q.model();
        String keyword = m.getString("keyword"), bookId = m.getString("bookId");
        if (keyword == null || keyword.trim().isEmpty()) throw new ApiError(BookServer.BAD_PARAM, "missing parameter: keyword");
        Library.Book b = lib.needBook(bookId);
        if (!b.meta.getBooleanValue("fullTextSearch") || !lib.permitted("meta_reader/search")) {
            throw new ApiError(BookServer.NO_PERMISSION, "本书未开放全文检索");
        }
        return Library.page(lib.search(b, keyword.trim()), q.current(), q.size(100));
    }

    /** The AI outline of a book, a page of entries (a plain list); model is the book id. */
    private Object outline(Request q) throws ApiError {
        JSONObject m = q.model();
        String bookId = m.getString("bookId") != null ? m.getString("bookId") : m.getString("id");
        Library.Book b = lib.needBook(bookId);
        List<JSONObject> all = b.meta.getBooleanValue("aiOutline") ? lib.outline(b) : new ArrayList<>();
        return Library.page(all, q.current(), q.size(20)).getJSONArray("records");
    }

    // ---- notes ------------------------------------------------------------------------------

    /** SignList of a chapter; model Model_note {bookId, chapterId, type: [1, 2, 3], ...}. */
    private Object chapterNotes(Request q) throws ApiError {
        JSONObject m = q.model();
        String bookId = m.getString("bookId"), chapterId = m.getString("chapterId");
        if (bookId == null || chapterId == null) throw new ApiError(BookServer.BAD_PARAM, "missing model.bookId or model.chapterId");
        Set<Integer> types = new HashSet<>();
        JSONArray t = m.getJSONArray("type");
        if (t != null) for (Object o : t) types.add(((Number) o).intValue());
        return notes.chapterNotes(bookId, chapterId, types);
    }

    /** The user's notes in a book; model {id: userBookId, type} (or bookId instead of id). */
    private Object userBookNotes(Request q) throws ApiError {
        JSONObject m = q.model();
        String bookId = notes.bookOfUserBook(m.getLongValue("id"));
        if (bookId == null) bookId = m.getString("bookId");
        if (bookId == null) throw new ApiError(BookServer.NOT_FOUND, "no such user book: " + m.get("id"));
        return Library.page(notes.userNotes(bookId, m.getIntValue("type")), q.current(), q.size(20));
    }

    /** Deletes notes; the ids come as a JSON array body, or noteIds=1,2, or noteId=1. */
    private Object deleteNotes(Request q) throws ApiError {
        List<Long> ids = new ArrayList<>();
        Object list = q.params.get("list") != null ? q.params.get("list") : q.params.get("noteIds");
        if (list instanceof List) {
            for (Object o : (List<?>) list) ids.add(Long.parseLong(String.valueOf(o)));
        } else if (list != null) {
            for (String s : String.valueOf(list).replaceAll("[\\[\\]\\s]", "").split(",")) if (!s.isEmpty()) ids.add(Long.parseLong(s));
        }
        if (q.str("noteId") != null) ids.add(q.num("noteId", 0));
        if (ids.isEmpty()) throw new ApiError(BookServer.BAD_PARAM, "missing parameter: note ids");
        return notes.delete(ids);
    }

    /** Likes (like=true) or unlikes (like=false) a note or comment; without "like" it flips. */
    private Object like(Request q) throws ApiError {
        long id = q.num("noteId", q.num("id", 0));
        String v = q.str("like") != null ? q.str("like") : q.str("isLike");
        Boolean like = v == null || v.isEmpty() ? null : (v.equals("true") || v.equals("1"));
        notes.like(id, like);
        return true;
    }

    /** The comments on a note; model {noteId}; a page of Chapter_Sign_Comment. */
    private Object marks(Request q) throws ApiError {
        JSONObject m = q.model();
        long noteId = m.getLongValue("noteId");
        return Library.page(notes.comments(noteId), q.current(), q.size(100));
    }

    // ---- user, recommendation, dictionary -----------------------------------------------------

    private Object userInfo(Request q) {
        JSONObject u = lib.user();
        JSONObject out = obj();
        out.putAll(u);
        out.remove("readMinutes");
        out.putAll(obj("userId", u.get("id"), "avatar", lib.face(u.getLongValue("id")).getString("avatar")));
        return out;
    }

    /** A book recommendation: type, bookId, content (10–1000 characters), realName, phone, career. */
    private Object recommend(Request q) throws ApiError {
        lib.needBook(q.need("bookId"));
        String content = q.need("content");
        if (content.length() < 10 || content.length() > 1000) throw new ApiError(BookServer.BAD_PARAM, "推荐语最少10个字符、最多1000字符");
        String phone = q.str("phone");
        if (phone != null && !phone.isEmpty() && !phone.matches("1\\d{10}")) throw new ApiError(BookServer.BAD_PARAM, "请输入正确手机号");
        JSONObject r = obj();
        r.putAll(q.params);
        r.putAll(obj("userId", lib.user().get("id"), "time", System.currentTimeMillis()));
        notes.recommend(r);
        return true;
    }

    /**
     * Looks a word up in the dictionary (SearchResultBean: data, font). Tries the word as given,
     * in lower case, without an English inflection ending, then its first character; a hit on a
     * changed form carries it as correctWord.
     */
    private Object dictWord(Request q) throws ApiError {
        String word = q.need("word");
        List<String> tries = new ArrayList<>();
        String low = word.toLowerCase().replaceAll("[\\p{Punct}，。！？、；：“”‘’]", "");
        tries.add(word);
        tries.add(low);
        for (String end : new String[]{"ies", "es", "s", "ed", "ing"}) {
            if (low.length() > end.length() + 2 && low.endsWith(end)) tries.add(low.substring(0, low.length() - end.length()) + (end.equals("ies") ? "y" : ""));
        }
        if (!low.isEmpty()) tries.add(low.substring(0, low.offsetByCodePoints(0, 1)));
        JSONObject hit = null;
        String found = null;
        for (String t : tries) {
            for (Object o : lib.dict.getJSONArray("entries")) {
                if (((JSONObject) o).getString("headword").equalsIgnoreCase(t)) {
                    hit = (JSONObject) o;
                    found = t;
                    break;
                }
            }
            if (hit != null) break;
        }
        if (hit == null) throw new ApiError(BookServer.NOT_FOUND, "未找到相关数据");
        String headword = hit.getString("headword");
        JSONArray entries = new JSONArray();
        entries.add(obj("id", "jd-" + Integer.toHexString(headword.hashCode()), "bookName", lib.dict.getString("bookName"),
                "headword", headword, "simplified", headword, "xml", entryXml(hit)));
        JSONObject data = obj("headword", headword, "fields", obj("shiwen", "基本解释"), "entries", entries);
        if (!found.equalsIgnoreCase(word)) data.put("correctWord", headword);
        for (String k : new String[]{"jinyici", "fanyici"}) if (hit.containsKey(k)) data.put(k, hit.get(k));
        JSONObject font = obj();
        font.putAll(lib.dict.getJSONObject("font"));
        font.putAll(obj("ttf", lib.baseUrl + "/files/font/jd.ttf", "woff", ""));
        return new Extra(data, obj("font", font));
    }

    /** The entry as the dictionary XML the reader's DictionaryParser reads. */
    private String entryXml(JSONObject e) {
        StringBuilder x = new StringBuilder("<entry><headword>").append(esc(e.getString("headword"))).append("</headword>");
        x.append("<definition><pinyin>").append(esc(e.getString("pinyin"))).append("</pinyin><section>");
        JSONArray senses = e.getJSONArray("senses");
        for (int i = 0; i < senses.size(); i++) {
            JSONObject s = senses.getJSONObject(i);
            x.append("<sense id=\"").append(i + 1).append("\" bookname=\"").append(esc(lib.dict.getString("bookName"))).append("\">");
            x.append("<df>").append(esc(s.getString("df"))).append("</df>");
            if (s.getString("example") != null) x.append("<example>").append(esc(s.getString("example"))).append("</example>");
            x.append("</sense>");
        }
        return x.append("</section></definition></entry>").toString();
    }

    private static String esc(String s) {
        return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
