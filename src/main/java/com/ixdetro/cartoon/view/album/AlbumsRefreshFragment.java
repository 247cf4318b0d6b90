/*
 * An album list with pull-to-refresh, built on AlbumsFragment but with its own layout,
 * AlbumsPageAdapter and no divider lines. Empty overrides switch off the follow placeholder
 * header. The loading view and auto-request loading are disabled, and mAutoRequestPtr is set to
 * true after the base initData. onRequestFinish stops the refresh animation after every request.
 */
package com.ixdetro.cartoon.view.album;

import android.view.View;

import com.ixdetro.cartoon.R;
import com.ixdetro.cartoon.model.adapter.AlbumsPageAdapter;
import com.ixdetro.cartoon.view.common.GeneralFragment;

public class AlbumsRefreshFragment extends AlbumsFragment {
    private static final String tag = AlbumsRefreshFragment.class.getSimpleName();


    public static AlbumsRefreshFragment.Factory getFeeds(int tabNameResId, String requestURL) {
        return new AlbumsRefreshFragment.Factory(tabNameResId, R.drawable.selector_tab_home, R.color.selector_tab_name_text, requestURL);
    }

    public static AlbumsRefreshFragment.Factory getFeeds(int tabNameResId, String requestURL, boolean autoRequest) {
        return new AlbumsRefreshFragment.Factory(tabNameResId, R.drawable.selector_tab_home, R.color.selector_tab_name_text, requestURL, autoRequest);
    }


    @Override
    protected int contentResId() {
        return R.layout.albums_refresh_fragment;
    }

    @Override
    protected boolean includeLoading() {
        return false;
    }

    @Override
    protected boolean autoRequestLoading() {
        return false;
    }

    @Override
    protected void initData() {
        super.initData();
        mAutoRequestPtr = true;
    }


    @Override
    protected void initView(View root) {
        mListView = root.findViewById(R.id.albums_lv);
        mAdapter = new AlbumsPageAdapter(getActivity());
        // Calls the empty override below, so no header is added to this list.
        addNoneFollowAlbum();

        // ptrLayout has to be found here because onRequestFinish calls refreshComplete on it.
        ptrLayout = root.findViewById(R.id.rotate_header_list_view_frame);

        mListView.setDivider(null);
        mListView.setDividerHeight(0);
    }


    /**
     * Left empty, so mNoneFollowView stays null. The empty hideNoneFollowView below then keeps
     * inherited code such as onEvent and onRequestSuccessed from touching it.
     */
    @Override
    protected void addNoneFollowAlbum() {

    }

    @Override
    protected void hideNoneFollowView(boolean isFollow) {

    }

    @Override
    public void onRequestFinish() {
        super.onRequestFinish();
        ptrLayout.refreshComplete();
    }


    public static class Factory extends AlbumsFragment.Factory {

        public Factory(int tabNameResid, int tabBgResId, int tabTextColorResId, String requestURL) {
            super(tabNameResid, tabBgResId, tabTextColorResId, requestURL);
        }

        public Factory(int tabNameResid, int tabBgResId, int tabTextColorResId, String requestURL, boolean autoRequest) {
            super(tabNameResid, tabBgResId, tabTextColorResId, requestURL, autoRequest);
        }

        @Override
        protected GeneralFragment createFragment() {
            return new AlbumsRefreshFragment();
        }
    }
}
