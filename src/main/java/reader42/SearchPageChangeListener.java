/*
 * Shows the search view and hides the tab strip while the search page of a SearchPanelView is
 * selected, and does the reverse on any other page.
 */
package reader42;

import android.view.View;

import androidx.viewpager.widget.ViewPager;

import com.raldario.reader.view.SearchPanelView;

public final class SearchPageChangeListener implements ViewPager.OnPageChangeListener {
    public final SearchPanelView owner;

    public SearchPageChangeListener(SearchPanelView searchPanelView) {
        this.owner = searchPanelView;
    }

    @Override // androidx.viewpager.widget.ViewPager.OnPageChangeListener
    public final void onPageScrollStateChanged(int n) {
    }

    @Override // androidx.viewpager.widget.ViewPager.OnPageChangeListener
    public final void onPageScrolled(int n, float f, int n2) {
    }

    @Override // androidx.viewpager.widget.ViewPager.OnPageChangeListener
    public final void onPageSelected(int n) {
        SearchPanelView searchPanelView = this.owner;
        // Only panels of type 0 react; other types keep their visibility whatever page is
        // selected.
        if (searchPanelView.getType() != 0) {
            return;
        }
        // 0, 4 and 8 are VISIBLE, INVISIBLE and GONE: with searchIndex 2, selecting page 2 shows
        // the search view and keeps the tabs' space empty, while page 1 removes the search view
        // and shows the tabs.
        searchPanelView.getSearchView().setVisibility(n == searchPanelView.getSearchIndex() ? 0 : 8);
        ((View) searchPanelView.getTbVLayout().getTabLayout()).setVisibility(n == searchPanelView.getSearchIndex() ? 4 : 0);
    }
}
