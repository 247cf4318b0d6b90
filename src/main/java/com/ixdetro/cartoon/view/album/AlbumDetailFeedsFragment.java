/*
 * Shows the user-submitted feeds of one album inside the album detail screen. The album travels in
 * the fragment arguments under KEY_ALBUM, put there by instantiateItem or Factory.makeArgs, and
 * initData reads it back into mAlbumBean. When the first page of server data arrives for a
 * logged-in user, feeds held by DistributeFeedManager that belong to this album and are not in the
 * response are added first. Later DistributeFeedEvent deliveries insert a matching new feed at the
 * top of a non-empty list. Pull-to-refresh is off, and the list view is tied to the activity's
 * collapsible scroll layout.
 */
package com.ixdetro.cartoon.view.album;

import android.os.Bundle;
import android.view.View;

import com.ixdetro.cartoon.R;
import com.ixdetro.cartoon.eventbus.DistributeFeedEvent;
import com.ixdetro.cartoon.mananger.DistributeFeedManager;
import com.ixdetro.cartoon.mananger.UserLoginManager;
import com.ixdetro.cartoon.model.AlbumBean;
import com.ixdetro.cartoon.model.FeedBean;
import com.ixdetro.cartoon.util.LogUtil;
import com.ixdetro.cartoon.view.common.AlbumDetailActivity;
import com.ixdetro.cartoon.view.common.GeneralFragment;
import com.ixdetro.cartoon.view.feed.FeedsFragment;
import com.ixdetro.util.Util;

import in.srain.cube.views.ptr.PtrFrameLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * 描述:图集详情Feeds fragment
 */
public class AlbumDetailFeedsFragment extends FeedsFragment
{
	private static final String tag = "AlbumDetailFeedsFragment";
	
	public final static String KEY_ALBUM = "key_album";
	private AlbumBean mAlbumBean;
	
	/**
	 * 根据指定的param构造fragment
	 */
	public static FeedsFragment instantiateItem(String listUrl, AlbumBean albumBean)
	{
		// Auto request is always set to true here; the four-argument getFeeds lets the caller
		// choose instead.
		Bundle args = new Bundle();
		args.putString("key_request_url", listUrl);
		args.putBoolean("key_auto_request", true);
		args.putSerializable(KEY_ALBUM, albumBean);
		AlbumDetailFeedsFragment fragment = new AlbumDetailFeedsFragment();
		fragment.setArguments(args);
		return fragment;
	}
	
	/**
	 * 获取 FeedsFragmentPagerFactory
	 * 
	 * @param nameResId
	 *            页签名称
	 */
	public static Factory getFeeds(AlbumBean albumBean, int nameResId, String listUrl)
	{
		// Uses the user-tab drawable and text colour; auto request is left to the Factory
		// superclass constructor.
		return new Factory(albumBean, nameResId, R.drawable.selector_tab_user, R.color.selector_tab_user_name_text, listUrl);
	}
	
	/**
	 * 获取 FeedsFragmentPagerFactory
	 * 
	 * @param nameResId
	 *            页签名称
	 * @param autoRequest
	 *            是否自动请求数据
	 */
	public static Factory getFeeds(AlbumBean albumBean, int nameResId, String listUrl, boolean autoRequest)
	{
		return new Factory(albumBean, nameResId, R.drawable.selector_tab_user, R.color.selector_tab_user_name_text, listUrl, autoRequest);
	}
	
	@Override
	protected int contentResId()
	{
		return R.layout.album_detail_feeds_fragment;
	}
	
	@Override
	protected void initData()
	{
		super.initData();
		// Read after super.initData so the base setup runs first; it may be null if the arguments
		// lack the album, and both onEvent and onRequestSuccessed check for that before comparing
		// ids.
		mAlbumBean = (AlbumBean)getArguments().getSerializable(KEY_ALBUM);
	}
	
	@Override
	protected void initView(View view)
	{
		super.initView(view);
		// Both checks are needed: the fragment may sit in another activity, or the layout may give
		// a plain list view, and in either case no link is made.
		if (getActivity() instanceof AlbumDetailActivity && mListView instanceof AlbumDetailListView)
		{
			AlbumScrollRelativeLayout collapsibleView = ((AlbumDetailActivity)getActivity()).getScrollLayout();
			AlbumDetailListView collapsibleHelper = (AlbumDetailListView)mListView;
			collapsibleHelper.setAssociateScrollable(collapsibleView);
		}
	}
	
	@Override
	protected boolean supportPullRefresh(PtrFrameLayout ptrFrameLayout, View contentView, View headerView)
	{
		// Returning false turns pull-to-refresh off for this list.
		return false;
	}
	
