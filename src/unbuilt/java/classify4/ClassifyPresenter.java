/*
 * Presents the first-level category list for a book type and opens a second-level category screen
 * when an item is chosen. onCreate reads the type from the fragment arguments and sets
 * pendingLoad, so the first onResume calls loadCategories. The fetch result is stored in items,
 * which openCategory later indexes by position. openCategory then passes the type, name and id to
 * the new fragment and records a click event.
 */
package classify4;

import android.os.Bundle;

import com.selmero.reader.data.action.BuryingPointAPI;
import com.selmero.reader.data.action.JsonObject;
import com.selmero.reader.global.net.Fetcher;
import com.selmero.reader.global.rely.PluginRely;
import com.selmero.reader.meta_classify.fetcher.ClassifyFetcher;
import com.selmero.reader.meta_classify.fragment.ClassIfy2Fragment;
import com.selmero.reader.meta_classify.fragment.ClassifyFragment;
import com.selmero.reader.meta_classify.model.ClassifyItemInfo;
import com.selmero.reader.model.bean.NetInfo;
import com.selmero.reader.mvp.BaseFragment;
import com.selmero.reader.mvp.FragmentPresenter;
import com.selmero.reader.router.Router;
import com.selmero.reader.util.Logger;

import java.util.List;

public class ClassifyPresenter extends FragmentPresenter<ClassifyFragment> {

    public List<ClassifyItemInfo> items;// 一级分类

    public String bookType = "BOOK_TYPE_TEXT";// 默认文本书

    private boolean pendingLoad;

    public ClassifyPresenter(ClassifyFragment view) {

        super(view);
    }

    @Override
    public void onStart() {

        super.onStart();
    }

    // 打开二级分类数据
    public void openCategory(int position, String pageName) {
        // A null or empty list and an out-of-range position show the same toast instead of
        // indexing; with 3 items, position 3 fails because the valid indices are 0 to 2.
        if (items == null || items.size() == 0) {
            PluginRely.showToast("信息获取失败");
        } else if (position < 0 || position >= items.size()) {
            PluginRely.showToast("信息获取失败");
        } else {
            ClassifyItemInfo categoryInfo = items.get(position);
            BaseFragment classIfy2Fragment = new ClassIfy2Fragment();
            Bundle bundle = new Bundle();
            bundle.putString("type", bookType);
            bundle.putString("name", categoryInfo.getName());
            bundle.putLong("catId", categoryInfo.getId());
            classIfy2Fragment.setArguments(bundle);
            startFragment(Router.makePluginUrl("meta_classify") + "/ClassIfy2Fragment", classIfy2Fragment);
            // The element is bookCategory only when bookType equals BOOK_TYPE_TEXT exactly, so any
            // other type taken from the arguments is logged as audioCategory.
            BuryingPointAPI.trackClick(new JsonObject()
                    .put("page", pageName)
                    .put("element", "BOOK_TYPE_TEXT".equals(bookType) ? "bookCategory" : "audioCategory")
                    .put("data", categoryInfo.getName()));
        }
    }

    // 获取一级分类数据
    public void loadCategories() {
        getView().showLoading();
        ClassifyFetcher.request(0, bookType, new Fetcher.OnFetchFinishListener<NetInfo<List<ClassifyItemInfo>>>() {

            @Override
            public void showView(NetInfo<List<ClassifyItemInfo>> netInfo, boolean b) {
                // A null or empty result shows the empty state and leaves items as it was, so
                // openCategory still works against any earlier list.
                if (netInfo.getData() == null || netInfo.getData().size() == 0) {
                    getView().showEmpty();
                } else {
                    items = netInfo.getData();
                    getView().showCategories(items);
                }
            }

            @Override
            public void showError(int i, String s) {
                Logger.e("meta_classify:ClassifyPresenter--" + s);
                getView().showLoadError();
            }
        });
    }

    /**
     * Lets other code force a fresh fetch on the next onResume.
     */
    public void setPendingLoad(boolean pendingLoad) {
        this.pendingLoad = pendingLoad;
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // Bundle.getString with a default falls back to BOOK_TYPE_TEXT when the key is absent, and
        // a missing arguments Bundle keeps the field's initial value.
        if (getView().getArguments() != null) {
            bookType = getView().getArguments().getString("type", "BOOK_TYPE_TEXT");
        }
        pendingLoad = true;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The flag is cleared as soon as the request starts, not when it finishes, so later
        // resumes do not refetch.
        if (pendingLoad) {
            loadCategories();
            pendingLoad = false;
        }
    }
}
