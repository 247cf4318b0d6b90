/*
 * Shows up to two banners side by side in a one-row, two-column GridLayout. After inflation it
 * creates two banner views once and keeps them in mBannerViews, so setBanners only refreshes their
 * contents. Each cell is half the screen width minus margins, and the cover height is 3/5 of that
 * width.
 */
package com.ixdetro.cartoon.view.common;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.widget.GridLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.ixdetro.cartoon.R;
import com.ixdetro.cartoon.model.BannerBean;
import com.ixdetro.cartoon.util.DeviceUtil;
import com.ixdetro.cartoon.util.LogUtil;

import java.util.ArrayList;
import java.util.List;

public class BannersView extends LinearLayout{

	private final static String tag = "BannersView";
	
	private List<BannerBean> mItems;
	private GridLayout mBannerCollectionsGl;
	private List<View> mBannerViews = new ArrayList<View>();
	
	public BannersView(Context context) {
		super(context);
	}

	public BannersView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public BannersView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	public BannersView(Context context, AttributeSet attrs, int defStyleAttr,
			int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
	}
	
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// Runs here because the GridLayout child exists only once inflation has finished.
		initView();
	}

	private void initView() {
		mBannerCollectionsGl = findViewById(R.id.banner_collections_gl);
		
		initBannerViews();
	}
	
	private void initBannerViews() {
		int count = 2;
		// count/count is always 1, giving one row with count columns.
		mBannerCollectionsGl.setRowCount(count/count);
		mBannerCollectionsGl.setColumnCount(count);
		
		int margin = DeviceUtil.dip2px(getContext(), 6);
		// Example: a 1080px screen with 6dp = 18px gives margin*2 = 36, so w = (1080 - 36) / 2 =
		// 522 and h = 522 * 3 / 5 = 313 in integer math.
		int w = (DeviceUtil.getDisplayW(getContext()) - margin * 2)/2;
		int h = w * 3/5;
		for (int i = 0;i < 2; i++) {
			View convertView = BannerBean.getViewHolders().createView(getContext(),i,null);
			View coverView = convertView.findViewById(R.id.banner_cover_iv);
			RelativeLayout.LayoutParams coverViewParams = (RelativeLayout.LayoutParams) coverView.getLayoutParams();
			if (coverViewParams == null) {
				coverViewParams = new RelativeLayout.LayoutParams(w ,h);
			}
			// Sets the size on the cover's existing params object, so the cover takes this size
			// when it is next laid out.
			coverViewParams.width = w;
			coverViewParams.height = h;
			convertView.setPadding(margin, margin, margin, margin);
			
			GridLayout.LayoutParams  params = new GridLayout.LayoutParams();
			params.width = w;
			params.height = LayoutParams.WRAP_CONTENT;
			convertView.setLayoutParams(params);
			mBannerCollectionsGl.addView(convertView);
			mBannerViews.add(convertView);
		}
		
		LogUtil.i(tag, "initBannerViews mBannerViews size = " + mBannerViews.size());
	}
	
	/**
	 * Stores the caller's list by reference and fills the views immediately.
	 */
	public void setBanners(List<BannerBean> banners) {
		mItems = banners;
		update();
	}
	
	private void update() {
		// A null or empty list leaves the views showing whatever they held before.
		if (mItems == null || mItems.isEmpty()) return;
		
		LogUtil.i(tag, "update mBannerViews size = " + mBannerViews.size());
		// only as many banners as there are prepared views can be shown
		for (int i = 0; i < mItems.size() && i < mBannerViews.size(); i++) {
			BannerBean bean = mItems.get(i);
			View convertView = mBannerViews.get(i);
			// Each bean's own view holder writes its data into the prepared view at the same
			// position.
			bean.getViewHolder().updateView(convertView, i, bean);
		}
	}
}
