/*
 * Creates a book-list fragment for each channel page, and the adapter's type chooses how. Type 0
 * fetches a ListPagerFragment from the router and configures it through arguments. Types 1 and 2
 * build a CommonListFragment driven by a BookListPresenter whose model carries the channel id and
 * the sort "all". Every branch reads the channel id of the page at the given position from
 * mChannelList.
 */
package classify1;

import android.os.Bundle;

import classify4.BookListPresenter;

import com.alibaba.fastjson.JSONObject;
import com.selmero.reader.model.bean.ChannelPage;
import com.selmero.reader.mvp.BaseFragment;
import com.selmero.reader.router.Router;
import com.selmero.reader.ui.adapter.PageAdapter;
import com.selmero.reader.ui.fragment.common.CommonListFragment;

import java.util.List;

public class ClassifyPagerAdapter extends PageAdapter {

    private final String tag;
    private final int type;

    public ClassifyPagerAdapter(BaseFragment<?> baseFragment, List<ChannelPage> channelList, String tag, int type) {
        super(baseFragment, channelList);
        this.type = type;
        this.tag = tag;
    }


    @Override
    public BaseFragment<?> initFragment(int position, Bundle bundle) {
        Bundle args = new Bundle();
        if (type == 0) {
            args.putInt("type", 1);
            args.putBoolean("isShowBar", false);
            args.putString("href", "/api/front/book/category/books");
            // channelId must be a numeric string here, or Long.parseLong throws
            // NumberFormatException. Types 1 and 2 put the raw string into the model instead.
            args.putLong("id", Long.parseLong(mChannelList.get(position).channelId));
            // The incoming bundle goes to the router, while the args built above are applied
            // afterwards through setArguments.
            BaseFragment<?> fragment = Router.getFragment(Router.makePluginUrl("meta_bookstore") + "/ListPagerFragment", bundle);
            // Only this branch sets the page tag.
            fragment.setPageTag(tag);
            fragment.setArguments(args);
            return fragment;

        } else if (type == 1) {
            CommonListFragment fragment = new CommonListFragment();
            BookListPresenter presenter = new BookListPresenter(fragment);
            JSONObject model = new JSONObject();
            model.put("id", mChannelList.get(position).channelId);
            model.put("sort", "all");
            // The model and URL are set on the presenter before it is attached to the fragment.
            presenter.setModel2(model);
            presenter.setUrl("/api/front/book/cnclass/books");
            fragment.setPresenter(presenter);
            args.putBoolean("isShowTitle", false);
            fragment.setArguments(args);
            return fragment;

        } else if (type == 2) {
            CommonListFragment fragment = new CommonListFragment();
            BookListPresenter presenter = new BookListPresenter(fragment);
            JSONObject model = new JSONObject();
            model.put("id", mChannelList.get(position).channelId);
            model.put("sort", "all");
            presenter.setModel2(model);
            // This branch differs from type 1 only in its endpoint path.
            presenter.setUrl("/api/front/book/major/books");
            fragment.setPresenter(presenter);
            args.putBoolean("isShowTitle", false);
            fragment.setArguments(args);
            return fragment;
        }
        // Any type other than 0, 1 or 2 yields no fragment.
        return null;
    }
}
