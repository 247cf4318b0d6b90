/*
 * Outer scroll view that holds the album header, nav bar and pager. Each measure pass sizes the
 * pager to this view's height minus the nav bar's, so once the header scrolls off, the nav bar and
 * pager fill the view exactly. The header height recorded then is the offset `atBottom` treats as
 * fully collapsed. `onLayout` keeps the scroll position across relayouts.
 */
package com.ixdetro.cartoon.view.album;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;

import com.ixdetro.cartoon.R;

public class AlbumDetailScrollView extends ScrollView {

    protected View mTopContent;
    protected View mViewPager;
    protected View mNavBar;
    private int mHeaderHeight = 0;

    public AlbumDetailScrollView(Context context) {
        super(context);
    }

    public AlbumDetailScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AlbumDetailScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public AlbumDetailScrollView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        initView();
    }

    protected void initView() {
        mTopContent = findViewById(R.id.album_detail_header_view);
        mNavBar = findViewById(R.id.album_detail_nav_bar_layout);
        mViewPager = findViewById(R.id.album_detail_vp);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // `super.onLayout` can change `scrollY`. The saved value is written back so relayouts of
        // the content do not move the header.
        int oldScroll = getScrollY();
        super.onLayout(changed, l, t, r, b);
        scrollTo(getScrollX(), oldScroll);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // `getHeight` comes from the previous layout, so the first pass (height 0) is skipped. For
        // example, height 1600 and a nav bar of 120 give the pager 1480.
        int height = getHeight();
        if (height > 0) {
            // Let the pager fill the space below the nav bar; the header can scroll away
            ViewGroup.LayoutParams layoutParams = mViewPager.getLayoutParams();
            layoutParams.height = getHeight() - mNavBar.getHeight();
            mViewPager.setLayoutParams(layoutParams);
            mHeaderHeight = mTopContent.getHeight();
        }
    }

    /**
     * With a 400 px header, this is true once `scrollY` reaches 400, meaning the header is fully
     * hidden.
     */
    public boolean atBottom() {
        return getScrollY() >= mHeaderHeight;
    }

    public boolean atTop() {
        return getScrollY() <= 0;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Once the header is hidden, this sets the disallow-intercept flag, so later events in the
        // same gesture go to the child instead of being intercepted here. The flag clears on the
        // next down.
        if (atBottom()) {
            requestDisallowInterceptTouchEvent(true);
        }
        return super.onInterceptTouchEvent(ev);
    }
}
