/*
 * A feed list fragment with a pull-to-refresh layout. It is built either by its nested Factory or
 * by instantiateItem, which put the request URL and an auto-request flag into the arguments, and
 * initData reads that flag back into mAutoRequestPtr. The onEvent overloads, one per event type,
 * patch items the adapter already holds: album follow state, feed counters and flags, removal,
 * publish success and favourites.
 */
package com.ixdetro.cartoon.view.feed;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.ixdetro.cartoon.R;
import com.ixdetro.cartoon.eventbus.DeleteFeedBeanEvent;
import com.ixdetro.cartoon.eventbus.DistributeFeedSuccessEvent;
import com.ixdetro.cartoon.eventbus.FavFeedEvent;
import com.ixdetro.cartoon.mananger.UserLoginManager;
import com.ixdetro.cartoon.model.AlbumBean;
import com.ixdetro.cartoon.model.FeedBean;
import com.ixdetro.cartoon.model.adapter.BaseAdapter;
import com.ixdetro.cartoon.model.adapter.FeedsAdapter;
import com.ixdetro.cartoon.request.ItemsRequest;
import com.ixdetro.cartoon.util.LogUtil;
import com.ixdetro.cartoon.view.common.GeneralFragment;
import com.ixdetro.cartoon.view.common.ListsFragment;
import com.ixdetro.util.Util;

import java.util.List;