	public void onEvent(DistributeFeedEvent distributeFeedEvent)
	{
		LogUtil.i(tag, "onEvent distributeFeedEvent = " + distributeFeedEvent);
		// Events are ignored for logged-out users, as in onRequestSuccessed, which only merges
		// local feeds when logged in.
		if (!UserLoginManager.isLogin())
		{
			return;
		}
		
		if (distributeFeedEvent != null && distributeFeedEvent.bean != null)
		{
			FeedBean bean = distributeFeedEvent.bean;
			if (Util.listIsEmpty(bean.albumBeans))
			{
				LogUtil.i(tag, "albums is null");
				return;
			}
			// Only the first album of the feed decides where it belongs; ids are compared ignoring
			// case, so "AB1" matches "ab1".
			AlbumBean localalbum = bean.albumBeans.get(0);
			if (localalbum == null || mAlbumBean == null)
			{
				return;
			}
			LogUtil.i(tag, "onEvent albumid = " + mAlbumBean.id + " localalbum id = " + localalbum.id);
			if (!mAlbumBean.id.equalsIgnoreCase(localalbum.id))
			{
				return;
			}
			LogUtil.i(tag, "onEvent bean = " + bean);
			
			if (bean == null)
			{
				LogUtil.i(tag, "bean is null");
				return;
			}
			// A new feed goes to the top only when the list already has items; with an empty or
			// unset adapter it is dropped and just logged.
			if (mAdapter != null && !mAdapter.isEmpty())
			{
				mAdapter.addItem(0, bean);
			}
			else
			{
				LogUtil.i(tag, "mAdapter = " + mAdapter);
			}
		}
	}
	
	@Override
	public void onRequestSuccessed(List response, String responseString)
	{
		//登录控制添加投稿
		if(UserLoginManager.isLogin() && mAdapter.isEmpty())
		{
			/**
			 * 按照专辑过滤投稿
			 */
			List<FeedBean> currentAlbumFeeds = new ArrayList<FeedBean>();
			// Keeps local feeds whose first album id equals this album's id, ignoring case; a feed
			// with no albums or a null first album is skipped, and so is every feed when
			// mAlbumBean is null.
			List<FeedBean> localFeeds = DistributeFeedManager.getFeeds();
			for(FeedBean localfeedbean : localFeeds)
			{
				/**
				 * 专辑空过滤
				 */
				if(Util.listIsEmpty(localfeedbean.albumBeans))
				{
					continue;
				}
				AlbumBean localalbum = localfeedbean.albumBeans.get(0);
				/**
				 * 专辑空
				 */
				if(localalbum == null || mAlbumBean == null)
				{
					continue;
				}
				if(localalbum.id.equalsIgnoreCase(mAlbumBean.id))
				{
					currentAlbumFeeds.add(localfeedbean);
				}
			}
			
			/**
			 * 去重
			 */
			List<FeedBean> needShowFeeds = new ArrayList<FeedBean>();
			// Drops local feeds the server already returned, matched by id ignoring case. Example:
			// local A and B, response holds B, so only A is added. Every response item must be a
			// FeedBean or the cast throws.
			for(FeedBean localfeedbean : currentAlbumFeeds)
			{
				boolean showLocalFeedbean = true;
				for(Object responseFeedBeanObj : response)
				{
					FeedBean responseFeedBean = (FeedBean)responseFeedBeanObj;
					if(responseFeedBean.id.equalsIgnoreCase(localfeedbean.id))
					{
						showLocalFeedbean = false;
					}
				}
				if(showLocalFeedbean)
				{
					needShowFeeds.add(localfeedbean);
				}
			}
			
			/**
			 * 显示
			 */
			mAdapter.addItems(needShowFeeds);
		}
		// The local feeds are added before the base class handles the server list.
		super.onRequestSuccessed(response, responseString);
	}
	
	/**
	 * Pager factory that also carries the album, so each fragment it creates gets it in its
	 * arguments.
	 */
	public static class Factory extends FeedsFragment.Factory
	{
		protected AlbumBean mAlbumBean;
		
		/**
		 * @param nameResid
		 *            页签名称
		 * @param iconResid
		 *            页签背景
		 * @param listUrl
		 *            接口地址
		 */
		public Factory(AlbumBean albumBean, int nameResid, int iconResid, int textColorResId, String listUrl)
		{
			super(nameResid, iconResid, textColorResId, listUrl);
			mAlbumBean = albumBean;
		}
		
		public Factory(AlbumBean albumBean, int nameResid, int iconResid, int textColorResId, String listUrl, boolean autoRequest)
		{
			super(nameResid, iconResid, textColorResId, listUrl, autoRequest);
			mAlbumBean = albumBean;
		}
		
		@Override
		protected Bundle makeArgs(Bundle args)
		{
			args = super.makeArgs(args);
			// A new Bundle is made if the superclass returns null, so the album is always stored.
			if (args == null)
			{
				args = new Bundle();
			}
			args.putSerializable(KEY_ALBUM, mAlbumBean);
			return args;
		}
		
		@Override
		protected GeneralFragment createFragment()
		{
			return new AlbumDetailFeedsFragment();
		}
	}
	
}
