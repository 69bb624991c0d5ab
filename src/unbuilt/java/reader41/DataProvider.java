/*
 * Declares a single accessor, getStyle, that returns a ReaderPresenter3.
 */
package reader41;

import reader38.ReaderPresenter3;

public interface DataProvider {

    ReaderPresenter3 getStyle();
}
