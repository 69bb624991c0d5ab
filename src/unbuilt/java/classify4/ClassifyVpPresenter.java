/*
 * Drives a view-pager main tab whose tag is meta_classify. update reapplies the theme and
 * refreshes content at once, then sets pendingRefresh so that the next onResume forwards one
 * onResume to the current child fragment. A Handler on the main looper turns one specific message
 * code into an import progress dialog on the fragment's activity.
 */
package classify4;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;

import com.selmero.reader.data.external.ExternalImportManager;
import com.selmero.reader.main.base.BaseMainPresenter;
import com.selmero.reader.meta_classify.fragment.BaseVpFragment;
import com.selmero.reader.mvp.BaseFragment;

public class ClassifyVpPresenter extends BaseMainPresenter<BaseVpFragment> {

    private Handler handler;
    private boolean pendingRefresh = false;

    public ClassifyVpPresenter(BaseVpFragment view) {

        super(view);
        initHandler();
    }

    private void initHandler() {

        // Bound to the main looper, so handleMessage runs on the UI thread whatever thread posts
        // the message; every other message code is ignored.
        handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == 9898989) {
                    ExternalImportManager.getInstance().showProgressDialog(getView().getActivity(), msg.obj);
                }
            }
        };
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {

        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onDestroy() {

        super.onDestroy();
    }

    @Override
    public void onResume() {

        super.onResume();
        // The flag is cleared even when there is no current child, so only the first resume after
        // an update reaches the child.
        if(pendingRefresh) {
            BaseFragment currentChildFragment = getView().getCurrentChildFragment();
            if (currentChildFragment != null) {
                currentChildFragment.onResume();
            }
            pendingRefresh = false;
        }
    }

    @Override
    public String getMainTabTag() {

        return "meta_classify";
    }

    @Override
    public void update(Object obj) {
        // Marks a deferred child resume on top of the immediate theme and content refresh.
        getView().applyTheme();
        getView().refreshContent();
        pendingRefresh = true;
    }

}
