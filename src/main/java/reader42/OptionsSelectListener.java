/*
 * Forwards a picker selection to RecommendView.onCareerSelected, together with the view and the
 * option list captured at construction.
 */
package reader42;

import android.view.View;

import com.bigkoo.pickerview.listener.OnOptionsSelectListener;
import com.raldario.reader.view.RecommendView;

import java.util.ArrayList;

public final class OptionsSelectListener implements OnOptionsSelectListener {

    public final RecommendView recommendView;

    public final ArrayList options;

    public OptionsSelectListener(RecommendView this_with, ArrayList arrayList) {
        this.recommendView = this_with;
        this.options = arrayList;
    }

    /**
     * Only the first two column indexes are passed on; option3 and the view are ignored.
     */
    public final void onOptionsSelect(int option1, int option2, int option3, View view) {
        RecommendView.onCareerSelected(this.recommendView, this.options, option1, option2);
    }
}
