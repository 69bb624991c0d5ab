/*
 * Adapts a SearchPanelView's title and view arrays to a ViewPager, reusing one prebuilt view per
 * page. Each page is a LazyPageView loaded once: instantiateItem covers the page that is already
 * current when created, and setPrimaryItem covers a page that becomes current later and records it
 * as the panel's current item.
 */
package reader42;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import androidx.viewpager.widget.PagerAdapter;

import com.raldario.reader.view.SearchPanelView;
import kotlin.jvm.internal.Intrinsics;

public final class SearchPagerAdapter extends PagerAdapter {
    public final SearchPanelView owner;

    public SearchPagerAdapter(SearchPanelView searchPanelView, Activity activity) {
        super();
        this.owner = searchPanelView;
    }

    @Override // androidx.viewpager.widget.PagerAdapter
    public final void destroyItem(ViewGroup viewGroup, int n, Object object) {
        Intrinsics.checkNotNullParameter((Object)viewGroup, "container");
        Intrinsics.checkNotNullParameter(object, "object");
        // Removes the page itself: re-added pages go to the end of the container, so the child at
        // position n is not always page n.
        viewGroup.removeView((View) object);
    }

    @Override // androidx.viewpager.widget.PagerAdapter
    public final int getCount() {
        // The count comes from the titles, so getViews() must hold at least as many views for
        // instantiateItem to index.
        return this.owner.getTitles().length;
    }

    @Override // androidx.viewpager.widget.PagerAdapter
    public final CharSequence getPageTitle(int n) {
        return this.owner.getTitles()[n];
    }

    @Override // androidx.viewpager.widget.PagerAdapter
    public final Object instantiateItem(ViewGroup viewGroup, int n) {
        Intrinsics.checkNotNullParameter((Object)viewGroup, "container");
        SearchPanelView searchPanelView = this.owner;
        View view = searchPanelView.getViews()[n];
        ViewParent viewParent = view.getParent();
        // A reused view may still sit in another container, and addView throws
        // IllegalStateException for a view that already has a parent.
        if (viewParent != null) {
            ((ViewGroup) viewParent).removeView(view);
        }
        viewGroup.addView(view, new ViewGroup.LayoutParams(-1, -1));
        // setPrimaryItem returns early when n is already current, so the page that starts as
        // current is only loaded here.
        if (n == searchPanelView.getCurrentItem() && !((LazyPageView)view).getStart()) {
            ((LazyPageView)view).loadContent();
            ((LazyPageView)view).setStart(true);
        }
        return view;
    }

    @Override // androidx.viewpager.widget.PagerAdapter
    public final boolean isViewFromObject(View view, Object object) {
        Intrinsics.checkNotNullParameter((Object)view, "view");
        Intrinsics.checkNotNullParameter(object, "object");
        // Pages are returned as their own view, so the key and the view are the same object.
        return view.equals(object);
    }

    @Override // androidx.viewpager.widget.PagerAdapter
    public final void setPrimaryItem(ViewGroup viewGroup, int n, Object object) {
        Intrinsics.checkNotNullParameter((Object)viewGroup, "container");
        Intrinsics.checkNotNullParameter(object, "object");
        SearchPanelView searchPanelView = this.owner;
        // Returning when n is already current keeps the load check and setCurrentItem from
        // repeating on every call for the same page.
        if (searchPanelView.getCurrentItem() == n) {
            return;
        }
        View page = searchPanelView.getViews()[n];
        if (!((LazyPageView)page).getStart()) {
            ((LazyPageView)page).loadContent();
            ((LazyPageView)page).setStart(true);
        }
        searchPanelView.setCurrentItem(n);
    }
}
