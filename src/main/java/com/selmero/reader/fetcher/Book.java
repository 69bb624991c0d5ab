/*
 * One static call builds a JSON body from the given fields and posts it through Fetcher. Fetcher
 * parses the answer into a NetInfo and calls the listener on the main thread; an answer with a
 * non-zero code reaches showError instead.
 */
package com.selmero.reader.fetcher;

import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;
import com.selmero.reader.global.net.Fetcher;
import com.selmero.reader.global.net.path.UrlManager;
import com.selmero.reader.model.bean.NetInfo;

/** Book requests of the user: recommending a book. */
public class Book {
    /**
     * Sends the user's recommendation of a book (POST /api/front/user/book/recommend): its type
     * (40 = recommend to the library), the book, the text, and the user's name, phone and career.
     * The fields given as null are left out of the JSON.
     */
    public static void userBookRecommend(int type, String bookListId, String bookId, String bookName, String bookAuthors,
                                         String bookCover, String content, String realName, String phone, String career,
                                         Fetcher.OnFetchFinishListener<NetInfo<Object>> listener) {
        JSONObject body = new JSONObject();
        body.put("type", type);
        body.put("bookListId", bookListId);
        body.put("bookId", bookId);
        body.put("bookName", bookName);
        body.put("bookAuthors", bookAuthors);
        body.put("bookCover", bookCover);
        body.put("content", content);
        body.put("realName", realName);
        body.put("phone", phone);
        body.put("career", career);
        // No sync flag is set, so the request runs on Fetcher's pool and this call returns before
        // any answer arrives; the answer's data is parsed as an untyped Object.
        new Fetcher.Build<NetInfo<Object>>()
                .setJsonParams(body.toJSONString())
                .setOnFetchListener(listener)
                .build(text -> JSONObject.parseObject(text, new TypeReference<NetInfo<Object>>() {}))
                .fetch_Post(UrlManager.getBasePath() + "/api/front/user/book/recommend");
    }
}
