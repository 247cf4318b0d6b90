/*
 * Ring tab of the online picker: a single-column list of RtBean items read under the "ring" key,
 * with the bottom bar hidden.
 */
package com.ixdetro.cartoon.view.common.distribute;

import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import com.ixdetro.cartoon.model.RtBean;
import com.ixdetro.cartoon.model.adapter.RingSelectAdapter;
import com.ixdetro.cartoon.util.DeviceUtil;

public class RingOnlineFragment extends ResOnlineFragment<RtBean> {
    private static final String tag = "RingOnlineFragment";
    protected static final String KEY_REQUEST_URL = "key_request_url";

    /**
     * The arguments hold only the request URL under KEY_REQUEST_URL, without the allowance and
     * keyword keys that Factory adds.
     */
    public static RingOnlineFragment instantiateItem(String requestURL) {
        Bundle bundle = new Bundle();
        bundle.putString(KEY_REQUEST_URL, requestURL);
        RingOnlineFragment ringOnlineFragment = new RingOnlineFragment();
        ringOnlineFragment.setArguments(bundle);
        return ringOnlineFragment;
    }

    @Override
    protected String getFeedType() {
        return "ring";
    }

    @Override
    protected String arrayKey() {
        return "ring";
    }

    @Override
    protected Class itemClass() {
        return RtBean.class;
    }

    @Override
    protected void initData() {
        // Set before super.initData, so a missing allowance argument falls back to the ring
        // maximum.
        maxContentCount = RingSelectedActivity.MAX_RING_COUNT;
        super.initData();
    }

    @Override
    protected void initView(View rootView) {
        super.initView(rootView);
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mGridView.getLayoutParams();
        layoutParams.setMargins(0,DeviceUtil.dip2px(getContext(),5),0,0);
        mGridView.setLayoutParams(layoutParams);
        mGridView.setVerticalSpacing(1);
        mBottomView.setVisibility(View.GONE);
        mGridView.setNumColumns(1);
        // With no allowance left, e.g. 3 of 3 rings already chosen, the adapter starts with
        // selection disabled.
        mAdapter = new RingSelectAdapter(getContext());
        ((RingSelectAdapter)mAdapter).setCanSelected(mAllowCount > 0);
    }
}
