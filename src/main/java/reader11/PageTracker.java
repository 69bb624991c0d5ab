/*
 * Reports page-show and click analytics events through BuryingPointAPI, keeping the current page
 * name and chain id in two static fields. trackShow stores both values before it sends anything. A
 * later trackClick therefore tags its event with the page and chain of the most recent trackShow
 * call. Until the first such call, both fields are null.
 */
package reader11;

import com.selmero.reader.data.action.BuryingPointAPI;
import com.selmero.reader.data.action.JsonObject;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class PageTracker {
    public static final TrackerCompanion Companion = new TrackerCompanion(null);

    private static String pageName = null;

    private static String chainId = null;

    public static final String getChainId() {
        return PageTracker.chainId;
    }

    public static final String getPageName() {
        return PageTracker.pageName;
    }

    public static final void setChainId(String str) {
        PageTracker.chainId = str;
    }

    public static final void setPageName(String str) {
        PageTracker.pageName = str;
    }

    public static final class TrackerCompanion {
        private TrackerCompanion() {
        }

        public TrackerCompanion(DefaultConstructorMarker $constructor_marker) {
            this();
        }

        public final void trackClick(String ele) {
            Intrinsics.checkNotNullParameter(ele, "ele");
            // Clicks whose element is exactly "popupMenu" are dropped and send no event.
            if (Intrinsics.areEqual(ele, "popupMenu")) return;
            BuryingPointAPI.trackClick(new JsonObject().put("page", PageTracker.getPageName())
                    .put("chainId", PageTracker.getChainId()).put("element", ele));
        }

        public final void trackShow(String page, String bookId, String bookType, String chain) {
            Intrinsics.checkNotNullParameter(bookId, "bookId");
            Intrinsics.checkNotNullParameter(bookType, "bookType");
            PageTracker.setPageName(page);
            PageTracker.setChainId(chain);
            // Both fields are overwritten before this check. A null page clears the page context
            // for later clicks and sends no show event.
            if (page == null) return;
            BuryingPointAPI.trackShow(new JsonObject().put("page", PageTracker.getPageName()).put("bid", bookId)
                    .put("book_type", bookType).put("chainId", chain));
        }
    }
}
