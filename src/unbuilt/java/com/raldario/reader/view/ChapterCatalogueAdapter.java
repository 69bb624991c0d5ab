/*
 * Fills the side catalogue's RecyclerView from the chapter list held by SideCatalogueView, in
 * either an image-grid layout or a text-list layout. The view's imageMode flag picks the layout
 * inflated in onCreateViewHolder and the branch taken in onBindViewHolder. The two must agree,
 * because binding casts the holder to the type chosen by that same flag. Colours come from the
 * current StyleManager theme on every bind, so rebinding rows picks up a theme change.
 */
package com.raldario.reader.view;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.selmero.reader.global.image.GlideLoader;
import com.selmero.reader.model.bean.Chapter;
import com.selmero.reader.util.Util;
import com.raldario.reader.R;

import reader38.StyleManager;
import reader42.ChapterToggleListener;
import kotlin.Lazy;

public final class ChapterCatalogueAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public final SideCatalogueView catalogueView;
    public final Context context;

    public ChapterCatalogueAdapter(SideCatalogueView sideCatalogueView, Context context) {
        super();
        this.catalogueView = sideCatalogueView;
        this.context = context;
    }
    @Override
    public final int getItemCount() {
        // The count is read live from the view's list, so the adapter must be notified whenever
        // that list changes.
        return this.catalogueView.chapters.size();
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        SideCatalogueView sideCatalogueView = this.catalogueView;

        if (sideCatalogueView.imageMode) {
            SideCatalogueView.TocItemHolder imageHolder = (SideCatalogueView.TocItemHolder) viewHolder;
            Chapter chapter = sideCatalogueView.chapters.get(i);
            // The holder's own background drawable is changed and set again on each bind, so a
            // recycled row never keeps the previous chapter's stroke colour.
            GradientDrawable background = imageHolder.bgDrawable;
            imageHolder.showState = i;
            imageHolder.chapter = chapter;
            Object value = imageHolder.contentImage.getValue();
            GlideLoader.setCover((ImageView)value, chapter != null ? chapter.getThumbnail() : null);
            // Positions are shown from 1, so the row at index 0 displays "1".
            imageHolder.getIndexText().setText(String.valueOf(i + 1));
            Object value2 = imageHolder.readImage.getValue();
            ((ImageView)value2).setVisibility(chapter != null && chapter.getState() == 0 ? 8 : 0);
            // The stroke is 0.1 dp converted to pixels; it uses the highlight colour for the
            // selected chapter and the primary colour otherwise.
            int pixel = Util.dipToPixel(imageHolder.itemView.getContext(), 0.1f);
            int strokeColor;
            if (chapter != null && chapter.isSelected()) {
                strokeColor = StyleManager.getThemeColor().getHighlightColor();
            } else {
                strokeColor = StyleManager.getThemeColor().getPrimaryColor();
            }
            background.setStroke(pixel, strokeColor);
            imageHolder.itemView.setBackground(background);
            return;
        }
        SideCatalogueView.SideItemHolder sideHolder = (SideCatalogueView.SideItemHolder) viewHolder;
        Lazy nameText = sideHolder.nameText;
        SideCatalogueView outer = sideHolder.outer;
        sideHolder.chapter = outer.chapters.get(i);
        sideHolder.itemView.setVisibility(View.VISIBLE);
        Object value3 = nameText.getValue();
        ((TextView)value3).setText(sideHolder.chapter != null ? sideHolder.chapter.getName() : null);
        Object value4 = nameText.getValue();
        TextView textView = (TextView)(value4);
        Chapter chapter2 = sideHolder.chapter;
        int textColor;
        // Text colour: the selected chapter uses the highlight colour, a top-level chapter (tree
        // grade 0) uses the primary colour, and any other chapter uses the secondary colour.
        if (chapter2.isSelected()) {
            textColor = StyleManager.getThemeColor().getHighlightColor();
        } else {
            Chapter chapter3 = sideHolder.chapter;
            if (!(chapter3 != null && chapter3.getTreeGrade() == 0)) {
                textColor = StyleManager.getThemeColor().getSecondaryColor();
            } else {
                textColor = StyleManager.getThemeColor().getPrimaryColor();
            }
        }

        textView.setTextColor(textColor);
        Chapter chapter4 = sideHolder.chapter;
        // The expand button appears only for top-level chapters that have at least one child;
        // otherwise it is made invisible and its listener cleared, so a recycled row cannot toggle
        // a chapter it no longer shows.
        if (chapter4 == null || chapter4.getTreeGrade() != 0 || chapter4.getChildren() == null
                || chapter4.getChildren().size() <= 0) {

            sideHolder.getShowButton().setVisibility(View.INVISIBLE);
            sideHolder.getShowButton().setOnClickListener(null);
        } else {

            Integer showState = chapter4.getShowState();
            // A show state of 0 counts as expanded and shows the down arrow; null or any other
            // value shows the right arrow.
            boolean expanded = showState != null && showState == 0;
            if (expanded) {
                ((TextView) (sideHolder.getShowIcon())).setText(outer.getResources().getString(R.string.icon_arrow_down));
            } else {
                ((TextView) (sideHolder.getShowIcon())).setText(outer.getResources().getString(R.string.icon_arrow_right));
            }
            sideHolder.getShowButton().setVisibility(View.VISIBLE);
            // A new toggle listener is made for each bind, so it always points at this holder and
            // its current chapter.
            sideHolder.getShowButton().setOnClickListener(new ChapterToggleListener(outer, sideHolder));
        }
        Object value5 = sideHolder.stateImage.getValue();
        ImageView image = (ImageView)value5;

        chapter4 = sideHolder.chapter;
        // The state image is shown for a null chapter or any non-zero state and is removed from
        // layout for state 0, the same rule the grid branch uses.
        image.setVisibility((chapter4 == null || chapter4.getState() != 0) ? View.VISIBLE : View.GONE);
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // The viewType argument is ignored; the layout depends only on imageMode.
        SideCatalogueView sideCatalogueView = this.catalogueView;
        boolean imageMode = sideCatalogueView.imageMode;
        Context context = this.context;
        if (imageMode) {
            // The layout is inflated with a null root, so its root layout parameters are not
            // applied and the RecyclerView supplies default ones.
            View view = LayoutInflater.from(context).inflate(R.layout.side_item_image_catalogue_layout, (ViewGroup)null, false);
            return sideCatalogueView.new TocItemHolder(view);
        } else {
            View view1 = LayoutInflater.from(context).inflate(R.layout.side_item_catalogue_layout, (ViewGroup)null, false);
            return sideCatalogueView.new SideItemHolder(view1);
        }

    }
}
