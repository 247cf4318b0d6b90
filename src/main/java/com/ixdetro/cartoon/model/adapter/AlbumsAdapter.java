/*
 * Binds album beans with the base adapter's default holder-based views and near-end paging,
 * unchanged.
 */
package com.ixdetro.cartoon.model.adapter;

import android.content.Context;

import com.ixdetro.cartoon.model.AlbumBean;

public class AlbumsAdapter extends BaseAdapter<AlbumBean>{

    public AlbumsAdapter(Context context) {
        super(context);
    }

}
