/*
 * Extends the feed list fragment for search results by adding two list headers: a grid of matching
 * albums and a feed section header, both hidden at first. While the adapter is still empty, a
 * response's "album" entries are parsed into mAlbums and laid out in the grid. The feed header
 * appears if that response carries items. searchFeed swaps the request URL and refreshes, and
 * refreshItems hides both headers again so they reappear only from fresh data.
 */
package com.ixdetro.cartoon.view.search;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.GridLayout;

import com.ixdetro.cartoon.R;
import com.ixdetro.cartoon.mananger.JSONParseManager;
import com.ixdetro.cartoon.model.AlbumBean;
import com.ixdetro.cartoon.view.common.GeneralFragment;
import com.ixdetro.cartoon.view.feed.FeedsFragment;

import java.util.ArrayList;
import java.util.List;

public class SearchResultFeedsFragment extends FeedsFragment {
	
	private final static String tag = "SearchResultFeedsFragment";
	private View mSearchAlbumLayout;
	private GridLayout mContentGl;
	private View mSearchFeedLayout;
	
	public static SearchResultFeedsFragment instantiateItem(String url){
		Bundle bundle = new Bundle();
		bundle.putString("key_request_url", url);
		bundle.putBoolean("key_auto_request", true);
		SearchResultFeedsFragment fragment = new SearchResultFeedsFragment();
		fragment.setArguments(bundle);
		return fragment;
	}
	
	 public static Factory getFeeds(int tabNameRid, String url) {
		return new Factory(tabNameRid, R.drawable.selector_tab_home, R.color.selector_tab_name_text, url);
	 }
	
	
	@Override
	protected void initData() {
		super.initData();
		// Set after super.initData, so this value overrides any assignment the parent makes there.
		mAutoRequestPtr = true;
	}
	
	public void searchFeed(String url) {
		mRequestURL = url;
		// Both the field and the request object take the new URL, so the refresh fetches the new
		// search.
		mItemsRequest.resetRequestUrl(mRequestURL);
    	refreshContent();
	}
	@Override
	protected void initView(View root) {
		super.initView(root);
		View searchAlbumView = LayoutInflater.from(root.getContext()).inflate(R.layout.search_result_album_layout, null);
		mSearchAlbumLayout = searchAlbumView.findViewById(R.id.search_rs_root_rl);
		mContentGl = searchAlbumView.findViewById(R.id.search_rs_album_gl);
		mSearchAlbumLayout.setVisibility(View.GONE);
		// Headers appear in the order added, so the album grid sits above the feed header.
		mListView.addHeaderView(searchAlbumView);
		
		View searchFeedView = LayoutInflater.from(root.getContext()).inflate(R.layout.search_result_feed_layout, null);
		mSearchFeedLayout = searchFeedView.findViewById(R.id.search_rs_root_rl);
		mSearchFeedLayout.setVisibility(View.GONE);
		mListView.addHeaderView(searchFeedView);
	}
	
	private List<AlbumBean> mAlbums = new ArrayList<AlbumBean>();
	@Override
	public void onRequestSuccessed(List items, String responseStr) {
		// This runs before the parent handles the items, so an empty adapter means nothing is
		// listed yet. A response arriving while items are already shown leaves albums and headers
		// as they are.
		if (mAdapter.isEmpty()) {
			mAlbums.clear();
			mAlbums.addAll(JSONParseManager.getItems(AlbumBean.class, responseStr, "album"));
			updateAlbum();
		}
		
		if (mAdapter.isEmpty()) {
			mSearchFeedLayout.setVisibility(View.GONE);
			// The feed header shows only when this response brought feed items.
			if (!items.isEmpty()) {
				mSearchFeedLayout.setVisibility(View.VISIBLE);
			}
		}
		super.onRequestSuccessed(items, responseStr);
	}
	/**@Description 更新专题*/
	private void updateAlbum() {
		// With no albums it returns early, and the album header stays hidden as initView or
		// refreshItems left it.
		if (mAlbums.isEmpty()) {
			return;
		}
		mContentGl.removeAllViews();
		mSearchAlbumLayout.setVisibility(View.VISIBLE);
		mContentGl.setColumnCount(1);
		// One column with one row per album stacks the albums vertically; for example, 3 albums
		// give a 1×3 grid.
		mContentGl.setRowCount(mAlbums.size());
		for (int i = 0; i < mAlbums.size();i++) {
			AlbumBean item = mAlbums.get(i);
			View view = item.getViewHolder().createView(getContext(), i, item);
			// A one-pixel top padding leaves a thin gap between stacked album rows.
			view.setPadding(0, 1, 0, 0);
			item.getViewHolder().updateView(view, i, item);
			mContentGl.addView(view);
		}
	}
	
	@Override
	protected void refreshItems() {
		// Both headers are hidden here so the next onRequestSuccessed decides their visibility
		// from the new response.
		mSearchAlbumLayout.setVisibility(View.GONE);
		mSearchFeedLayout.setVisibility(View.GONE);
		super.refreshItems();
	}
	
	@Override
	public void refreshContent() {
		super.refreshContent();
	}
	

	
	protected static class Factory extends FeedsFragment.Factory{

		public Factory(int tabNameResid, int tabBgResId,
				int tabTextColorResId, String requestURL) {
			super(tabNameResid, tabBgResId, tabTextColorResId, requestURL);
		}

		@Override
		protected GeneralFragment createFragment() {
			// Tabs built through getFeeds therefore get this subclass, headers included, rather
			// than a plain feed fragment.
			return new SearchResultFeedsFragment();
		}
	}
}
