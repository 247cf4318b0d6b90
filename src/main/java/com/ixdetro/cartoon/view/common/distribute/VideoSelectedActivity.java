/*
 * Configures the picker for a single video. initData derives the remaining allowance from the
 * caller's count, and the one tab is built with that allowance and the keyword. Each
 * SelectedVideoEvent adds or removes a bean before the finish button is refreshed and the count is
 * broadcast.
 */
package com.ixdetro.cartoon.view.common.distribute;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.ixdetro.cartoon.R;
import com.ixdetro.cartoon.UrlUtil;
import com.ixdetro.cartoon.eventbus.SelectedVideoEvent;
import com.ixdetro.cartoon.model.VideoBean;

import java.util.ArrayList;

public class VideoSelectedActivity extends ResSelectedActivity<VideoBean> {
    private static final String tag = "VideoSelectedActivity";
    public static final int MAX_VIDEO_COUNT = 1;

    /**
     * context must be an Activity because it is cast to start the picker for a result; no
     * REQUEST_CODE_KEY is set, so the result uses RESULT_CODE.
     */
    public static void launch(Context context,String keyword, int selectedCount) {
        Intent intent = new Intent(context,VideoSelectedActivity.class);
        intent.putExtra(SELECTED_COUNT, selectedCount);
        intent.putExtra(SEARCH_KEY, keyword);
        ((Activity)context).startActivityForResult(intent, REQUEST_CODE);
    }

    @Override
    protected void initData() {
        super.initData();
        // With a maximum of one, a caller count of 0 gives an allowance of 1 and a count of 1
        // gives 0; a missing count also gives 0.
        mAllowCount = MAX_VIDEO_COUNT - getIntent().getIntExtra(SELECTED_COUNT,MAX_VIDEO_COUNT);
    }

    @Override
    protected void initView() {
        super.initView();
        // Only one tab exists, so the nav bar is hidden.
        mNavbarView.setVisibility(View.GONE);
    }

    @Override
    protected void initPageFactories() {
        // Builds the tab list once; later calls leave it unchanged.
        if (mPageFactories == null) {
            mPageFactories = new ArrayList<>();
            mPageFactories.add(ResOnlineFragment.getItems("video",R.string.online_video,
                    UrlUtil.getOnlineResURL("video",mKeyword),mAllowCount,mKeyword));
        }
    }

    @Override
    protected void setTitle() {
        mTitle.setText(R.string.selected_online_video);
    }

    public void onEvent(SelectedVideoEvent event) {
        if (event != null && event.getVideoBean() != null) {
            // The bean's isSelected flag decides between adding and removing.
            if (event.getVideoBean().isSelected) {
                mSelectedItem.add(event.getVideoBean());
            }else {
                mSelectedItem.remove(event.getVideoBean());
            }
            updateFinishTv();
            updateSelectedCount();
        }
    }
}
