/*
 * Forwards each page the pager settles on to the host's setCurrent and ignores scroll progress and
 * state changes.
 */
package reader30;

import androidx.viewpager.widget.ViewPager;

public final class PagerHostListener implements ViewPager.OnPageChangeListener {
    public final ChapterImageViewer.PagerHost host;

    public PagerHostListener(ChapterImageViewer.PagerHost pagerHost) {
        host = pagerHost;
    }

    @Override
    public void onPageScrollStateChanged(int i) {
    }

    @Override
    public void onPageScrolled(int i, float v, int i1) {
    }

    @Override
    public void onPageSelected(int i) {
        host.setCurrent(i);
    }
}
