/*
 * Loads the child categories for the category passed in the fragment's arguments and hands them to
 * the fragment as pages. onCreate reads type, id and name and creates the page list. onViewCreated
 * then triggers request(), which must therefore run after onCreate. A response with data becomes
 * one ChannelPage (name, id) per item. Null or empty data takes the same error path as a failed
 * fetch.
 */
package com.selmero.reader.meta_classify.presenter;

import android.os.Bundle;
import android.view.View;

import com.selmero.reader.global.net.Fetcher;
import com.selmero.reader.meta_classify.fetcher.ClassifyFetcher;
import com.selmero.reader.meta_classify.fragment.ClassIfy2Fragment;
import com.selmero.reader.model.bean.ChannelPage;
import com.selmero.reader.meta_classify.model.ClassifyItemInfo;
import com.selmero.reader.model.bean.NetInfo;
import com.selmero.reader.mvp.FragmentPresenter;
import com.selmero.reader.util.Logger;

import java.util.ArrayList;
import java.util.List;

public class Classify2Presenter extends FragmentPresenter<ClassIfy2Fragment> {
    private List<ChannelPage> pages;
    private String titleName;
    private String type;
    private long id;

    public Classify2Presenter(ClassIfy2Fragment view) {
        super(view);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With no arguments, type and titleName stay null and id stays 0, and those values are
        // still sent by request().
        Bundle bundle = getView().getArguments();
        if (bundle != null) {
            type = bundle.getString("type");
            id = bundle.getLong("id");
            titleName = bundle.getString("name");
        }
        pages = new ArrayList<>();
    }

    public void onViewCreated(View view, Bundle savedInstanceState) {
        request();
    }
    public void request(){
        ClassifyFetcher.request(id,type, new Fetcher.OnFetchFinishListener<NetInfo<List<ClassifyItemInfo>>>() {
            @Override
            public void showView(NetInfo<List<ClassifyItemInfo>> response, boolean isCache) {
                if(response.getData()!=null&&response.getData().size()>0){
                    // Clearing first makes each successful response replace the pages rather than
                    // append to them.
                    pages.clear();
                    for (ClassifyItemInfo itemInfo : response.getData()) {
                        pages.add(new ChannelPage(itemInfo.getName(),itemInfo.getId()));
                    }
                    getView().bindData(pages);
                }else {
                    // An empty result is treated like a failure, using the response's own code and
                    // message.
                    showError(response.getCode(), response.getMsg());
                }
            }

            public void showError(int code, String msg) {
                Logger.e("meta_classify:Classify2Presenter--" + msg);
                getView().showError();
            }
        });
    }

    public String getTitleName() {
        // The name from the arguments, or null when none were given.
        return titleName;
    }
}
