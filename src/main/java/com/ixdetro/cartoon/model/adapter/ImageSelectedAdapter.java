/*
 * Fills the selectable image grid of the parent adapter with ImageBean items. Each cell mirrors
 * the bean's isSelected flag on its check and overlay images. A tap on the check area toggles the
 * flag and posts a SelectedImageEvent carrying the bean on the default EventBus. A tap on the
 * image opens the full-screen preview with the whole list at that position.
 */
package com.ixdetro.cartoon.model.adapter;

import android.content.Context;
import android.view.View;

import com.ixdetro.cartoon.R;
import com.ixdetro.cartoon.eventbus.SelectedImageEvent;
import com.ixdetro.cartoon.model.ImageBean;
import com.ixdetro.cartoon.util.DeviceUtil;
import com.ixdetro.cartoon.util.GlideUtil;
import com.ixdetro.cartoon.util.ToastUtil;
import com.ixdetro.cartoon.view.preview.ImagePreviewActivity;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

public class ImageSelectedAdapter extends ResSelectedAdapter<ImageBean> {

    public ImageSelectedAdapter(Context context) {
        super(context);
    }

    @Override
    protected void initSize() {
        // This gives three square columns: on a 1080 px screen where 38 dp is 114 px, each side is
        // (1080 - 114) / 3 = 322 px.
        int width = (DeviceUtil.getDisplayW(mContext) - DeviceUtil.dip2px(mContext, 38)) / 3;
        this.width = width;
        this.height = width;
    }

    @Override
    protected void updateUi(final ViewHolder holder, final int position) {
        final ImageBean bean = mItems.get(position);

        if(bean.isSelected){
            holder.imageSelectediv.setSelected(true);
            holder.imageConvert.setSelected(true);
        } else {
            holder.imageSelectediv.setSelected(false);
            holder.imageConvert.setSelected(false);
        }
        GlideUtil.loadImage(mContext, bean.url, holder.imageView);

        holder.imageSelectedRl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(holder.imageSelectediv.isSelected()) {
                    holder.imageSelectediv.setSelected(false);
                    holder.imageConvert.setSelected(false);
                    bean.isSelected = false;
                } else {
                    // The limit blocks only selecting, so deselecting always goes through, and a
                    // blocked tap posts no event.
                    if(!mCanSelected){
                        ToastUtil.showToast(mContext, R.string.max_selected);
                        return;
                    }
                    holder.imageSelectediv.setSelected(true);
                    holder.imageConvert.setSelected(true);
                    bean.isSelected = true;
                }
                EventBus.getDefault().post(new SelectedImageEvent(bean));
            }
        });

        holder.imageConvert.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ImagePreviewActivity.launch(mContext, (ArrayList<ImageBean>) mItems, position);
            }
        });
        // Paging fires six positions from the end, earlier than the base's three, so with 20 items
        // it starts at position 14.
        if(position >= (getCount() - 6) && mHasMore){
            needRequestItems();
        }
    }
}
