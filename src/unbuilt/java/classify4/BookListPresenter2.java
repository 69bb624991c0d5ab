/*
 * Base presenter for a category book-list screen. create picks a concrete subclass from the
 * caller's source code, and the subclasses override the empty hooks. onResume runs loadData
 * whenever pendingRefresh has been set.
 */
package classify4;

import com.selmero.reader.dao.bean.InnerBook;
import com.selmero.reader.meta_classify.fragment.ClassIfy3Fragment;
import com.selmero.reader.meta_classify.model.ListBookBean;
import com.selmero.reader.mvp.FragmentPresenter;

public class BookListPresenter2 extends FragmentPresenter<ClassIfy3Fragment> {
    protected boolean pendingRefresh; // 是否标记了重新刷新数据


    public BookListPresenter2(ClassIfy3Fragment fragment) {

        super(fragment);
    }


    /**
     * Source codes map like this: 0 gives the network presenter, 2 or 3 gives a Classify3Presenter
     * that receives the code, and any other value, including 1, gives the database presenter.
     */
    public static BookListPresenter2 create(ClassIfy3Fragment fragment, int from) {
        if (from == 0) {
            return new NetClassify3Presenter(fragment);
        } else if (from == 2 || from == 3) {
            return new Classify3Presenter(fragment, from);
        } else {
            return new DbClassify3Presenter(fragment);
        }
    }

    public void onPageChanged(int index) {

    }

    public void onInnerBookClick(InnerBook innerBook) {

    }

    public void onListBookClick(ListBookBean book) {

    }

    /**
     * Both load hooks do nothing here; subclasses that fetch data override them.
     */
    public void loadData(){}
    public void loadNextPage(){}


    /**
     * 设置是否标记了重新刷新pendingRefresh
     *
     * @param refresh true还要重新刷新获取数据； false不再需要刷新获取数据
     */
    public void setPendingRefresh(boolean refresh) {
        pendingRefresh = refresh;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The flag is cleared before loading, so a set flag causes one reload at the next resume
        // and none at later ones.
        if (pendingRefresh) {
            // 重置pendingRefresh为false
            pendingRefresh = false;
            loadData(); // 调用加载数据的方法
        }
    }

    /**
     * 选中某项
     */
    public void onParentSelected(int position) {

    }

    /**
     * 选中某项
     */
    public void onSortSelected(int position) {

    }

    /**
     * 选中某项
     */
    public void onChildSelected(int position) {

    }
}