public class FeedsFragment extends ListsFragment<FeedBean> implements
		ItemsRequest.OnRequestListener {

	private static final String tag = "FeedsFragment";

	/**
	 * The two-argument form defaults autoRequest to true.
	 */
	public static Factory getFeeds(int tabNameResId,
			String requestURL) {
		return getFeeds(tabNameResId, requestURL, true);
	}

	public static Factory getFeeds(int tabNameResId,
			String requestURL, boolean autoRequest) {
		// The tab icon and text color are fixed to the home selectors; only the tab name, URL and
		// flag vary.
		return new Factory(tabNameResId, R.drawable.selector_tab_home,
				R.color.selector_tab_name_text, requestURL, autoRequest);
	}

	/**
	 * Builds the fragment directly with auto-request always on. The key_auto_request key is the
	 * one initData reads.
	 */
	public static FeedsFragment instantiateItem(String requestURL) {
		Bundle args = new Bundle();
		args.putString("key_request_url", requestURL);
		args.putBoolean("key_auto_request", true);
		FeedsFragment fragment = new FeedsFragment();
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	protected boolean includeLoading() {
		return false;
	}

	@Override
	protected boolean autoRequestLoading() {
		return false;
	}

	@Override
	protected int contentResId() {
		return R.layout.feeds_fragment;
	}

	@Override
	protected Class<FeedBean> itemClass() {
		return FeedBean.class;
	}

	/**
	 * Copies isFollow onto every album with a matching id, case-insensitively, across all loaded
	 * feeds. Feeds with a null or empty album list are skipped.
	 */
	public void onEvent(AlbumBean bean) {
		LogUtil.i(tag, "onEvent bean = " + bean);
		if (bean == null) {
			LogUtil.i(tag, "bean is null");
		} else {
			List<FeedBean> items = mAdapter.getItems();
			for (FeedBean feedBean : items) {
				if (!Util.listIsEmpty(feedBean.albumBeans)) {
					for (AlbumBean feedAlbum : feedBean.albumBeans) {
						if (feedAlbum.id.equalsIgnoreCase(bean.id)) {
							feedAlbum.isFollow = bean.isFollow;
						}
					}
				}
			}
		}
	}
    
	/**
	 * Copies the comment, up, down, fav and share counters and the up/down/fav flags onto each
	 * item with the same id. Other fields are left as they are.
	 */
	public void onEvent(FeedBean bean) {
		LogUtil.i(tag, "onEvent bean = " + bean);
		if (bean == null) {
			LogUtil.i(tag, "bean is null");
		} else {
			List<FeedBean> items = mAdapter.getItems();
			for (FeedBean item : items) {
				if (item.id.equalsIgnoreCase(bean.id)) {
					item.countComment = bean.countComment;
                    item.countDown = bean.countDown;
                    item.countFav = bean.countFav;
                    item.countShare = bean.countShare;
                    item.countUp = bean.countUp;
                    item.isDown = bean.isDown;
                    item.isFav = bean.isFav;
                    item.isUp = bean.isUp;
				}
			}
		}
	}
	
	public void onEvent(DeleteFeedBeanEvent event) {
		if (event == null || event.bean == null) {
			return;
		}
		FeedBean bean = event.bean;
		LogUtil.i(tag, "onEvent bean = " + bean);
		if (bean == null) {
			LogUtil.i(tag, "bean is null");
		} else {
			if (mAdapter == null) {
				LogUtil.i(tag, "mAdapter is null");
			} else {
				// Removal is delegated to the adapter; the handler returns early when the event or
				// its bean is null.
				mAdapter.remove(bean);
			}
		}
	}

	/**
	 * On publish success the matching feed stops being local. That re-enables the more-menu popup
	 * in FeedDetailHeaderView, which checks isLocal. The feed is also marked as the user's own
	 * when its author id equals the logged-in uid.
	 */
	public void onEvent(DistributeFeedSuccessEvent event) {
		if (event == null || TextUtils.isEmpty(event.feedId)) {
			return;
		}
		List<FeedBean> feeds = mAdapter.getItems();
		for (FeedBean feed : feeds) {
			if (feed != null && feed.id.equalsIgnoreCase(event.feedId)) {
				if (feed.isLocal) {
					feed.isLocal = false;
				}
				String uid = UserLoginManager.getLoginUid();
				if (feed.user.id.equalsIgnoreCase(uid)) {
					feed.myself = true;
				}
			}
		}
	}

	/**
	 * Updates only the first feed with a matching id, then notifies the adapter so visible rows
	 * redraw.
	 */
	public void onEvent(FavFeedEvent event) {
		if (event == null || event.feedBean == null) {
			return;
		}
		List<FeedBean> feeds = mAdapter.getItems();
		for (FeedBean feed : feeds) {
			if (feed.id.equalsIgnoreCase(event.feedBean.id)) {
				feed.isFav = event.feedBean.isFav;
				feed.countFav = event.feedBean.countFav;
				break;
			}
		}
		mAdapter.notifyDataSetChanged();
	}
	
	@Override
	protected String arrayKey() {
		return "data";
	}

	@Override
	protected void initData() {
		super.initData();
		// Overwrites mAutoRequestPtr with the argument. getArguments() must be non-null here, so a
		// fragment created without arguments fails at this line.
		mAutoRequestPtr = getArguments().getBoolean("key_auto_request");
	}

	protected BaseAdapter instanceAdapter() {
		return new FeedsAdapter(getActivity());
	}

	@Override
	protected void initView(View view) {
		// ptrLayout must be found here because onRequestFinish calls refreshComplete on it.
		ptrLayout = view
				.findViewById(R.id.rotate_header_list_view_frame);
		mListView = view.findViewById(R.id.feeds_lv);
		// The adapter is built through instanceAdapter, so an override can supply a different
		// adapter.
		mAdapter = instanceAdapter();
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
	}

	@Override
	public void onRequestFinish() {
		super.onRequestFinish();
		// Tells the pull-to-refresh layout the refresh is over once the superclass has handled the
		// finished request.
		ptrLayout.refreshComplete();
	}

	@Override
	public void refreshContent() {
		super.refreshContent();
		// Besides the superclass refresh, this also reloads the list items.
		refreshItems();
	}
	
	public static class Factory extends ListsFragment.Factory {
		/**
		 * Defaults to true, so the four-argument constructor yields fragments that request
		 * automatically.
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
			Bundle bundle = super.makeArgs(args);
			// Adds the flag to the superclass arguments under the same key initData reads.
			bundle.putBoolean("key_auto_request", mAutoRequest);
			return bundle;
		}
		
		@Override
		protected GeneralFragment createFragment() {
			return new FeedsFragment();
		}
	}
}
