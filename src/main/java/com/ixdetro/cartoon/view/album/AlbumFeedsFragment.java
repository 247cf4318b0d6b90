/*
 * Feed list for one album. The album bean travels in the fragment arguments under `KEY_ALBUM`, set
 * by `instantiateItem` or `Factory.makeArgs`, and `initData` reads it back. Besides server feeds,
 * it merges feeds from `DistributeFeedManager` whose first album is this one. On a successful load
 * into an empty adapter it adds those missing from the response, and a delivered
 * `DistributeFeedEvent` for this album inserts at the top. Both paths act only while a user is
 * logged in; pull-to-refresh is turned off.
 */
package com.ixdetro.cartoon.view.album;

import android.os.Bundle;
import android.view.View;

import com.ixdetro.cartoon.R;
import com.ixdetro.cartoon.eventbus.DistributeFeedEvent;
import com.ixdetro.cartoon.mananger.DistributeFeedManager;
import com.ixdetro.cartoon.mananger.UserLoginManager;
import com.ixdetro.cartoon.model.AlbumBean;
import com.ixdetro.cartoon.model.FeedBean;
import com.ixdetro.cartoon.util.LogUtil;
import com.ixdetro.cartoon.view.common.GeneralFragment;
import com.ixdetro.cartoon.view.feed.FeedsFragment;
import com.ixdetro.util.Util;

import in.srain.cube.views.ptr.PtrFrameLayout;

import java.util.ArrayList;
import java.util.List;

public class AlbumFeedsFragment extends FeedsFragment {

    private static final String tag = "AlbumFeedsFragment";
    public static final String KEY_ALBUM = "key_album";
    private AlbumBean mAlbumBean;

    /**
     * Return a instance of AlbumFeedsFragment.
     * @param requestURL the URL requesting feeds.
     * @param bean the album whose feeds are shown.
     * @return the instance of FeedsFragment.
     */
    public static FeedsFragment instantiateItem(String requestURL, AlbumBean bean) {
        // This path always sets auto request to true, unlike the `Factory` overload that takes the
        // flag.
        Bundle args = new Bundle();
        args.putString("key_request_url", requestURL);
        args.putBoolean("key_auto_request", true);
        args.putSerializable(KEY_ALBUM, bean);
        FeedsFragment feedsFragment = new AlbumFeedsFragment();
        feedsFragment.setArguments(args);
        return feedsFragment;
    }

    /**
     * Both factories use the user-tab background and text selectors; `AlbumDetailActivity` uses
     * the overload with `autoRequest` false.
     */
    public static Factory getFeeds(AlbumBean albumBean, int titleResId, String url) {
        return new Factory(albumBean, titleResId, R.drawable.selector_tab_user, R.color.selector_tab_user_name_text, url);
    }

    public static Factory getFeeds(AlbumBean albumBean, int titleResId, String url, boolean autoRequest) {
        return new Factory(albumBean, titleResId, R.drawable.selector_tab_user, R.color.selector_tab_user_name_text, url, autoRequest);
    }

    @Override
    protected int contentResId() {
        return R.layout.album_detail_feeds_fragment;
    }

    @Override
    protected void initData() {
        super.initData();
        // Read after `super.initData`; it stays null if the arguments lack the key.
        mAlbumBean = (AlbumBean) getArguments().getSerializable(KEY_ALBUM);
    }

    @Override
    protected void initView(View contentView) {
        super.initView(contentView);
    }

    @Override
    protected boolean supportPullRefresh(PtrFrameLayout ptrFrameLayout, View content, View header) {
        return false;
    }

