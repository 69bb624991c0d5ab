/*
 * Tracks the popups laid over the host presenter's content layout in one list that every add and
 * remove goes through. The add methods build a popup on that layout and store what show2()
 * returns; the remove methods hide and drop popups of one kind, or all of them, and hide the
 * content layout only when the list ends up empty. The search popup is kept single, because adding
 * another search result updates the existing panel instead. hasPopups reports whether anything is
 * still tracked.
 */
package reader5;

import android.view.View;
import android.widget.FrameLayout;

import com.selmero.reader.dao.bean.Chapter_Sign;
import com.raldario.reader.model.bean.SearchItemInfo;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import reader11.PopupPanel;
import reader11.SearchPanel;
import reader11.SelectDialogView;
import reader11.TextSelectMenu;

import reader39.ReaderPresenter2;

import kotlin.jvm.internal.Intrinsics;

import reader68.FootnoteData;

/**
 * Keeps the popups shown over the presenter's content layout, and hides that layout once the last
 * popup is removed.
 */
public final class AnnotationManager {

    /**
     * Supplies the content layout that every popup is built on and that is hidden once the list
     * empties.
     */
    public final ReaderPresenter2 host;

    /**
     * Holds popups in the order they were added; at most one SearchPanel is kept, because
     * addSearchPopup reuses an existing one.
     */
    public final ArrayList<PopupPanel> panels;

    public AnnotationManager(ReaderPresenter2 presenter) {
        // A null presenter throws at once, with the parameter name in the message.
        Intrinsics.checkNotNullParameter(presenter, "presenter");
        this.host = presenter;
        this.panels = new ArrayList<>();
    }

    /**
     * Returns the first SearchPanel in the list, or null when there is none.
     */
    public final SearchPanel findSearchPopup() {
        // Matches by type, so a subclass of SearchPanel counts too.
        for (PopupPanel popup : panels) {
            if ((popup instanceof SearchPanel)) {
                return (SearchPanel) popup;
            }
        }
        return null;
    }

    /** Closes the search panel (its close button). */
    public final void close() {
        // Only search panels are removed; other popups stay open.
        removeSearchPopups();
    }

    public final void removeAll() {
        // Removal goes through the iterator, since removing from the list inside a for-each loop
        // would throw ConcurrentModificationException.
        Iterator<PopupPanel> iterator = panels.iterator();
        while (iterator.hasNext()) {
            PopupPanel popup = iterator.next();
            popup.hide();
            iterator.remove();
        }

        // After removing every popup the list is always empty, so the content layout is always
        // hidden here.
        if (panels.isEmpty()) {
            host.getContentLayout().setVisibility(View.GONE);
        }
    }

    public final void removeSearchPopups() {
        Iterator<PopupPanel> iterator = panels.iterator();
        while (iterator.hasNext()) {
            PopupPanel popup = iterator.next();
            // Popups of other types stay in the list in their original order.
            if ((popup instanceof SearchPanel)) {
                popup.hide();
                iterator.remove();
            }
        }

        // The layout is hidden only when no other kind of popup is still showing.
        if (panels.isEmpty()) {
            host.getContentLayout().setVisibility(View.GONE);
        }
    }

    public final void removeSignAndHyperlinkPopups() {
        Iterator<PopupPanel> iterator = panels.iterator();
        while (iterator.hasNext()) {
            PopupPanel popup = iterator.next();
            // Sign popups are TextSelectMenu instances, which is why that type is matched here.
            if ((popup instanceof TextSelectMenu) || (popup instanceof SelectDialogView)) {
                popup.hide();
                iterator.remove();
            }
        }

        if (panels.isEmpty()) {
            host.getContentLayout().setVisibility(View.GONE);
        }
    }

    /**
     * Counts tracked popups only; a popup hidden some other way still counts until one of the
     * remove methods drops it.
     */
    public final boolean hasPopups() {
        return !panels.isEmpty();
    }

    /**
     * Hyperlink popups are never de-duplicated; each call adds and shows another one.
     */
    public final void addHyperlinkPopup(String fragmentId, int x, int y, FootnoteData hyperlink) {
        Intrinsics.checkNotNullParameter(fragmentId, "fragmentId");
        Intrinsics.checkNotNullParameter(hyperlink, "hyperlink");
        FrameLayout layout = host.getContentLayout();
        // The list keeps the object show2() returns, not the constructed one; the search and sign
        // adds do the same.
        panels.add(new SelectDialogView(layout, fragmentId, x, y, hyperlink).show2());
    }

    public final void addSearchPopup(SearchItemInfo info) {
        Intrinsics.checkNotNullParameter(info, "info");
        SearchPanel existing = findSearchPopup();
        // An existing search popup is updated in place rather than stacked, which keeps the
        // single-search-popup rule.
        if (existing != null) {
            existing.updateInfo(info);
            return;
        }

        FrameLayout layout = host.getContentLayout();
        // Nothing here sets the content layout back to visible; every add method relies on show2()
        // for that.
        panels.add(new SearchPanel(layout, this, info).show2());
    }

    public final void addSignPopup(int chapterId, boolean showBelow, int anchorX, int anchorY, Chapter_Sign sign) {
        Intrinsics.checkNotNullParameter(sign, "sign");
        FrameLayout layout = host.getContentLayout();
        // As with hyperlinks, a new sign popup is added even when one for the same chapter or sign
        // is already tracked.
        panels.add(new TextSelectMenu(layout, chapterId, showBelow, anchorX, anchorY, sign).show2());
    }
}
