/*
 * Gives an ImageView whose background is the loading_anim_gray frame animation, started as soon as
 * the view exists. Views inflated from XML start it in onFinishInflate, and the one-argument
 * constructor starts it directly.
 */
package com.ixdetro.cartoon.view.loading;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.ixdetro.cartoon.R;

public class LoadingViewGray extends ImageView {

    public LoadingViewGray(Context context) {
        super(context);
        setLoading();
    }

    public LoadingViewGray(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LoadingViewGray(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public LoadingViewGray(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }
    
    @Override
    protected void onFinishInflate() {
    	super.onFinishInflate();
    	setLoading();
    }
    
    /**
     * The cast requires loading_anim_gray to be an animation list. The animation is started right
     * after it is set as the background, and each call loads and starts a new drawable.
     */
    private void setLoading() {
        AnimationDrawable loadingAnimationDrawable = (AnimationDrawable) getResources().getDrawable(R.drawable.loading_anim_gray);
    	setBackgroundDrawable(loadingAnimationDrawable);
    	loadingAnimationDrawable.start();
    }
}
