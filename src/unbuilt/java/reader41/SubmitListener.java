/*
 * Handles the server reply to a recommendation submitted from RecommendPage. On success it copies
 * the real name that was sent and the page's current career into the current user, saves the user
 * through UserDataManager and closes the page's dialog. On error it only shows the message and
 * hides loading, leaving the form open for another try.
 */
package reader41;

import android.content.DialogInterface;
import android.text.TextUtils;

import com.selmero.reader.dao.UserDataManager;
import com.selmero.reader.dao.bean.User;
import com.selmero.reader.global.net.Fetcher;
import com.selmero.reader.global.rely.PluginRely;
import com.selmero.reader.model.bean.NetInfo;

import kotlin.jvm.internal.Ref.ObjectRef;

public final class SubmitListener extends Fetcher.OnFetchFinishListener<NetInfo<Object>> {
    /**
     * The same holder that submitRecommend filled; its element is null when the name field was
     * disabled, so a certified user's name is not overwritten.
     */
    final ObjectRef<String> realNameHolder;

    final RecommendPage page;

    SubmitListener(ObjectRef<String> realNameHolder, RecommendPage page) {
        this.realNameHolder = realNameHolder;
        this.page = page;
    }

    public void showError(int index, String message) {
        PluginRely.showToast(message);
        PluginRely.hideLoading();
    }

    @Override
    public void showView(NetInfo<Object> data, boolean cached) {
        PluginRely.showToast("提交成功");
        PluginRely.hideLoading();
        User user = UserDataManager.getInstance().getCurrentUser();
        if (user != null) {
            ObjectRef<String> holder = this.realNameHolder;
            RecommendPage recommendPage = this.page;
            if (!TextUtils.isEmpty(holder.element))
                user.setRealName(holder.element); 
            // The career is read from the page when the reply arrives; an empty career keeps the
            // one already saved.
            if (!TextUtils.isEmpty(RecommendPage.getCareer(recommendPage)))
                user.setUserCareer(RecommendPage.getCareer(recommendPage)); 
            UserDataManager.getInstance().updateCurrentUser(user);
        } 
        DialogInterface dialogInterface = this.page.getDialog();
        if (dialogInterface != null)
            dialogInterface.cancel(); 
    }
}
