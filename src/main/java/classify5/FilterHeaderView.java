/*
 * Builds a filter header with up to five horizontal rows of selectable chips: top-level
 * categories, their sub-categories, years, publishers and sort orders, each filled from a list in
 * the FilterInfo given to setData. Each update method hides its row for a null or empty list,
 * rebinds the existing holders when they already show that list, or otherwise inserts a selected
 * title entry at the head of the list and rebuilds the holders. Chip taps go through
 * filterItemClickListener, which moves the selection flag inside the model list and re-runs that
 * row's update. The current choices live in one FilterSelectedInfo that is handed to resetListener
 * after each change. Binding a selected category chip calls categoryClickListener, so category
 * selection, sub-category display and notification all run from binding.
 */
package classify5;

import android.content.Context;
import android.content.res.Resources;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.selmero.reader.callback.OnItemClickListener;
import com.selmero.reader.global.rely.PluginRely;
import com.selmero.reader.meta_classify.model.ClassifyItemInfo;
import com.selmero.reader.meta_classify.model.FilterInfo;
import com.selmero.reader.meta_classify.model.FilterPublisherInfo;
import com.selmero.reader.meta_classify.model.FilterSelectedInfo;
import com.selmero.reader.meta_classify.model.FilterSortInfo;
import com.selmero.reader.meta_classify.model.FilterYearInfo;
import com.selmero.reader.util.ViewUtil;
import com.raldario.reader.R;

import java.util.ArrayList;
import java.util.List;

public class FilterHeaderView extends LinearLayout {
    /**
     * Last FilterInfo passed to setData; the click handler clears and re-marks flags in its lists,
     * so these must be the same list objects the holders were bound to.
     */
    private FilterInfo filterInfo;

    private HorizontalScrollView categoryScroll;//分类
    private LinearLayout categoryRoot;
    /**
     * One holder per entry of the category list, in list order, including the inserted title at
     * index 0, so index i here matches categories.get(i) when rebinding.
     */
    private List<CategoryHolder> categoryItems = new ArrayList<>();

    /**
     * A FrameLayout rather than a scroll view; it is shown only while the selected category has
     * children.
     */
    private FrameLayout subCategoryScroll;//分类
    private LinearLayout subCategoryRoot;
    /**
     * Holders for the current category's children; reused across categories when the child count
     * matches.
     */
    private List<FilterTextHolder> subCategoryItems = new ArrayList<>();

    private HorizontalScrollView yearScroll;//年份
    private LinearLayout yearRoot;
    private List<FilterTextHolder> yearItems = new ArrayList<>();

    private HorizontalScrollView publisherScroll;//出版社
    private LinearLayout publisherRoot;
    private List<FilterTextHolder> publisherItems = new ArrayList<>();

    private HorizontalScrollView sortScroll;//排序
    private LinearLayout sortRoot;
    private List<FilterTextHolder> sortItems = new ArrayList<>();


    /**
     * The same instance is mutated in place and passed to resetListener every time, so a listener
     * that keeps the reference sees later changes.
     */
    private final FilterSelectedInfo selectedInfo = new FilterSelectedInfo();

    /**
     * Receives a null view, position 0 and selectedInfo after a selection changes; when null,
     * changes are not reported.
     */
    public OnItemClickListener<FilterSelectedInfo> resetListener;

    public FilterHeaderView(Context context) {
        super(context);
        // Every update method uses the row views looked up here, so this must run before setData.
        initViews(context);
    }

