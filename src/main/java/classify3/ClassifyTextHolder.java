/*
 * Renders one entry of a classification list in one of three forms chosen by the view type: a
 * title line for type 1, a centered row for type 2, or a left-aligned item row for any other type.
 * Clicks come only from the content view and report the last bound position with a null payload.
 * Nothing is reported until bind has run once.
 */
package classify3;

import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.selmero.reader.callback.OnItemClickListener;
import com.selmero.reader.global.rely.PluginRely;
import com.selmero.reader.meta_classify.model.ClassifyItemInfo;
import com.selmero.reader.util.ViewUtil;
import com.raldario.reader.R;

public class ClassifyTextHolder extends RecyclerView.ViewHolder{

    private TextView titleView;
    private TextView contentView;

    /**
     * -1 marks a holder not yet bound; the click handler skips reporting while it holds this
     * value.
     */
    private int position =-1;

    public ClassifyTextHolder(View itemView, OnItemClickListener<Object> onItemClickListener){
        super(itemView);
        titleView = itemView.findViewById(R.id.tv_title);
        contentView = itemView.findViewById(R.id.tv_content);

        // The initial color and background are built by ViewUtil from the plugin's highlight color
        // (the background at a 0.3 alpha fraction) and the app's first-level text and background
        // colors.
        contentView.setTextColor(ViewUtil.frameSelectedColor(PluginRely.getHighlightColor(), ContextCompat.getColor(itemView.getContext(), R.color.text_one_level_color)));
        contentView.setBackground(ViewUtil.frameSelectedDrawable(0,8, ViewUtil.percentageAlphaColor(PluginRely.getHighlightColor(),0.3f), ContextCompat.getColor(itemView.getContext(), R.color.bg_color)));
        contentView.setOnClickListener(v -> {
            if(null!=onItemClickListener && position!=-1){
                onItemClickListener.onItemClick(v,position,null);
            }
        });
    }

    public void bind(ClassifyItemInfo item,int position,int viewType){
        this.position = position;
        if(viewType == 1){
            titleView.setVisibility(View.VISIBLE);
            contentView.setVisibility(View.GONE);
            // A non-empty code is prefixed with a space before the name, e.g. code "A1" and name
            // "Fiction" give "A1 Fiction"; a null or empty code shows the name alone.
            String s = item.getCode();
            if(TextUtils.isEmpty(s)){
                titleView.setText(item.getName());
            }else {
                titleView.setText(s+" "+item.getName());
            }
        }else if(viewType == 2){
            titleView.setVisibility(View.GONE);
            contentView.setVisibility(View.VISIBLE);
            contentView.setText("查看此分类全部书籍");
            // Color and gravity are set again on every bind in both content branches because a
            // recycled holder may last have been bound as another type.
            contentView.setTextColor(ContextCompat.getColor(itemView.getContext(), R.color.text_two_level_color));
            contentView.setGravity(Gravity.CENTER);
        }else {
            titleView.setVisibility(View.GONE);
            contentView.setVisibility(View.VISIBLE);
            contentView.setTextColor(ContextCompat.getColor(itemView.getContext(), R.color.text_one_level_color));
            contentView.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
            String s = item.getCode();
            if(TextUtils.isEmpty(s)){
                contentView.setText(item.getName());
            }else {
                contentView.setText(s+" "+item.getName());
            }
        }
    }

}
