/*
 * Gives a full-height list header that shows one of six state panels: loading, empty, failed,
 * network error, not found and deleted resource. Static createLoadingHeaderView inflates it, and
 * onFinishInflate then finds the panels. setStatus switches between them, and taps on the failed
 * or network-error panel go through onClick to the registered LoadFailedSendRequestListener.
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
import com.ixdetro.cartoon.util.NetUtil;
import com.ixdetro.cartoon.util.ToastUtil;

public class LoadingHeaderView extends LinearLayout implements View.OnClickListener {

	/**
	 * The inner container's height is set to DeviceUtil.getDisplayW, the display width. On a
	 * 1080-pixel-wide display the header is therefore 1080 pixels tall. The cast requires
	 * list_loading_header to have this class as its root.
	 */
	public static LoadingHeaderView createLoadingHeaderView(Context context) {
		int height = DeviceUtil.getDisplayW(context);
		LoadingHeaderView view = (LoadingHeaderView) LayoutInflater.from(context).inflate(R.layout.list_loading_header, null);
		View loadingHeaderRl = view.findViewById(R.id.loading_header_view_rl);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT
				, height);
		loadingHeaderRl.setLayoutParams(params);
		
		return view;
	}

	private View mLoadLayout;
	private View mEmptyLayout;
	private View mFailLayout;
	private LoadFailedSendRequestListener mListener;
	private View mNetErrorLayout;
	private View mNotFoundLayout;
	private View mResDeleteLayout;

	public LoadingHeaderView(Context context) {
		super(context);
	}

	public LoadingHeaderView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public LoadingHeaderView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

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

	/**
	 * Only the failed and network-error panels are clickable, and both route to this view's own
	 * onClick.
	 */
	private void initView() {
		mLoadLayout = findViewById(R.id.loading_layout);
		mEmptyLayout = findViewById(R.id.empty_layout);
		mFailLayout = findViewById(R.id.fail_layout);
		mNetErrorLayout = findViewById(R.id.neterror_layout);
		mNotFoundLayout = findViewById(R.id.notfound_layout);
		mResDeleteLayout = findViewById(R.id.resdelete_layout);
		mFailLayout.setOnClickListener(this);
		mNetErrorLayout.setOnClickListener(this);
	}

	/**
	 * Everything is hidden before one panel is shown, so calling it again never leaves two panels
	 * visible.
	 */
	public void setStatus(LoadingStatus status) {
		mLoadLayout.setVisibility(View.GONE);
		mEmptyLayout.setVisibility(View.GONE);
		mFailLayout.setVisibility(View.GONE);
		mNetErrorLayout.setVisibility(View.GONE);
		mNotFoundLayout.setVisibility(View.GONE);
		mResDeleteLayout.setVisibility(View.GONE);
		
		if (status == LoadingStatus.LOADING) {
			mLoadLayout.setVisibility(View.VISIBLE);
		} else if (status == LoadingStatus.FAIL) {
			mFailLayout.setVisibility(View.VISIBLE);
		} else if (status == LoadingStatus.EMPTY) {
			mEmptyLayout.setVisibility(View.VISIBLE);
		} else if (status == LoadingStatus.NETERROR) {
			mNetErrorLayout.setVisibility(View.VISIBLE);
		} else if (status == LoadingStatus.NOT_FOUND) {
			mNotFoundLayout.setVisibility(View.VISIBLE);
		} else if (status == LoadingStatus.RES_DELETE) {
			mResDeleteLayout.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.fail_layout:
		case R.id.neterror_layout:
			// On the network-error panel, a toast is shown when NetUtil reports no network, but
			// the listener is still called afterwards. The retry therefore happens either way.
			if (v.getId() == R.id.neterror_layout) {
				if (!NetUtil.isNetworkAvailable(getContext())) {
					ToastUtil.showToast(v.getContext(), "无网络链接，确认链接后点击重试");
				}
			}
			
			if (mListener != null) {
				mListener.onClick(v);
			}
			break;
		default:
			break;
		}
	}

}
