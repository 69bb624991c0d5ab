/*
 * Two static calls post JSON to the note endpoints through Fetcher and hand the parsed NetInfo to
 * the listener. An answer with a non-zero code, including the sensitive-text code, reaches
 * showError instead of showView.
 */
package com.selmero.reader.fetcher;

import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;
import com.selmero.reader.global.net.Fetcher;
import com.selmero.reader.global.net.path.UrlManager;
import com.selmero.reader.model.bean.NetInfo;

/** Notes and comments on the book server: add one, like one. */
public class Comment {
    /**
     * Adds a note or comment (POST /api/front/books/note/add, the note's JSON as the body); the
     * answer is its new noteId. A refused text answers code {@link Fetcher#CODE_COMMENT_SENSITIVE}.
     * With sync the request runs on the calling thread (SendLogUtils' upload thread) and the
     * listener has answered when this returns.
     */
    public static void addComment(boolean sync, String json, Fetcher.OnFetchFinishListener<NetInfo<Long>> listener) {
        Fetcher.Build<NetInfo<Long>> build = new Fetcher.Build<>();
        // With sync false this call returns at once, and Fetcher calls the listener later on the
        // main thread.
        build.setSync(sync);
        build.setJsonParams(json)
                .setOnFetchListener(listener)
                .build(text -> JSONObject.parseObject(text, new TypeReference<NetInfo<Long>>() {}))
                .fetch_Post(UrlManager.getBasePath() + "/api/front/books/note/add");
    }

    /**
     * Likes (like = true) or unlikes a note or comment (POST /api/front/books/note/like); the
     * answer is the new state.
     */
    public static void likeStar(long noteId, int type, int star, boolean like, Fetcher.OnFetchFinishListener<NetInfo<Boolean>> listener) {
        // No sync flag is set, so the answer, whose payload is parsed as a Boolean, reaches the
        // listener later on the main thread.
        JSONObject body = new JSONObject();
        body.put("noteId", noteId);
        body.put("like", like);
        new Fetcher.Build<NetInfo<Boolean>>()
                .setJsonParams(body.toJSONString())
                .setOnFetchListener(listener)
                .build(text -> JSONObject.parseObject(text, new TypeReference<NetInfo<Boolean>>() {}))
                .fetch_Post(UrlManager.getBasePath() + "/api/front/books/note/like");
    }
}
