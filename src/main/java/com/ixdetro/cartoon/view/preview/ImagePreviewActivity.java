/*
 * Full-screen pager over a list of images. launch writes the list to a file under KEY_LIST_PATH
 * through FileUtil and passes only the start index in the intent. onCreate reads the list back and
 * finishes if it is missing. The current page's ImagePreviewFragment gets update() each time the
 * pager settles idle, and once about 100 ms after setup for the first page.
 */
package com.ixdetro.cartoon.view.preview;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;

import com.ixdetro.cartoon.R;
import com.ixdetro.cartoon.model.ImageBean;
import com.ixdetro.cartoon.model.adapter.ImagePreviewAdapter;
import com.ixdetro.cartoon.util.FileUtil;
import com.ixdetro.cartoon.util.LogUtil;
import com.ixdetro.cartoon.view.common.GeneralActivity;
import com.ixdetro.util.Util;

import java.util.ArrayList;

/**
 * 预览图片Activity，对用户显示的是ViewPager，在左右滑动中显示各种预览图。
 */
public class ImagePreviewActivity extends GeneralActivity implements ViewPager.OnPageChangeListener {

	private static final String tag = "ImagePreviewActivity";
	private static final String KEY_LIST_PATH = "key_list_path";
	private static final String KEY_LIST_INDEX = "key_list_index";

	/**
	 * 图片，需要浏览的图片集合
	 */
	private ArrayList<ImageBean> mItems;
	/**
	 * viewpager,图片浏览基于此viewpage切换
	 */
	private ViewPager mViewPager;
	/**
	 * 图片预览适配器
	 */
	private ImagePreviewAdapter mAdapter;
	/**
	 * 缺省的在集合中的位置
	 */
	private int mIndex;

	public static void launch(Context context, ArrayList<ImageBean> list, int defaultIndex) {
		// An empty or null list is only logged, and no activity is started.
		if (Util.listIsEmpty(list)) {
			LogUtil.e(tag, "list is null");
			return;
		}
		// Every launch writes to the same key, so each launch replaces the list stored by the one
		// before.
		FileUtil.serializableToFile(context, KEY_LIST_PATH, list);
		Intent intent = new Intent(context, ImagePreviewActivity.class);
		intent.putExtra(KEY_LIST_INDEX, defaultIndex);
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.image_preview_activity);
		mIndex = getIntent().getIntExtra(KEY_LIST_INDEX, 0);
		Object object = FileUtil.unSerializableFromFile(this, KEY_LIST_PATH);
		// The instanceof check covers a missing or foreign object. The element type is not
		// checked, so the cast is unchecked.
		if (object instanceof ArrayList<?>) {
			mItems = (ArrayList<ImageBean>) object;
		}
		// When finishing here, initView never runs, so mAdapter and mViewPager stay null.
		if (mItems == null) {
			LogUtil.w(tag, "mitems is null");
			finish();
		} else {
			LogUtil.i(tag, "mItems size = " + (mItems == null ? "null" : mItems.size()) + " index = " + mIndex);
			initView();
		}
	}

	private void initView() {
		mViewPager = findViewById(R.id.imagedetail_viewpager);
		// ViewPager raises limits below 1 to its default of 1, so neighbouring pages are still
		// kept.
		mViewPager.setOffscreenPageLimit(0);
		mViewPager.addOnPageChangeListener(this);
		mAdapter = new ImagePreviewAdapter(this,getSupportFragmentManager(), mItems);
		mViewPager.setAdapter(mAdapter);
		mViewPager.setCurrentItem(mIndex);
		// setCurrentItem does not report an idle scroll state, so one is faked after a delay to
		// update the first page. This gives its fragment time to exist; a null fragment is
		// skipped.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				onPageScrollStateChanged(ViewPager.SCROLL_STATE_IDLE);
			}
		}, 100);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		if (state == ViewPager.SCROLL_STATE_IDLE) {
			// Runs only when scrolling has stopped, so update is called once per settled swipe and
			// not on every frame.
			ImagePreviewFragment imagePreviewFragment = mAdapter.getPreviewFragment(mViewPager
					.getCurrentItem());
			if (imagePreviewFragment != null) {
				imagePreviewFragment.update();
			}
		}
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		// do nothing
	}

	@Override
	public void onPageSelected(int position) {
		// do nothing

	}
}
