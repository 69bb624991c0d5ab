/*
 * Binds one selectable classification entry in a FrameLayout whose first child is the name text
 * and second is a selection indicator. The caller supplies both color pairs, and the item's
 * selected flag picks between them.
 */
package classify3;

import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.selmero.reader.meta_classify.model.ClassifyItemInfo;

public class ClassifyItemHolder extends RecyclerView.ViewHolder{

    private FrameLayout container;
    private TextView nameView;
    private View selectedIndicator;

    public ClassifyItemHolder(View itemView, View.OnClickListener listener) {
        super(itemView);
        container=(FrameLayout) itemView;
        nameView = (TextView) container.getChildAt(0);
        selectedIndicator = container.getChildAt(1);
        itemView.setOnClickListener(listener);
    }

    public void bind(ClassifyItemInfo item, int textSelected,int textNormal,int backSelected,int backNormal){
        String s = item.getCode();
        if(TextUtils.isEmpty(s)){
            nameView.setText(item.getName());
        }else {
            nameView.setText(s+" "+item.getName());
        }
        // Selected items get the selected text and background colors and a visible indicator;
        // unselected ones hide the indicator with GONE.
        nameView.setTextColor(!item.isSelect()?textNormal: textSelected);
        container.setBackgroundColor(!item.isSelect()? backNormal :backSelected);
        selectedIndicator.setVisibility(item.isSelect()?View.VISIBLE:View.GONE);
    }
}
