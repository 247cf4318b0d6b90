/*
 * A vertical LinearLayout that slides its content up to hide the album header, or back down to
 * show it. onMeasure sizes the pager to fill the height below the nav bar and derives the scroll
 * range from the header height. Drag distances arrive through Scrollable.onScroll, and a drag past
 * the touch slop starts a Scroller animation toward one end. computeScroll then moves the scroll
 * position on each frame until the Scroller finishes.
 */
package com.ixdetro.cartoon.view.album;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Scroller;

import com.ixdetro.cartoon.R;
import com.ixdetro.cartoon.util.DeviceUtil;
import com.ixdetro.cartoon.util.LogUtil;

public class AlbumScrollRelativeLayout extends LinearLayout implements Scrollable {
    /**
     * Length in milliseconds of each snap between the two ends.
     */
    private static final int SCROLL_ANIMATION_DURATION = 500;

    private Scroller mScroller;

    protected View mTopContent;
    protected View mSplitNav;
    protected View mNavBar;
    protected View mViewPager;

    private int mTouchSlop;

    /**
     * Scroll offset that moves the header plus 15 dp out of view; it is recomputed on every
     * measure.
     */
    private int mMaxScrollY;
    private int mMinScrollY;


    public AlbumScrollRelativeLayout(Context context) {
        super(context);
        initConfig();
    }

    public AlbumScrollRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initConfig();
    }

    public AlbumScrollRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initConfig();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public AlbumScrollRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initConfig();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        initView();
    }

    /**
     * Runs from every constructor, so the Scroller and touch slop exist before any scroll call.
     */
    private void initConfig() {
        mScroller = new Scroller(getContext());
        final ViewConfiguration configuration = ViewConfiguration.get(getContext());
        mTouchSlop = configuration.getScaledTouchSlop();
    }

    private void initView() {
        mTopContent = findViewById(R.id.album_detail_header_view);
        mNavBar = findViewById(R.id.album_detail_nav_bar_layout);
        mSplitNav = findViewById(R.id.split_line_top);
        mViewPager = findViewById(R.id.album_detail_vp);
    }


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // getHeight gives this view's height from the last layout, not the new measure. For
        // example, a 1800 px layout and a 150 px nav bar give a 1650 px pager, so nav bar and
        // pager exactly fill the view once the header is scrolled away.
        ViewGroup.LayoutParams params =  mViewPager.getLayoutParams();
        params.height = getHeight() - mNavBar.getHeight();
        LogUtil.i(this, "Pager Height = " + params.height + " mNavBar.getHeight() = " + mNavBar.getHeight());
        mViewPager.setLayoutParams(params);

        // Example: a 600 px header and 15 dp at density 2 (30 px) give mMaxScrollY = 630.
        mMaxScrollY = mTopContent.getHeight() + DeviceUtil.dip2px(getContext(), 15f);
        mMinScrollY = 0;
        LogUtil.i(this, "viewpager height = " + mViewPager.getHeight());
    }

    @Override
    public void onScroll(float distance) {
        // Snap to the collapsed or expanded position once the drag passes the touch slop
        if (Math.abs(distance) > mTouchSlop) {
            // A negative distance scrolls back to 0 and reveals the header; a positive one scrolls
            // to mMaxScrollY and hides it. With a slop of 16 px, a distance of 10 does nothing.
            if (distance < 0) {
                smoothScrollTo(mMinScrollY, SCROLL_ANIMATION_DURATION);
            } else if (distance > 0) {
                smoothScrollTo(mMaxScrollY, SCROLL_ANIMATION_DURATION);
            }
        }
    }


    private void smoothScrollTo(int desY, int duration) {
        // The scroll starts from the current position, so a reversed drag turns back from where
        // the content is. A repeated request for the same target does nothing, so the running
        // animation is not restarted.
        final int finalY = mScroller.getFinalY();
        if (desY != finalY) {
            mScroller.forceFinished(true);
            mScroller.startScroll(0, getScrollY(), 0, desY - getScrollY(), duration);
            invalidate();
        }
    }


    @Override
    public void computeScroll() {
        // computeScrollOffset turns false once the animation ends, which stops the postInvalidate
        // loop.
        if (mScroller.computeScrollOffset()) {
            scrollTo(mScroller.getCurrX(), mScroller.getCurrY());
            postInvalidate();
        }

        super.computeScroll();
    }
}
