/*
 * Runs the comment list of one note on the idea-writing screen. It loads pages of comments from
 * the server and stores them locally through BookSignManager; for a note with id 0 it shows only
 * the stored comments. The first call to loadComments builds one Fetcher configuration, and later
 * calls only refresh its params and reuse the same SignToSignsFetcher. Each server response
 * updates currentPage, which loadNextPage reads. openCommentDetail records pendingPosition before
 * opening the detail screen with request code 888, and handleActivityResult reads that position to
 * apply edits or deletions.
 */
package reader38;

import android.content.Intent;
import android.os.Bundle;

import com.alibaba.fastjson.JSONObject;
import com.selmero.reader.dao.bean.Chapter_Sign;
import com.selmero.reader.dao.bean.Chapter_Sign_Comment;
import com.selmero.reader.fetcher.Comment;
import com.selmero.reader.global.net.Fetcher;
import com.selmero.reader.global.net.model.CacheMode;
import com.selmero.reader.model.bean.NetInfo;
import com.selmero.reader.model.bean.NetPagerInfo;
import com.selmero.reader.model.bean.PageParams;
import com.selmero.reader.mvp.BaseFragment;
import com.selmero.reader.mvp.BaseView;
import com.selmero.reader.mvp.FragmentPresenter;
import com.selmero.reader.util.Logger;
import com.raldario.reader.fetcher.SignToSignsFetcher;
import com.raldario.reader.fuction.idea.Idea_WriteFragment;
import com.raldario.reader.model.bean.IdeaWriteInfo;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import reader26.BookSignManager;

import com.raldario.reader.view.ReaderMenuHelper;
import reader39.ReaderPresenter2;

import kotlin.Unit;

public final class IdeaWritePresenter extends FragmentPresenter<Idea_WriteFragment> {
    private final long pageSize = 100;
    private final PageParams<JSONObject> pagerParam = new PageParams<>();
    /**
     * Starts at 1, so a loadNextPage call made before any response requests page 2.
     */
    private long currentPage = 1;
    /**
     * One JSONObject is reused as the request model, and its noteId is overwritten on every call.
     */
    private final JSONObject params = new JSONObject();
    private SignToSignsFetcher signFetcher;
    /**
     * -1 means no detail screen is waiting for a result.
     */
    private int pendingPosition;
    private Fetcher.Build<NetInfo<NetPagerInfo<Chapter_Sign_Comment>>> fetchBuilder;

    public IdeaWritePresenter(Idea_WriteFragment view) {
        super(view);

         pendingPosition = -1;
    }

    public static final BaseView getBaseView(IdeaWritePresenter presenter) {
        return presenter.getView();
    }

