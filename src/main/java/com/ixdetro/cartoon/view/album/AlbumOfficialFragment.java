/*
 * Shows the official feeds of an album as a single page. Unlike the base class, onRequestSuccessed
 * builds its items from the raw response text through OfficialUtil.dataAssemble and never calls
 * super. After any success the adapter is marked as having no more data. The list uses
 * AlbumOfficialAdapter, has no pull-to-refresh, and is tied to the album detail activity's scroll
 * layout like the submitted-feeds tab.
 */
package com.ixdetro.cartoon.view.album;

import android.os.Bundle;
import android.view.View;

import com.ixdetro.cartoon.Const;
import com.ixdetro.cartoon.R;
import com.ixdetro.cartoon.model.FeedBean;
import com.ixdetro.cartoon.model.adapter.AlbumOfficialAdapter;
import com.ixdetro.cartoon.model.adapter.BaseAdapter;
import com.ixdetro.cartoon.util.LogUtil;
import com.ixdetro.cartoon.util.OfficialUtil;
import com.ixdetro.cartoon.view.common.AlbumDetailActivity;
import com.ixdetro.cartoon.view.common.GeneralFragment;
import com.ixdetro.cartoon.view.feed.FeedsFragment;

import in.srain.cube.views.ptr.PtrFrameLayout;

import java.util.List;

/**
 * 官方Feeds
 */
public class AlbumOfficialFragment extends FeedsFragment
{
	private static final String tag = "AlbumOfficialFragment";
	
	/**
	 * 根据指定的param构造fragment
	 */
	public static FeedsFragment instantiateItem(String listUrl)
	{
		Bundle args = new Bundle();
		args.putString("key_request_url", listUrl);
		args.putBoolean("key_auto_request", true);
		FeedsFragment fragment = new FeedsFragment();
		fragment.setArguments(args);
		return fragment;
	}
	
	/**
	 * 获取 FeedsFragmentPagerFactory
	 * 
	 * @param nameResId
	 *            页签名称
	 */
	public static Factory getFeeds(int nameResId, String listUrl)
	{
		// Auto request defaults to true.
		return getFeeds(nameResId, listUrl, true);
	}
	
	/**
	 * 获取 FeedsFragmentPagerFactory
	 * 
	 * @param nameResId
	 *            页签名称
	 * @param autoRequest
	 *            是否自动请求数据
	 */
	public static Factory getFeeds(int nameResId, String listUrl, boolean autoRequest)
	{
		return new Factory(nameResId, R.drawable.selector_tab_user, R.color.selector_tab_user_name_text, listUrl, autoRequest);
	}
	
	@Override
	protected int contentResId()
	{
		return R.layout.album_detail_official_feeds_fragment;
	}
	
	@Override
	protected BaseAdapter instanceAdapter()
	{
		// Supplies the adapter used for the official items in place of the base one.
		return new AlbumOfficialAdapter(getContext());
	}
	
	@Override
	protected void initView(View view)
	{
		super.initView(view);
		// Scrolling is linked only inside AlbumDetailActivity with an AlbumDetailListView;
		// otherwise the list scrolls on its own.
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
		return false;
	}
	
	@Override
	public void onRequestSuccessed(List response, String responseString)
	{
		// The parsed response list is not used; the items come from the raw string.
		List<FeedBean> beans = OfficialUtil.dataAssemble(responseString);
		
		closeHeaderAndFooter();
		// On a null or empty result the header shows the empty state if nothing is listed yet,
		// otherwise the footer does.
		if (beans == null || beans.isEmpty())
		{
			// 无更多数据
			mAdapter.noMoreDatas();
			if (mAdapter.isEmpty())
			{
				setHeaderStatus(Const.LoadingStatus.EMPTY);
			}
			else
			{
				setFooterStatus(Const.LoadingStatus.EMPTY);
			}
		}
		else
		{
			//正常给值
			mAdapter.addItems(beans);
			// Even with items, the list is treated as complete after this single load.
			mAdapter.noMoreDatas();
			setFooterStatus(Const.LoadingStatus.EMPTY);
			LogUtil.i(tag, "onRequestSuccessed setFooterStatus empty");
		}
		
	}
	
	/**
	 * 创建ViewPager使用工厂类
	 */
	public static class Factory extends FeedsFragment.Factory
	{
		/**
		 * @param nameResid
		 *            页签名称
		 * @param iconResid
		 *            页签背景
		 * @param listUrl
		 *            接口地址
		 */
		public Factory(int nameResid, int iconResid, int textColorResId, String listUrl)
		{
			super(nameResid, iconResid, textColorResId, listUrl);
		}
		
		public Factory(int nameResid, int iconResid, int textColorResId, String listUrl, boolean autoRequest)
		{
			super(nameResid, iconResid, textColorResId, listUrl, autoRequest);
		}
		
		@Override
		protected GeneralFragment createFragment()
		{
			return new AlbumOfficialFragment();
		}
	}
}
