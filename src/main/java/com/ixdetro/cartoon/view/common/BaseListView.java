/*
 * A ListView that is its own scroll listener and also answers whether the list sits at its top or
 * bottom edge. On every scroll it checks the item view recorded in RtItemView.lastPlayRtItemView.
 * It stops the player through MPlayerManager once that view's visible bottom falls within 50px of
 * the visible top saved from the previous scroll event. That saved top is static, so all instances
 * share it.
 */
package com.ixdetro.cartoon.view.common;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Rect;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.AbsListView;
import android.widget.ListView;

import com.ixdetro.cartoon.mananger.MPlayerManager;
import com.ixdetro.cartoon.util.LogUtil;
import com.ixdetro.cartoon.view.rt.RtItemView;

public class BaseListView extends ListView implements AbsListView.OnScrollListener{

	private final static String tag = "BaseListView";
	/**
	 * Visible top of the playing item from the previous scroll event, or 0 after a reset. Shared
	 * across all BaseListView instances.
	 */
	private static int sPlayerTop = 0;
	
	public BaseListView(Context context) {
		super(context);
		setOnScrollListener();
	}

	public BaseListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOnScrollListener();
	}

	public BaseListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setOnScrollListener();
	}

	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	public BaseListView(Context context, AttributeSet attrs, int defStyleAttr,
			int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
		setOnScrollListener();
	}

	private void setOnScrollListener() {
		setOnScrollListener(this);
	}
	
	/**
	 * Returns false for a list with no children. Otherwise it returns true only when adapter
	 * position 0 is first and its top has not moved above the list's top padding.
	 */
	public boolean atTop() {
        /**
             是否滚到顶部
         */
        boolean isTop = false;
        int childCount = getChildCount();
        if (childCount != 0) {
			int childAtTop = getChildAt(0).getTop();
			int firstVisiblePosition = getFirstVisiblePosition();
			int paddingToShow = getListPaddingTop();
			if (firstVisiblePosition == 0 && childAtTop >= paddingToShow) {
				isTop = true;
			}
        }
        return isTop;
    }
	
	/**
	 * Example: first visible position 10 with 5 children and a count of 15 means the last entry is
	 * on screen. It counts as the bottom only if that child's bottom also sits within the height
	 * minus the bottom padding. getCount includes any header and footer rows.
	 */
	public boolean atBottom() {
		/**
         B.第一条可视的position=listview.getFirstVisiblePosition()
         C.全部数据容量=listview.getAdapter().getCount()
         D.可视的数据容量=listview.getChildCount();

        当 B+D==C时，且getChild(D-1)底部与listview底部的距离＝listview.getHeight()时，到达底部   
         */
        boolean isBottom = false;
        int childCount = getChildCount();
        if (childCount != 0) {
	        int childAtBottom = getChildAt(childCount - 1).getBottom();
	        int firstVisiblePosition = getFirstVisiblePosition();
			int paddingToShow = getListPaddingBottom();
			int total = getCount();
			if (firstVisiblePosition + childCount == total && childAtBottom <= getHeight()- paddingToShow) {
				isBottom = true;
			}
        }
        return isBottom;
    }
	
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}
	
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		boolean stopMPlayer = true;
		// With no playing item view there is nothing to track, so the saved top is reset.
		if (RtItemView.lastPlayRtItemView == null) {
			sPlayerTop = 0;
			return;
		} else {
			Rect rect = new Rect();
			// Fills rect with the part of the view that is visible, in the view's own coordinates.
			RtItemView.lastPlayRtItemView.getLocalVisibleRect(rect);
			// Example: a saved top of 0 and a visible bottom of 40 gives 0 + 50 > 40, so the
			// player stops. A visible bottom of 200 keeps it playing.
			stopMPlayer =  sPlayerTop + 50 > rect.bottom  ? true : false;
			LogUtil.i(tag, "stopMPlayer =" + stopMPlayer +  " sPlayerTop = " + sPlayerTop + " rect.bottom = " + rect.bottom); 
			if (stopMPlayer) {
				stopVideoPlayer();
			} else {
				// Saved for the next scroll event's comparison; a stop keeps the reset top.
				sPlayerTop = rect.top;
			}
			LogUtil.i(tag, "onScroll rect = " + rect.left + " " + rect.top + " " + rect.right + " " + rect.bottom + " sPlayerTop = " + sPlayerTop);
		}
	}
	
	/**
	 * Resets the shared top so the next comparison starts from 0, then stops the player.
	 */
	protected void stopVideoPlayer() {
		sPlayerTop = 0;
		MPlayerManager.stopPlayer();
	}
}
