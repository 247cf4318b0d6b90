/*
 * Shows a user's upload feed list and, when that list belongs to the logged-in user, adds feeds
 * held locally by DistributeFeedManager before the base FeedsFragment handles the server response.
 * The nested Factory supplies the user tab styling and makes createFragment return this class.
 */
package com.ixdetro.cartoon.view.common.user;

import android.text.TextUtils;

import com.ixdetro.cartoon.R;
import com.ixdetro.cartoon.mananger.DistributeFeedManager;
import com.ixdetro.cartoon.mananger.UserLoginManager;
import com.ixdetro.cartoon.model.FeedBean;
import com.ixdetro.cartoon.util.LogUtil;
import com.ixdetro.cartoon.view.common.GeneralFragment;
import com.ixdetro.cartoon.view.feed.FeedsFragment;

import java.util.ArrayList;
import java.util.List;

public class UserDistributeFeedsFramgnet extends FeedsFragment {

	/**
	 * The base factory keeps the tab resources and request URL. This subclass only decides which
	 * fragment type createFragment builds.
	 */
	protected static class Factory extends FeedsFragment.Factory{

		public Factory(int tabNameResid, int tabBgResId,
				int tabTextColorResId, String requestURL) {
			super(tabNameResid, tabBgResId, tabTextColorResId, requestURL);
		}
		
		public Factory(int tabNameResid, int tabBgResId,
				int tabTextColorResId, String requestURL, boolean autoRequest) {
			super(tabNameResid, tabBgResId, tabTextColorResId, requestURL, autoRequest);
		}
		
		@Override
		protected GeneralFragment createFragment() {
			return new UserDistributeFeedsFramgnet();
		}

	}
	
	/**
	 * Both overloads use the user tab background and text color selectors. They differ only in
	 * whether autoRequest is passed through.
	 */
	public static Factory getFeeds(int tabNameResid, String requestURL){
		return new Factory(tabNameResid, R.drawable.selector_tab_user,
				R.color.selector_tab_user_name_text, requestURL);
	}
	
	public static Factory getFeeds(int tabNameResid, String requestURL, boolean autoRequest){
		return new Factory(tabNameResid, R.drawable.selector_tab_user,
				R.color.selector_tab_user_name_text, requestURL, autoRequest);
	}
	
	/**
	 * 增加本地分发的内容
	 */
	@Override
	public void onRequestSuccessed(List response, String responseStr) {
		// Local feeds are merged only when someone is logged in and the request URL's user segment
		// is their uid, meaning this is their own upload list.
		if(!TextUtils.isEmpty(UserLoginManager.getLoginUid()) && mRequestURL.contains("/user/" + UserLoginManager.getLoginUid() + "/")){
			// The merge runs only while the adapter holds nothing, that is, on the first page of a
			// fresh load. Later pages skip it, so local feeds are not added again.
			if(mAdapter.isEmpty()){
				List<FeedBean> needShowFeeds = new ArrayList<FeedBean>();
				for (FeedBean localFeed : DistributeFeedManager.getFeeds()) {
					LogUtil.i(this, "local feed id = " + localFeed.id);
					boolean needAdd = true;
					// A local feed is dropped if any response item has the same id, ignoring case.
					// For example, local "AB12" matches response "ab12". Every response element is
					// cast to FeedBean.
					for (Object feed : response) {
						FeedBean responseFeed = (FeedBean) feed;
						if(responseFeed.id.equalsIgnoreCase(localFeed.id))
							needAdd = false;
					}
					if(needAdd){
						needShowFeeds.add(localFeed);
					}
				}
				// Local items reach the adapter before super handles the response.
				mAdapter.addItems(needShowFeeds);
			}
		}
		// The base handling runs in every case, whether or not a merge happened.
		super.onRequestSuccessed(response, responseStr);
	}


}
