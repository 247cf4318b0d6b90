/*
 * Gives a list footer that shows at most one of three child panels (loading, empty, failed) for
 * the current load status. Static createLoadingFooterView inflates the layout, which
 * onFinishInflate then scans for the panels so that setStatus can switch them. A click on the
 * failed panel is passed to the listener given through setLoadFailedSendRequestListener, so the
 * host can retry.
 */
package com.ixdetro.cartoon.view.loading;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.ixdetro.cartoon.Const.LoadingStatus;
import com.ixdetro.cartoon.R;
import com.ixdetro.cartoon.util.DeviceUtil;

public class LoadingFooterView extends LinearLayout {

	/**
	 * Casting the inflated root requires list_loading_footer to have this class as its root. The
	 * inner container is fixed at 60 dp, converted to pixels by DeviceUtil.dip2px, and set to
	 * match the parent's width.
	 */
	public static LoadingFooterView createLoadingFooterView(Context context) {
		int height = DeviceUtil.dip2px(context, 60);
		LoadingFooterView view = (LoadingFooterView) LayoutInflater.from(context).inflate(R.layout.list_loading_footer, null);
		View loadingFooterRl = view.findViewById(R.id.loading_footer_view_rl);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, height);
		
		loadingFooterRl.setLayoutParams(params);
		
		return view;
	}

	private View mLoadLayout;
	private View mEmptyLayout;
	private View mFailLayout;
	private LoadFailedSendRequestListener mListener;

	public LoadingFooterView(Context context) {
		super(context);
	}

	public LoadingFooterView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public LoadingFooterView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * The panel lookups happen only here, so setStatus needs a view that was built from XML.
	 */
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		initView();
	}

	public static interface LoadFailedSendRequestListener {
		public void onClick(View v);
	}

	public void setLoadFailedSendRequestListener(LoadFailedSendRequestListener listener) {
		this.mListener = listener;
	}

	private void initView() {
		mLoadLayout = findViewById(R.id.loading_layout);
		mEmptyLayout = findViewById(R.id.empty_layout);
		mFailLayout = findViewById(R.id.fail_layout);
		mFailLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (mListener != null) {
					mListener.onClick(v);
				}
			}
		});
	}

	/**
	 * All panels are hidden first, so any status other than LOADING, FAIL or EMPTY leaves the
	 * footer blank.
	 */
	public void setStatus(LoadingStatus status) {
		mLoadLayout.setVisibility(View.GONE);
		mEmptyLayout.setVisibility(View.GONE);
		mFailLayout.setVisibility(View.GONE);
		
		if (status == LoadingStatus.LOADING) {
			mLoadLayout.setVisibility(View.VISIBLE);
		} else if (status == LoadingStatus.FAIL) {
			mFailLayout.setVisibility(View.VISIBLE);
		} else if (status == LoadingStatus.EMPTY) {
			mEmptyLayout.setVisibility(View.VISIBLE);
		} 
	}
}
