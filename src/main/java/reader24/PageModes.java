/*
 * Returns each page-turn type number from a getter on one shared Companion instance, so Java code
 * reads them as PageModes.modes.getFirstPage() and so on.
 */
package reader24;

/**
 * The page-turn types of PageTurnManager, in menu order: 0 none, 1 cover (slide), 2 scroll, 3
 * curl.
 */
public final class PageModes {
    public static final Companion modes = new Companion();

    public static final class Companion {
        /** 0: no animation. */
        public int getFirstPage() {
            return 0;
        }

        /** 1: the page slides over the next one, with a shadow along its edge. */
        public int getSecondPage() {
            return 1;
        }

        /** 2: vertical scrolling. */
        public int getSecondLastPage() {
            return 2;
        }

        /** 3: page curl. */
        public int getLastPage() {
            return 3;
        }
    }
}
