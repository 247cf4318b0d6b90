/*
 * Shows the detail screen for one album. `launch` passes an `AlbumBean` through the Intent, and
 * `onCreate` reads it back, finishing at once if it is absent. Otherwise it builds three tab pages
 * (official feeds, album feeds and comments) and wires the header, nav bar and ViewPager to them.
 * The nav bar and pager keep each other in step: a tab tap moves the pager, and a page change
 * highlights the tab and notifies that page's fragment. Follow state lives in `mItem.isFollow` and
 * is shared over EventBus: a confirmed follow request flips it and posts the bean, and `onEvent`
 * copies the state from any posted bean with the same id.
 */
package com.ixdetro.cartoon.view.album;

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
import com.ixdetro.cartoon.view.common.AddCommentActivity;
import com.ixdetro.cartoon.view.common.GeneralActivity;
import com.ixdetro.cartoon.view.common.GeneralFragment;
import com.ixdetro.cartoon.view.common.NavBarLayoutView;
import com.ixdetro.cartoon.view.common.PageWithTabFactory;
import com.ixdetro.cartoon.view.common.StateLinearLayout;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class AlbumDetailActivity extends GeneralActivity implements View.OnClickListener, NavBarLayoutView.OnTabChangeListener, ViewPager.OnPageChangeListener {

    private static final String tag = "AlbumDetailActivity";
    private static final String KEY_BEAN = "key_bean";
    private AlbumBean mItem;
    private AlbumDetailScrollView mScrollView;
    private AlbumDetailHeaderView mHeaderView;
    private NavBarLayoutView mNavBar;
    private ViewPager mViewPager;
    private List<PageWithTabFactory> pageFactories;
    private NavPagerAdapter mAdapter;
    private View mBackView;
    private TextView mBackTv;
    private View mShareView;
    private View mAddComment;
    private View mDistributeView;
    private StateLinearLayout mStateLinearLayout;

    /**
     * A null bean is rejected with a log line and a toast before any Intent is built. The bean
     * travels as a Serializable extra under `KEY_BEAN`, which `onCreate` reads back.
     */
    public static void launch(Context context, AlbumBean bean) {
        if (bean == null) {
            LogUtil.w(tag, "bean is null");
            ToastUtil.showToast(context, R.string.op_failed);
            return;
        }
        Intent intent = new Intent(context, AlbumDetailActivity.class);
        intent.putExtra(KEY_BEAN, bean);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.album_detail_activity);

        // Without a bean the screen finishes right away, so the view setup and bus registration,
        // which all dereference `mItem`, never run.
        mItem = (AlbumBean) getIntent().getSerializableExtra(KEY_BEAN);
        if (mItem == null) {
            ToastUtil.showToast(this, R.string.op_failed_try);
            finish();
        } else {
            initPageFactories();
            initView();
            // Registration comes after `initView` because `onEvent` uses `mStateLinearLayout`,
            // which is only assigned there.
            EventBus.getDefault().register(this);
        }
    }

    /**
     * The null check builds the list once. The order of the adds fixes the tab order: index 0 is
     * official feeds, 1 is album feeds and 2 is comments, the same index the nav bar, pager and
     * `onPageSelected` use.
     */
    private void initPageFactories() {
        if (pageFactories == null) {
            pageFactories = new ArrayList<>();
            pageFactories.add(AlbumOfficialFeedsFragment.getFeeds(R.string.album_feeds_tab_official, UrlUtil.getAlbumDetailOfficial(mItem.id)));
            pageFactories.add(AlbumFeedsFragment.getFeeds(mItem, R.string.album_feeds_tab_name, UrlUtil.getAlbumDetail(mItem.id), false));
            pageFactories.add(AlbumCommentFragment.getFeeds(mItem, R.string.comment, UrlUtil.getComment(StateEvent.sType_Album, mItem.id), false, mItem));
        }
    }

    private void initView() {
        mBackView = findViewById(R.id.top_bar_back_ll);
        mBackTv = findViewById(R.id.top_bar_back_tv);
        mShareView = findViewById(R.id.album_top_share_iv);
        mDistributeView = findViewById(R.id.album_detail_distribute_iv);
        mStateLinearLayout = findViewById(R.id.album_top_fav_sll);
        mAddComment = findViewById(R.id.add_comment_rl);
        mBackView.setOnClickListener(this);
        mShareView.setOnClickListener(this);
        mDistributeView.setOnClickListener(this);
        mStateLinearLayout.setOnClickListener(this);
        mAddComment.setOnClickListener(this);
        // Binds the follow control to this album, so its `requestState` sends the follow action
        // for `mItem.id`.
        mStateLinearLayout.set(StateEvent.Type.Album, StateEvent.Action.Follow, mItem.id);
        mStateLinearLayout.setOnResponseListener(new StateLinearLayout.OnResponseListener() {
            @Override
            public void onFailed(HttpResponseBean bean) {

            }

            @Override
            public void onSuccessed(HttpResponseBean httpResponseBean) {
                mItem.isFollow = !mItem.isFollow;
                EventBus.getDefault().post(mItem);
            }
        });
        // Shows the trimmed album name, so "  Foo " becomes "Foo"; a name of only spaces shows as
        // empty text.
        mBackTv.setText(TextUtils.isEmpty(mItem.name.trim()) ? "" : "" + mItem.name.trim());
        mStateLinearLayout.setSelected(mItem.isFollow);
        mScrollView = findViewById(R.id.album_detail_scroll_scrollview);
        mHeaderView = findViewById(R.id.album_detail_header_view);
        mNavBar = findViewById(R.id.album_detail_nav_bar_layout);
        mViewPager = findViewById(R.id.album_detail_vp);

        mHeaderView.setAlbum(mItem);
        // With three pages, a limit of 3 keeps every page's fragment alive, so switching tabs does
        // not rebuild them.
        mViewPager.setOffscreenPageLimit(3);
        mViewPager.setOnPageChangeListener(this);
        mNavBar.setBackgroundColor(getResources().getColor(R.color.color_bggray));
        // The nav bar and the adapter get the same factory list, so tab i and page i always come
        // from the same factory.
        mNavBar.initViewWrapWidth(pageFactories);
        mNavBar.setCurrentTab(0);
        mNavBar.setOnTabChangeListener(this);
        mAdapter = new NavPagerAdapter(getSupportFragmentManager(), this, pageFactories);
        mViewPager.setAdapter(mAdapter);
    }

    @Override
    public void onClick(View v) {
        LogUtil.i(tag, "onClick");
        switch (v.getId()) {
            case R.id.top_bar_back_ll:
                finish();
                break;

            case R.id.add_comment_rl:
                AddCommentActivity.launch(v.getContext(), StateEvent.sType_Album, mItem.id, mItem.id, null);
                break;

            case R.id.album_top_fav_sll:
                // The selected look flips at once, before the request returns; `mItem.isFollow`
                // only changes in `onSuccessed`.
                v.setSelected(!v.isSelected());
                mStateLinearLayout.requestState();
                break;

            case R.id.album_top_share_iv:
                PopWindowManager.showSharePop(v, mItem.cover, StateEvent.sType_Album, mItem.id, mItem.title, mItem.desc);
                break;

            case R.id.album_detail_distribute_iv:
                // When `LoginUtil.needLogin` reports true, the click ends here without showing the
                // distribute pop.
                if (LoginUtil.needLogin(this)) {
                    return;
                }
                PopWindowManager.showDistributeTypePop(this, mDistributeView, mItem);
                break;

            default:
                break;
        }
    }

    /**
     * EventBus calls this for every posted `AlbumBean`, including the ones this activity posts
     * itself. Ids are compared case-insensitively, and beans for other albums are ignored.
     */
    public void onEvent(AlbumBean bean) {
        LogUtil.i(tag, "onEvent bean = " + bean);
        if (bean == null) {
            LogUtil.w(tag, "bean is null");
            return;
        }
        if (mItem.id.equalsIgnoreCase(bean.id)) {
            mItem.isFollow = bean.isFollow;
            mStateLinearLayout.setSelected(mItem.isFollow);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int index) {
        LogUtil.i(this, "onPageSelected index = " + index);
        // Keeps the tab highlight on a page reached by swiping. `getInstanceItem` can return null
        // for a fragment not yet created, and then `onSwitchIn` is skipped.
        mNavBar.setCurrentTab(index);
        GeneralFragment fragment = mAdapter.getInstanceItem(index);
        if (fragment != null) {
            fragment.onSwitchIn(index);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        LogUtil.i(this, "onPageScrollStateChanged state = " + state);
    }

    @Override
    public void onTabSelected(int index) {
        // When the index differs from the current page, the pager fires `onPageSelected`, which
        // sets the tab again and notifies the fragment.
        mViewPager.setCurrentItem(index);
        LogUtil.i(this, "onTabSelected index = " + index);
    }

    @Override
    public void onTabDoubleTap() {
        LogUtil.i(this, "onTabDoubleTap");
    }
}
