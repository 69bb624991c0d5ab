/*
 * Presenter for the idea-writing page that loads the comments on one note and opens related pages.
 * loadComments shows comments stored in the local database when the note id is 0. Otherwise it
 * requests a page from the server through a fetcher that is built once and reused. The response
 * handler appends the records to the view and stores each one locally under the first sign's note
 * id, and the error handler falls back to those stored comments. openCommentDetail records the
 * chosen row, and jumpToContent saves a sign in the open reader and closes the page.
 */
package reader39;

import android.os.Bundle;

import com.alibaba.fastjson.JSONObject;
import com.selmero.reader.dao.ReaderDataManager;
import com.selmero.reader.dao.bean.Chapter_Sign;
import com.selmero.reader.dao.bean.Chapter_Sign_Comment;
import com.selmero.reader.global.net.Fetcher;
import com.selmero.reader.global.net.model.CacheMode;
import com.selmero.reader.model.bean.NetInfo;
import com.selmero.reader.model.bean.NetPagerInfo;
import com.selmero.reader.model.bean.PageParams;
import com.selmero.reader.mvp.BaseView;
import com.selmero.reader.mvp.FragmentPresenter;
import com.selmero.reader.util.Logger;
import com.raldario.reader.fetcher.SignToSignsFetcher;
import com.raldario.reader.fuction.idea.Idea_WriteFragment;
import com.raldario.reader.view.ReaderMenuHelper;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import reader26.BookSignManager;

import kotlin.jvm.internal.Intrinsics;

import reader5.SignManager;

public final class IdeaWritePresenter extends FragmentPresenter<Idea_WriteFragment> {

    /**
     * Built from fetchBuild on the first network load and reused after that.
     */
    public SignToSignsFetcher signFetcher;
    /**
     * Request builder created on the first network load; later loads only replace its "params"
     * entry.
     */
    public Fetcher.Build<NetInfo<NetPagerInfo<Chapter_Sign_Comment>>> fetchBuild;

    public final PageParams<JSONObject> pageParams = new PageParams<>();
    /**
     * Requested page size, sent inside pageParams.
     */
    public final long pageSize = 100;
    /**
     * Last page the server reported, changed only when that page is not the final one.
     */
    public long currentPage = 1;
    /**
     * Model of pageParams, holding the "noteId" of the note whose comments are requested.
     */
    public final JSONObject params = new JSONObject();
    /**
     * Row chosen by openCommentDetail, or -1 until one is chosen.
     */
    public int selectedIndex = -1;


    public IdeaWritePresenter(Idea_WriteFragment baseView) {
        super(baseView);
    }

    /**
     * Gives the anonymous fetch listener direct access to the view field.
     */
    public static final BaseView viewOf(IdeaWritePresenter presenter) {
        return presenter.mView;
    }

