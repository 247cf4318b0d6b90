/*
 * Runs the image picker: it is started for a result and works out how many more images may be
 * picked from the count passed in. It shows an online tab and a local tab, gathers picks from
 * SelectedImageEvent into mSelectedItem, and opens a preview of them on ImagePreviewEvent.
 */
package com.ixdetro.cartoon.view.common.distribute;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.ixdetro.cartoon.R;
import com.ixdetro.cartoon.UrlUtil;
import com.ixdetro.cartoon.eventbus.ImagePreviewEvent;
import com.ixdetro.cartoon.eventbus.SelectedImageEvent;
import com.ixdetro.cartoon.model.ImageBean;
import com.ixdetro.cartoon.view.preview.ImagePreviewActivity;

import java.util.ArrayList;

public class ImageSelectedActivity extends ResSelectedActivity<ImageBean> {

	private static final String tag = "ImageSelectedActivity";
	public static final int MAX_IMAGE_COUNT = 9;

	/**
	 * The context is cast to Activity, so callers must pass one; the result returns under
	 * REQUEST_CODE.
	 */
	public static void launch(Context context, String keyword, int selectedCount) {
		Intent intent = new Intent(context, ImageSelectedActivity.class);
		intent.putExtra(SELECTED_COUNT, selectedCount);
		intent.putExtra(SEARCH_KEY, keyword);
		((Activity) context).startActivityForResult(intent, REQUEST_CODE);
	}
	@Override
	protected void initData() {
		super.initData();
		// Allowance is the cap minus images already held; 4 held gives 5, and a missing extra
		// gives 0.
		mAllowCount = MAX_IMAGE_COUNT
				- getIntent().getIntExtra(SELECTED_COUNT, MAX_IMAGE_COUNT);
	}
	
	@Override
	protected void initPageFactories() {
		// Built only once; the online tab comes first and the local tab second.
		if (mPageFactories == null) {
			mPageFactories = new ArrayList<>();
			mPageFactories.add(ResOnlineFragment.getItems(
					"image", R.string.online_image,
					UrlUtil.getOnlineAllResURL("image"),
					mAllowCount, mKeyword));
			mPageFactories.add(ImageLocationFragemrnt
					.getItems(R.string.location_image,mAllowCount));
		}
	}
	
	@Override
	protected void setTitle() {
		mTitle.setText(R.string.selected_image);
	}
	
	public void onEvent(ImagePreviewEvent event) {
		previewSelectedImage();
	}

	private void previewSelectedImage() {
		// Does nothing when nothing is picked; otherwise the preview opens at the first picked
		// image.
		if (mSelectedItem == null || mSelectedItem.isEmpty())
			return;
		ImagePreviewActivity.launch(this, mSelectedItem, 0);

	}
	public void onEvent(SelectedImageEvent event) {
		if (event == null || event.getImageBean() == null)
			return;
		if (event.getImageBean().isSelected)
			mSelectedItem.add(event.getImageBean());
		else
			mSelectedItem.remove(event.getImageBean());
		// After the list changes, the finish and count views are refreshed from it.
		updateFinishTv();
		updateSelectedCount();
	}
	
}
