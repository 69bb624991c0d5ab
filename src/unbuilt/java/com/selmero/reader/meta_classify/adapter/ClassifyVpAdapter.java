/*
 * Builds the fragment for each channel page of a PageAdapter, choosing the fragment class from the
 * from value and passing the channel's type. With from 2 or 3 pages use ClassIfy3Fragment, and any
 * other value uses ClassifyFragment. Only from 3 adds a "from" argument of 1.
 */
package com.selmero.reader.meta_classify.adapter;

import android.os.Bundle;

import com.selmero.reader.meta_classify.fragment.ClassIfy3Fragment;
import com.selmero.reader.meta_classify.fragment.ClassifyFragment;
import com.selmero.reader.model.bean.ChannelPage;
import com.selmero.reader.mvp.BaseFragment;
import com.selmero.reader.ui.adapter.PageAdapter;

import java.util.List;

public class ClassifyVpAdapter extends PageAdapter{

    private final String pageTag;
    private final int from;

    public ClassifyVpAdapter(BaseFragment parentFragment, List<ChannelPage> channelList, String pageTag, int from) {
        super(parentFragment, channelList);
        this.pageTag = pageTag;
        this.from = from;
    }

    @Override
    public BaseFragment<?> initFragment(int position, Bundle bundle) {
        BaseFragment<?> fragment;
        // For example, from = 3 creates a ClassIfy3Fragment with arguments from = 1 and type = the
        // channel's type, while from = 0 creates a ClassifyFragment with only type.
        switch (from){
            case 2:
            case 3:
                fragment = new ClassIfy3Fragment();
                break;
            default:
                fragment = new ClassifyFragment();
                break;
        }
        fragment.setPageTag(pageTag);
        // A new bundle is built here; the bundle parameter passed to this method is not used.
        Bundle argunment = new Bundle();
        if (from == 3){
            argunment.putInt("from", 1);
        }
        // Entries are cast to ChannelPage to read their type.
        argunment.putString("type", ((ChannelPage) getChannelList().get(position)).type);
        fragment.setArguments(argunment);
        return fragment;
    }
}