    /**
     * Shared by every chip. CategoryHolder passes position 0 and FilterTextHolder passes position
     * 1, so position 0 data is a top-row ClassifyItemInfo, while position 1 data is told apart by
     * its type.
     */
    private final OnItemClickListener<Object> filterItemClickListener = new OnItemClickListener<Object>() {
        @Override
        public void onItemClick(View view, int position, Object data) {
            // Tapping the chip that is already selected does nothing: no rebind and no
            // notification.
            if (position == 0) {
                ClassifyItemInfo item = (ClassifyItemInfo) data;
                if (item.isSelect()) {
                    return;
                }
                // Only one category stays selected: all flags are cleared, then the tapped item is
                // marked. updateCategories sees the same list and rebinds; binding the selected
                // chip calls categoryClickListener, which updates selectedInfo and the
                // sub-category row and notifies, so this branch does not notify itself.
                clearSelection(filterInfo.getCategories());
                item.setSelect(true);
                //更新分类
                updateCategories(filterInfo.getCategories());
            } else {
                if (data instanceof ClassifyItemInfo) {
                    ClassifyItemInfo item = (ClassifyItemInfo) data;
                    if (item.isSelect()) {
                        return;
                    }
                    // Sub-category chips belong to the category stored by categoryClickListener,
                    // which is also what first fills the sub-category row, so selectClassify is
                    // set by the time a sub-category is tapped.
                    ClassifyItemInfo classifyItemInfo = selectedInfo.getSelectClassify();
                    List<ClassifyItemInfo> children = classifyItemInfo.getChildren();
                    if (children == null || children.isEmpty()) {
                        subCategoryScroll.setVisibility(GONE);
                        subCategoryRoot.removeAllViews();
                        selectedInfo.setSelectClassifyChild(null);
                    } else {
                        clearSelection(children);
                        item.setSelect(true);
                        updateSubCategories(children);
                        selectedInfo.setSelectClassifyChild(item);
                    }
                }

                // Each of these type checks returns early when the tapped entry is already
                // selected, and that early return skips notifyResetListener.
                if (data instanceof FilterYearInfo) {
                    FilterYearInfo yearInfo = (FilterYearInfo) data;
                    if (yearInfo.isSelect()) {
                        return;
                    }
                    // Year, publisher and sort follow one pattern: clear the row's flags, mark the
                    // tapped entry, re-run the row's update with the same list so its holders are
                    // only rebound, then record the choice.
                    clearSelection(filterInfo.getYear2());
                    yearInfo.setSelect(true);
                    updateYears(filterInfo.getYear2());
                    selectedInfo.setSelectYear(yearInfo);
                }
                if (data instanceof FilterPublisherInfo) {
                    FilterPublisherInfo publisherInfo = (FilterPublisherInfo) data;
                    if (publisherInfo.isSelect()) {
                        return;
                    }
                    clearSelection(filterInfo.getPublisher());
                    publisherInfo.setSelect(true);
                    updatePublishers(filterInfo.getPublisher());
                    selectedInfo.setSelectPublisher(publisherInfo);
                }
                if (data instanceof FilterSortInfo) {
                    FilterSortInfo sortInfo = (FilterSortInfo) data;
                    if (sortInfo.isSelect()) {
                        return;
                    }
                    clearSelection(filterInfo.getSorts());
                    sortInfo.setSelect(true);
                    updateSorts(filterInfo.getSorts());
                    selectedInfo.setSelectSorts(sortInfo);
                }
                // Reached after any position 1 change; category changes notify from
                // categoryClickListener instead.
                notifyResetListener();
            }
        }
    };

    /**
     * Resets the flag on every element of the four supported types and leaves other elements
     * alone. Iterating a null list throws, so callers pass lists that holders were already built
     * from.
     */
    private void clearSelection(List<?> categories) {
        for (Object categoryItem : categories) {
            if (categoryItem instanceof ClassifyItemInfo) {
                ((ClassifyItemInfo) categoryItem).setSelect(false);
            }
            if (categoryItem instanceof FilterYearInfo) {
                ((FilterYearInfo) categoryItem).setSelect(false);
            }
            if (categoryItem instanceof FilterPublisherInfo) {
                ((FilterPublisherInfo) categoryItem).setSelect(false);
            }
            if (categoryItem instanceof FilterSortInfo) {
                ((FilterSortInfo) categoryItem).setSelect(false);
            }
        }

    }

    /**
     * Inflates the header layout into this view itself and caches each row's container and inner
     * LinearLayout; item1 to item5 are category, sub-category, year, publisher and sort in that
     * order.
     */
    private void initViews(Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);
        inflater.inflate(R.layout.item_head_filter_layout, this, true);
        setOrientation(VERTICAL);
        categoryScroll = findViewById(R.id.item1_scroll);
        categoryRoot = findViewById(R.id.item1_root);

        subCategoryScroll = findViewById(R.id.item2_scroll);
        subCategoryRoot = findViewById(R.id.item2_root);

        yearScroll = findViewById(R.id.item3_scroll);
        yearRoot = findViewById(R.id.item3_root);

        publisherScroll = findViewById(R.id.item4_scroll);
        publisherRoot = findViewById(R.id.item4_root);

