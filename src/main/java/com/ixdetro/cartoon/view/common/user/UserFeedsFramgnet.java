/*
 * Shows a plain user feed tab. The fragment is a FeedsFragment whose factory applies the user tab
 * background and text color selectors, and its response handling is inherited unchanged.
 */
package com.ixdetro.cartoon.view.common.user;

import com.ixdetro.cartoon.R;
import com.ixdetro.cartoon.view.common.GeneralFragment;
import com.ixdetro.cartoon.view.feed.FeedsFragment;

import java.util.List;

public class UserFeedsFramgnet extends FeedsFragment {

	/**
	 * createFragment returns this class, while the base factory holds the tab resources, request
	 * URL and optional autoRequest flag.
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
			return new UserFeedsFramgnet();
		}

	}
	
	/**
	 * The two overloads differ only in whether an autoRequest value is forwarded to the factory.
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
	 * This override defers entirely to FeedsFragment.
	 */
	@Override
	public void onRequestSuccessed(List response, String responseStr) {
		super.onRequestSuccessed(response, responseStr);
	}
}
