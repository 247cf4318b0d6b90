package com.ixdetro.cartoon.view.common;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import com.ixdetro.cartoon.R;

import java.util.List;

/**
 * Tab bar over a host's ViewPager. One tab per factory, each as wide as its content; the bar
 * scrolls sideways when they do not fit. The host keeps the pager and the bar in step:
 * onTabSelected moves the pager, and the pager calls setCurrentTab back.
 */
public class NavBarLayoutView extends HorizontalScrollView {

	public interface OnTabChangeListener {
		void onTabSelected(int index);

		/**
		 * A tap on the tab that is already current.
		 */
		void onTabDoubleTap();
	}

	private LinearLayout mTabLayout;
	private OnTabChangeListener mListener;
	private int mCurrentIndex = -1;

	public NavBarLayoutView(Context context) {
		super(context);
		init(context);
	}

	public NavBarLayoutView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public NavBarLayoutView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init(context);
	}

	private void init(Context context) {
		setHorizontalScrollBarEnabled(false);
		setFillViewport(true);
		LayoutInflater.from(context).inflate(R.layout.nav_bar_layout, this);
		mTabLayout = findViewById(R.id.nav_layout);
	}

	/**
	 * Builds one tab per factory, in list order, so tab i matches page i of an adapter built on
	 * the same list.
	 */
	public void initViewWrapWidth(List<PageWithTabFactory> factories) {
		mTabLayout.removeAllViews();
		mCurrentIndex = -1;
		for (int i = 0; i < factories.size(); i++) {
			View tab = factories.get(i).createTab(getContext());
			final int index = i;
			tab.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					onTabClick(index);
				}
			});
			mTabLayout.addView(tab, new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
		}
	}

	private void onTabClick(int index) {
		if (index == mCurrentIndex) {
			if (mListener != null) {
				mListener.onTabDoubleTap();
			}
			return;
		}
		setCurrentTab(index);
		if (mListener != null) {
			mListener.onTabSelected(index);
		}
	}

	/**
	 * Only marks the tab selected (its selectors follow) and scrolls it into view. It does not
	 * call the listener.
	 */
	public void setCurrentTab(int index) {
		mCurrentIndex = index;
		for (int i = 0; i < mTabLayout.getChildCount(); i++) {
			mTabLayout.getChildAt(i).setSelected(i == index);
		}
		View tab = mTabLayout.getChildAt(index);
		smoothScrollTo(tab.getLeft() - (getWidth() - tab.getWidth()) / 2, 0);
	}

	public void setOnTabChangeListener(OnTabChangeListener listener) {
		mListener = listener;
	}
}
