/*
 * Shows image directory beans through the base adapter and uses the caller's list itself as the
 * backing list, so changes show up in both.
 */
package com.ixdetro.cartoon.model.adapter;

import android.content.Context;

import com.ixdetro.cartoon.model.photo.ImageDirBean;

import java.util.List;

public class ImageDirAdapter extends BaseAdapter{

    protected Context mContext;

    public ImageDirAdapter(Context context, List<ImageDirBean> beanList) {
        super(context);
        mContext = context;
        mItems = beanList;
    }
}