    public final void loadComments(long page) {
        // A note id of 0 gives nothing to ask the server for, so the list is filled from local
        // storage and marked as having no more data.
        boolean noteId = (getView().getIdeaWriteInfo() != null && getView().getIdeaWriteInfo().getNoteId() == 0);
        if (noteId) {
            getView().setNoMoreData();
            IdeaWriteInfo writeInfo = getView().getIdeaWriteInfo();
            if (null != writeInfo) {
                Chapter_Sign sign1 = writeInfo.getFirstSign();
                if (null != sign1) {
                    BookSignManager signStore = BookSignManager.getInstance();
                    if (null != signStore) {
                        List<Chapter_Sign_Comment> signComment = signStore.queryComments(sign1.getNoteId());
                        if (null != signComment) {
                            if(signComment.size()>0)
                            {
                                getView().addSignComments(signComment);
                            }
                        }
                    }
                }
            }
            return;
        }
        pagerParam.setCurrent(page);
        pagerParam.setSize(pageSize);

        // When the write info is missing, noteId is put as null.
        params.put("noteId", getView().getIdeaWriteInfo() != null ? getView().getIdeaWriteInfo().getNoteId() : null);
        pagerParam.setModel(params);
        // The params are serialized to a JSON string here, so the string does not follow later
        // page changes; the else branch serializes pagerParam again for each later call.
        if (fetchBuilder == null) {
            this.fetchBuilder = new Fetcher.Build<NetInfo<NetPagerInfo<Chapter_Sign_Comment>>>();
            fetchBuilder.setPostParamsType(0);
            Map<String, String> params = new LinkedHashMap<>();
            String jsonTxt = JSONObject.toJSONString(pagerParam);
            params.put("params",jsonTxt );
            fetchBuilder.setParams(params);

            Map<String, String> headParams = new LinkedHashMap<>();
            headParams.put("Content-Type", "application/json");
            fetchBuilder.setHeadParams(headParams);

            fetchBuilder.setCacheType(CacheMode.NET_ONLY);

            fetchBuilder.setOnFetchListener(new Fetcher.OnFetchFinishListener<NetInfo<NetPagerInfo<Chapter_Sign_Comment>>>()
            {
                @Override
                public void showView(NetInfo<NetPagerInfo<Chapter_Sign_Comment>> data, boolean fromCache)
                {
                    NetPagerInfo<Chapter_Sign_Comment> pagerInfo = data.getData();
                    if (pagerInfo != null) {
                        // A response whose current page equals its page count closes the list;
                        // otherwise currentPage moves to the returned page. Example: pages 3 and
                        // current 2 set currentPage to 2, so the next loadNextPage asks for page
                        // 3; pages 3 and current 3 call setNoMoreData and leave currentPage
                        // unchanged.
                        if (pagerInfo.getCurrent() == pagerInfo.getPages()) {
                            ((Idea_WriteFragment) getBaseView(IdeaWritePresenter.this)).setNoMoreData();
                        } else {
                            setCurrentPage(pagerInfo.getCurrent());
                        }
                        List<Chapter_Sign_Comment> records = pagerInfo.getRecords();
                        if (records != null) {
                            if (records.size() > 0) {
                                ((Idea_WriteFragment) getBaseView(IdeaWritePresenter.this)).addSignComments(records);
                                for (Chapter_Sign_Comment sign : records) {
                                    IdeaWriteInfo writeInfo = getView().getIdeaWriteInfo();
                                    Chapter_Sign firstSign = writeInfo != null ? writeInfo.getFirstSign() : null;
                                    // Without a first sign the comment is shown but not cached.
                                    if (firstSign == null) {
                                        continue;
                                    }
                                    // Each record gets the first sign's note id as its tag and
                                    // relation id, and its book version, before it is stored.
                                    sign.setSignTag(firstSign != null ? firstSign.getNoteId() : null);
                                    sign.setRelationNoteId(sign.getSignTag());
                                    sign.setBookVersion(firstSign != null ? firstSign.getBookVersion() : null);
                                    BookSignManager signStore = BookSignManager.getInstance();
                                    if (null != signStore) {
                                        signStore.saveComment(sign);
                                    }
                                }

                            }
                        }
                    }
                }

                // Any error ends further paging by marking the list as having no more data.
                public  void showError(int error, String msg)
                {
                    // A failed first-page request falls back to the comments already saved locally,
                    // so an offline user still sees earlier pages.
                    Logger.e("Idea_WritePresenter--msg");
                    ((Idea_WriteFragment) getBaseView(IdeaWritePresenter.this)).setNoMoreData();
                    IdeaWriteInfo writeInfo = getView().getIdeaWriteInfo();
                    // The check on the current page limits the fallback to the first page, so a
                    // failed later page does not append the stored set again below rows already
                    // shown.
                    if (null != writeInfo && pagerParam.getCurrent() <= 1) {
                        Chapter_Sign sign1 = writeInfo.getFirstSign();
                        if (null != sign1) {
                            BookSignManager signStore = BookSignManager.getInstance();
                            if (null != signStore) {
                                List<Chapter_Sign_Comment> signComment = signStore.queryComments(sign1.getNoteId());
                                if (null != signComment) {
                                    if(signComment.size()>0)
                                    {
                                        ((Idea_WriteFragment) getBaseView(IdeaWritePresenter.this)).addSignComments(signComment);
                                    }
                                }
                            }
                        }
                    }
                }

            });


        } else {
            // On later calls the updated page number is written into a new params map on the same
            // builder.
            Map<String, String> params;
            if (fetchBuilder != null) {
                params = new LinkedHashMap<>();
                String jsonstr = JSONObject.toJSONString(pagerParam);
                params.put("params",jsonstr);
                fetchBuilder.setParams(params);
            }
        }
        // The fetcher is created once from the builder; after that, each call only triggers fetch
        // on it.
        if(signFetcher==null)
        {
            signFetcher   = fetchBuilder != null ? (SignToSignsFetcher) fetchBuilder.build(SignToSignsFetcher.class):null;
        }

        if(signFetcher!=null)
        {
            signFetcher.fetch();
        }

    }

    // 提供一个加载下一页评论的方法
    public final void loadNextPage() {
        // currentPage changes only when a response arrives, so two calls before a response both
        // request the same page.
        loadComments(currentPage + 1);
    }

    public final void openCommentDetail(Object obj) {
        // obj must be an Integer row index, or the cast fails.
        int position = (int) obj;

        String url = FragmentPresenter.makePageUrl("CommentDetailFragment");
        Bundle bundle = new Bundle();
        bundle.putBoolean("newActivity", true);
        bundle.putBoolean("isShowAudioFrame", false);
        // The position is kept for handleActivityResult, which reads it when the detail screen
        // returns.
        pendingPosition = (int) obj;
        Chapter_Sign_Comment comment = getView().getSignComment(position);
        if (comment != null) {
            // noteId is added only when a row exists at that position.
            bundle.putLong("noteId", comment.getNoteId());
        }
        Unit unit = Unit.INSTANCE;
        // Request code 888 is the one handleActivityResult checks for.
        startUrl(url, bundle, 888);
    }

