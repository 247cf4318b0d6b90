/*
 * List view that turns vertical finger movement into scroll deltas for an associated `Scrollable`,
 * so another view can scroll in step with drags on the list. `dispatchTouchEvent` records each
 * down position, `onTouchEvent` passes moves to `onTouchMove`, and the list then handles the event
 * normally.
 */
package com.ixdetro.cartoon.view.album;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import com.ixdetro.cartoon.util.LogUtil;
import com.ixdetro.cartoon.view.common.BaseListView;

public class AlbumDetailListView extends BaseListView {

    private String tag = "AlbumDetailListView";
    private int mTouchSlop;
    /**
     * Raw screen Y of the last down event, stored truncated to a whole pixel.
     */
    private float mDownY;
    // Marks that no move has been tracked since the last down event
    private float mLastY = Integer.MIN_VALUE;
    private Scrollable mAssociateScrollable;

    public AlbumDetailListView(Context context) {
        super(context);
        initConfig();
    }

    public AlbumDetailListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initConfig();
    }

    public AlbumDetailListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initConfig();
    }

    public AlbumDetailListView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initConfig();
    }

    private void initConfig() {
        mTouchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
    }

    /**
     * May be null; moves are then still tracked but reported nowhere.
     */
    public void setAssociateScrollable(Scrollable scrollable) {
        mAssociateScrollable = scrollable;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        boolean result = false;
        switch (ev.getAction()) {
            case MotionEvent.ACTION_MOVE:
                onTouchMove(ev);
                break;
        }
        LogUtil.i(tag, "onTouchEvent atTop = " + atTop() + " atBottom = " + atBottom());
        if (atTop()) {
            getParent().requestDisallowInterceptTouchEvent(false);
            requestDisallowInterceptTouchEvent(true);
        }
        // An exception from the list's own handling is printed, and the event is reported as not
        // handled.
        try {
            result = super.onTouchEvent(ev);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Moves within touch slop of the down point are ignored, even after scrolling has begun. The
     * first move past slop subtracts the slop so the other view does not jump. For example, with
     * slop 8 and a down at 500, a move to 520 gives 8 - 20 = -12; a next move to 530 gives 520 -
     * 530 = -10. A finger moving down yields negative deltas.
     */
    protected void onTouchMove(MotionEvent ev) {
        float moveY = ev.getRawY();
        float deltaY = moveY - mDownY;
        float deltaCorrection = 0;
        if (Math.abs(deltaY) > mTouchSlop) {
            if (deltaY > 0) {
                deltaCorrection = mTouchSlop;
            } else {
                deltaCorrection = -mTouchSlop;
            }
            float scrollDelta;
            if (mLastY != Integer.MIN_VALUE) {
                scrollDelta = mLastY - moveY;
            } else {
                scrollDelta = deltaCorrection - deltaY;
            }
            if (mAssociateScrollable != null) {
                mAssociateScrollable.onScroll(scrollDelta);
            }
            mLastY = moveY;
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                onTouchDown(ev);
                break;
        }
        return super.dispatchTouchEvent(ev);
    }

    protected void onTouchDown(MotionEvent ev) {
        mDownY = (int) ev.getRawY();
        // Reset so that the next move past slop uses the slop-corrected first delta.
        mLastY = Integer.MIN_VALUE;
    }
}
