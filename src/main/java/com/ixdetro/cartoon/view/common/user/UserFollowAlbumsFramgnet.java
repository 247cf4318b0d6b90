/*
 * Shows the albums a user follows. The factory stores an auto-request flag in the fragment
 * arguments under "key_auto_request". initData reads it back into mAutoRequestPtr, and
 * autoRequestLoading returns it. On the logged-in user's own list, album follow events put albums
 * in or take them out of the already loaded list.
 */
package com.ixdetro.cartoon.view.common.user;

import android.os.Bundle;
import android.view.View;

import com.ixdetro.cartoon.R;
import com.ixdetro.cartoon.mananger.UserLoginManager;
import com.ixdetro.cartoon.model.AlbumBean;
import com.ixdetro.cartoon.util.LogUtil;
import com.ixdetro.cartoon.view.album.AlbumsFragment;
import com.ixdetro.cartoon.view.common.GeneralFragment;

public class UserFollowAlbumsFramgnet extends AlbumsFragment {

	private static final String tag = "UserFollowAlbumsFramgnet";
	
	protected static class Factory extends AlbumsFragment.Factory{
		
		/**
		 * Defaults to true, so the four-argument constructor keeps auto-request on.
		 */
		protected boolean mAutoRequest = true;
		
		public Factory(int tabNameResid, int tabBgResId,
				int tabTextColorResId, String requestURL) {
			super(tabNameResid, tabBgResId, tabTextColorResId, requestURL);
		}
		
		public Factory(int tabNameResid, int tabBgResId,
				int tabTextColorResId, String requestURL,boolean autoRequest) {
			// The flag is not given to the base constructor. It travels to the fragment only
			// through makeArgs.
			super(tabNameResid, tabBgResId, tabTextColorResId, requestURL);
			mAutoRequest = autoRequest;
		}
		
		@Override
		protected Bundle makeArgs(Bundle args) {
			Bundle b = super.makeArgs(args);
			b.putBoolean("key_auto_request", mAutoRequest);
			return b;
		}
		
		@Override
		protected GeneralFragment createFragment() {
			return new UserFollowAlbumsFramgnet();
		}

	}
	
	/**
	 * Delegates with autoRequest true.
	 */
	public static Factory getFeeds(int tabNameResid, String requestURL){
		return getFeeds(tabNameResid, requestURL, true);
	}
	
	public static Factory getFeeds(int tabNameResid, String requestURL, boolean autoRequest){
		return new Factory(tabNameResid, R.drawable.selector_tab_user,
				R.color.selector_tab_user_name_text, requestURL, autoRequest);
	}

	@Override
	protected void hideNoneFollowView(boolean show) {
		// The show argument is ignored, and the none-follow view is always hidden.
		mNoneFollowView.setVisibility(View.GONE);
	}
	@Override
	protected boolean autoRequestLoading() {
		LogUtil.i(tag, "autoRequestLoading mAutoRequestPtr = " + mAutoRequestPtr);
		return mAutoRequestPtr;
	}
	@Override
	protected void initData() {
		super.initData();
		// Runs after super.initData. If the argument is absent, Bundle.getBoolean yields false.
		mAutoRequestPtr = getArguments().getBoolean("key_auto_request");
	}
	
	@Override
	public void onEvent(AlbumBean bean) {
		if(UserLoginManager.isLogin()){
			if(mRequestURL.contains("/user/" + UserLoginManager.getLoginUid() + "/")){
				LogUtil.i(tag, "onEvent bean = " + bean);
				if(bean == null){
					LogUtil.w(tag, "bean is null");
				}else{
					// Events that arrive before any page has loaded are dropped rather than added
					// to an empty list.
					if(mAdapter.isEmpty()){
						LogUtil.w(tag, "adapter is empty");
					}else{
						// A newly followed album goes to position 0. An unfollowed album is
						// removed from the adapter.
						if(bean.isFollow){
							mAdapter.addItem(0, bean);
						}else{
							mAdapter.remove(bean);
						}
					}
				}
			}
		}
	}
	
}
