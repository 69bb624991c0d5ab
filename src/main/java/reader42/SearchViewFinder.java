/*
 * Looks up one child view of a SearchViewGroup chosen by a fixed index, as a no-argument Kotlin
 * function, calling findViewById again on each invoke.
 */
package reader42;

import android.widget.TextView;

import androidx.core.widget.NestedScrollView;

import com.selmero.reader.ui.widget.EmptyViewGroup;
import com.selmero.reader.ui.widget.IconView;
import com.selmero.reader.ui.widget.SuperRecycleView;
import com.selmero.reader.ui.widget.TabStreamLayout;
import com.raldario.reader.R;
import com.raldario.reader.view.SearchViewGroup;

public final class SearchViewFinder extends kotlin.jvm.internal.Lambda implements kotlin.jvm.functions.Function0 {
    public final SearchViewGroup host;
    public final int index;

    public SearchViewFinder(SearchViewGroup searchViewGroup, int n) {
        super(0);
        this.index = n;
        this.host = searchViewGroup;
    }

    @Override
    public final Object invoke() {
        // Index 0 gives the results list, 1 the scroll view and 2 the empty view under the two
        // search_defult ids, 3 the history clear icon and 4 the history tag stream; any other
        // index, negative ones included, returns the history title TextView.
        switch (this.index) {
            case 0:
                SearchViewGroup searchViewGroup = this.host;
                return (SuperRecycleView)searchViewGroup.findViewById(R.id.search_recycle_view);
            case 1:
                searchViewGroup = this.host;
                return (NestedScrollView)searchViewGroup.findViewById(R.id.search_defult0);
            case 2:
                searchViewGroup = this.host;
                return (EmptyViewGroup)searchViewGroup.findViewById(R.id.search_defult1);
            case 3:
                searchViewGroup = this.host;
                return (IconView)searchViewGroup.findViewById(R.id.search_history_clear);
            case 4:
                searchViewGroup = this.host;
                return (TabStreamLayout)searchViewGroup.findViewById(R.id.search_history_content);
            default:
                searchViewGroup = this.host;
                return (TextView)searchViewGroup.findViewById(R.id.search_history_title);
        }
    }
}
