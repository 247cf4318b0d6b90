/*
 * Shows a profile screen for the UserBean passed as an intent extra. onCreate builds three tabs
 * from the user's id: favorite feeds, followed albums and uploaded feeds. NavBarLayoutView and
 * ViewPager are kept in step through each other's listeners. Each onResume refills name, avatar,
 * number and score, and asks the server for a fresh score. Tab labels and the settings and edit
 * icons depend on whether the viewed user is the logged-in one.
 */
package com.ixdetro.cartoon.view.common.user;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixdetro.cartoon.R;
import com.ixdetro.cartoon.UrlUtil;
import com.ixdetro.cartoon.mananger.UserLoginManager;
import com.ixdetro.cartoon.model.StateEvent;
import com.ixdetro.cartoon.model.UserBean;
import com.ixdetro.cartoon.model.adapter.NavPagerAdapter;
import com.ixdetro.cartoon.util.GlideUtil;
import com.ixdetro.cartoon.util.LogUtil;
import com.ixdetro.cartoon.util.ToastUtil;
import com.ixdetro.cartoon.view.common.GeneralActivity;
import com.ixdetro.cartoon.view.common.GeneralFragment;
import com.ixdetro.cartoon.view.common.NavBarLayoutView;
import com.ixdetro.cartoon.view.common.PageWithTabFactory;
import com.ixdetro.volley.IVolleyListener;
import com.ixdetro.volley.VolleyManager;
import com.android.volley.NetworkResponse;
import com.android.volley.VolleyError;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class UserHomeActivity extends GeneralActivity 
implements View.OnClickListener,
NavBarLayoutView.OnTabChangeListener, ViewPager.OnPageChangeListener{

	public static final String tag = "UserHomeActivity";
	private UserBean mUserBean;
	private static final String KEY_USER = "key_user";

	/**
	 * A null bean is refused with a log and a toast, and no activity starts.
	 */
	public static void launch(Context context, UserBean userBean){
		if(userBean == null){
			LogUtil.w(tag, "launch userbean is null");
			ToastUtil.showToast(context, R.string.op_failed_try);
			return;
		}

		Intent i = new Intent(context, UserHomeActivity.class);
		i.putExtra(KEY_USER, userBean);
		context.startActivity(i);
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_home_activity);
		// Later code, including isUserSelf, dereferences mUserBean.id, so the extra must be
		// present.
		mUserBean = (UserBean) getIntent().getSerializableExtra(KEY_USER);
		initView();
	}

	@Override
	protected void onResume() {
		super.onResume();
		initData();
	}

	protected boolean isUserSelf(){
		// An exact, case-sensitive match against the current login uid.
		return mUserBean.id.equals(UserLoginManager.getLoginUid());
	}

	private List<PageWithTabFactory> pageFactories;
	private void initPageFactories() {

		// Built once. Later calls keep the existing list and its tab order.
		if(pageFactories == null){
			pageFactories = new ArrayList<PageWithTabFactory>();
			// Tab index 0 is favorites, 1 is followed albums and 2 is uploads. Nav bar and pager
			// indices follow this order. The last two tabs pass autoRequest false.
			pageFactories.add(UserFeedsFramgnet.getFeeds(isUserSelf() ? 
                      R.string.user_mine_tab_fav : R.string.user_other_tab_fav, 
					UrlUtil.getUserList(mUserBean.id, StateEvent.sAction_fav, StateEvent.sType_Feed)));
			pageFactories.add(
					UserFollowAlbumsFramgnet.getFeeds(isUserSelf() ? 
					R.string.user_mine_tab_follow : R.string.user_other_tab_follow, 
					UrlUtil.getUserList(mUserBean.id, StateEvent.sAction_follow, StateEvent.sType_Album),
					false));
			pageFactories.add(
					UserDistributeFeedsFramgnet.getFeeds(isUserSelf() ? 
					R.string.user_mine_tab_upload : R.string.user_other_tab_upload, 
					UrlUtil.getUserList(mUserBean.id, StateEvent.sAction_upload, StateEvent.sType_Feed),
					false));
		}
	}

	private View mBackView;
	private ImageView mAvatarIv;
	private TextView mNameTv;
	private TextView mNumTv;
	private TextView mScoreTv;
	private View mSetView;
	private View mEditView;
	private NavBarLayoutView mNavBar;
	private NavPagerAdapter mAdapter;
	private ViewPager mPager;
	private void initView(){
		// Must run first, because the nav bar and pager adapter both read pageFactories.
		initPageFactories();
		mBackView = findViewById(R.id.top_bar_back_ll);
		mAvatarIv = findViewById(R.id.user_info_avatar_iv);
		mNameTv = findViewById(R.id.user_info_name_tv);
		mNumTv = findViewById(R.id.user_info_number_tv);
		mScoreTv = findViewById(R.id.user_info_score_tv);
		mSetView = findViewById(R.id.user_set_iv);
		mEditView = findViewById(R.id.user_edit_iv);

		mNavBar = findViewById(R.id.user_nav_bar_layout);
		mNavBar.setBackgroundColor(getResources().getColor(R.color.color_bggray));
		mNavBar.initViewWrapWidth(pageFactories);
		mNavBar.setCurrentTab(0);
		mNavBar.setOnTabChangeListener(this);

		mAdapter = new NavPagerAdapter(getSupportFragmentManager(),this, pageFactories);
		mPager = findViewById(R.id.user_home_pager);
		mPager.setAdapter(mAdapter);
		// A limit of 1 keeps each neighbour page alive. With three tabs, selecting the middle one
		// keeps all three.
		mPager.setOffscreenPageLimit(1);//view pager的预加载
		mPager.setOnPageChangeListener(this);
		mPager.setCurrentItem(0);

		// Settings and edit icons are hidden when viewing another user.
		if(!isUserSelf()){
			mSetView.setVisibility(View.GONE);
			mEditView.setVisibility(View.GONE);
		}
		mBackView.setOnClickListener(this);
		mSetView.setOnClickListener(this);
		mEditView.setOnClickListener(this);
	}

	public void initData(){
		// The score request is sent before the fields are filled. Its response may later replace
		// the score set below.
		requestScore();
		if(mUserBean != null){
			// For one's own profile, name and avatar come from the current login user rather than
			// the passed bean.
			if(mUserBean.id.equalsIgnoreCase(UserLoginManager.getLoginUid())){
				mNameTv.setText("" + UserLoginManager.getUser().name);
				GlideUtil.loadImageShape(this, UserLoginManager.getUser().avatar, mAvatarIv, 1, 3);
			}else{
				mNameTv.setText("" + mUserBean.name);
				GlideUtil.loadImageShape(this, mUserBean.avatar, mAvatarIv, 1, 3);
			}
			mNumTv.setText("ID: " + mUserBean.number);
			// Zero or negative scores show as "--".
			if(mUserBean.score <= 0){
				mScoreTv.setText("积分: --");
			}else{
				mScoreTv.setText("积分: " + mUserBean.score);
			}
		}
	}

	private void requestScore() {
		if(mUserBean != null){
			IVolleyListener listener = new IVolleyListener() {

				@Override
				public void onResponse(String response, NetworkResponse nr) {
					try {
						// Reads res.score, and optInt gives 0 when score is absent. If res is
						// missing, the resulting exception is caught, and the label keeps its old
						// text.
						int score = new JSONObject(response).optJSONObject("res").optInt("score");
						mUserBean.score = score;
						mScoreTv.setText("积分: " + mUserBean.score);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

				// Errors are ignored, and the previously shown score stays.
				@Override
				public void onErrorResponse(VolleyError ve, NetworkResponse nr) {
				}

				@Override
				public void onFinish() {
				}
			};

			VolleyManager.get(UrlUtil.getUserScore(mUserBean.id), null, listener);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.top_bar_back_ll:
			finish();
			break;
		case R.id.user_set_iv:
			AccountSettingActivity.launch(this);
			break;
		default:
			break;
		}
	}

	@Override
	public void onPageScrolled(int index, float offset,
			int offsetPixels) {
		LogUtil.d(this, "onPageScrolled", "index="+index + 
				", offset=" + offset + ", offsetPixels=" +offsetPixels);
	}

	@Override
	public void onPageScrollStateChanged(int newState) {
		LogUtil.d(this, "onPageScrollStateChanged", "newState=" + newState);
	}

	@Override
	public void onPageSelected(int index) {
		LogUtil.i(this, "onPageSelected", "index="+index);
		// Keeps the nav bar on the same index. getInstanceItem may return null before that
		// fragment exists, so the null check guards onSwitchIn.
		mNavBar.setCurrentTab(index);
		GeneralFragment f = mAdapter.getInstanceItem(index);
		if(f != null)
			f.onSwitchIn(index);
	}
	
	@Override
	public void onTabSelected(int index) {
		LogUtil.i(this, "onTabSelected", "index="+index);
		// Moving the pager fires onPageSelected, which then syncs the nav bar and switches in the
		// fragment.
		mPager.setCurrentItem(index);
	}

	@Override
	public void onTabDoubleTap() {
		LogUtil.i(this, "onTabDoubleTap");
	}
}
