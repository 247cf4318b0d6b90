/*
 * Builds album page rows through the bean's holder, using its album-page create and update methods
 * instead of the generic ones, and keeps the base near-end paging trigger.
 */
package com.ixdetro.cartoon.model.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.ixdetro.cartoon.model.AlbumBean;

public class AlbumsPageAdapter extends AlbumsAdapter{

    public AlbumsPageAdapter(Context context) {
        super(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        AlbumBean albumBean = mItems.get(position);

        // A recycled view without a holder tag can't be rebound, so a new one is built.
        if (convertView == null || convertView.getTag() == null) {
            View v = albumBean.getViewHolder().createAlbumsPageView(mContext, position, albumBean);
            holder = new ViewHolder();
            holder.view = v;
            v.setTag(holder);
        }else{
            holder = (ViewHolder) convertView.getTag();
        }
        albumBean.getViewHolder().updateAlbumsPageView(holder.view, position, albumBean);

        if(position >= (getCount() - 3) && mHasMore){
            needRequestItems();
        }
        return holder.view;
    }
}
