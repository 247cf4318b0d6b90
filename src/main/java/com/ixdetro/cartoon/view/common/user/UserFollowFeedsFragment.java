/*
 * Lists feeds for the logged-in user's follows. Before every request the URL is rebuilt from the
 * current login uid, so it tracks login changes. Two overlay panels depend on state: a
 * not-logged-in panel with a login link, and an empty-follow panel linking to the album list.
 * Switch-in and refresh load only while logged in, and when the login panel shows at request
 * start, the header and footer are closed.
 */
package com.ixdetro.cartoon.view.common.user;

import android.view.View;

import com.ixdetro.cartoon.Const;
import com.ixdetro.cartoon.R;
import com.ixdetro.cartoon.UrlUtil;
import com.ixdetro.cartoon.login.LoginActivity;
import com.ixdetro.cartoon.mananger.UserLoginManager;
import com.ixdetro.cartoon.util.LogUtil;
import com.ixdetro.cartoon.view.album.AlbumListActivity;
import com.ixdetro.cartoon.view.common.GeneralFragment;
import com.ixdetro.cartoon.view.feed.FeedsFragment;
import com.ixdetro.util.Util;

import java.util.List;

public class UserFollowFeedsFragment extends FeedsFragment {

	private static final String tag = "UserFollowFeedsFragment";

	/**
	 * Only the autoRequest constructor is offered, so callers must choose the flag.
	 */
	public static class Factory extends FeedsFragment.Factory{

		public Factory(int tabNameResid, int tabBgResId,
				int tabTextColorResId, String requestURL, boolean autoRequest) {
			super(tabNameResid, tabBgResId, tabTextColorResId, requestURL, autoRequest);
		}
		@Override
		protected GeneralFragment createFragment() {
			return new UserFollowFeedsFragment();
		}
	}

	/**
	 * Uses the home tab selectors rather than the user tab ones.
	 */
	public static Factory getFeeds(int tabNameResid, String requestURL, boolean autoRequest){
		return new Factory(tabNameResid, R.drawable.selector_tab_home,
				R.color.selector_tab_name_text, requestURL, autoRequest);
	}

	/**
	 * This layout must contain the four ids looked up in initView.
	 */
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
		resetRequestURL();
		mItemsRequest.setRequestURL(mRequestURL);
		super.requestItems(isAdapterRequest);
	}

	protected void resetRequestURL() {
		mRequestURL = UrlUtil.getUserFollow(UserLoginManager.getLoginUid());
		LogUtil.i(tag, "resetRequestURL mRequestURL = " + mRequestURL);
	}
	
	@Override
	protected void setEmptyStatus() {
		if(UserLoginManager.isLogin()){
			if(mAdapter.isEmpty()){
				mFollowLayout.setVisibility(View.VISIBLE);
			}else{
				setFooterStatus(Const.LoadingStatus.EMPTY);
			}
		}else{
			mLoginLayout.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * These views stay null until initView runs, which is why onRequestStart checks mLoginLayout
	 * for null.
	 */
	private View mLoginLayout;
	private View mLoginView;
	private View mFollowLayout;
	private View mFollowView;
	@Override
	protected void initView(View view) {
		super.initView(view);
		mLoginLayout = view.findViewById(R.id.follow_not_login_rl);
		mLoginView = view.findViewById(R.id.follow_login_notice_tv);
		mFollowLayout = view.findViewById(R.id.follow_content_empty_rl);
		mFollowView = view.findViewById(R.id.follow_content_empty_album_tv);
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
		// The initial visibility follows login state: hidden when logged in, shown otherwise.
		mLoginLayout.setVisibility(UserLoginManager.isLogin()?View.GONE : View.VISIBLE);
	}

	@Override
	public void onSwitchIn(int oldIndex) {
		// When logged out, the base switch-in is skipped, so no load starts.
		if(UserLoginManager.isLogin()){
			super.onSwitchIn(oldIndex);
		}
	}
	
	@Override
	public void onRequestSuccessed(List response, String responseStr) {
		super.onRequestSuccessed(response, responseStr);
		LogUtil.i(tag, "response size = " + response.size() + " items = " + mAdapter.getCount());
		// Runs after super has updated the adapter. The else-if condition is the exact negation of
		// the if, so one branch always sets the prompt's visibility.
		if(Util.listIsEmpty(response) && (mAdapter.isEmpty())){
			mFollowLayout.setVisibility(View.VISIBLE);
		}else if(!Util.listIsEmpty(response) || !mAdapter.isEmpty()){
			mFollowLayout.setVisibility(View.GONE);
		}
	}
	
	@Override
	public void onRequestStart() {
		super.onRequestStart();
		if(mLoginLayout != null){
			mLoginLayout.setVisibility(UserLoginManager.isLogin() ? View.GONE : View.VISIBLE);
			// While the login panel is visible, pull-to-refresh header and load-more footer are
			// closed.
			if(mLoginLayout.getVisibility() == View.VISIBLE){
				closeHeaderAndFooter();
			}
		}

	}
	
	@Override
	public void refreshContent() {
		// This uses mLoginLayout without a null check, so initView must have run first.
		mLoginLayout.setVisibility(UserLoginManager.isLogin() ? View.GONE : View.VISIBLE);
		if(UserLoginManager.isLogin())
			super.refreshContent();
	}
}
