/*
 * Handles the server's answer to a like toggle on one comment in the idea-writing page. The
 * progress dialog is hidden for both an empty answer and a response. On a successful response the
 * comment's like flag flips and its count moves by one. Only that comment's adapter row is then
 * redrawn.
 */
package reader39;

import androidx.recyclerview.widget.RecyclerView;

import com.selmero.reader.dao.bean.Chapter_Sign_Comment;
import com.selmero.reader.global.net.Fetcher;
import com.selmero.reader.model.bean.NetInfo;
import com.raldario.reader.fuction.idea.Idea_WriteFragment;

public final class CommentLikeListener extends Fetcher.OnFetchFinishListener<NetInfo<Boolean>> {
    public final IdeaWritePresenter presenter;
    public final Chapter_Sign_Comment comment;
    /**
     * Row index of the comment, passed as an Object and read as a Number.
     */
    public final Object position;

    public CommentLikeListener(IdeaWritePresenter presenter, Chapter_Sign_Comment comment, Object obj) {
        this.presenter = presenter;
        this.comment = comment;
        this.position = obj;
    }

    @Override
    public final void showNone() {
        ((Idea_WriteFragment) presenter.getView()).hideProgressDialog();
    }

    @Override // com.selmero.reader.global.net.Fetcher.OnFetchFinishListener
    public final void showViews(Object t, boolean z) {
        NetInfo<Boolean> data = (NetInfo<Boolean>) t;
        ((Idea_WriteFragment) presenter.getView()).hideProgressDialog();
        if (data != null && data.isSuccess()) {
            Chapter_Sign_Comment chapterSignComment = comment;
            chapterSignComment.setLike(!chapterSignComment.getLike());
            IdeaWritePresenter ideaWritePresenter = presenter;
            int likesCount = chapterSignComment.getLikesCount();
            // The flag has already flipped, so true means the comment was just liked. Example: 5
            // likes becomes 6 on a like, while an unlike with a count of 0 gives max(-1, 0) = 0.
            if (chapterSignComment.getLike()) {
                likesCount++;
            } else {
                likesCount = Math.max(chapterSignComment.getLikesCount() - 1, 0);
            }
            chapterSignComment.setLikesCount(likesCount);
            Idea_WriteFragment view = (Idea_WriteFragment) ideaWritePresenter.getView();
            int index = ((Number) position).intValue();
            // the adapter's first item is a header, so rows are shifted by one
            ((RecyclerView.Adapter) view.getAdapter()).notifyItemChanged(index + 1);
            view.getLoadMoreView().notifyMoreFinish(true);
        }
    }
}
