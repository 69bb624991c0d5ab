/*
 * Looks up one view of a RecommendView chosen by index, acting as a zero-argument Kotlin function.
 * Each instance is bound to one index, and every invoke does a fresh findViewById on the root and
 * casts the result to that view's type.
 */
package reader42;

import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selmero.reader.ui.widget.IconView;
import com.raldario.reader.R;
import com.raldario.reader.view.RecommendView;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

public final class SearchViewFinder2 extends Lambda
        implements Function0 {
    /**
     * Fixed at construction; selects which view invoke returns.
     */
    public final int index;
    public final RecommendView root;

    public SearchViewFinder2(RecommendView recommendView, int index) {
        // Arity 0 matches Function0.
        super(0);
        this.index = index;
        this.root = recommendView;
    }

    @Override
    public final Object invoke() {
        // 0 returns bt_back through the return after the switch, 1 to 16 return their own views
        // (for example 5 gives item1_value_content), and any other value, negative or above 16,
        // takes default and returns view_bar.
        switch (this.index) {
            default: {
                return this.root.findViewById(R.id.view_bar);
            }
            case 16: {
                return (TextView)this.root.findViewById(R.id.tv_title);
            }
            case 15: {
                return this.root.findViewById(R.id.title_root);
            }
            case 14: {
                return (EditText)this.root.findViewById(R.id.item4_edit);
            }
            case 13: {
                return (TextView)this.root.findViewById(R.id.item3_name);
            }
            case 12: {
                return (EditText)this.root.findViewById(R.id.item3_edit);
            }
            case 11: {
                return (LinearLayout)this.root.findViewById(R.id.item3);
            }
            case 10: {
                return (TextView)this.root.findViewById(R.id.item2_name);
            }
            case 9: {
                return (EditText)this.root.findViewById(R.id.item2_edit);
            }
            case 8: {
                return (LinearLayout)this.root.findViewById(R.id.item2);
            }
            case 7: {
                return (LinearLayout)this.root.findViewById(R.id.item1_value_root);
            }
            case 6: {
                return (IconView)this.root.findViewById(R.id.item1_value_icon);
            }
            case 5: {
                return (TextView)this.root.findViewById(R.id.item1_value_content);
            }
            case 4: {
                return (TextView)this.root.findViewById(R.id.item1_name);
            }
            case 3: {
                return (LinearLayout)this.root.findViewById(R.id.item1);
            }
            case 2: {
                return (TextView)this.root.findViewById(R.id.bt_commit);
            }
            case 1: {
                return (TextView)this.root.findViewById(R.id.bt_clear);
            }
            case 0: 
        }
        // Only reached by case 0, since every other case returns inside the switch.
        return (IconView)this.root.findViewById(R.id.bt_back);
    }
}
