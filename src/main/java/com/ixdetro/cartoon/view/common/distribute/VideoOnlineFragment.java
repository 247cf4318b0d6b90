/*
 * Video tab of the online picker: a two-column grid of VideoBean items read under the "video" key,
 * with the bottom bar hidden and 10dp spacing between cells.
 */
package com.ixdetro.cartoon.view.common.distribute;

import android.os.Bundle;
import android.view.View;

import com.ixdetro.cartoon.model.VideoBean;
import com.ixdetro.cartoon.model.adapter.VideoSelectAdapter;
import com.ixdetro.cartoon.util.DeviceUtil;

public class VideoOnlineFragment extends ResOnlineFragment<VideoBean> {
    private static final String tag = "VideoOnlineFragment";
    protected static final String KEY_REQUEST_URL = "key_request_url";

    /**
     * The arguments hold only the request URL, so the allowance key that initData reads is absent
     * and the allowance falls back to maxContentCount.
     */
    public static VideoOnlineFragment instantiateItem(String requestURL) {
        Bundle bundle = new Bundle();
        bundle.putString(KEY_REQUEST_URL, requestURL);
        VideoOnlineFragment videoFeedFragment = new VideoOnlineFragment();
        videoFeedFragment.setArguments(bundle);
        return videoFeedFragment;
    }

    @Override
    protected String getFeedType() {
        return "video";
    }

    @Override
    protected String arrayKey() {
        return "video";
    }

    @Override
    protected Class itemClass() {
        return VideoBean.class;
    }

    @Override
    protected void initData() {
        // Assigned before super.initData, so the fallback allowance is one video.
        maxContentCount = VideoSelectedActivity.MAX_VIDEO_COUNT;
        super.initData();
    }

    @Override
    protected void initView(View rootView) {
        super.initView(rootView);
        mBottomView.setVisibility(View.GONE);
        mGridView.setNumColumns(2);
        mGridView.setVerticalSpacing(DeviceUtil.dip2px(getContext(),10));
        mGridView.setHorizontalSpacing(DeviceUtil.dip2px(getContext(),10));
        // Selection starts disabled when no allowance remains.
        mAdapter = new VideoSelectAdapter(getContext());
        ((VideoSelectAdapter)mAdapter).setCanSelected(mAllowCount > 0);
    }
}