    /**
     * Loads one page of comments. The local path runs only when writeInfo exists and its note id
     * is 0. It marks the list finished and shows the stored comments of the first sign's note,
     * doing nothing more if there is no first sign or nothing is stored. Every other case,
     * including a null writeInfo, asks the server for the given page.
     */
    public final void loadComments(long current) {
        if (((Idea_WriteFragment) getView()).writeInfo != null && ((Idea_WriteFragment) getView()).writeInfo.getNoteId() == 0) {
            ((Idea_WriteFragment) mView).getLoadMoreView().setIsNoMoreData(true);
            if (((Idea_WriteFragment) getView()).writeInfo != null) {
                Chapter_Sign firstInfo = ((Idea_WriteFragment) getView()).writeInfo.getFirstSign();
                if (firstInfo == null) return;

                if (BookSignManager.instance == null) {
                    synchronized (BookSignManager.class) {
                        if (BookSignManager.instance == null) {
                            BookSignManager.instance = new BookSignManager();
                        }
                    }
                }
                // BookSignManager is only made sure to exist here; the stored comments come from
                // ReaderDataManager.
                if (BookSignManager.instance != null) {
                    List<Chapter_Sign_Comment> commentInDB = ReaderDataManager.getInstance().queryChapterSignComment_signTag(firstInfo.getNoteId());
                    if (commentInDB != null && commentInDB.size() > 0) {
                        ((Idea_WriteFragment) mView).appendComments(commentInDB);
                        return;
                    }
                }
                return;
            }
            return;
        }

        // Page, size and model are set first because the request carries them as a JSON string
        // built at this moment.
        pageParams.setCurrent(current);
        pageParams.setSize(pageSize);
        JSONObject model = params;
        // A null writeInfo sends noteId as null.
        model.put("noteId", ((Idea_WriteFragment) getView()).writeInfo != null ? (Object) Long.valueOf(((Idea_WriteFragment) getView()).writeInfo.getNoteId()) : (Object) null);

        pageParams.setModel(model);
        Fetcher.Build<NetInfo<NetPagerInfo<Chapter_Sign_Comment>>> build = this.fetchBuild;
        if (build == null) {
            Fetcher.Build<NetInfo<NetPagerInfo<Chapter_Sign_Comment>>> newBuild = new Fetcher.Build<NetInfo<NetPagerInfo<Chapter_Sign_Comment>>>();
            newBuild.setPostParamsType(0);
            Map paramMap = new LinkedHashMap<>();
            String string = JSONObject.toJSONString(pageParams);
            Intrinsics.checkNotNullExpressionValue(string, "toJSONString(...)");
            paramMap.put("params", string);
            newBuild.setParams(paramMap);
            // The "params" body is declared as JSON through the Content-Type header.
            Map headMap = new LinkedHashMap<>();
            headMap.put("Content-Type", "application/json");
            newBuild.setHeadParams(headMap);
            newBuild.setCacheType(CacheMode.NET_ONLY);
            newBuild.setOnFetchListener(new Fetcher.OnFetchFinishListener<NetInfo<NetPagerInfo<Chapter_Sign_Comment>>>() {

                        // Throws on a null response; a null data object skips everything else.
                        public final void showView(Object t, boolean z) {
                            NetInfo<NetPagerInfo<Chapter_Sign_Comment>> data = (NetInfo<NetPagerInfo<Chapter_Sign_Comment>>) t;
                            Intrinsics.checkNotNullParameter(data, "data");
                            NetPagerInfo<Chapter_Sign_Comment> netInfo = data.getData();
                            if (netInfo != null) {

                                long current1 = netInfo.getCurrent();
                                long second = netInfo.getPages();
                                // Example: with 3 pages, a response for page 2 sets currentPage to
                                // 2. A response for page 3 marks the list finished and leaves
                                // currentPage at 2.
                                if (current1 == second) {
                                    ((Idea_WriteFragment) viewOf(IdeaWritePresenter.this)).getLoadMoreView().setIsNoMoreData(true);
                                } else {
                                    currentPage = netInfo.getCurrent();
                                }
                                List<Chapter_Sign_Comment> records = netInfo.getRecords();
                                // Records are shown before they are stored, so the display does
                                // not wait on the database writes.
                                if (records != null && records.size() > 0) {
                                    ((Idea_WriteFragment) viewOf(IdeaWritePresenter.this)).appendComments(records);

                                    for (Chapter_Sign_Comment comment : records) {
                                        long relationNoteId;
                                        Long signTag;
                                        Chapter_Sign firstSign;
                                        if (((Idea_WriteFragment) IdeaWritePresenter.this.getView()).writeInfo != null
                                                && (firstSign = ((Idea_WriteFragment) IdeaWritePresenter.this.getView()).writeInfo.getFirstSign()) != null) {
                                            signTag = firstSign.getNoteId();
                                        } else {
                                            signTag = null;
                                        }
                                        // Every fetched comment is tagged with the first sign's
                                        // note id. Without a first sign the comment is shown but
                                        // not cached.
                                        if (signTag == null) {
                                            continue;
                                        }
                                        comment.setSignTag(signTag);
                                        // RelationNoteId is the same first-sign note id, read back
                                        // from the comment.
                                        Number number = (Number) comment.getSignTag();
                                        Intrinsics.checkNotNullExpressionValue(number, "getSignTag(...)");
                                        relationNoteId = number.longValue();

                                        // The book version also comes from the first sign, or
                                        // stays null without one.
                                        String bookVersion = null;
                                        comment.setRelationNoteId(relationNoteId);
                                        if (((Idea_WriteFragment) IdeaWritePresenter.this.getView()).writeInfo != null) {
                                            if (((Idea_WriteFragment) IdeaWritePresenter.this.getView()).writeInfo.getFirstSign() != null) {
                                                bookVersion = ((Idea_WriteFragment) IdeaWritePresenter.this.getView()).writeInfo.getFirstSign().getBookVersion();
                                            }
                                        }
                                        comment.setBookVersion(bookVersion);
                                        if (BookSignManager.instance == null) {
                                            synchronized (BookSignManager.class) {
                                                if (BookSignManager.instance == null) {
                                                    BookSignManager.instance = new BookSignManager();
                                                }
                                            }
                                        }
                                        if (BookSignManager.instance != null) {
                                            // The author's avatar and nickname are written through
                                            // updateComment, keyed by user id, before the comment
                                            // itself is inserted with its author id. Because of
                                            // this, getUser must be non-null for every record.
                                            ReaderDataManager dataManagerInstance = ReaderDataManager.getInstance();
                                            Number number1 = (Number) comment.getUser().getId();
                                            Intrinsics.checkNotNullExpressionValue(number1, "getId(...)");
                                            dataManagerInstance.updateComment(number1.longValue(), comment.getUser().getAvatar(), comment.getUser().getNickName());
                                            comment.setCommentUserId(comment.getUser().getId());
                                            ReaderDataManager.getInstance().insertOwnChapterSign_Comment(comment);
                                        }
                                    }
                                }
                            }
                        }

                        // On failure the list is marked finished and, when there is a first sign,
                        // its stored comments are shown instead.
                        public final void showError(int code, String msg) {
                            Intrinsics.checkNotNullParameter(msg, "msg");
                            Logger.e("Idea_WritePresenter--msg");
                            ((Idea_WriteFragment) viewOf(IdeaWritePresenter.this)).getLoadMoreView().setIsNoMoreData(true);
                            if (((Idea_WriteFragment) IdeaWritePresenter.this.getView()).writeInfo != null) {

                                Chapter_Sign firstInfo2 = ((Idea_WriteFragment) IdeaWritePresenter.this.getView()).writeInfo.getFirstSign();
                                if (firstInfo2 == null) return;

                                if (BookSignManager.instance == null) {
                                    synchronized (BookSignManager.class) {
                                        if (BookSignManager.instance == null) {
                                            BookSignManager.instance = new BookSignManager();
                                        }
                                    }
                                }
                                if (BookSignManager.instance != null) {
                                    List<Chapter_Sign_Comment> commentInDB2 = ReaderDataManager.getInstance().queryChapterSignComment_signTag(firstInfo2.getNoteId());
                                    if (commentInDB2 != null && commentInDB2.size() > 0) {
                                        ((Idea_WriteFragment) viewOf(IdeaWritePresenter.this)).appendComments(commentInDB2);
                                    }
                                }
                            }
                        }
                    });
            this.fetchBuild = newBuild;
        } else {
            Map paramMap = new LinkedHashMap<>();
            String string = JSONObject.toJSONString(pageParams);
            Intrinsics.checkNotNullExpressionValue(string, "toJSONString(...)");
            paramMap.put("params", string);
            build.setParams(paramMap);
        }
        // The fetcher is created from fetchBuild only once; fetchBuild has always been set by this
        // point.
        if (signFetcher == null) {
            Fetcher.Build<NetInfo<NetPagerInfo<Chapter_Sign_Comment>>> build3 = fetchBuild;
            SignToSignsFetcher fetcher = null;
            if (build3 != null) {
                fetcher = (SignToSignsFetcher) build3.build(SignToSignsFetcher.class);
            }

            signFetcher = fetcher;
        }

        SignToSignsFetcher fetcher = signFetcher;
        if (fetcher != null) {
            fetcher.fetch();
        }
    }

