/*
 * Album detail screen: a header showing the album, a title bar with back, share, follow and submit
 * buttons, and a ViewPager with three tabs built from page factories. The AlbumBean comes in the
 * launch Intent under KEY_BEAN; without it the activity closes at once. The nav bar and the pager
 * are kept in step through onTabSelected and onPageSelected. Follow state is shared through
 * EventBus: a successful follow request flips mItem.isFollow and posts the bean, and onEvent
 * updates the follow button for any posted bean with the same id. The album fragments reach the
 * collapsible scroll layout through getScrollLayout.
 */
package com.ixdetro.cartoon.view.common;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.ixdetro.cartoon.R;
import com.ixdetro.cartoon.UrlUtil;
import com.ixdetro.cartoon.login.LoginUtil;
import com.ixdetro.cartoon.mananger.PopWindowManager;
import com.ixdetro.cartoon.model.AlbumBean;
import com.ixdetro.cartoon.model.HttpResponseBean;
import com.ixdetro.cartoon.model.StateEvent;
import com.ixdetro.cartoon.model.adapter.NavPagerAdapter;
import com.ixdetro.cartoon.util.LogUtil;
import com.ixdetro.cartoon.util.ToastUtil;
import com.ixdetro.cartoon.view.album.AlbumCommentFragment;
import com.ixdetro.cartoon.view.album.AlbumDetailFeedsFragment;
import com.ixdetro.cartoon.view.album.AlbumDetailHeaderView;
import com.ixdetro.cartoon.view.album.AlbumOfficialFragment;
import com.ixdetro.cartoon.view.album.AlbumScrollRelativeLayout;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * 图集详情Activity
 */
