/*
 * Lists album names so that one can be picked, parsing the "data" array of each response into
 * AlbumBean items. The album selected on entry travels in the fragment arguments and is given to
 * an AlbumsNameAdapter, which later reports the current pick.
 */
package com.ixdetro.cartoon.view.common;

import android.os.Bundle;
import android.view.View;

import com.ixdetro.cartoon.R;
import com.ixdetro.cartoon.model.AlbumBean;
import com.ixdetro.cartoon.model.adapter.AlbumsNameAdapter;

public class AlbumsNameFragment extends ListsFragment<AlbumBean> {

    private final static String tag = "AlbumsFragment";

    private static final String KEY_SELECTED_ITEM = "key_selected_item";

    public static AlbumsNameFragment instantiateItem(String requestURL, AlbumBean item) {
        Bundle args = new Bundle();
        args.putString(KEY_REQUEST_URL, requestURL);
        args.putBoolean(KEY_AUTO_REQUEST, true);
        args.putSerializable(KEY_SELECTED_ITEM, item);

        AlbumsNameFragment frag = new AlbumsNameFragment();
        frag.setArguments(args);
        return frag;
    }

    private AlbumBean mItem;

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
        // initView passes mItem to the adapter, so the adapter starts with this selection only if
        // this runs before initView.
        mItem = (AlbumBean) getArguments().getSerializable(KEY_SELECTED_ITEM);
    }

    @Override
    protected void initView(View contentView) {
        mListView = contentView.findViewById(R.id.albums_lv);
        mAdapter = new AlbumsNameAdapter(getActivity(), mItem);
    }

    public AlbumBean getSelectedItem() {
        // The cast holds because initView always creates an AlbumsNameAdapter.
        return ((AlbumsNameAdapter) mAdapter).getSelectedItem();
    }
}
