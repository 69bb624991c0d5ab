/*
 * Shows one selectable category label whose text and background colours follow the item's
 * selection flag.
 */
package com.selmero.reader.meta_classify.holder;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.selmero.reader.meta_classify.model.ClassifyItemInfo;

public class Classify1ViewHolder extends RecyclerView.ViewHolder{

    private TextView classifyName;

    public Classify1ViewHolder(final View view, View.OnClickListener listener) {
        super(view);
        // The root view itself must be a TextView, since it is cast directly and used as the
        // label.
        classifyName=(TextView) view;
        view.setOnClickListener(listener);
    }

    public void bindData(ClassifyItemInfo classifyItemInfo, int selectTextColor, int normalTextColor, int selectBgColor, int normalBgColor){
        classifyName.setText(classifyItemInfo.getName());
        // A selected item gets the select colours and any other item the normal ones.
        classifyName.setTextColor(classifyItemInfo.isSelect()?selectTextColor:normalTextColor);
        classifyName.setBackgroundColor(classifyItemInfo.isSelect()?selectBgColor:normalBgColor);
    }

}
