/*
 * Base activity of the online picker: it hosts a ViewPager of tabs built from page factories,
 * keeps the items the user picked and returns them as the activity result. onCreate runs initData,
 * then the subclass's initPageFactories, then initView, which wires the pager adapter and the nav
 * bar to the same factory list. Subclasses fill mSelectedItem from their own events, then call
 * updateFinishTv and updateSelectedCount; the latter broadcasts the count so tab fragments can
 * stop allowing picks. The tab and page listeners keep the nav bar and the pager in step.
 */
package com.ixdetro.cartoon.view.common.distribute;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.ixdetro.cartoon.R;
import com.ixdetro.cartoon.eventbus.SelectedCountChangeEvevt;
import com.ixdetro.cartoon.model.ItemBean;
import com.ixdetro.cartoon.model.adapter.NavPagerAdapter;
import com.ixdetro.cartoon.util.LogUtil;
import com.ixdetro.cartoon.view.common.GeneralActivity;
import com.ixdetro.cartoon.view.common.GeneralFragment;
import com.ixdetro.cartoon.view.common.NavBarLayoutView;
import com.ixdetro.cartoon.view.common.PageWithTabFactory;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public abstract class ResSelectedActivity<T  extends ItemBean>
        extends GeneralActivity
        implements ViewPager.OnPageChangeListener,
        NavBarLayoutView.OnTabChangeListener, View.OnClickListener {
    private static final String tag = "ResSelectedActivity";
    /**
     * Keys shared with callers and the tab fragments; REQUEST_CODE_KEY decides which result code
     * the finish button sends.
     */
    public static final String REQUEST_CODE_KEY = "request_code_key";
    public static final String SELECTED_RETURN_KEY = "selected_return_key";
    public static final String SEARCH_KEY = "search_key";
    public static final String ALLOW_COUNT_KEY = "allow_count_key";
    public static final String SELECTED_COUNT = "selected_count";
    public static final String MAX_COUNT = "max_count";
    /**
     * Request and result code pairs: a launch carrying REQUEST_RING_CODE under REQUEST_CODE_KEY is
     * answered with RESULT_RING_CODE, and any other launch with RESULT_CODE.
     */
    public static final int REQUEST_CODE = 0x1110;
    public static final int REQUEST_RING_CODE = 0x1100;
    public static final int RESULT_CODE = 0x1111;
    public static final int RESULT_RING_CODE = 0x1101;

    protected View mBack;
    protected TextView mTitle;
    protected List<PageWithTabFactory> mPageFactories;
    protected NavPagerAdapter mAdapter;
    /**
     * How many more items may be picked; subclasses set it in initData, and it appears as the
     * denominator on the finish button.
     */
    protected int mAllowCount;
    protected int mDefaultIndex = 0;
    protected NavBarLayoutView mNavbarView;
    protected ViewPager mViewPager;
    protected TextView mFinish;

    protected String mKeyword;
    /**
     * Items picked so far; subclass event handlers add and remove them, and the finish button
     * returns them.
     */
    protected ArrayList<T> mSelectedItem = new ArrayList<>();

    @Override
    protected void onStart() {
        super.onStart();
        // Registered only between onStart and onStop, so selection events posted while the
        // activity is stopped do not reach it.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.res_select_activity);
        // Order matters. initData sets mKeyword and mAllowCount, which initPageFactories passes to
        // the tabs. initView needs mPageFactories for the adapter and nav bar.
        initData();
        initPageFactories();
        initView();
    }

    protected void initData() {
        mKeyword = getIntent().getStringExtra(SEARCH_KEY);
    }

    protected void initView() {
        mBack = findViewById(R.id.top_bar_back_ll);
        mTitle = findViewById(R.id.top_bar_back_tv);
        mFinish = findViewById(R.id.finish_tv);
        mNavbarView = findViewById(R.id.nav_bar_layout);
        mViewPager = findViewById(R.id.viewpager);

        mAdapter = new NavPagerAdapter(getSupportFragmentManager(), this, mPageFactories);
        // The nav bar is built from the same factories as the adapter, so tab indices match page
        // indices.
        mNavbarView.initViewWrapWidth(mPageFactories);
        mNavbarView.setOnTabChangeListener(this);
        mNavbarView.setCurrentTab(mDefaultIndex);

        mViewPager.setAdapter(mAdapter);
        mViewPager.addOnPageChangeListener(this);
        mViewPager.setCurrentItem(mDefaultIndex);
        // Runs once with an empty selection, so the finish button starts disabled.
        updateFinishTv();
        setTitle();
        mBack.setOnClickListener(this);
        mFinish.setOnClickListener(this);
    }


    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }


    @Override
    public void onPageSelected(int i) {
        LogUtil.i(tag, "onPageSelected i = " + i);
        mNavbarView.setCurrentTab(i);
        // The fragment for this index may not exist yet, hence the null check before onSwitchIn.
        GeneralFragment currFragment = mAdapter.getInstanceItem(i);
        if (currFragment != null) {
            currFragment.onSwitchIn(i);
        }
    }

    @Override
    public void onPageScrollStateChanged(int i) {

    }

    @Override
    public void onTabSelected(int idx) {
        mViewPager.setCurrentItem(idx);
    }

    @Override
    public void onTabDoubleTap() {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.top_bar_back_ll://返回
                finish();
                break;
            case R.id.finish_tv://完成
                Intent data = new Intent();
                // preResult runs before the list goes into the Intent, so subclasses can adjust
                // items before they are returned.
                preResult();
                data.putExtra(SELECTED_RETURN_KEY, mSelectedItem);
                // A missing REQUEST_CODE_KEY reads as -1, which yields RESULT_CODE.
                if (getIntent().getIntExtra(REQUEST_CODE_KEY, -1) == REQUEST_RING_CODE ) {
                    setResult(RESULT_RING_CODE, data);
                }else {
                    setResult(RESULT_CODE, data);
                }
                finish();
                break;
            default:
                break;
        }
    }
    //预处理简化相关数据
    protected void preResult() {
    }

    protected abstract void initPageFactories();
    protected abstract void setTitle();

    /**
     * With 2 items picked and an allowance of 3, the button reads 完成(2/3) and is enabled; with
     * none picked it reads 完成 and is disabled.
     */
    protected void updateFinishTv() {
        int selectedCount = mSelectedItem.size();
        if (selectedCount > 0) {
            mFinish.setText("完成(" + selectedCount + "/" + mAllowCount + ")");
            mFinish.setEnabled(true);
        }else {
            mFinish.setText("完成");
            mFinish.setEnabled(false);
        }
    }

    /**
     * Posts the current list size; ResOnlineFragment.onEvent compares it with its allowance to
     * enable or disable selection.
     */
    protected void updateSelectedCount() {
        EventBus.getDefault().post(new SelectedCountChangeEvevt(mSelectedItem.size()));
    }
}
