/*
 * Fetches the root category list from the network for the current book type and hands it to the
 * fragment. The list is kept in infos, so a tapped position can be turned into a ClassIfy2Fragment
 * for that category. The is flag makes only the first onResume after onCreate fetch; later resumes
 * fetch again only after setIs(true), while refresh fetches at any time.
 */
package com.selmero.reader.meta_classify.presenter;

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
import com.selmero.reader.mvp.FragmentPresenter;
import com.selmero.reader.util.Logger;

import java.util.List;

public class ClassifyPresenter extends FragmentPresenter<ClassifyFragment> {

    /**
     * Holds the last non-empty result. An empty or failed fetch leaves it unchanged, so
     * jumpClassify2 keeps working with the earlier list.
     */
    public List<ClassifyItemInfo> infos;

    public String type = "BOOK_TYPE_TEXT";

    /**
     * Set in onCreate and cleared once onResume has started a fetch.
     */
    private boolean is;

    public ClassifyPresenter(ClassifyFragment view) {
        super(view);
    }

    @Override
    public void onCreate(Bundle saved) {
        super.onCreate(saved);
        if(getView().getArguments()!=null){
            type= getView().getArguments().getString("type", "BOOK_TYPE_TEXT");
        }
        is = true;
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    public void setIs(boolean is) {
        this.is = is;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (is) {
            request();
            is = false;
        }
    }

    public void refresh() {
        request();
    }

    public void request() {
        getView().showLoading();
        // isCache is not checked, so cached and fresh data are shown the same way.
        ClassifyFetcher.request(0L, type, new Fetcher.OnFetchFinishListener<NetInfo<List<ClassifyItemInfo>>>() {
            @Override
            public void showView(NetInfo<List<ClassifyItemInfo>> data, boolean isCache) {
                if (data.getData() == null || data.getData().size() == 0) {
                    getView().showNone();
                    return;
                }
                infos=data.getData();
                getView().bindData(infos);
            }

            // Only logs and shows the error view; infos keeps its earlier value.
            public void showError(int code, String e) {

                Logger.e("meta_classify:ClassifyPresenter--" + e);
                getView().showError();
            }
        });
    }

    public void jumpClassify2(int position, String pageTag) {
        if (infos == null||infos.size()==0) {
            PluginRely.showToast("信息获取失败");
            return;
        }
        // Rejects positions outside infos with the same toast as a missing list, instead of
        // throwing.
        if (position < 0 || position >= infos.size()) {
            PluginRely.showToast("信息获取失败");
            return;
        }
        ClassifyItemInfo data=infos.get(position);
        ClassIfy2Fragment fragment=new ClassIfy2Fragment();
        Bundle bundle = new Bundle();
        bundle.putString("type", type);
        bundle.putString("name", data.getName());
        bundle.putLong("id", data.getId());
        fragment.setArguments(bundle);
        startFragment(fragment);
        // The element is "bookCategory" when type is "BOOK_TYPE_TEXT" and "audioCategory" for any
        // other type.
        BuryingPointAPI.trackClick(new JsonObject()
                .put("page", pageTag)
                .put("element", "BOOK_TYPE_TEXT".equals(type) ? "bookCategory" : "audioCategory")
                .put("data", data.getName())
        );
    }
}
