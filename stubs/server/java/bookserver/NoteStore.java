/*
 * Stand-in for the app's book server (a replacement used by the start example and the tests, not
 * the real backend): what the server keeps in memory while it runs: notes (underlines, bookmarks,
 * ideas) and their comments, likes, the user's books (start-reading reports) and book
 * recommendations. It starts from the seed notes in data/notes.json.
 */
package bookserver;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Notes and comments are stored as the JSON the app sent (a Chapter_Sign or Chapter_Sign_Comment),
 * with the server's fields set on top: noteId, commentUserId, user, likesCount, like,
 * commentsCount, createTime. A record whose relationNoteId names another record is a comment on it.
 */
final class NoteStore {
    private final Library lib;
    private final Map<Long, JSONObject> notes = new LinkedHashMap<>();
    private final Map<Long, Set<Long>> likes = new LinkedHashMap<>();
    private final Map<Long, JSONObject> userBooks = new LinkedHashMap<>();
    private final List<JSONObject> recommends = new ArrayList<>();
    private final List<String> sensitiveWords = new ArrayList<>();
    private long nextNoteId = 10001, nextUserBookId = 5001;

    NoteStore(Library lib) throws IOException {
        this.lib = lib;
        JSONObject seed = lib.read("notes.json");
        for (Object w : seed.getJSONArray("sensitiveWords")) sensitiveWords.add((String) w);
        for (Object o : seed.getJSONArray("notes")) {
            JSONObject n = (JSONObject) o;
            long id = n.getLongValue("noteId");
            notes.put(id, n);
            nextNoteId = Math.max(nextNoteId, id + 1);
            JSONArray likedBy = (JSONArray) n.remove("likedBy");
            Set<Long> set = new HashSet<>();
            if (likedBy != null) for (Object u : likedBy) set.add(((Number) u).longValue());
            likes.put(id, set);
        }
    }

    private long me() {
        return lib.user().getLongValue("id");
    }

    /** Whether the current user may see the record: their own, or not private (visible 3). */
    private boolean visible(JSONObject n) {
        return n.getLongValue("commentUserId") == me() || n.getIntValue("visible") != 3;
    }

    /** The record as answered: its stored fields plus the counts and the current user's like. */
    private JSONObject view(JSONObject n) {
        JSONObject o = Library.obj();
        o.putAll(n);
        long id = n.getLongValue("noteId");
        Set<Long> by = likes.getOrDefault(id, Set.of());
        o.put("likesCount", by.size());
        o.put("like", by.contains(me()));
        int comments = 0;
        for (JSONObject c : notes.values()) if (isCommentOf(c, id)) comments++;
        o.put("commentsCount", comments);
        o.put("user", lib.face(n.getLongValue("commentUserId")));
        return o;
    }

    private static boolean isCommentOf(JSONObject c, long noteId) {
        return noteId != 0 && c.getLongValue("relationNoteId") == noteId && c.getLongValue("noteId") != noteId;
    }

    /** Adds a note or a comment; answers its new noteId. Code 2001 when the text is refused. */
    synchronized long add(JSONObject sign) throws BookServer.ApiError {
        JSONObject parent = notes.get(sign.getLongValue("relationNoteId"));
        if (parent != null) {
            for (String k : new String[]{"bookId", "bookVersion", "chapterId", "chapterName"}) {
                if (sign.getString(k) == null || sign.getString(k).isEmpty()) sign.put(k, parent.get(k));
            }
        }
        for (String k : new String[]{"bookId", "chapterId"}) {
            if (sign.getString(k) == null || sign.getString(k).isEmpty()) {
                throw new BookServer.ApiError(BookServer.BAD_PARAM, "missing field: " + k);
            }
        }
        lib.needBook(sign.getString("bookId"));
        String text = sign.getString("content") + " " + sign.getString("chapterContent");
        for (String w : sensitiveWords) {
            if (text.contains(w)) throw new BookServer.ApiError(BookServer.SENSITIVE, "内容包含敏感词，未能发布");
        }
        long id = nextNoteId++;
        JSONObject n = Library.obj();
        n.putAll(sign);
        for (String k : new String[]{"user", "like", "likesCount", "commentsCount", "state", "signTag"}) n.remove(k);
        n.put("noteId", id);
        n.put("commentUserId", me());
        if (!n.containsKey("clientTime")) n.put("clientTime", System.currentTimeMillis());
        n.put("createTime", System.currentTimeMillis());
        notes.put(id, n);
        likes.put(id, new HashSet<>());
        return id;
    }

