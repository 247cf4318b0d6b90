/*
 * Shows the album list for choosing one album, with the album passed in marked as the current
 * choice. The choice is held by AlbumsNameAdapter and read back through getSelectedItem when the
 * hosting activity closes. initData reads the preselected album from the arguments, and initView
 * hands it to the adapter.
 */
package com.ixdetro.cartoon.view.album;

import android.os.Bundle;
import android.view.View;

import com.ixdetro.cartoon.R;
import com.ixdetro.cartoon.model.AlbumBean;
import com.ixdetro.cartoon.model.adapter.AlbumsNameAdapter;
import com.ixdetro.cartoon.view.common.ListsFragment;

public class AlbumsNameFragment extends ListsFragment<AlbumBean> {

    private static final String tag = "AlbumsNameFragment";
    private static final String KEY_SELECTED_ITEM = "key_selected_item";
    private AlbumBean mItem;


    public static AlbumsNameFragment instantiateItem(String requestUrl, AlbumBean selectedItem) {
        Bundle args = new Bundle();
        args.putString("key_request_url", requestUrl);
        args.putBoolean("key_auto_request", true);
        args.putSerializable(KEY_SELECTED_ITEM, selectedItem);
        AlbumsNameFragment f = new AlbumsNameFragment();
        f.setArguments(args);
        return f;
    }

    @Override
    protected Class<AlbumBean> itemClass() {
        return AlbumBean.class;
    }

    @Override
    protected String arrayKey() {
        return "data";
    }

    @Override
    protected int contentResId() {
        return R.layout.albums_name_fragment;
    }

    @Override
    protected void initData() {
        super.initData();
        // initView passes mItem to the adapter, so this read has to happen before initView runs.
        mItem = (AlbumBean) getArguments().getSerializable(KEY_SELECTED_ITEM);
    }

    @Override
    protected void initView(View root) {
        mListView = root.findViewById(R.id.albums_lv);
        mAdapter = new AlbumsNameAdapter(getActivity(), mItem);
    }

    /**
     * The cast holds only because initView installs an AlbumsNameAdapter. AlbumNameListActivity
     * calls this in finish to build its result.
     */
    public AlbumBean getSelectedItem() {
        return ((AlbumsNameAdapter) mAdapter).getSelectedItem();
    }


}