    public void onEvent(DistributeFeedEvent distributeFeedEvent) {
        LogUtil.i(tag, "onEvent distributeFeedEvent = " + distributeFeedEvent);
        // Events are dropped when logged out or when they carry no feed.
        if (!UserLoginManager.isLogin() || distributeFeedEvent == null || distributeFeedEvent.bean == null) {
            return;
        }
        FeedBean bean = distributeFeedEvent.bean;
        if (Util.listIsEmpty(bean.albumBeans)) {
            LogUtil.i(tag, "albums is null");
            return;
        }
        // Only the feed's first album is used to decide whether it belongs to this album.
        AlbumBean localAlbum = bean.albumBeans.get(0);

        if (localAlbum != null && mAlbumBean != null) {
            LogUtil.i(tag, "onEvent albumid = " + mAlbumBean.id + " localalbum id = " + localAlbum.id);
            if (mAlbumBean.id.equalsIgnoreCase(localAlbum.id)) {
                LogUtil.i(tag, "onEvent bean = " + bean);
                if (bean == null) {
                    LogUtil.i(tag, "bean is null");
                    return;
                }
                // Nothing is inserted into a missing or empty adapter.
                if (mAdapter == null || mAdapter.isEmpty()) {
                    LogUtil.i(tag, "mAdapter = " + mAdapter);
                    return;
                }
                mAdapter.addItem(0, bean);
            }
        }
    }

    /**
     * 处理分发数据，去掉重复数据
     */
    @Override
    public void onRequestSuccessed(List response, String responseStr) {
        // The merge runs only while the adapter is empty and before `super.onRequestSuccessed`
        // handles the response. Ids compare case-insensitively, and every response element must be
        // a `FeedBean`. For example, local feeds A and B with a response of B and C add only A
        // here.
        if (UserLoginManager.isLogin() && mAdapter.isEmpty()) {
            List<FeedBean> localAlbumFeeds = new ArrayList<>();
            for (FeedBean bean : DistributeFeedManager.getFeeds()) {
                if (Util.listIsEmpty(bean.albumBeans)) {
                    continue;
                }
                AlbumBean localAlbum = bean.albumBeans.get(0);
                if (localAlbum != null
                        && mAlbumBean != null && localAlbum.id.equalsIgnoreCase(mAlbumBean.id))
                    localAlbumFeeds.add(bean);
            }
            List<FeedBean> needShowFeeds = new ArrayList<>();
            for (FeedBean localFeed : localAlbumFeeds) {
                boolean needAdd = true;
                for (Object object : response) {
                    FeedBean feedBean = (FeedBean) object;
                    if (feedBean.id.equalsIgnoreCase(localFeed.id)) {
                        needAdd = false;
                    }
                }
                if (needAdd) needShowFeeds.add(localFeed);
            }
            mAdapter.addItems(needShowFeeds);
        }
        super.onRequestSuccessed(response, responseStr);
    }

    /**
     * Carries the album so each fragment it creates gets the bean in its arguments. `makeArgs`
     * creates a fresh Bundle when the superclass returns null.
     */
    protected static class Factory extends FeedsFragment.Factory {
        protected AlbumBean mAlbumBean;

        public Factory(AlbumBean albumBean, int titleRes, int tabBgResId, int tabTextColorResId, String url) {
            super(titleRes, tabBgResId, tabTextColorResId, url);
            this.mAlbumBean = albumBean;
        }

        public Factory(AlbumBean albumBean, int titleResId, int bgResId, int titleColorResId, String requestUrl, boolean autoRequest) {
            super(titleResId, bgResId, titleColorResId, requestUrl, autoRequest);
            this.mAlbumBean = albumBean;
        }

        @Override
        protected Bundle makeArgs(Bundle bundle) {
            bundle = super.makeArgs(bundle);
            if (bundle == null) {
                bundle = new Bundle();
            }
            bundle.putSerializable(KEY_ALBUM, mAlbumBean);
            return bundle;
        }

        @Override
        protected GeneralFragment createFragment() {
            // Must create an `AlbumFeedsFragment` so the `KEY_ALBUM` set in `makeArgs` is read by
            // `initData`.
            return new AlbumFeedsFragment();
        }
    }
}
