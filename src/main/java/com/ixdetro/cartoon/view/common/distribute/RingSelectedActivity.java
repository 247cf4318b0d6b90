/*
 * Configures the picker for rings. The launchers pass the caller's current count, an optional
 * maximum and a keyword, and initData turns these into the remaining allowance handed to the
 * single ring tab. Each SelectedRingEvent adds or removes a bean, then refreshes the finish button
 * and broadcasts the new count.
 */
package com.ixdetro.cartoon.view.common.distribute;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.ixdetro.cartoon.R;
import com.ixdetro.cartoon.UrlUtil;
import com.ixdetro.cartoon.eventbus.SelectedRingEvent;
import com.ixdetro.cartoon.model.RtBean;

import java.util.ArrayList;

/**
 * Single-tab ring picker. The number of rings is capped by mMaxCount minus the rings the caller
 * already has.
 */
public class RingSelectedActivity extends ResSelectedActivity<RtBean> {
    private static final String tag = "RingSelectedActivity";
    public static final int MAX_RING_COUNT = 3;
    private int mMaxCount;

    /**
     * context must be an Activity, since each launcher casts it to start the picker for a result.
     */
    public static void launch(Context context,String keyword, int selectedCount) {
        Intent intent = new Intent(context,RingSelectedActivity.class);
        intent.putExtra(SELECTED_COUNT, selectedCount);
        intent.putExtra(SEARCH_KEY, keyword);
        ((Activity)context).startActivityForResult(intent, REQUEST_CODE);
    }

    /**
     * Tags the request with REQUEST_RING_CODE, so the finish button answers with RESULT_RING_CODE.
     */
    public static void launchVideoWithRing(Context context,String keyword, int selectedCount) {
        Intent intent = new Intent(context,RingSelectedActivity.class);
        intent.putExtra(SELECTED_COUNT, selectedCount);
        intent.putExtra(SEARCH_KEY, keyword);
        intent.putExtra(REQUEST_CODE_KEY, REQUEST_RING_CODE);
        ((Activity)context).startActivityForResult(intent, REQUEST_RING_CODE);
    }
    public static void launch(Context context,String keyword, int max, int selectedCount) {
        Intent intent = new Intent(context,RingSelectedActivity.class);
        intent.putExtra(SELECTED_COUNT, selectedCount);
        intent.putExtra(SEARCH_KEY, keyword);
        intent.putExtra(MAX_COUNT, max);
        ((Activity)context).startActivityForResult(intent, REQUEST_CODE);
    }

    @Override
    protected void initData() {
        super.initData();
        // A missing or negative maximum falls back to MAX_RING_COUNT.
        mMaxCount = getIntent().getIntExtra(MAX_COUNT,-1);
        if (mMaxCount < 0) {
            mMaxCount = MAX_RING_COUNT;
        }
        // The remaining allowance is the maximum minus the caller's count: a maximum of 3 with 1
        // selected gives 2, and a missing count defaults to the maximum, giving 0.
        mAllowCount = mMaxCount - getIntent().getIntExtra(SELECTED_COUNT,mMaxCount);
    }

    @Override
    protected void initView() {
        super.initView();
        mNavbarView.setVisibility(View.GONE);
    }

    @Override
    protected void initPageFactories() {
        // The null check stops a second call from adding another tab.
        if (mPageFactories == null) {
            mPageFactories = new ArrayList<>();
            mPageFactories.add(ResOnlineFragment.getItems("ring",R.string.online_ring,
                    UrlUtil.getOnlineResURL("ring",mKeyword),mAllowCount,mKeyword));
        }
    }

    @Override
    protected void setTitle() {
        mTitle.setText(R.string.selected_online_ring);
    }

    @Override
    protected void preResult() {
        // Clears each bean's playing flag before the list is returned.
        for (RtBean ringBean : mSelectedItem) {
            ringBean.isPlaying = false;
        }
    }

    public void onEvent(SelectedRingEvent event) {
        if (event != null && event.getRtBean() != null) {
            if (event.getRtBean().isSelected) {
                mSelectedItem.add(event.getRtBean());
            }else {
                // remove uses equals and drops the first matching entry.
                mSelectedItem.remove(event.getRtBean());
            }
            updateFinishTv();
            updateSelectedCount();
        }
    }
}
