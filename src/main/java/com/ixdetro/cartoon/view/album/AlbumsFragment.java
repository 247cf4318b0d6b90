/*
 * Lists albums from a JSON request, with a list header that holds a placeholder image for users
 * who follow no album. ListsFragment does the loading and paging; this class reads AlbumBean items
 * from the "data" array. initView adds the header, and the first page's res.isfollow flag decides
 * whether the placeholder is shown. onEvent applies a follow change for an album to the matching
 * list items. Factory creates instances for tabs and passes the auto-request flag in the
 * arguments.
 */
package com.ixdetro.cartoon.view.album;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import com.ixdetro.cartoon.R;
import com.ixdetro.cartoon.model.AlbumBean;
import com.ixdetro.cartoon.model.adapter.AlbumsAdapter;
import com.ixdetro.cartoon.util.LogUtil;
import com.ixdetro.cartoon.view.common.GeneralFragment;
import com.ixdetro.cartoon.view.common.ListsFragment;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 专辑列表
 */
public class AlbumsFragment extends ListsFragment<AlbumBean> {

    private static final String tag = "AlbumsFragment";
    /**
     * Image inside the inflated header. It starts hidden and is shown only when the first page
     * reports no followed album.
     */
    protected View mNoneFollowView;


    public static AlbumsFragment.Factory getFeeds(int tabNameResId, String requestURL) {
        return new AlbumsFragment.Factory(tabNameResId, R.drawable.selector_tab_home, R.color.selector_tab_name_text, requestURL);
    }

    public static AlbumsFragment instantiateItem(String requestUrl) {
        Bundle args = new Bundle();
        args.putString("key_request_url", requestUrl);
        args.putBoolean("key_auto_request", true);
        AlbumsFragment f = new AlbumsFragment();
        f.setArguments(args);
        return f;
    }


    @Override
    protected Class<AlbumBean> itemClass() {
        return AlbumBean.class;
    }

    /**
     * Ids are compared ignoring case, and every matching item gets the new follow flag, not only
     * the first. Only a follow hides the placeholder here; an unfollow never shows it again.
     */
    public void onEvent(AlbumBean albumBean) {
        LogUtil.i(tag, "onEvent bean = " + albumBean);
        if (albumBean == null) {
            LogUtil.w(tag, "bean is null");
            return;
        }

        // With no items there is nothing to update, so the list is not redrawn.
        if (mAdapter.isEmpty()) {
            LogUtil.w(tag, "adapter is empty");
            return;
        }

        List<AlbumBean> albumList = mAdapter.getItems();
        for(AlbumBean bean : albumList) {
            if (bean == null) {
                LogUtil.w(tag, "album bean is null");
                continue;
            }

            if (bean.id.equalsIgnoreCase(albumBean.id)) {
                bean.isFollow = albumBean.isFollow;
                if (bean.isFollow) {
                    hideNoneFollowView(true);
                }
            }
        }
        // The list is redrawn once, after all matches have been updated.
        mAdapter.notifyDataSetChanged();
    }

    @Override
    protected String arrayKey() {
        return "data";
    }

    @Override
    protected int contentResId() {
        return R.layout.albums_fragment;
    }

    @Override
    protected void initView(View root) {
        // mListView has to be set before addNoneFollowAlbum, which adds the header to it.
        mListView = root.findViewById(R.id.albums_lv);
        mAdapter = new AlbumsAdapter(getActivity());
        addNoneFollowAlbum();
    }


    @Override
    public void onRequestSuccessed(List response, String content) {
        // Only the first page reads res.isfollow from the raw JSON. A missing res or key gives
        // false, so the placeholder is shown then.
        if (mAdapter.isEmpty()) {
            try {
                JSONObject obj = new JSONObject(content);
                JSONObject resObj = obj.optJSONObject("res");
                boolean isFollow = resObj != null && resObj.optBoolean("isfollow");
                hideNoneFollowView(isFollow);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        super.onRequestSuccessed(response, content);
    }

    protected void hideNoneFollowView(boolean isFollow) {
        mNoneFollowView.setVisibility(isFollow ? View.GONE : View.VISIBLE);
    }

    protected void addNoneFollowAlbum() {
        // The whole inflated layout becomes the list header, while only the image inside it is
        // shown or hidden.
        View root = LayoutInflater.from(getContext()).inflate(R.layout.follow_album_none_layout, null);
        mNoneFollowView = root.findViewById(R.id.none_follow_iv);
        mNoneFollowView.setVisibility(View.GONE);
        mListView.addHeaderView(root);
    }

    public static class Factory extends ListsFragment.Factory {
        /**
         * Defaults to true. Only the five-argument constructor changes it, and makeArgs writes it
         * under key_auto_request.
         */
        protected boolean mAutoRequest = true;

        public Factory(int tabNameResid, int tabBgResId, int tabTextColorResId, String requestURL) {
            super(tabNameResid, tabBgResId, tabTextColorResId, requestURL);
        }

        public Factory(int tabNameResid, int tabBgResId, int tabTextColorResId, String requestURL, boolean autoRequest) {
            super(tabNameResid, tabBgResId, tabTextColorResId, requestURL);
            mAutoRequest = autoRequest;
        }

        @Override
        protected Bundle makeArgs(Bundle args) {
            args = super.makeArgs(args);
            args.putBoolean("key_auto_request", mAutoRequest);
            return args;
        }

        @Override
        protected GeneralFragment createFragment() {
            return new AlbumsFragment();
        }
    }


}
