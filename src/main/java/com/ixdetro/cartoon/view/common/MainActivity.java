/*
 * Home screen that hosts three tabbed list pages in a ViewPager, plus top-bar buttons for the user
 * home, albums, settings and search. onCreate sets up login state, the Volley managers, Weibo and
 * the Umeng analytics and push agent, then inflates the layout and builds the pages. The pager and
 * nav bar update each other through their listeners, and a newly selected page is told it was
 * switched in. A new intent refreshes every page already created, and back closes a popup, returns
 * to the first page or starts quitting, in that order.
 */
package com.ixdetro.cartoon.view.common;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;

import com.ixdetro.cartoon.Const;
import com.ixdetro.cartoon.R;
import com.ixdetro.cartoon.UrlUtil;
import com.ixdetro.cartoon.login.LoginUtil;
import com.ixdetro.cartoon.mananger.KVManager;
import com.ixdetro.cartoon.mananger.PopWindowManager;
import com.ixdetro.cartoon.mananger.UserLoginManager;
import com.ixdetro.cartoon.model.adapter.NavPagerAdapter;
import com.ixdetro.cartoon.util.CtxUtil;
import com.ixdetro.cartoon.util.LogUtil;
import com.ixdetro.cartoon.util.PrefUtil;
import com.ixdetro.cartoon.util.QuitAppUtil;
import com.ixdetro.cartoon.view.album.AlbumListActivity;
import com.ixdetro.cartoon.view.album.AlbumsRefreshFragment;
import com.ixdetro.cartoon.view.common.user.UserFollowFeedsFragment;
import com.ixdetro.cartoon.view.common.user.UserHomeActivity;
import com.ixdetro.cartoon.view.search.SearchActivity;
import com.ixdetro.module.login.weibo.WeiBoUtil;
import com.ixdetro.volley.VolleyManager;
import com.ixdetro.volley.VolleyManagerOther;
import com.umeng.analytics.AnalyticsConfig;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;
import com.umeng.message.UmengRegistrar;

import java.util.ArrayList;
import java.util.List;

public class MainActivity extends GeneralActivity implements ViewPager.OnPageChangeListener, NavBarLayoutView.OnTabChangeListener, View.OnClickListener {
    private static final String tag = "MainActivity";

    public static void launch(Context context) {
        Intent intent = new Intent(context, MainActivity.class);
        context.startActivity(intent);
    }

    private NavBarLayoutView mNavbarView;

    private List<PageWithTabFactory> mPageFactories;

    private ViewPager mViewPager;
    private NavPagerAdapter mAdapter;
    private View mUserView, mAlbumView, mSetView, mSearchView;
    private int mDefaultIndex = 0;

    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Every page fragment already created is asked to refresh its content.
        refresh();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Runs before the Volley setup because setSession below reads the session from
        // UserLoginManager.
        UserLoginManager.init(this);

        VolleyManager.init(this);
        VolleyManager.setUserAgent(Const.UserAgent.userAgent(this));
        VolleyManager.setSession(UserLoginManager.getSession());
        VolleyManagerOther.init(this);
        
        WeiBoUtil.getInstance().initWeibo(this, null);

        // Sets the analytics channel and debug mode, then applies the stored "key_notify" choice
        // to the push agent.
        umengConfig();

        setContentView(R.layout.main_activity);

        LogUtil.setLogLevel(Const.PARAMS.DEBUG ? 1 : 8);

        initPageFactories();
        initView();

