/*
 * Turns a page URL into a new, configured page fragment. getFragment keys only on the text after
 * the last slash of the path and builds the matching fragment, and it always stores the URL in the
 * fragment's arguments. The list page also gets a presenter built from those arguments. Unknown
 * names raise IllegalArgumentException, which FragmentPresenter.startUrl catches.
 */
package com.selmero.reader.router;

import android.os.Bundle;

import classify4.BookListPresenter;
import com.selmero.reader.meta_classify.fragment.ClassIfy5VpFragment;
import com.selmero.reader.meta_classify.fragment.Classify2VpFragment;
import com.selmero.reader.meta_classify.fragment.Classify3VpFragment;
import com.selmero.reader.meta_classify.fragment.ClassifyVpFragment;
import com.selmero.reader.meta_classify.fragment.FilterFragment;
import com.selmero.reader.mvp.BaseFragment;
import com.selmero.reader.ui.fragment.common.CommonListFragment;

/**
 * The host's router: a plugin URL ("plugin://NAME/PAGE") names the page a plugin shows; the
 * router builds that page and hands it the URL ("url") with the given arguments.
 */
public class Router {
    public static String makePluginUrl(String pluginName) {
        return "plugin://" + pluginName;
    }

    public static BaseFragment getFragment(String url) {
        return getFragment(url, null);
    }

    public static BaseFragment getFragment(String url, Bundle bundle) {
        // The caller's Bundle is written to, not copied, so it ends up holding "url" and becomes
        // the fragment's arguments. url must be non-null for the split below.
        if (bundle == null) bundle = new Bundle();
        bundle.putString("url", url);
        // The page is the path's last segment; a query ("?tab=...") stays in the URL for the page.
        String path = url.split("\\?")[0];
        String page = path.substring(path.lastIndexOf('/') + 1);
        BaseFragment fragment;
        switch (page) {
            case "Classify2VpFragment":
                fragment = new Classify2VpFragment();
                break;
            case "Classify3VpFragment":
                fragment = new Classify3VpFragment();
                break;
            case "ClassIfy5VpFragment":
                fragment = new ClassIfy5VpFragment();
                break;
            case "FilterFragment":
                fragment = new FilterFragment();
                break;
            case "ClassifyVpFragment":
                fragment = new ClassifyVpFragment();
                break;
            case "ListPagerFragment":
                // The book-store plugin's paged book list: the host shows the list at "href" for
                // the model "id" in its common list page.
                CommonListFragment list = new CommonListFragment();
                BookListPresenter presenter = new BookListPresenter(list);
                presenter.setUrl(bundle.getString("href"));
                // A missing "id" reads as 0, and a missing "isShowBar" gives true, which is then
                // copied to "isShowTitle".
                presenter.setModel2(bundle.getLong("id"));
                list.setPresenter(presenter);
                bundle.putBoolean("isShowTitle", bundle.getBoolean("isShowBar", true));
                fragment = list;
                break;
            default:
                throw new IllegalArgumentException("No page for " + url);
        }
        fragment.setArguments(bundle);
        return fragment;
    }
}
