/*
 * Shows an empty or failure placeholder that fills the list width at a fixed 200dp height, and
 * turns the placeholder's reload action into a listener call. The item view itself must be an
 * EmptyViewGroup.
 */
package classify3;

import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.selmero.reader.callback.OnItemClickListener;
import com.selmero.reader.meta_classify.model.FilterSelectedInfo;
import com.selmero.reader.meta_classify.model.ItemEmptyInfo;
import com.selmero.reader.ui.widget.EmptyViewGroup;
import com.raldario.reader.R;

public class EmptyViewHolder extends RecyclerView.ViewHolder{

    EmptyViewGroup emptyView;

    public EmptyViewHolder(View itemView,OnItemClickListener<FilterSelectedInfo> listener ) {
        super(itemView);
        emptyView = (EmptyViewGroup) itemView;
        emptyView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, itemView.getResources().getDimensionPixelSize(R.dimen.dp_200)));
        emptyView.setOnReloadListener(()->{
            notifyReload(listener);
        });
    }

    private static void notifyReload(OnItemClickListener listener) {
        if(null!=listener){
            // A reload carries no view, position or data: the listener gets null, 0 and null.
            listener.onItemClick(null,0,null);
        }
    }
    public void bind(ItemEmptyInfo info){
        // Type 0 maps to state -2 and type 1 to state -1; any other type leaves the view as it
        // was.
        if(info.type == 0){
            emptyView.handleEmptyView(-2,info.msg);
        }
        if(info.type == 1){
            emptyView.handleEmptyView(-1,info.msg);
        }
    }
}
