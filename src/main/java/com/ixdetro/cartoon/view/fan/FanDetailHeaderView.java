/*
 * Header view that shows a title and one child view per play source, laid out in a FlowLayout. The
 * child views are looked up in onFinishInflate, so the header must be inflated from a layout that
 * contains both ids. set stores the list and name and builds the views at once. Each PlayFromBean
 * supplies its own view holder to create and fill its view.
 */
package com.ixdetro.cartoon.view.fan;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixdetro.cartoon.R;
import com.ixdetro.cartoon.model.PlayFromBean;
import com.ixdetro.util.Util;

import java.util.List;

import org.apmem.tools.layouts.FlowLayout;

public class FanDetailHeaderView extends RelativeLayout {

	private TextView mFanjuTitleTv;
	private FlowLayout mFlowLayout;
	private List<PlayFromBean> mItems;
	private String mName;

	public FanDetailHeaderView(Context context) {
		super(context);
	}

	public FanDetailHeaderView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public FanDetailHeaderView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
	}

	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	public FanDetailHeaderView(Context context, AttributeSet attrs,
			int defStyle, int defStyleRes) {
		super(context, attrs, defStyle, defStyleRes);
	}

	/**
	 * Children exist only after inflation finishes, so looking them up any earlier would return
	 * null.
	 */
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		initView();
	}

	private void initView() {
		mFanjuTitleTv = findViewById(R.id.fanju_title_tv);
		mFlowLayout = findViewById(R.id.fanju_play_fl);
	}

	public void set(List<PlayFromBean> items, String name) {
		mItems = items;
		mName = name;
		update();
	}
	
	private void update() {
		// An empty or null list returns before the title is set, leaving both title and flow
		// untouched.
		if(Util.listIsEmpty(mItems)){return;}
		if(mName != null){
			mFanjuTitleTv.setText("" + mName);
		}
		for (PlayFromBean bean : mItems) {
			// Every item is created and filled with position 0; the position is not used to tell
			// items apart.
			View view = bean.getViewHolder().createView(getContext(), 0, bean);
			bean.getViewHolder().updateView(view, 0, bean);
			mFlowLayout.addView(view);
		}
	}
}
