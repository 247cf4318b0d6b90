/*
 * Base class for grid adapters of selectable media cells. The constructor calls initSize so that
 * subclasses set width and height before any cell is built. getView inflates a shared cell layout
 * sized from those values, keeps the child views in a holder tagged on the cell, and leaves all
 * binding to updateUi. Callers set mCanSelected through setCanSelected, and subclasses read it.
 */
package com.ixdetro.cartoon.model.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixdetro.cartoon.R;
import com.ixdetro.cartoon.model.ItemBean;

public abstract class ResSelectedAdapter<T extends ItemBean> extends BaseAdapter<T> {

    protected int width;
    protected int height;

    protected boolean mCanSelected;

    public ResSelectedAdapter(Context context) {
        super(context);
        // This runs after the base constructor has stored mContext, so initSize can measure the
        // display, but before any subclass field initializers run.
        initSize();
    }

    protected abstract void initSize();
    protected abstract void updateUi(final ViewHolder holder, final int position);

    public void setCanSelected(boolean mCanSelected) {
        this.mCanSelected = mCanSelected;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        // A view without a holder tag is not one of these cells, so a new one is inflated.
        if (convertView != null && convertView.getTag() != null) {
            holder = (ViewHolder) convertView.getTag();
        } else {
            holder = new ViewHolder();
            convertView = View.inflate(mContext, R.layout.res_select_item_layout, null);
            AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(width, AbsListView.LayoutParams.WRAP_CONTENT);
            convertView.setLayoutParams(layoutParams);

            holder.imageView = convertView.findViewById(R.id.image_iv);
            holder.imageConvert = convertView.findViewById(R.id.image_convert_iv);
            holder.imageSelectediv = convertView.findViewById(R.id.image_selected_iv);
            holder.imageSelectedRl= convertView.findViewById(R.id.item_selected_rl);
            holder.descTv = convertView.findViewById(R.id.desc_tv);

            RelativeLayout.LayoutParams layoutParamsImage = new RelativeLayout.LayoutParams(width, height);
            holder.imageView.setLayoutParams(layoutParamsImage);
            holder.imageConvert.setLayoutParams(layoutParamsImage);

            RelativeLayout.LayoutParams layoutParamsSelected = (RelativeLayout.LayoutParams) holder.imageSelectedRl.getLayoutParams();
            // The check area is a square half the cell width, for example 161 px for a 322 px
            // cell.
            layoutParamsSelected.height = width / 2;
            layoutParamsSelected.width = width / 2;
            holder.imageSelectedRl.setLayoutParams(layoutParamsSelected);

            convertView.setTag(holder);
        }

        updateUi(holder, position);

        return convertView;
    }

    protected class ViewHolder{
        ImageView imageView;
        ImageView imageConvert;
        ImageView imageSelectediv;
        RelativeLayout imageSelectedRl;
        TextView descTv;
    }
}