public class AlbumDetailActivity extends GeneralActivity
	implements View.OnClickListener,
	NavBarLayoutView.OnTabChangeListener,
	ViewPager.OnPageChangeListener
{
	private static final String   tag       = "AlbumDetailActivity";
	private static final String   KEY_BEAN = "key_bean";
	/**
	 * Built once in initPageFactories; its order sets the tab and page indexes.
	 */
	private List<PageWithTabFactory> pageFactories;                                         //page页静态表
	private ViewPager             mViewPager;
	private NavPagerAdapter       mAdapter;                                                //vp加载网络使用adapter
	private NavBarLayoutView      mNavBar;                                                    //头部导航控件
	private AlbumScrollRelativeLayout mScrollLayout;                                 //滑动view
	private AlbumDetailHeaderView     mHeaderView;                                         //头部view
	                                                                              
	private AlbumBean mItem;                                                                    //item
	                                                                              
	private View               mBackView;                                                       //返回
	private TextView           mBackTv;
	private View               mShareView;                                                      //分享图集
	private StateLinearLayout  mStateLinearLayout;                                              //图集关注和取消关注
	
	private View mDistributeView;//投稿按钮
	
	public static void launch(Context context, AlbumBean bean)
	{
		
		// A null bean shows a failure toast and starts nothing.
		if (bean == null)
		{
			LogUtil.w(tag, "bean is null");
			ToastUtil.showToast(context, R.string.op_failed);
			return;
		}
		
		Intent intent = new Intent(context, AlbumDetailActivity.class);
		intent.putExtra(KEY_BEAN, bean);
		context.startActivity(intent);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.album_detail_activity);
		mItem = (AlbumBean)getIntent().getSerializableExtra(KEY_BEAN);
		// Without the album nothing below can be built, so the screen closes before any view or
		// EventBus setup.
		if (mItem == null)
		{
			ToastUtil.showToast(this, R.string.op_failed_try);
			finish();
			return;
		}
		// The factories must exist before initView, which hands them to the nav bar and the pager
		// adapter.
		initPageFactories();
		initView();
		// Registered only after the views exist, so onEvent can update the follow button.
		EventBus.getDefault().register(this);
	}
	
	private void initPageFactories()
	{
		if(pageFactories == null)
		{
			// Index 0 is the official feeds, 1 the submitted feeds with auto request off, 2 the
			// comments with auto request off.
			pageFactories = new ArrayList<PageWithTabFactory>();
			/**
			 * 官方
			 */
			pageFactories.add(AlbumOfficialFragment.getFeeds(R.string.album_feeds_tab_official, UrlUtil.getAlbumDetailOfficial(mItem.id)));
			/**
			 * 投稿
			 */
			pageFactories.add(AlbumDetailFeedsFragment.getFeeds(mItem, R.string.album_feeds_tab_name, UrlUtil.getAlbumDetail(mItem.id),false));
			/**
			 * 评论
			 */
			pageFactories.add(AlbumCommentFragment.getFeeds(mItem, R.string.comment, UrlUtil.getComment(StateEvent.sType_Album,mItem.id), false, mItem));
		}
	}
	
	/**
	 * 初始化控件
	 */
	private void initView()
	{
		/**
		 * title bar
		 */
		mBackView = findViewById(R.id.top_bar_back_ll);
		mBackTv = findViewById(R.id.top_bar_back_tv);
		mShareView = findViewById(R.id.album_top_share_iv);
		mDistributeView = findViewById(R.id.album_detail_distribute_iv);
		mStateLinearLayout = findViewById(R.id.album_top_fav_sll);
		mBackView.setOnClickListener(this);
		mShareView.setOnClickListener(this);
		mDistributeView.setOnClickListener(this);
		mStateLinearLayout.setOnClickListener(this);
		// Binds the follow button to the album follow action for this album id.
		mStateLinearLayout.set(StateEvent.Type.Album, StateEvent.Action.Follow, mItem.id);
		mStateLinearLayout.setOnResponseListener(new StateLinearLayout.OnResponseListener()
		{
			
			@Override
			public void onSuccessed(HttpResponseBean result)
			{
				// Flips the local follow flag and posts the bean; this activity's own onEvent
				// receives it too.
				mItem.isFollow = !mItem.isFollow;
				EventBus.getDefault().post(mItem);
			}
			
			@Override
			public void onFailed(HttpResponseBean response)
			{
				
			}
		});
		
		// Shows the trimmed album name, or nothing if it is blank.
		mBackTv.setText((TextUtils.isEmpty(mItem.name.trim()) ? "" : mItem.name.trim() + ""));
		mStateLinearLayout.setSelected(mItem.isFollow);
		/**
		 * 其他组件
		 */
		mScrollLayout = findViewById(R.id.album_detail_scroll_relative_layout);
		mHeaderView = findViewById(R.id.album_detail_header_view);
		mNavBar = findViewById(R.id.album_detail_nav_bar_layout);
		mViewPager = findViewById(R.id.album_detail_vp);
		/**
		 * 设置图集信息
		 */
		mHeaderView.setAlbum(mItem);
		/**
		 * 设置Viewpager
		 */
		mViewPager.setOffscreenPageLimit(3);
		mViewPager.setOnPageChangeListener(this);
		mNavBar.setBackgroundColor(getResources().getColor(R.color.color_bggray));
		mNavBar.initViewWrapWidth(pageFactories);
		// Tab 0 matches the pager's first page.
		mNavBar.setCurrentTab(0);
		mNavBar.setOnTabChangeListener(this);
		mAdapter = new NavPagerAdapter(getSupportFragmentManager(), this, pageFactories);
		mViewPager.setAdapter(mAdapter);
	}
	
	/**
	 * Read by the album fragments in their initView; null until initView has run.
	 */
	public AlbumScrollRelativeLayout getScrollLayout()
	{
		return mScrollLayout;
	}
	
	@Override
	public void onClick(View v)
	{
		LogUtil.i(tag, "onClick");
		switch (v.getId())
		{
			case R.id.top_bar_back_ll:
				finish();
				break;
			case R.id.album_top_fav_sll:
				// Selection flips right away, before the server answers. On a failure
				// StateLinearLayout puts it back.
				v.setSelected(!v.isSelected());
				mStateLinearLayout.requestState();
				break;
			case R.id.album_top_share_iv:
				PopWindowManager.showSharePop(v, mItem.cover, StateEvent.sType_Album, mItem.id, mItem.title, mItem.desc);
				break;
			case R.id.album_detail_distribute_iv:
				//登录控制添加投稿
				if (!LoginUtil.needLogin(this))
				{
					PopWindowManager.showDistributeTypePop(
							AlbumDetailActivity.this,
							mDistributeView,
							mItem);
				}
				break;
		}
	}
	
	@SuppressWarnings("unused")
	public void onEvent(AlbumBean bean)
	{
		LogUtil.i(tag, "onEvent bean = " + bean);
		if (bean == null)
		{
			LogUtil.w(tag, "bean is null");
			return;
		}
		// Only a bean with the same album id, ignoring case, updates the follow flag and button;
		// events for other albums are ignored.
		if (mItem.id.equalsIgnoreCase(bean.id))
		{
			mItem.isFollow = bean.isFollow;
			mStateLinearLayout.setSelected(mItem.isFollow);
		}
	}
	
	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		// Pairs with the register call in onCreate so the bus stops delivering to this activity.
		EventBus.getDefault().unregister(this);
	}
	
	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
	{
	
	}
	
	@Override
	public void onPageSelected(final int index)
	{
		LogUtil.i(this, "onPageSelected index = " + index);
		mNavBar.setCurrentTab(index);
		// The fragment may not exist yet; onSwitchIn is only called on one that does.
		GeneralFragment fragment = mAdapter.getInstanceItem(index);
		if (fragment != null)
		{
			fragment.onSwitchIn(index);
		}
	}
	
	@Override
	public void onPageScrollStateChanged(int state)
	{
		LogUtil.i(this, "onPageScrollStateChanged state = " + state);
	}
	
	/**
	 * @param index
	 *            页签顺序
	 */
	@Override
	public void onTabSelected(int index)
	{
		// Moving the pager to a new page leads to onPageSelected, which updates the nav bar and
		// notifies the fragment.
		mViewPager.setCurrentItem(index);
		LogUtil.i(this,  "onTabSelected index = " + index);
	}
	
	/**
	 * 双击导航条,此处仅记录日志
	 */
	@Override
	public void onTabDoubleTap()
	{
		LogUtil.i(this, "onTabDoubleTap");
	}
	
}
