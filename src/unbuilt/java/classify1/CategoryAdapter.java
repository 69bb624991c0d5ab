/*
 * Shows first-level classification entries in one of two row styles, fixed in the constructor.
 * viewType 1 and 2 load colours and a row height there and get a row built in code: a text label
 * and a thin highlight bar, wrapped in ClassifyItemHolder. Any other value inflates a layout into
 * ClassifyBackgroundHolder and leaves the colour and height fields at 0. Every holder receives the
 * same click listener.
 */
package classify1;

import android.app.Activity;
import android.content.res.Resources;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import classify3.ClassifyBackgroundHolder;
import classify3.ClassifyItemHolder;

import com.selmero.reader.global.rely.PluginRely;
import com.selmero.reader.meta_classify.model.ClassifyItemInfo;
import com.raldario.reader.R;

import java.util.List;

/**
 * 分类的一级标题
 */
public class CategoryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final LayoutInflater inflater;
    private final View.OnClickListener clickListener;
    /**
     * Fixed for the adapter's life. getItemViewType returns it for every position, so all rows
     * share one style.
     */
    private final int viewType;
    private int itemHeight;
    private int backgroundColor;
    private int themeColor;
    private int highlightColor;
    private int textColor;
    private List<ClassifyItemInfo> items;


    /**
     * Defaults viewType to 0, which takes the inflated-layout branch in onCreateViewHolder.
     */
    public CategoryAdapter(Activity context, View.OnClickListener clickListener) {
        this(context, clickListener, 0);
    }

    public CategoryAdapter(Activity context, View.OnClickListener clickListener, int viewType) {
        this.inflater = LayoutInflater.from(context);
        this.clickListener = clickListener;
        this.viewType = viewType;
        // Types 1 and 2 differ in background resource, theme colour and height. Type 1 is 44dp
        // with the app theme colour; type 2 is 48dp and passes 0 as the theme colour.
        if (viewType == 1) {
            backgroundColor = context.getResources().getColor(R.color.item_bg_color);
            themeColor = context.getResources().getColor(R.color.app_theme_color);
            highlightColor = PluginRely.getHighlightColor();
            textColor = context.getResources().getColor(R.color.text_two_level_color);
            itemHeight = context.getResources().getDimensionPixelSize(R.dimen.dp_44);
        } else if (viewType == 2) {
            backgroundColor = context.getResources().getColor(R.color.app_theme2_color);
            themeColor = 0;
            highlightColor = PluginRely.getHighlightColor();
            textColor = context.getResources().getColor(R.color.text_two_level_color);
            itemHeight = context.getResources().getDimensionPixelSize(R.dimen.dp_48);
        }
    }


    public void setItems(List<ClassifyItemInfo> items) {
        this.items = items;
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public int getItemViewType(int position) {
        return viewType;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof ClassifyBackgroundHolder) {
            ((ClassifyBackgroundHolder) holder).bind(items.get(position), position);
        }
        if (holder instanceof ClassifyItemHolder) {
            ((ClassifyItemHolder) holder).itemView.setTag(position);
            ((ClassifyItemHolder) holder).bind(items.get(position), highlightColor, textColor, backgroundColor, themeColor);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // Checks the field rather than the parameter. The two are equal, because getItemViewType
        // always returns the field.
        if (this.viewType == 1 || this.viewType == 2) {

            FrameLayout container = new FrameLayout(inflater.getContext());

            TextView textView = new TextView(inflater.getContext());
            // The label fills the width at the style's row height, with a 16dp left margin. "全部"
            // is only its initial text.
            FrameLayout.LayoutParams lp1 = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, itemHeight);
            lp1.leftMargin = inflater.getContext().getResources().getDimensionPixelSize(R.dimen.dp_16);
            textView.setLayoutParams(lp1);
            textView.setGravity(Gravity.CENTER_VERTICAL);
            textView.setText("全部");
            textView.setTextSize(15);
            textView.setSingleLine();
            textView.setEllipsize(TextUtils.TruncateAt.END);
            container.addView(textView);

            // The bar is 4dp wide and spans the row height minus 10dp at top and bottom. It is
            // coloured with the highlight colour read at creation, and FrameLayout's default
            // gravity places it at the left edge.
            View view = new View(inflater.getContext());
            view.setBackgroundColor(PluginRely.getHighlightColor());
            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(inflater.getContext().getResources().getDimensionPixelSize(R.dimen.dp_4), ViewGroup.LayoutParams.MATCH_PARENT);
            lp.topMargin = inflater.getContext().getResources().getDimensionPixelSize(R.dimen.dp_10);
            lp.bottomMargin = inflater.getContext().getResources().getDimensionPixelSize(R.dimen.dp_10);
            view.setLayoutParams(lp);
            container.addView(view);

            // The container wraps its content, so its height comes from the label's itemHeight:
            // 44dp for type 1, 48dp for type 2.
            container.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

            return new ClassifyItemHolder(container, clickListener);
        }
        View inflate = inflater.inflate(R.layout.item_classify_layout, null, false);
        return new ClassifyBackgroundHolder(inflate, clickListener);
    }
}
