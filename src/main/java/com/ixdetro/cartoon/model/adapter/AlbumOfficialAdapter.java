/*
 * Binds a feed list that mixes section title rows with regular content rows. Rows whose
 * albumContentType is not 0 report the title view type and all others the platform default type 0,
 * so the list keeps two separate recycle pools to match the count of two from getViewTypeCount. In
 * getView, rows of type 1 are drawn by an AlbumOfficialTitleView filled from the bean's name
 * string resource and icon. Other rows go through the bean's own view holder and the base class
 * paging trigger.
 */
package com.ixdetro.cartoon.model.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ixdetro.cartoon.R;
import com.ixdetro.cartoon.model.FeedBean;
import com.ixdetro.cartoon.util.LogUtil;
import com.ixdetro.cartoon.view.album.AlbumOfficialTitleView;

public class AlbumOfficialAdapter extends BaseAdapter<FeedBean>{

    private static final String tag = "AlbumOfficialAdapter";
    /**
     * Title rows use 1, and content rows fall back to the platform default of 0 through the super
     * call.
     */
    public static final int sViewTypeTitle = 1;
    protected static final int sViewTypeContent = 0;
    protected static final int sViewTypeCount = 2;

    public AlbumOfficialAdapter(Context context) {
        super(context);
    }

    @Override
    public int getItemViewType(int position) {
        // With no items, the super call gives the default type rather than indexing into an empty
        // list.
        if(mItems == null || mItems.isEmpty()){
            return super.getItemViewType(position);
        }
        FeedBean bean = mItems.get(position);
        if(bean.albumContentType == 0){
            return super.getItemViewType(position);
        }
        return sViewTypeTitle;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        FeedBean feedBean = mItems.get(position);
        ViewHolder holder = null;
        View view;
        if(feedBean.albumContentType == 1){
            // A recycled view of another kind is not reused here, so a fresh title view is
            // inflated instead.
            if(convertView == null || !(convertView instanceof AlbumOfficialTitleView)){
                AlbumOfficialTitleView albumTitleView = (AlbumOfficialTitleView) LayoutInflater.from(mContext)
                        .inflate(R.layout.album_official_title, null);
                albumTitleView.update(mContext.getResources().getString(feedBean.albumContentNameRes), feedBean.albumContentIconResid);
                view = albumTitleView;
            }else{
                AlbumOfficialTitleView albumTitleView = (AlbumOfficialTitleView) convertView;
                albumTitleView.update(mContext.getResources().getString(feedBean.albumContentNameRes), feedBean.albumContentIconResid);
                view = convertView;
            }
        }else {
            if (convertView == null) {
                View v = feedBean.getViewHolder().createView(mContext, position, feedBean);
                holder = new ViewHolder();
                holder.view = v;
                v.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
                LogUtil.i(tag, "getView holder usage");
            }
            feedBean.getViewHolder().updateView(holder.view, position, feedBean);
            // Binding one of the last three positions, such as 17 to 19 out of 20, asks the
            // listener for more items while mHasMore holds.
            if(position >= (getCount() - 3) && mHasMore){
                needRequestItems();
            }
            view = holder.view;
        }
        return view;
    }

    @Override
    public int getViewTypeCount() {
        return sViewTypeCount;
    }
}