        // Initialized here and saved in onDestroy.
        KVManager.init(this);
    }

    private void umengConfig() {
        AnalyticsConfig.setChannel(CtxUtil.getUmengChannel(this));
        MobclickAgent.setDebugMode(Const.PARAMS.DEBUG);

        checkPushSwitch();

    }

    private void checkPushSwitch() {
        final PushAgent pushAgent = PushAgent.getInstance(this);
        boolean enablePush = PrefUtil.getBoolean(this, "key_notify", true);
        if (enablePush) {
            pushAgent.enable();
            // The registration id is only logged.
            String deviceToken = UmengRegistrar.getRegistrationId(this);
            LogUtil.i(tag, "device_token = " + deviceToken);
        } else {
            pushAgent.disable();
        }
    }

    private void initPageFactories() {
        // The list is built once per activity instance; the null check stops a second call from
        // rebuilding it.
        if (mPageFactories == null) {
            mPageFactories = new ArrayList<PageWithTabFactory>();
            mPageFactories.add(AlbumsRefreshFragment.getFeeds(R.string.album, UrlUtil.getAlbumList()));
            mPageFactories.add(ChosenFeedsFragment.getFeeds(R.string.main_tab_chosen, UrlUtil.getChosen()));
            // The follow feed URL includes the login uid as read at this moment.
            mPageFactories.add(UserFollowFeedsFragment.getFeeds(R.string.main_tab_follow, UrlUtil.getUserFollow(UserLoginManager.getLoginUid()), false));
        }
    }

    private void initView() {
        mNavbarView = findViewById(R.id.main_nav_bar_layout);
        mViewPager = findViewById(R.id.main_viewpager);
        mUserView = findViewById(R.id.main_user_iv);
        mAlbumView = findViewById(R.id.main_album_iv);
        mSetView = findViewById(R.id.main_set_iv);
        mSearchView = findViewById(R.id.main_search_tv);

        // Adapter and nav bar share mPageFactories, so tab i always maps to page i.
        mAdapter = new NavPagerAdapter(getSupportFragmentManager(), this, mPageFactories);

        mNavbarView.initViewWrapWidth(mPageFactories);
        mNavbarView.setOnTabChangeListener(this);
        // The nav bar and pager both start at mDefaultIndex, so they agree before any listener
        // fires.
        mNavbarView.setCurrentTab(mDefaultIndex);

        mViewPager.setAdapter(mAdapter);
        mViewPager.addOnPageChangeListener(this);
        mViewPager.setCurrentItem(mDefaultIndex);
        // With three pages, a limit of 2 on each side of the current page keeps every page alive
        // once it has been created.
        mViewPager.setOffscreenPageLimit(2);

        mUserView.setOnClickListener(this);
        mAlbumView.setOnClickListener(this);
        mSetView.setOnClickListener(this);
        mSearchView.setOnClickListener(this);
    }

    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    /**
     * Keeps the nav bar in step with swipes. A fragment not yet instantiated comes back null and
     * is skipped.
     */
    public void onPageSelected(int position) {
        LogUtil.i(tag, "onPageSelected position = " + position);
        mNavbarView.setCurrentTab(position);
        GeneralFragment fragment = mAdapter.getInstanceItem(position);
        if (fragment != null) {
            fragment.onSwitchIn(position);
        }
    }

    public void onPageScrollStateChanged(int state) {
    }

    /**
     * Keeps the pager in step with tab taps; a change of page then fires onPageSelected.
     */
    public void onTabSelected(int index) {
        mViewPager.setCurrentItem(index);
    }

    public void onTabDoubleTap() {
    }

    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.main_user_iv:
                // The user home opens only when LoginUtil.needLogin returns false.
                if (!LoginUtil.needLogin(this)) {
                    UserHomeActivity.launch(this, UserLoginManager.getUser());
                }
                break;
            case R.id.main_search_tv:
                SearchActivity.launch(view.getContext());
                break;
            case R.id.main_album_iv:
                AlbumListActivity.launch(this);
                break;
            case R.id.main_set_iv:
                LocalSetActivity.launch(this);
                break;
        }
    }

    protected void loginSuccess() {
        super.loginSuccess();
    }

    private void refresh() {
        if (mAdapter != null) {
            for (int i = 0; i < mAdapter.getCount(); i++) {
                GeneralFragment fragment = mAdapter.getInstanceItem(i);
                if (fragment != null) {
                    fragment.refreshContent();
                }
            }
        }
    }

    /**
     * Back is handled in this order: dismiss an open popup, else return to the first page, else
     * hand off to QuitAppUtil.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result = true;
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // When a popup was dismissed, back does nothing more.
                if (PopWindowManager.dismiss()) {
                } else {
                    if (mViewPager.getCurrentItem() != 0) {
                        mViewPager.setCurrentItem(0);
                    } else {
                        QuitAppUtil.quitApp(this, new QuitAppUtil.OnQuitAppListener() {
                            @Override
                            public void quitApp(Context context) {
                                LogUtil.i(tag, "quitapp");
                            }
                        });
                    }
                }
                break;
            default:
                result = super.onKeyDown(keyCode, event);
                break;
        }
        // The back key is always reported as handled; other keys go to the superclass.
        return result;
    }

    @Override
    protected void onDestroy() {
        // Saved before super.onDestroy runs.
        KVManager.save(this);
        super.onDestroy();
    }

}