    /** Deletes the current user's records with these ids (and the comments under them). */
    synchronized boolean delete(Collection<Long> ids) throws BookServer.ApiError {
        for (long id : ids) {
            JSONObject n = notes.get(id);
            if (n != null && n.getLongValue("commentUserId") != me()) {
                throw new BookServer.ApiError(BookServer.NO_PERMISSION, "只能删除自己的笔记");
            }
        }
        boolean any = false;
        for (long id : ids) {
            if (notes.remove(id) == null) continue;
            likes.remove(id);
            notes.values().removeIf(c -> isCommentOf(c, id));
            any = true;
        }
        return any;
    }

    synchronized boolean setStyle(long noteId, int style) throws BookServer.ApiError {
        JSONObject n = notes.get(noteId);
        if (n == null || n.getLongValue("commentUserId") != me()) {
            throw new BookServer.ApiError(BookServer.NOT_FOUND, "no such note: " + noteId);
        }
        n.put("style", style);
        return true;
    }

    /** Sets (like = true) or clears the current user's like; null flips it. Answers the new state. */
    synchronized boolean like(long noteId, Boolean like) throws BookServer.ApiError {
        JSONObject n = notes.get(noteId);
        if (n == null || !visible(n)) throw new BookServer.ApiError(BookServer.NOT_FOUND, "no such note: " + noteId);
        Set<Long> by = likes.computeIfAbsent(noteId, k -> new HashSet<>());
        boolean on = like != null ? like : !by.contains(me());
        if (on) by.add(me());
        else by.remove(me());
        return on;
    }

    /**
     * A chapter's notes as SignList reads them: scribe (type 1), label (type 2), mark (type 3),
     * each limited to the types asked for; comments are not listed here.
     */
    synchronized JSONObject chapterNotes(String bookId, String chapterId, Set<Integer> types) {
        JSONArray scribe = new JSONArray(), label = new JSONArray(), mark = new JSONArray();
        for (JSONObject n : notes.values()) {
            if (!bookId.equals(n.getString("bookId")) || !chapterId.equals(n.getString("chapterId")) || !visible(n)) continue;
            if (isComment(n)) continue;
            int type = n.getIntValue("type");
            if (!types.isEmpty() && !types.contains(type)) continue;
            if (type == 1) scribe.add(view(n));
            else if (type == 2) label.add(view(n));
            else if (type == 3) mark.add(view(n));
        }
        return Library.obj("scribe", scribe, "label", label, "mark", mark);
    }

    private boolean isComment(JSONObject n) {
        long rel = n.getLongValue("relationNoteId");
        return rel != 0 && rel != n.getLongValue("noteId") && notes.containsKey(rel);
    }

    /** The current user's notes of one type in a book, newest first. */
    synchronized List<JSONObject> userNotes(String bookId, int type) {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject n : notes.values()) {
            if (n.getLongValue("commentUserId") == me() && bookId.equals(n.getString("bookId"))
                    && (type == 0 || n.getIntValue("type") == type) && !isComment(n)) {
                out.add(view(n));
            }
        }
        out.sort((a, b) -> Long.compare(b.getLongValue("clientTime"), a.getLongValue("clientTime")));
        return out;
    }

    /** The comments on a note, oldest first. */
    synchronized List<JSONObject> comments(long noteId) throws BookServer.ApiError {
        JSONObject parent = notes.get(noteId);
        if (parent == null || !visible(parent)) throw new BookServer.ApiError(BookServer.NOT_FOUND, "no such note: " + noteId);
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject c : notes.values()) if (isCommentOf(c, noteId) && visible(c)) out.add(view(c));
        return out;
    }

    /** Records that the user started reading a book; answers the user-book id (the same each time). */
    synchronized long startReading(String bookId, String bookVersion) throws BookServer.ApiError {
        lib.needBook(bookId);
        for (Map.Entry<Long, JSONObject> e : userBooks.entrySet()) {
            if (bookId.equals(e.getValue().getString("bookId"))) {
                e.getValue().put("lastReadTime", System.currentTimeMillis());
                return e.getKey();
            }
        }
        long id = nextUserBookId++;
        userBooks.put(id, Library.obj("id", id, "bookId", bookId, "bookVersion", bookVersion, "lastReadTime", System.currentTimeMillis()));
        return id;
    }

    synchronized String bookOfUserBook(long userBookId) {
        JSONObject ub = userBooks.get(userBookId);
        return ub == null ? null : ub.getString("bookId");
    }

    synchronized void recommend(JSONObject r) {
        recommends.add(r);
        JSONObject u = lib.user();
        if (r.getString("realName") != null && !r.getString("realName").isEmpty()) u.put("realName", r.getString("realName"));
        if (r.getString("career") != null && !r.getString("career").isEmpty()) u.put("userCareer", r.getString("career"));
    }

}