    /**
     * Opens the comment-detail page for row arg, which must be an Integer, in a new activity
     * without the audio frame. The noteId extra is added only when the view has a comment at that
     * row.
     */
    public final void openCommentDetail(Object arg) {
        String pageUrl = FragmentPresenter.makePageUrl("CommentDetailFragment");
        Bundle bundle = new Bundle();
        bundle.putBoolean("newActivity", true);
        bundle.putBoolean("isShowAudioFrame", false);

        selectedIndex = (Integer) arg;
        Chapter_Sign_Comment selectedComment = ((Idea_WriteFragment) getView()).getComment((Integer) arg);
        if (selectedComment != null) {
            bundle.putLong("noteId", selectedComment.getNoteId());
        }

        startUrl(pageUrl, bundle, 888);
    }

    /**
     * Saves a sign at the given offset and length for noteId through the open reader's note
     * helper, then closes this page. Without a menu helper, reader presenter or note helper the
     * save is skipped, but the page still closes.
     */
    public final void jumpToContent(String content, int offset, int length, long noteId) {
        Intrinsics.checkNotNullParameter(content, "content");

        if (ReaderMenuHelper.instance == null) {
            synchronized (ReaderMenuHelper.class) {
                if (ReaderMenuHelper.instance == null) {
                    ReaderMenuHelper.instance = new ReaderMenuHelper();
                }
            }
        }
        ReaderMenuHelper menuHelper = ReaderMenuHelper.instance;
        if (menuHelper != null) {
            ReaderPresenter2 readerPresenter = menuHelper.readerPresenter;
            if (readerPresenter == null) {
                readerPresenter = null;
            }
            if (readerPresenter != null) {
                SignManager signManager = readerPresenter.getNoteHelper();
                if (signManager != null) {
                    signManager.saveSign(offset, 3, 3, content, length, noteId, true);
                }
            }
        }
        ((Idea_WriteFragment) mView).finish();
    }


}
