/*
 * Shows a list of images in a pager, starting at a given index, and lets the user delete the page
 * on screen. launch starts it for a result with REQUEST_CODE. The adapter holds the list and does
 * the deleting. On finish, if the adapter's count differs from the count at start, mFilePaths goes
 * back to the caller under KEY_FILEPATHS with result code DELETE_CODE.
 */
package com.ixdetro.cartoon.view.preview;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.ixdetro.cartoon.R;
import com.ixdetro.cartoon.model.ImageBean;
import com.ixdetro.cartoon.model.adapter.DistributePreviewAdapter;
import com.ixdetro.cartoon.util.LogUtil;
import com.ixdetro.cartoon.util.ToastUtil;
import com.ixdetro.cartoon.view.common.GeneralActivity;
import com.ixdetro.util.Util;

import java.util.ArrayList;

public class DistributePreviewActivity extends GeneralActivity implements View.OnClickListener {
	public static final String KEY_FILEPATHS = "key_filepaths";
	public static final int REQUEST_CODE = 1021;
	public static final int DELETE_CODE = 1022;
	private static final String KEY_INDEX = "key_index";
	private static final String tag = "DistributePreviewActivity";
	
	private DistributePreviewAdapter mAdapter;
	private ViewPager mViewPager;
	private ArrayList<ImageBean> mFilePaths;
	private int mIndex = 0;
	private View mBackView;
	private View mDeleteView;
	private int mDefaultSize;
	
	public static void launch(Context context, ArrayList<ImageBean> filePaths,int index) {
		// With a null context or an empty list, a toast is shown and nothing is started.
		if (context == null || Util.listIsEmpty(filePaths)) {
			LogUtil.i(tag, "context = " + context + " filePaths = " + Util.listIsEmpty(filePaths));
			ToastUtil.showToast(context, R.string.op_failed_try);
			return;
		}
		Intent intent = new Intent(context,DistributePreviewActivity.class);
		intent.putExtra(KEY_FILEPATHS, filePaths);
		intent.putExtra(KEY_INDEX, index);
		((Activity)context).startActivityForResult(intent, REQUEST_CODE);
	}
	
	protected void onCreate(android.os.Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.distribute_preview_activity);
		initData();
		initView();
	};

	private void initData() {
		mFilePaths = (ArrayList<ImageBean>) getIntent().getSerializableExtra(KEY_FILEPATHS);
		mIndex = getIntent().getIntExtra(KEY_INDEX, 0);
		// The starting count, kept so that finish can tell whether any page was deleted.
		mDefaultSize = mFilePaths.size();
	}

	private void initView() {
		mBackView = findViewById(R.id.top_bar_back_ll);
		mDeleteView = findViewById(R.id.distribute_preview_delete_tv);
		mViewPager = findViewById(R.id.preview_viewpager);
		// Keeps up to three pages on each side of the current one alive, so nearby images are not
		// rebuilt on every swipe.
		mViewPager.setOffscreenPageLimit(3);
		mAdapter = new DistributePreviewAdapter(this,mFilePaths);
		mViewPager.setAdapter(mAdapter);
		mViewPager.setCurrentItem(mIndex);
		mBackView.setOnClickListener(this);
		mDeleteView.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.top_bar_back_ll:
			finish();
			break;
		case R.id.distribute_preview_delete_tv:
			// Deletes the page on screen; once the last one is gone there is nothing left to show,
			// so the activity closes.
			mAdapter.delete(mViewPager.getCurrentItem());
			if(mAdapter.getCount() == 0){
				finish();
			}
			break;
		default:
			break;
		}
	}
	
	@Override
	public void finish() {
		// For example, 4 images with one deleted gives a count of 3, not 4, so the list is
		// returned; with no deletions no result is set, and the caller gets RESULT_CANCELED.
		if(mAdapter.getCount() != mDefaultSize){
			Intent data = new Intent();
			data.putExtra(KEY_FILEPATHS, mFilePaths);
			setResult(DELETE_CODE, data);
		}
		super.finish();
	}
}
