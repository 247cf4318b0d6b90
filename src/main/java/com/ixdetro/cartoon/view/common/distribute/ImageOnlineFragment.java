/*
 * Online image tab, built on ResOnlineFragment. It names ImageBean as the item type and "image" as
 * the array key and feed type the base class uses, caps content at MAX_IMAGE_COUNT, installs an
 * ImageSelectedAdapter and keeps a preview label in step with the selected count.
 */
package com.ixdetro.cartoon.view.common.distribute;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.ixdetro.cartoon.R;
import com.ixdetro.cartoon.eventbus.SelectedCountChangeEvevt;
import com.ixdetro.cartoon.model.ImageBean;
import com.ixdetro.cartoon.model.adapter.ImageSelectedAdapter;

public class ImageOnlineFragment extends ResOnlineFragment<ImageBean> {
	private static final String tag = "ImageOnlineFragment";
	private TextView mImagePreviewTv;

	protected static final String KEY_REQUEST_URL = "key_request_url";

	/**
	 * The request URL is stored as an argument under KEY_REQUEST_URL.
	 */
	public static ImageOnlineFragment instantiateItem(String requestURL) {
		Bundle bundle = new Bundle();
		bundle.putString(KEY_REQUEST_URL, requestURL);
		ImageOnlineFragment fragment = new ImageOnlineFragment();
		fragment.setArguments(bundle);
		return fragment;
	}

	@Override
	protected Class itemClass() {
		return ImageBean.class;
	}

	@Override
	protected String arrayKey() {
		return "image";
	}

	@Override
	protected String getFeedType() {
		return "image";
	}

	@Override
	protected void initData() {
		// Set before super.initData, so the base class's setup already sees the cap.
		maxContentCount = ImageSelectedActivity.MAX_IMAGE_COUNT;
		super.initData();
	}

	@Override
	protected void initView(View view) {
		super.initView(view);
		mImagePreviewTv = view
				.findViewById(R.id.image_selected_preview_tv);
		// As on the local tab, picking is allowed only while mAllowCount is above zero.
		mAdapter = new ImageSelectedAdapter(getContext());
		((ImageSelectedAdapter) mAdapter).setCanSelected(mAllowCount > 0);
		mImagePreviewTv.setOnClickListener(this);
		updatePreviewTv();
	}

	@Override
	public void onEvent(SelectedCountChangeEvevt event) {
		// The label is refreshed after the base handler runs, reading mSelectedCount as it then
		// stands.
		super.onEvent(event);
		updatePreviewTv();
	}

	private void updatePreviewTv() {
		if (mSelectedCount > 0) {
			mImagePreviewTv.setText("预览(" + mSelectedCount + ")");
			mImagePreviewTv.setEnabled(true);
		} else {
			mImagePreviewTv.setText("预览");
			mImagePreviewTv.setEnabled(false);
		}
	}

}
