package reader5;

import android.view.View;
import android.widget.FrameLayout;

import com.selmero.reader.dao.bean.Chapter_Sign;
import com.raldario.reader.model.bean.SearchItemInfo;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import reader10.HyperlinkPopup;
import reader10.PopupBase;
import reader10.SearchPopup;
import reader10.SelectionMenu;

import reader38.ReaderPresenter3;

import kotlin.jvm.internal.Intrinsics;

import reader67.Hyperlink;

/**
 * Keeps the popups shown over the presenter's content layout, and hides that layout once the last
 * popup is removed.
 */
public final class AnnotationManager {

    private final ReaderPresenter3 presenter;

    /**
     * Holds popups in the order they were added; at most one SearchPopup is kept, because
     * addSearchPopup reuses an existing one.
     */
    private List<PopupBase> popups;

    public PopupManager(ReaderPresenter3 presenter) {
        Intrinsics.checkNotNullParameter(presenter, "presenter");
        this.presenter = presenter;
        this.popups = new ArrayList<>();
    }

    /**
     * Returns the first SearchPopup in the list, or null when there is none.
     */
    public final SearchPopup findSearchPopup() {
        for (PopupBase popup : popups) {
            if ((popup instanceof SearchPopup)) {
                return (SearchPopup) popup;
            }
        }
        return null;
    }

    public final void removeAll() {
        // Removal goes through the iterator, since removing from the list inside a for-each loop
        // would throw ConcurrentModificationException.
        Iterator<PopupBase> iterator = popups.iterator();
        while (iterator.hasNext()) {
            PopupBase popup = iterator.next();
            popup.hide();
            iterator.remove();
        }

        // After removing every popup the list is always empty, so the content layout is always
        // hidden here.
        if (popups.isEmpty()) {
            presenter.getContentLayout().setVisibility(View.GONE);
        }
    }

    public final void removeSearchPopups() {
        Iterator<PopupBase> iterator = popups.iterator();
        while (iterator.hasNext()) {
            PopupBase popup = iterator.next();
            if ((popup instanceof SearchPopup)) {
                popup.hide();
                iterator.remove();
            }
        }

        // The layout is hidden only when no other kind of popup is still showing.
        if (popups.isEmpty()) {
            presenter.getContentLayout().setVisibility(View.GONE);
        }
    }

    public final void removeSignAndHyperlinkPopups() {
        Iterator<PopupBase> iterator = popups.iterator();
        while (iterator.hasNext()) {
            PopupBase popup = iterator.next();
            // Sign popups are SelectionMenu instances, which is why that type is matched here.
            if ((popup instanceof SelectionMenu) || (popup instanceof HyperlinkPopup)) {
                popup.hide();
                iterator.remove();
            }
        }

        if (popups.isEmpty()) {
            presenter.getContentLayout().setVisibility(View.GONE);
        }
    }

    public final boolean hasPopups() {
        return !popups.isEmpty();
    }

    /**
     * Hyperlink popups are never de-duplicated; each call adds and shows another one.
     */
    public final void addHyperlinkPopup(String fragmentId, int x, int y, Hyperlink hyperlink) {
        Intrinsics.checkNotNullParameter(fragmentId, "fragmentId");
        Intrinsics.checkNotNullParameter(hyperlink, "hyperlink");
        FrameLayout layout = presenter.getContentLayout();
        popups.add(new HyperlinkPopup(layout, fragmentId, x, y, hyperlink).show2());
    }

    public final void addSearchPopup(SearchItemInfo info) {
        Intrinsics.checkNotNullParameter(info, "info");
        SearchPopup existing = findSearchPopup();
        // An existing search popup is updated in place rather than stacked, which keeps the
        // single-search-popup rule.
        if (existing != null) {
            existing.updateInfo(info);
            return;
        }

        FrameLayout layout = presenter.getContentLayout();
        // Nothing here sets the content layout back to visible; every add method relies on show2()
        // for that.
        popups.add(new SearchPopup(layout, this, info).show2());
    }

    public final void addSignPopup(int chapterId, boolean showBelow, int anchorX, int anchorY, Chapter_Sign sign) {
        Intrinsics.checkNotNullParameter(sign, "sign");
        FrameLayout layout = presenter.getContentLayout();
        popups.add(new SelectionMenu(layout, chapterId, showBelow, anchorX, anchorY, sign).show2());
    }
}