    public final void handleActivityResult(int i, int i2, Intent intent) {
        // Only result code 1 for request 888 is handled; this early return skips the reset at the
        // end, so pendingPosition keeps its value.
        if (i2 != 1 || i != 888) {
            return;
        }
        if (intent != null) {
            int intExtra = intent.getIntExtra("type", 0);
            if (intExtra != 1) {
                // Type 2 copies the detail screen's counts and like state, using the current
                // values as defaults so that a missing extra leaves its field unchanged.
                if (intExtra == 2) {
                    Chapter_Sign_Comment sign = getView().getSignComment(pendingPosition);
                    if (sign != null) {
                        sign.setCommentsCount(intent.getIntExtra("commentCount", sign.getCommentsCount()));
                    }
                    if (sign != null) {
                        sign.setLike(intent.getBooleanExtra("isLike", sign.getLike()));
                    }
                    if (sign != null) {
                        sign.setLikesCount(intent.getIntExtra("likeCount", sign.getLikesCount()));
                    }
                    getView().onItemChanged(pendingPosition);
                }
            } else if (pendingPosition != -1) {
                // Row 0 holds the note's own first sign. Deleting it removes the sign and all its
                // stored comments, closes this screen and asks the reader's note helper to update
                // the sign.
                if (pendingPosition == 0  ) {
                    IdeaWriteInfo writeInfo = getView().getIdeaWriteInfo();
                    Chapter_Sign sign1 = writeInfo.getFirstSign();
                    if (null != sign1) {
                        BookSignManager signStore = BookSignManager.getInstance();
                        if (null != signStore) {
                            signStore.deleteSign(sign1);
                        }
                        BookSignManager signStore2 = BookSignManager.getInstance();
                        if (null != signStore2) {
                            List<Chapter_Sign_Comment> signComment = signStore2.queryComments(sign1.getNoteId());
                            if (null != signComment) {
                                for (Chapter_Sign_Comment signComment1 : signComment) {
                                    BookSignManager signStore5 = BookSignManager.getInstance();
                                    if (null != signStore5) {
                                        signStore5.deleteComment(signComment1);
                                    }

                                }
                            }

                        }
                    }
                    BaseFragment baseFragment = (BaseFragment) getView();
                    if (baseFragment != null) {
                        baseFragment.finish();
                    }
                    ReaderPresenter2 readerHost = ReaderMenuHelper.getInstance().readerPresenter;
                    if (null != readerHost) {

                        readerHost.getNoteHelper().toggleSign(2, 3);
                    }
                } else {
                    // The comment is read before its row is removed, or the next one would be
                    // deleted.
                    Chapter_Sign_Comment sign2 = getView().getSignComment(pendingPosition);
                    getView().onItemRemoved(pendingPosition);
                    if (sign2 != null) {
                        BookSignManager signStore6 = BookSignManager.getInstance();
                        if (null != signStore6) {
                            signStore6.deleteComment(sign2);
                        }
                    }
                }
            }
        }
        // The position is cleared so that a later result cannot act on a stale row.
        this.pendingPosition = -1;
    }


    public final void setCurrentPage(long j) {
        this.currentPage = j;
    }
    public final void submitIdea(int i, String str, long j, int i2) {
        ReaderPresenter2 readerHost = ReaderMenuHelper.getInstance().readerPresenter;
        if (null != readerHost) {

            // The arguments go to the reader's note helper unchanged.
            readerHost.getNoteHelper().saveSign(i, 3, 3, str, i2, j, true);
        }

        // The screen closes whether or not a reader presenter was available to save the idea.
        getView().finish();
    }
    public final void toggleLike(Object obj) {
        if (obj == null) {
            return;
        }
        // The dialog is shown before the lookup, so every path below must hide it again.
        getView().showProgressDialog( null);
        int num = ((Integer)obj).intValue();
        Chapter_Sign_Comment comment = getView().getSignComment(num);
        Unit unit = null;
        if (comment != null) {
            // The request sends the opposite of the current like state.
            Comment.likeStar(comment.getNoteId(), 0, 1, !comment.getLike(), new Fetcher.OnFetchFinishListener<NetInfo<Boolean>>() {
                @Override
                public void showView(NetInfo<Boolean> data, boolean fromCache) {
                    getView().hideProgressDialog();
                    // A null or failed response hides the dialog and leaves the row unchanged.
                    if (data != null) {
                        if (data.isSuccess()) {
                            comment.setLike(!comment.getLike());
                            // On success the like state is flipped and the count moves by one,
                            // never below 0. Example: a liked comment with count 0 becomes unliked
                            // with count 0; an unliked comment with count 4 becomes liked with
                            // count 5.
                            comment.setLikesCount(comment.getLike()?  comment.getLikesCount()+1:Math.max(comment.getLikesCount()-1,0));
                            getView().onItemChanged(num);
                        }
                    }
                }

                public void showNone() {
                    getView().hideProgressDialog();
                }
            });
            unit = Unit.INSTANCE;
        }
        // unit stays null only when no comment exists at that row, so no request was sent and the
        // dialog is hidden here.
        if (unit == null) {
            getView().hideProgressDialog();
        }
    }
}
