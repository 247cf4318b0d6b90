/*
 * Shows the comments of one album as a CommentListFragment, with sharing, the add-comment view and
 * pull-to-refresh turned off. The album travels in the fragment arguments under KEY_ALBUM, written
 * by instantiateItem or by Factory.makeArgs. initData reads it back into mItem, which
 * currentEventBus then uses to accept only comment events for this album.
 */
package com.ixdetro.cartoon.view.album;

import android.os.Bundle;
import android.view.View;

import com.ixdetro.cartoon.R;
import com.ixdetro.cartoon.eventbus.AddCommentEvent;
import com.ixdetro.cartoon.model.AlbumBean;
import com.ixdetro.cartoon.model.CommentBean;
import com.ixdetro.cartoon.model.StateEvent;
import com.ixdetro.cartoon.view.common.AddCommentActivity;
import com.ixdetro.cartoon.view.common.CommentListFragment;
import com.ixdetro.cartoon.view.common.GeneralFragment;

import in.srain.cube.views.ptr.PtrFrameLayout;

import java.util.List;

public class AlbumCommentFragment extends CommentListFragment {

    private AlbumBean mItem;
    private static final String KEY_ALBUM = "key_album";

    /**
     * Stores the request URL and an auto-request flag fixed to true beside the album.
     */
    public static AlbumCommentFragment instantiateItem(String url, AlbumBean albumBean) {
        Bundle args = new Bundle();
        args.putString("key_request_url", url);
        args.putBoolean("key_auto_request", true);
        args.putSerializable(KEY_ALBUM, albumBean);
        AlbumCommentFragment fragment = new AlbumCommentFragment();
        fragment.setArguments(args);
        return fragment;
    }

    public static Factory getFeeds(AlbumBean album, int resid, String requestURL, AlbumBean albumBean) {
        return getFeeds(album, resid, requestURL, true, albumBean);
    }

    /**
     * The first album goes to the factory's own mAlbumBean, which makeArgs puts in the arguments,
     * while albumBean is handed to the base factory. The tab icon and text colour are fixed to the
     * user-tab selectors.
     */
    public static Factory getFeeds(AlbumBean album, int resid, String requestURL, boolean autoRequest, AlbumBean albumBean) {
        return new AlbumCommentFragment.Factory(album, resid, R.drawable.selector_tab_user, R.color.selector_tab_user_name_text, requestURL, autoRequest, albumBean);
    }

    protected static class Factory extends CommentListFragment.Factory {

        protected AlbumBean mAlbumBean;

        public Factory(AlbumBean album, int resName, int resIcon, int resText, String requestURL, boolean autoRequest, AlbumBean albumBean) {
            super(resName, resIcon, resText, requestURL, autoRequest, albumBean);
            mAlbumBean = album;
        }

        public Factory(AlbumBean album, int resName, int resIcon, int resText, String requestURL) {
            super(resName, resIcon, resText, requestURL);
            mAlbumBean = album;
        }

        @Override
        protected Bundle makeArgs(Bundle bundle) {
            // The base class's bundle is reused when it returns one, so the album is added next to
            // the base arguments.
            bundle = super.makeArgs(bundle);
            if (bundle == null) {
                bundle = new Bundle();
            }
            bundle.putSerializable(AlbumCommentFragment.KEY_ALBUM, mAlbumBean);

            return bundle;
        }

        @Override
        protected GeneralFragment createFragment() {
            return new AlbumCommentFragment();
        }
    }

    @Override
    protected int contentResId() {
        return R.layout.album_comment_fragment;
    }

    @Override
    protected void initData() {
        super.initData();
        // getArguments() must be set, as instantiateItem does. The album may still be null if none
        // was passed.
        mItem = (AlbumBean) getArguments().getSerializable(KEY_ALBUM);
    }

    @Override
    protected void initView(View view) {
        super.initView(view);
        mShareView.setVisibility(View.GONE);
        mAddCommentView.setVisibility(View.GONE);
    }

    @Override
    protected void showSharePop(View triggerView) {
    }

    @Override
    protected boolean supportPullRefresh(PtrFrameLayout ptrFrameLayout, View content, View header) {
        return false;
    }

    @Override
    protected void launchCommentActivity(CommentBean comment) {
        // Passes mAlbumBean's id as both id arguments, together with the album content type and
        // the given comment.
        AddCommentActivity.launch(getContext(), StateEvent.sType_Album, mAlbumBean.id, mAlbumBean.id, comment);
    }

    @Override
    public void onRequestSuccessed(List datas, String url) {
        super.onRequestSuccessed(datas, url);
    }

    /**
     * Compares ids ignoring case, so "A1" matches "a1". With no album read, every event is
     * rejected.
     */
    @Override
    protected boolean currentEventBus(AddCommentEvent event) {
        if (mItem == null) {
            return false;
        }
        return mItem.id.equalsIgnoreCase(event.contentId);
    }
}
