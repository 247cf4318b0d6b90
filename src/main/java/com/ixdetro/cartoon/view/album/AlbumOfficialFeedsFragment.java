/*
 * Shows a single-page feed of official posts for an album, built on FeedsFragment with its own
 * layout and AlbumOfficialAdapter. Factory objects create this class for tabs, while
 * instantiateItem builds a plain FeedsFragment. On each successful response the feeds are parsed
 * by OfficialUtil from the raw content string, not from the list the base class passes in. After
 * that the adapter is always told there is no more data, and the footer or header shows the empty
 * status.
 */
package com.ixdetro.cartoon.view.album;

import android.os.Bundle;
import android.view.View;

import com.ixdetro.cartoon.Const;
import com.ixdetro.cartoon.R;
import com.ixdetro.cartoon.model.FeedBean;
import com.ixdetro.cartoon.model.adapter.AlbumOfficialAdapter;
import com.ixdetro.cartoon.model.adapter.BaseAdapter;
import com.ixdetro.cartoon.util.LogUtil;
import com.ixdetro.cartoon.util.OfficialUtil;
import com.ixdetro.cartoon.view.common.GeneralFragment;
import com.ixdetro.cartoon.view.feed.FeedsFragment;

import in.srain.cube.views.ptr.PtrFrameLayout;

import java.util.List;

public class AlbumOfficialFeedsFragment extends FeedsFragment {
    private static final String tag = "AlbumOfficialFeedsFragment";


    /**
     * Same as the three-argument overload with automatic requesting turned on.
     */
    public static AlbumOfficialFeedsFragment.Factory getFeeds(int tabNameResId, String requestURL){
        return getFeeds(tabNameResId, requestURL, true);
    }

    public static AlbumOfficialFeedsFragment.Factory getFeeds(int tabNameResId, String requestURL, boolean autoRequest) {
        return new AlbumOfficialFeedsFragment.Factory(tabNameResId, R.drawable.selector_tab_user, R.color.selector_tab_user_name_text, requestURL, autoRequest);
    }

    /**
     * Builds a base FeedsFragment rather than this subclass. Its arguments set the request URL and
     * turn on automatic requesting.
     */
    public static FeedsFragment instantiateItem(String requestUrl) {
        Bundle args = new Bundle();
        args.putString("key_request_url", requestUrl);
        args.putBoolean("key_auto_request", true);
        FeedsFragment f = new FeedsFragment();
        f.setArguments(args);
        return f;
    }

    @Override
    protected int contentResId() {
        return R.layout.album_detail_official_feeds_fragment;
    }


    @Override
    protected void initView(View root) {
        super.initView(root);
    }

    @Override
    protected BaseAdapter instanceAdapter() {
        return new AlbumOfficialAdapter(getContext());
    }


    /**
     * Returning false turns pull-to-refresh off, so this list fills only from requests.
     */
    @Override
    protected boolean supportPullRefresh(PtrFrameLayout frame, View content, View header) {
        return false;
    }


    @Override
    public void onRequestSuccessed(List response, String content) {
        List<FeedBean> feeds = OfficialUtil.dataAssemble(content);
        closeHeaderAndFooter();
        if (feeds == null || feeds.isEmpty()) {
            mAdapter.noMoreDatas();
            if (mAdapter.isEmpty()) {
                setHeaderStatus(Const.LoadingStatus.EMPTY);
            } else {
                setFooterStatus(Const.LoadingStatus.EMPTY);
            }
        } else {
            mAdapter.addItems(feeds);
            // noMoreDatas is called after a non-empty result too, so the footer always ends on the
            // empty status.
            mAdapter.noMoreDatas();
            setFooterStatus(Const.LoadingStatus.EMPTY);
            LogUtil.i(tag, "onRequestSuccessed setFooterStatus empty");
        }
    }


    /**
     * Makes AlbumOfficialFeedsFragment instances; the tab resources, URL and auto-request flag go
     * to FeedsFragment.Factory unchanged.
     */
    protected static class Factory extends FeedsFragment.Factory {

        public Factory(int tabNameResid, int tabBgResId, int tabTextColorResId, String requestURL) {
            super(tabNameResid, tabBgResId, tabTextColorResId, requestURL);
        }

        public Factory(int tabNameResid, int tabBgResId, int tabTextColorResId, String requestURL, boolean autoRequest) {
            super(tabNameResid, tabBgResId, tabTextColorResId, requestURL, autoRequest);
        }

        @Override
        protected GeneralFragment createFragment() {
            return new AlbumOfficialFeedsFragment();
        }
    }

}
