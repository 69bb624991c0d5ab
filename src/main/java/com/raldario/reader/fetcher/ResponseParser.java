/*
 * Implements the Fetcher parser by picking a fastjson target type from the mode fixed at
 * construction. Two modes do more than parse. Search hits are checked against the open book's
 * cached chapter catalogue to set their state, and the outline is flattened into one list of
 * entries followed by their sections. Any mode other than 1 to 4 falls through to the career type.
 */
package com.raldario.reader.fetcher;

import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;
import com.selmero.reader.global.net.Fetcher;
import com.selmero.reader.model.bean.Chapter;
import com.selmero.reader.model.bean.NetInfo;
import com.selmero.reader.model.bean.NetPagerInfo;
import com.raldario.reader.model.bean.AiOutlineInfo;
import com.raldario.reader.model.bean.SearchItemInfo;
import com.raldario.reader.view.NetInfoCareerType;
import com.raldario.reader.view.SignPageTypeReference;

import java.util.ArrayList;
import java.util.List;

import reader16.BookCache;
import reader18.ChapterCatalogue;

/**
 * Turns a response body into the bean its caller expects; the mode picks the shape:
 * 1 a page of full-text search hits (NetInfo of NetPagerInfo of SearchItemInfo), 2 a plain
 * NetInfo of JSONObject (reading times, panel options), 3 the AI outline flattened into entries
 * and their sections, 4 a page of notes (SignPageTypeReference), 5 the career list
 * (NetInfoCareerType).
 */
public final class ResponseParser<T> implements Fetcher.Parser<T> {
    /**
     * The mode is fixed per instance, so one parser serves one kind of response.
     */
    public final int mode;

    public ResponseParser(int mode) {
        this.mode = mode;
    }

    @Override
    @SuppressWarnings("unchecked")
    public T parse(String data) {
        switch (mode) {
            case 1:
                return (T) parseSearch(data);
            case 2:
                return (T) JSONObject.parseObject(data, new TypeReference<NetInfo<JSONObject>>() {});
            case 3:
                return (T) parseOutline(data);
            case 4:
                return (T) JSONObject.parseObject(data, new SignPageTypeReference());
            default:
                return (T) JSONObject.parseObject(data, new NetInfoCareerType());
        }
    }

    /**
     * Each hit whose chapter is in the open book's catalogue takes that chapter's state: 1 (past
     * the free chapters) stays 1, anything else becomes 0, so only refused chapters are marked.
     */
    private static NetInfo<NetPagerInfo<SearchItemInfo>> parseSearch(String data) {
        NetInfo<NetPagerInfo<SearchItemInfo>> ret = JSONObject.parseObject(data,
                new TypeReference<NetInfo<NetPagerInfo<SearchItemInfo>>>() {});
        // A body that did not parse, or has no data or no record list, is returned untouched.
        if (ret != null && ret.getData() != null && ret.getData().getRecords() != null) {
            BookCache cache = BookCache.getInstance();
            for (SearchItemInfo item : ret.getData().getRecords()) {
                // Layout cache 0 is looked up by each hit's bookId; a missing cache, catalogue or
                // chapter leaves the state the server sent.
                ChapterCatalogue catalogue = cache != null ? cache.getLayoutCache(0, item.bookId) : null;
                Chapter chapter = catalogue != null ? catalogue.findChapter(item.chapterId) : null;
                if (chapter != null) {
                    item.setState(catalogue.getStatus(chapter) == 1 ? 1 : 0);
                }
            }
        }
        return ret;
    }

    /**
     * Flattens each outline entry and its sections into one list, in the order entry, then its
     * sections; each section gets its entry as parent so a click can find the chapter. With no
     * entries the data stays null, which the listener shows as the empty state.
     */
    private static NetInfo<List<Object>> parseOutline(String data) {
        NetInfo<List<AiOutlineInfo>> net = JSONObject.parseObject(data,
                new TypeReference<NetInfo<List<AiOutlineInfo>>>() {});
        // A body that parses to null gives null, not an empty NetInfo.
        if (net == null) {
            return null;
        }
        NetInfo<List<Object>> ret = new NetInfo<>();
        // Code and message are copied so that callers see the server's status on the flattened
        // result.
        ret.setCode(net.getCode());
        ret.setMsg(net.getMsg());
        List<AiOutlineInfo> pages = net.getData();
        // For example, entry A with sections a1 and a2, then B with none, becomes [A, a1, a2, B].
        if (pages != null && !pages.isEmpty()) {
            List<Object> list = new ArrayList<>();
            for (AiOutlineInfo p : pages) {
                list.add(p);
                List<AiOutlineInfo.AiSection> secs = p.getSections();
                // Null sections add only the entry itself.
                if (secs != null) {
                    for (AiOutlineInfo.AiSection s : secs) {
                        s.setParent(p);
                    }
                    list.addAll(secs);
                }
            }
            ret.setData(list);
        }
        return ret;
    }
}
