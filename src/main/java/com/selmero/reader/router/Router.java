package com.selmero.reader.router;

import android.os.Bundle;

import com.selmero.reader.meta_classify.fragment.Classify2VpFragment;
import com.selmero.reader.meta_classify.fragment.Classify3VpFragment;
import com.selmero.reader.meta_classify.fragment.ClassifyVpFragment;
import com.selmero.reader.mvp.BaseFragment;

/**
 * The host's router: a plugin URL ("plugin://NAME/PAGE") names the page a plugin shows; the
 * router builds that page.
 */
public class Router {
    public static String makePluginUrl(String pluginName) {
        return "plugin://" + pluginName;
    }

    public static BaseFragment getFragment(String url) {
        return getFragment(url, null);
    }

    public static BaseFragment getFragment(String url, Bundle bundle) {
        String page = url.substring(url.lastIndexOf('/') + 1);
        BaseFragment fragment;
        switch (page) {
            case "Classify2VpFragment":
                fragment = new Classify2VpFragment();
                break;
            case "Classify3VpFragment":
                fragment = new Classify3VpFragment();
                break;
            case "ClassifyVpFragment":
                fragment = new ClassifyVpFragment();
                break;
            default:
                throw new IllegalArgumentException("No page for " + url);
        }
        fragment.setArguments(bundle);
        return fragment;
    }
}
