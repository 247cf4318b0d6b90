/*
 * A feed tab that puts a BannersView and a sign-in header above the inherited feed list. Each
 * successful feed response is also parsed for its "banner" array, which replaces the shown
 * banners. Each refresh asks the sign-in header to reload its information. Factory lets the
 * FeedsFragment machinery create this subclass with the home tab's drawable and text colour.
 */
package com.ixdetro.cartoon.view.common;

import android.view.LayoutInflater;
import android.view.View;

import com.ixdetro.cartoon.R;
import com.ixdetro.cartoon.mananger.JSONParseManager;
import com.ixdetro.cartoon.model.BannerBean;
import com.ixdetro.cartoon.util.LogUtil;
import com.ixdetro.cartoon.view.common.user.UserArrivedView;
import com.ixdetro.cartoon.view.feed.FeedsFragment;

import java.util.ArrayList;
import java.util.List;

public class ChosenFeedsFragment extends FeedsFragment{
	
	private static final String tag = "ChosenFeedsFragment";

	private UserArrivedView mArrivedView;
	
	private BannersView mBannersView;
	
	private List<BannerBean> mBanners = new ArrayList<BannerBean>();

	private List<Integer> mArrivedDays = new ArrayList<Integer>();
	
	private View mArrivedViewLayout;
	
	/**
	 * Fixes the tab background and text colour to the home tab's resources. Only the name and URL
	 * vary.
	 */
	public static Factory getFeeds(int tabNameResId,String requestURL){
		return new Factory(tabNameResId,R.drawable.selector_tab_home,R.color.selector_tab_name_text,requestURL);
	}
	
	protected static class Factory extends FeedsFragment.Factory{

		public Factory(int tabNameResid,int tabBgResId, int tabTextColorResId,String requestURL) {
			super(tabNameResid,tabBgResId, tabTextColorResId,requestURL);
		}

		@Override
		protected GeneralFragment createFragment() {
			return new ChosenFeedsFragment();
		} 
	}
	
	@Override
	protected void initData() {
		super.initData();
		// Set after super.initData so this value replaces whatever the base class assigned.
		mAutoRequestPtr = true;

	}
	
	@Override
	protected void initView(View view) {
		super.initView(view);
		mBannersView = (BannersView) LayoutInflater.from(view.getContext()).inflate(R.layout.banners_view, null);
		mArrivedViewLayout = LayoutInflater.from(view.getContext()).inflate(R.layout.arrived_layout, null);
		mArrivedView = mArrivedViewLayout.findViewById(R.id.arrived_view);
		// Headers appear in the order they are added: banners first, then the sign-in layout.
		mListView.addHeaderView(mBannersView);
		mListView.addHeaderView(mArrivedViewLayout);
		mArrivedView.requestSignInfo();
	}
	
	@Override
	public void onRequestSuccessed(List response, String responseStr) {
		super.onRequestSuccessed(response, responseStr);
		
		// Parsed from the same response string the feed list used. The size call assumes getItems
		// returns a list, even if empty.
		List<BannerBean> tempBannerBeans = JSONParseManager.getItems(BannerBean.class, responseStr, "banner");
		LogUtil.i(tag, "tempBannerBeans size = " + tempBannerBeans.size());
		
		// Cleared before refilling, so each response fully replaces the previous banners rather
		// than adding to them.
		mBanners.clear();
		
		mBanners.addAll(tempBannerBeans);
		// With no banners the content area is hidden. BannersView.update returns early on an empty
		// list, so the old views are hidden rather than emptied.
		if(tempBannerBeans.isEmpty()){
			mBannersView.findViewById(R.id.content_ll).setVisibility(View.GONE);
		}else{
			mBannersView.findViewById(R.id.content_ll).setVisibility(View.VISIBLE);
		}
		
		mBannersView.setBanners(mBanners);
		
	}
	
	@Override
	public void refreshContent() {
		super.refreshContent();
		// Each refresh also reloads the sign-in header alongside the feed.
		mArrivedView.requestSignInfo();
	}
}