        sortScroll = findViewById(R.id.item5_scroll);
        sortRoot = findViewById(R.id.item5_root);
    }

    /**
     * Skips all work when the new FilterInfo equals the current one; a null argument throws at
     * getYear2(). Categories go last because binding the selected category chip fires
     * categoryClickListener and notifyResetListener, and by then selectedInfo already holds the
     * year, publisher and sort titles.
     */
    public void setData(FilterInfo filterInfo) {
        if (this.filterInfo != null && this.filterInfo.equals(filterInfo)){
            return;
        }
        this.filterInfo = filterInfo;
        updateYears(filterInfo.getYear2());
        updatePublishers(filterInfo.getPublisher());
        updateSorts(filterInfo.getSorts());
        updateCategories(filterInfo.getCategories());
    }

    /**
     * Unlike the other rows, this one never writes selectedInfo directly: the title chip is bound
     * as selected, and its bind calls categoryClickListener, which stores it.
     */
    private void updateCategories(List<ClassifyItemInfo> categories) {
        // With no categories, the sub-category row is hidden too, because it depends on a selected
        // top-level category.
        if (categories == null || categories.isEmpty()) {
            categoryScroll.setVisibility(GONE);
            subCategoryScroll.setVisibility(GONE);
            categoryRoot.removeAllViews();
            categoryItems.clear();
        } else {
            categoryScroll.setVisibility(VISIBLE);
            // Holders are rebuilt unless they hold this very list. On the first build the "分类"
            // title item is inserted at index 0, so a later call with the same list has size equal
            // to holder count and the same first item, and just rebinds. A fresh list triggers a
            // rebuild.
            if (categoryItems.size() == categories.size() && categoryItems.get(0).item == categories.get(0)) {
                // Rebinding re-reads each flag, so after a tap the old chip turns unselected and
                // the new one selected, and the selected one fires categoryClickListener again.
                for (int i = 0; i < categories.size(); i++) {
                    categoryItems.get(i).bind(categories.get(i));
                }
            } else {
                categoryRoot.removeAllViews();
                categoryItems.clear();
                // The title is added to the caller's list itself, so filterInfo's category list
                // grows by one: [A, B] becomes [分类, A, B] with three holders. Because the title
                // starts selected, binding it hides the sub-category row and stores it as the
                // selected category.
                ClassifyItemInfo itemInfo = new ClassifyItemInfo();
                itemInfo.setName("分类");
                itemInfo.setTitle(true);
                itemInfo.setSelect(true);
                categories.add(0, itemInfo);
                for (int i = 0; i < categories.size(); i++) {
                    CategoryHolder holder = new CategoryHolder(getContext(), filterItemClickListener, categoryClickListener);
                    categoryRoot.addView(holder.itemView);
                    categoryItems.add(holder);
                    holder.bind(categories.get(i));
                }
            }
        }
    }

    /**
     * Reuses holders when the count matches, even if they showed another parent's children, since
     * bind replaces each holder's item; otherwise it rebuilds them. No title entry is inserted
     * here, and callers set the selection flags first and pass a non-empty list.
     */
    private void updateSubCategories(List<ClassifyItemInfo> children) {
        subCategoryScroll.setVisibility(VISIBLE);
        if (subCategoryItems.size() == children.size()) {
            for (int i = 0; i < children.size(); i++) {
                subCategoryItems.get(i).bind(children.get(i));
            }
        } else {
            subCategoryRoot.removeAllViews();
            subCategoryItems.clear();
            for (int i = 0; i < children.size(); i++) {
                FilterTextHolder holder = new FilterTextHolder(getContext(), filterItemClickListener);
                subCategoryRoot.addView(holder.view);
                subCategoryItems.add(holder);
                holder.bind(children.get(i));
            }
        }
    }

    /**
     * Called from CategoryHolder.bind for a selected chip, not from a tap directly. It stores the
     * category, then hides the sub-category row for the title or a childless category, or shows it
     * with the first child selected: children [X, Y] show both chips, with X marked and stored as
     * the child.
     */
    private final OnItemClickListener<ClassifyItemInfo> categoryClickListener = new OnItemClickListener<ClassifyItemInfo>() {
        @Override
        public void onItemClick(View view, int position, ClassifyItemInfo data) {
            selectedInfo.setSelectClassify(data);
            if (data.isTitle()) {
                // Only visibility changes; old holders stay in subCategoryRoot and are reused or
                // replaced when a category with children is chosen.
                subCategoryScroll.setVisibility(GONE);
                selectedInfo.setSelectClassifyChild(null);
            } else {
                List<ClassifyItemInfo> children = data.getChildren();
                if (children == null || children.isEmpty()) {
                    subCategoryScroll.setVisibility(GONE);
                    selectedInfo.setSelectClassifyChild(null);
                } else {
                    subCategoryScroll.setVisibility(VISIBLE);
                    clearSelection(children);
                    // Because this runs on every bind of the selected category, re-selecting a
                    // category resets the sub-category choice to its first child.
                    children.get(0).setSelect(true);
                    selectedInfo.setSelectClassifyChild(children.get(0));
                    updateSubCategories(children);
                }
            }
            notifyResetListener();
        }
    };

    /**
     * The view argument is always null here, so listeners must rely only on the data argument.
     */
    private void notifyResetListener() {
        if (resetListener != null) {
            resetListener.onItemClick(null, 0, selectedInfo);
        }
    }

    public void setResetListener(OnItemClickListener<FilterSelectedInfo> resetListener) {
        this.resetListener = resetListener;
    }

    /**
     * Three cases: an empty list clears the row and the stored publisher; the same list already
     * shown is just rebound; otherwise the 出版社 title is inserted at index 0 of the caller's list,
     * selected, stored as the current publisher, and the holders are rebuilt.
     */
    private void updatePublishers(List<FilterPublisherInfo> publishers) {
        if (publishers == null || publishers.isEmpty()) {
            publisherScroll.setVisibility(GONE);
            publisherRoot.removeAllViews();
            publisherItems.clear();
            selectedInfo.setSelectPublisher(null);
        } else {
            publisherScroll.setVisibility(VISIBLE);
            // Reuse depends on identity of the first element. After a rebuild, holder 0 holds the
            // inserted title, which is also the list's first element, so the same list rebinds,
            // while a fresh list without a title fails the check.
            if (publisherItems.size() == publishers.size() && publisherItems.get(0).item == publishers.get(0)) {
                for (int i = 0; i < publishers.size(); i++) {
                    publisherItems.get(i).bind(publishers.get(i));
                }
            } else {
                FilterPublisherInfo item = new FilterPublisherInfo();
                item.setName("出版社");
                item.setTitle(true);
                item.setSelect(true);
                // Inserted before the holders are created so that holder 0 binds the title and the
                // loop covers size + 1 entries.
                publishers.add(0, item);
                selectedInfo.setSelectPublisher(item);
                publisherRoot.removeAllViews();
                publisherItems.clear();
                for (int i = 0; i < publishers.size(); i++) {
                    FilterTextHolder holder = new FilterTextHolder(getContext(), filterItemClickListener);
                    publisherItems.add(holder);
                    publisherRoot.addView(holder.view);
                    holder.bind(publishers.get(i));
                }
            }
        }
    }

    /**
     * Same three cases as updatePublishers, with 排序 as the title and selectSorts as the stored
     * choice.
     */
    private void updateSorts(List<FilterSortInfo> sorts) {
        if (sorts == null || sorts.isEmpty()) {
            sortScroll.setVisibility(GONE);
            sortRoot.removeAllViews();
            sortItems.clear();
            selectedInfo.setSelectSorts(null);
        } else {
            sortScroll.setVisibility(VISIBLE);
            if (sortItems.size() == sorts.size() && sortItems.get(0).item == sorts.get(0)) {
                for (int i = 0; i < sorts.size(); i++) {
                    sortItems.get(i).bind(sorts.get(i));
                }
            } else {
                FilterSortInfo item = new FilterSortInfo();
                item.setName("排序");
                item.setSelect(true);
                item.setTitle(true);
                // This mutates filterInfo's own sort list, which is what lets later calls with the
                // same list pass the reuse check.
                sorts.add(0, item);
                selectedInfo.setSelectSorts(item);
                sortRoot.removeAllViews();
                sortItems.clear();
                for (int i = 0; i < sorts.size(); i++) {
                    FilterTextHolder holder = new FilterTextHolder(getContext(), filterItemClickListener);
                    sortItems.add(holder);
                    sortRoot.addView(holder.view);
                    holder.bind(sorts.get(i));
                }
            }
        }
    }

    /**
     * A fresh list [A, B] with no holders fails the size check (0 vs 2), becomes [年份, A, B], and
     * gets three holders with 年份 selected. Tapping B later clears the flags, marks B and calls
     * this with the same list: 3 equals 3 and holder 0 holds 年份, so the holders are only rebound.
     */
    private void updateYears(List<FilterYearInfo> year2) {
        if (year2 == null || year2.isEmpty()) {
            yearScroll.setVisibility(GONE);
            yearRoot.removeAllViews();
            yearItems.clear();
            selectedInfo.setSelectYear(null);
        } else {
            yearScroll.setVisibility(VISIBLE);
            if (yearItems.size() == year2.size() && yearItems.get(0).item == year2.get(0)) {
                for (int i = 0; i < year2.size(); i++) {
                    yearItems.get(i).bind(year2.get(i));
                }
            } else {
                yearRoot.removeAllViews();
                yearItems.clear();
                FilterYearInfo item = new FilterYearInfo();
                // The year title is set through setYear because FilterTextHolder.bind reads
                // getYear for this type.
                item.setYear("年份");
                item.setSelect(true);
                item.setTitle(true);
                year2.add(0, item);
                selectedInfo.setSelectYear(item);
                for (int i = 0; i < year2.size(); i++) {
                    FilterTextHolder holder = new FilterTextHolder(getContext(), filterItemClickListener);
                    yearItems.add(holder);
                    yearRoot.addView(holder.view);
                    holder.bind(year2.get(i));
                }
            }
        }
    }

    /**
     * Top-row chip: a FrameLayout with the text centred vertically and a triangle indicator pinned
     * at the bottom centre. Taps report position 0 to the shared listener, and binding a selected
     * item calls the category listener.
     */
    static class CategoryHolder {
        View itemView;// 总控件
        TextView textView;
        FrameLayout indicatorContainer;
        ClassifyItemInfo item;
        private final Context context;
        private final OnItemClickListener<ClassifyItemInfo> clickListener;

        public CategoryHolder(Context context, OnItemClickListener<Object> listener, OnItemClickListener<ClassifyItemInfo> clickListener) {
            this.context = context;
            // getContext() reads the field assigned just above, so that assignment must stay
            // first.
            textView = new TextView(getContext());
            this.clickListener = clickListener;
            //结构: 总控件
            //      文字
            //      底部的指示器
            textView.setTextSize(14f);
            // All sizes derive from dp_12: vertical padding is a third of it and the indicator is
            // that wide and half as high; for example, 36 px gives 12 px padding and a 36 by 18 px
            // indicator.
            int horizontal = context.getResources().getDimensionPixelSize(R.dimen.dp_12);
            int vertical = horizontal / 3;
            textView.setPadding(horizontal, vertical, horizontal, vertical);
            textView.setTextColor(ViewUtil.frameSelectedColor(
                    PluginRely.getHighlightColor(),
                    ContextCompat.getColor(getContext(), R.color.text_one_level_color)));
            int radius = context.getResources().getDimensionPixelSize(R.dimen.dp_14);// 全圆角
            textView.setBackground(ViewUtil.frameSelectedDrawable(0, radius, 0,
                    ViewUtil.percentageAlphaColor(PluginRely.getHighlightColor(), .2f), 0, 0));

            FrameLayout contentRoot = new FrameLayout(getContext());
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            layoutParams.gravity = Gravity.CENTER_VERTICAL;
            contentRoot.addView(textView, layoutParams);

            int indicatorHeight = horizontal / 2;//指示器的高度
            indicatorContainer = new FrameLayout(getContext());
            View indicatorView = new View(getContext());
            indicatorView.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.icon_triangle));
            FrameLayout.LayoutParams contentRootLayoutParams = new FrameLayout.LayoutParams(horizontal, indicatorHeight);
            contentRootLayoutParams.gravity = Gravity.CENTER_HORIZONTAL;
            indicatorView.setLayoutParams(contentRootLayoutParams);
            indicatorContainer.addView(indicatorView);

            FrameLayout.LayoutParams layoutParams2 = new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            layoutParams2.gravity = Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM;
            contentRoot.addView(indicatorContainer, layoutParams2);
            // Full row height lets the bottom-aligned indicator sit at the foot of the row rather
            // than right under the text.
            contentRoot.setLayoutParams(new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
            itemView = contentRoot;
            contentRoot.setOnClickListener(v -> onRootClick(listener, v));
        }

        /**
         * Taps before the first bind are ignored because no item is attached yet.
         */
        private void onRootClick(OnItemClickListener<Object> listener, View v) {
            if (this.item == null) {
                return;
            }
            listener.onItemClick(v, 0, this.item);
        }

        /**
         * The indicator shows only for a selected, non-title category with children; INVISIBLE
         * rather than GONE keeps its space, so chips keep the same height.
         */
        public void bind(ClassifyItemInfo item) {
            this.item = item;
            if (item.isSelect()) {
                if (!item.isTitle() && (item.getChildren() != null && !item.getChildren().isEmpty())) {
                    indicatorContainer.setVisibility(View.VISIBLE);
                } else {
                    indicatorContainer.setVisibility(View.INVISIBLE);
                }
            } else {
                indicatorContainer.setVisibility(View.INVISIBLE);
            }
            textView.setText(item.getName());
            textView.setSelected(item.isSelect());
            // Binding, not tapping, triggers categoryClickListener, so every updateCategories pass
            // re-runs it for each selected chip, updating selectedInfo and notifying.
            if (item.isSelect() && clickListener != null) {
                clickListener.onItemClick(itemView, 0, item);
            }
        }

        public Context getContext() {
            return context;
        }
    }

    /**
     * Plain text chip used for the sub-category, year, publisher and sort rows; its taps report
     * position 1.
     */
    static class FilterTextHolder {
        TextView textView;
        View view;
        Object item;
        private final Context context;

        public FilterTextHolder(Context context, OnItemClickListener<Object> listener) {
            this.context = context;
            textView = new TextView(getContext());
            textView.setTextSize(14f);
            // Same sizing as CategoryHolder: horizontal padding is dp_12 and vertical padding a
            // third of that.
            int hor = getResources().getDimensionPixelSize(R.dimen.dp_12);
            int v = hor / 3;
            textView.setPadding(hor, v, hor, v);
            textView.setTextColor(ViewUtil.frameSelectedColor(
                    PluginRely.getHighlightColor(),
                    ContextCompat.getColor(getContext(), R.color.text_one_level_color)));
            int radius = getResources().getDimensionPixelSize(R.dimen.dp_14);// 全圆角
            textView.setBackground(ViewUtil.frameSelectedDrawable(0, radius, 0,
                    ViewUtil.percentageAlphaColor(PluginRely.getHighlightColor(), .2f), 0, 0));
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            layoutParams.gravity = Gravity.CENTER_VERTICAL;
            textView.setLayoutParams(layoutParams);
            view = textView;
            textView.setOnClickListener(v1 -> onViewClick(listener, v1));
        }

        /**
         * Skips taps before the first bind and when no listener was given.
         */
        private void onViewClick(OnItemClickListener<Object> listener, View v) {
            if (listener != null && item != null) {
                listener.onItemClick(v, 1, item);
            }
        }

        /**
         * Text and selected state come from whichever of the four types the item is; an item of
         * any other type only replaces the stored item and leaves the previous text.
         */
        public void bind(Object item) {
            this.item = item;
            if (item instanceof ClassifyItemInfo) {
                ClassifyItemInfo classifyItemInfo = (ClassifyItemInfo) item;
                textView.setText(classifyItemInfo.getName());
                textView.setSelected(classifyItemInfo.isSelect());
            }
            if (item instanceof FilterYearInfo) {
                FilterYearInfo yearInfo = (FilterYearInfo) item;
                textView.setText(yearInfo.getYear());
                textView.setSelected(yearInfo.isSelect());
            }
            if (item instanceof FilterPublisherInfo) {
                FilterPublisherInfo publisherInfo = (FilterPublisherInfo) item;
                textView.setText(publisherInfo.getName());
                textView.setSelected(publisherInfo.isSelect());
            }
            if (item instanceof FilterSortInfo) {
                FilterSortInfo sortInfo = (FilterSortInfo) item;
                textView.setText(sortInfo.getName());
                textView.setSelected(sortInfo.isSelect());
            }
        }

        public Context getContext() {
            return context;
        }

        public Resources getResources() {
            return context.getResources();
        }
    }

}
