/*
 * Shows album names with cover images as a single-choice list in which a checkmark marks the
 * chosen album. The selection is held in mSelectedItem and the checkmark view of the chosen row in
 * mSelectedView. getView restores the check for the album whose id matches the preselected one,
 * and each row's click handler moves the check from the old pair to the new one. getSelectedItem
 * then returns the album the user ended on.
 */
package com.ixdetro.cartoon.model.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixdetro.cartoon.R;
import com.ixdetro.cartoon.model.AlbumBean;
import com.ixdetro.cartoon.util.GlideUtil;
import com.ixdetro.cartoon.util.LogUtil;

public class AlbumsNameAdapter extends BaseAdapter<AlbumBean>{

    /**
     * This may start as a bean passed to the constructor, and getView replaces it with the list's
     * own bean that has the same id.
     */
    private AlbumBean mSelectedItem;
    private View mSelectedView;
    private String tag = "AlbumsNameAdapter";

    public AlbumsNameAdapter(Context context) {
        super(context);
    }

    public AlbumsNameAdapter(Context context, AlbumBean selectedItem) {
        super(context);
        mSelectedItem = selectedItem;
    }

    public AlbumBean getSelectedItem(){
        return mSelectedItem;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final AlbumBean albumBean = mItems.get(position);

        // Ids are compared ignoring case, and pointing mSelectedItem at the list entry means a
        // later click unchecks the bean that is actually displayed.
        if(mSelectedItem != null && albumBean.id.equalsIgnoreCase(mSelectedItem.id)){
            albumBean.isChecked = true;
            mSelectedItem = albumBean;
        }

        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.albums_name_item, null);
            holder = new ViewHolder();
            holder.view = convertView;
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
            LogUtil.i(tag, "getView holder usage");
        }

        ImageView coverIv = convertView.findViewById(R.id.album_cover_iv);
        GlideUtil.loadImage(mContext, albumBean.cover, coverIv);

        TextView titleTv = convertView.findViewById(R.id.album_title);


        View checkedIv = convertView.findViewById(R.id.album_checked_iv);
        checkedIv.setVisibility(albumBean.isChecked ? View.VISIBLE : View.GONE);
        if(albumBean.isChecked){
            mSelectedView = checkedIv;
        }

        titleTv.setText(albumBean.name + "");

        if(position>=(getCount()-3) && mHasMore){
            needRequestItems();
        }

        // The old bean is cleared and the old checkmark hidden before the new ones are set, so the
        // previous choice loses its check before the new one gains it.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(mSelectedItem != null)
                    mSelectedItem.isChecked = false;
                if(mSelectedView != null)
                    mSelectedView.setVisibility(View.GONE);
                albumBean.isChecked = true;
                mSelectedItem = albumBean;
                checkedIv.setVisibility(View.VISIBLE);
                mSelectedView = checkedIv;
            }
        });

        return holder.view;
    }
}
