/*
 * A feed of updates from albums the logged-in user follows, built on FeedsFragment and gated on
 * login state. Every request first rebuilds the URL from the current login uid, so a change of
 * user retargets the feed. Two overlays replace the list: a login prompt when nobody is logged in,
 * and an empty prompt linking to the album list when nothing comes back. Each callback recomputes
 * which overlay is visible from UserLoginManager.
 */
package com.ixdetro.cartoon.view.common;

import android.view.View;

import com.ixdetro.cartoon.Const;
import com.ixdetro.cartoon.R;
import com.ixdetro.cartoon.UrlUtil;
import com.ixdetro.cartoon.login.LoginActivity;
import com.ixdetro.cartoon.mananger.UserLoginManager;
import com.ixdetro.cartoon.util.LogUtil;
import com.ixdetro.cartoon.view.feed.FeedsFragment;
import com.ixdetro.util.Util;

import java.util.List;

public class FollowFeedsFragment extends FeedsFragment{

    private final static String tag = "FollowFeedsFragment";

    /**
     * Lets the tab framework create this subclass instead of a plain FeedsFragment.
     */
    protected static class Factory extends FeedsFragment.Factory {

        public Factory(int tabNameResid, int tabBgResId, int tabTextColorResId, String requestURL, boolean autoRequest) {
            super(tabNameResid, tabBgResId, tabTextColorResId, requestURL, autoRequest);
        }

        @Override
        protected GeneralFragment createFragment() {
            return new FollowFeedsFragment();
        }
    }

    /**
     * Uses the home tab's background and text colour selectors.
     */
    public static Factory getFeeds(int tabNameResId, String requestURL, boolean autoRequest) {
        return new Factory(tabNameResId, R.drawable.selector_tab_home, R.color.selector_tab_name_text, requestURL, autoRequest);
    }

    private View mFollowLayout;
    private View mFollowView;
    private View mLoginLayout;
    private View mLoginView;
    @Override
    protected int contentResId() {
        return R.layout.follow_feeds_fragment;
    }

    @Override
    protected void initData() {
        super.initData();

    }

    @Override
    protected void requestItems(boolean isAdapterRequest) {
        // The URL is rebuilt and pushed into mItemsRequest before super sends the request, so each
        // request uses the uid logged in at that moment.
        resetRequestURL();
        mItemsRequest.setRequestURL(mRequestURL);
        super.requestItems(isAdapterRequest);
    }

    /*重新修改请求URL*/
    protected void resetRequestURL() {
        mRequestURL = UrlUtil.getUserFollow(UserLoginManager.getLoginUid());
        LogUtil.i(tag, "resetRequestURL mRequestURL = " + mRequestURL);
    }

    @Override
    protected void setEmptyStatus() {
       // When logged in, an empty adapter shows the empty-follow prompt and a non-empty one marks
       // the footer EMPTY. When logged out, the login prompt is shown instead.
       if(UserLoginManager.isLogin()){
           if(mAdapter.isEmpty()){
               //loading请求成功后无数据
               mFollowLayout.setVisibility(View.VISIBLE);
           }else{
               setFooterStatus(Const.LoadingStatus.EMPTY);
           }
       }else {//没有登录
           mLoginLayout.setVisibility(View.VISIBLE);
       }
    }

    @Override
    protected void initView(View contentView) {
        super.initView(contentView);
        mLoginLayout = contentView.findViewById(R.id.follow_not_login_rl);
        mLoginView = contentView.findViewById(R.id.follow_login_notice_tv);
        mFollowLayout = contentView.findViewById(R.id.follow_content_empty_rl);
        mFollowView = contentView.findViewById(R.id.follow_content_empty_album_tv);
        mLoginView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LoginActivity.launch(v.getContext());
            }
        });
        mFollowView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlbumListActivity.launch(v.getContext());
            }
        });
        // Initial visibility follows the login state; onRequestStart and refreshContent update it
        // later.
        mLoginLayout.setVisibility(UserLoginManager.isLogin() ? View.GONE : View.VISIBLE);
    }

    //没有登录时不加载
    @Override
    public void onSwitchIn(int fromPosition) {
        if (UserLoginManager.isLogin()) {
            super.onSwitchIn(fromPosition);
        }
    }

    @Override
    public void onRequestSuccessed(List response, String responseStr) {
        super.onRequestSuccessed(response, responseStr);
        LogUtil.i(tag, "response size = " + (response == null ? "null" : response.size()) + " items = " + mAdapter.getCount());
        // Checked after super has handled the response, so the prompt appears only when this
        // response was empty and the list holds nothing; an empty page after earlier items keeps
        // it hidden.
        if (Util.listIsEmpty(response) && mAdapter.isEmpty()) {
            //返回数据为空，并且原来也没有数据的情况下,就显示“关注”两个字的
            mFollowLayout.setVisibility(View.VISIBLE);
        } else {
            mFollowLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void onRequestStart() {
        super.onRequestStart();
        // The null check covers a call made before initView has set mLoginLayout. When logged out,
        // the header and footer are closed so that only the login prompt shows.
        if (mLoginLayout != null) {
            mLoginLayout.setVisibility(UserLoginManager.isLogin() ? View.GONE : View.VISIBLE);
            if(mLoginLayout.getVisibility() == View.VISIBLE){
                closeHeaderAndFooter();
            }
        }
    }

    @Override
    public void refreshContent() {
        mLoginLayout.setVisibility(UserLoginManager.isLogin() ? View.GONE : View.VISIBLE);
        // When logged out, the refresh is skipped and only the login prompt is shown.
        if(UserLoginManager.isLogin()){
            super.refreshContent();
        }
    }
}
