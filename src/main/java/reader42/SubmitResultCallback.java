/*
 * Handles the reply to a profile submission from a RecommendView. Failure shows the server message
 * and hides the loading indicator; success shows a fixed toast, hides loading, updates and saves
 * the current user's real name and career when each is non-empty, then cancels the view's dialog.
 */
package reader42;

import android.content.DialogInterface;
import android.text.TextUtils;

import com.selmero.reader.dao.UserDataManager;
import com.selmero.reader.dao.bean.User;
import com.selmero.reader.global.net.Fetcher;
import com.selmero.reader.global.rely.PluginRely;
import com.selmero.reader.model.bean.NetInfo;
import com.raldario.reader.view.RecommendView;
import kotlin.jvm.internal.Ref.ObjectRef;

public final class SubmitResultCallback
extends Fetcher.OnFetchFinishListener<NetInfo<Object>> {
    /**
     * Read only when the reply arrives, so the saved name is whatever the holder contains at that
     * moment.
     */
    public final ObjectRef<String> nameHolder;
    public final RecommendView dialog;

    public SubmitResultCallback(ObjectRef<String> objectRef, RecommendView recommendView) {
        this.nameHolder = objectRef;
        this.dialog = recommendView;
    }

    @Override
    public final void showError(int code, String message) {
        PluginRely.showToast(message);
        PluginRely.hideLoading();
    }

    @Override
    public final void showView(NetInfo<Object> netInfo, boolean isCache) {
        PluginRely.showToast("提交成功");
        PluginRely.hideLoading();
        User currentUser = UserDataManager.getInstance().getCurrentUser();
        // Without a current user nothing is saved, but the dialog is still cancelled below.
        if (currentUser != null) {
            // isEmpty treats null and empty alike, so a blank field keeps the stored value.
            if (!TextUtils.isEmpty(this.nameHolder.element)) {
                currentUser.setRealName(this.nameHolder.element);
            }
            if (!TextUtils.isEmpty(this.dialog.career)) {
                currentUser.setUserCareer(this.dialog.career);
            }
            UserDataManager.getInstance().updateCurrentUser(currentUser);
        }
        DialogInterface dialogInterface = this.dialog.getDialog();
        if (dialogInterface != null) {
            dialogInterface.cancel();
        }
    }
}
