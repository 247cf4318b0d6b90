/*
 * Shows three social sign-in entries, forwards their taps and highlights the entry used last time.
 * After XML inflation, initView binds the child views, registers this view as their click handler
 * and calls resetView. resetView reads the stored login way from preferences and, when it matches
 * one of the three known values, enlarges that entry's text and icon and shows a last-login
 * caption. Callers record the chosen way through the static saveLoginWay, so a LoginView inflated
 * later can highlight it. Taps reach the host only through the listener set with
 * setOnItemClickListener.
 */
package com.ixdetro.cartoon.view.common.login;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixdetro.cartoon.R;
import com.ixdetro.cartoon.util.LogUtil;
import com.ixdetro.cartoon.util.PrefUtil;

/**
 * 登陆view
 */

public class LoginView extends RelativeLayout implements View.OnClickListener {
    private static final String tag = "LoginView";
    /**
     * These are the values stored under KEY_LOGIN_WAY. resetView matches only these three, and any
     * other stored number leaves the view unchanged.
     */
    public static final int LOGIN_WAY_WX = 1;
    public static final int LOGIN_WAY_QQ = 2;
    public static final int LOGIN_WAY_WEIBO = 3;
    /**
     * getLoginWay returns this default when nothing has been saved, and resetView then returns
     * before touching any view.
     */
    private static final int LOGIN_WAY_NONE = -1;
    private static final String KEY_LOGIN_WAY = "key_login_way";

    private View mLoginWx;
    private View mLoginQQ;
    private View mLoginWeibo;
    private View mLoginWxIv;
    private View mLoginQQIv;
    private View mLoginWeiboIv;
    private TextView mLoginWxTv;
    private TextView mLoginQQTv;
    private TextView mLoginWeiboTv;
    private TextView mLastLoginTv;

    private OnItemClickListener mListener;

    /**
     * There is one host callback per entry, and each receives the clicked container view.
     */
    public interface OnItemClickListener {
        void onWxClick(View v);

        void onQQClick(View v);

        void onWeiboClick(View v);
    }

    public LoginView(Context context) {
        super(context);
    }

    public LoginView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LoginView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public LoginView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * onFinishInflate runs only for XML inflation, so an instance built with new in code never
     * binds its children and its fields stay null.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        initView();
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        mListener = listener;
    }

    private void initView() {
        mLoginWx = findViewById(R.id.login_wx_rl);
        mLoginQQ = findViewById(R.id.login_qq_rl);
        mLoginWeibo = findViewById(R.id.login_weibo_rl);
        mLoginWxIv = findViewById(R.id.login_wx_iv);
        mLoginQQIv = findViewById(R.id.login_qq_iv);
        mLoginWeiboIv = findViewById(R.id.login_weibo_iv);
        mLoginWxTv = findViewById(R.id.login_wx_tv);
        mLoginQQTv = findViewById(R.id.login_qq_tv);
        mLoginWeiboTv = findViewById(R.id.login_weibo_tv);
        mLastLoginTv = findViewById(R.id.login_last_tv);

        // Only the three containers are registered, and onClick dispatches on exactly their ids.
        mLoginWx.setOnClickListener(this);
        mLoginQQ.setOnClickListener(this);
        mLoginWeibo.setOnClickListener(this);

        resetView();
    }

    private void resetView() {

        int loginWay = getLoginWay();
        if (loginWay == LOGIN_WAY_NONE) {
            return;
        }

        String str = getResources().getString(R.string.login_title_lastlogin);
        String loginTitle = "";
        View iv = null;
        TextView tv = null;
        if (loginWay == LOGIN_WAY_WX) {
            loginTitle = getResources().getString(R.string.login_title_wx);
            iv = mLoginWxIv;
            tv = mLoginWxTv;
        } else if (loginWay == LOGIN_WAY_QQ) {
            loginTitle = getResources().getString(R.string.login_title_qq);
            iv = mLoginQQIv;
            tv = mLoginQQTv;

        } else if (loginWay == LOGIN_WAY_WEIBO) {
            loginTitle = getResources().getString(R.string.login_title_weibo);
            iv = mLoginWeiboIv;
            tv = mLoginWeiboTv;

        } else {
            return;
        }

        // The last-used entry's label gets a larger size, given in raw pixels from the text_h4
        // dimension.
        tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.text_h4));

        // The cast assumes the icon's parent is a RelativeLayout; another parent type would throw
        // a ClassCastException here.
        LayoutParams params = (LayoutParams) iv.getLayoutParams();
        // The compound assignment narrows back to int, so a 33 px width becomes 39 because 39.6 is
        // truncated.
        params.width *= 1.2;
        params.height *= 1.2;

        iv.setLayoutParams(params);

        // The entry's title is appended to the last-login prefix to form the caption.
        str += loginTitle;
        mLastLoginTv.setVisibility(VISIBLE);
        mLastLoginTv.setText(str);
    }

    @Override
    public void onClick(View v) {

        // Without a listener, the click is logged as a warning and dropped.
        if (mListener == null) {
            LogUtil.w(tag, "mListener is null");
            return;
        }

        switch (v.getId()) {
            case R.id.login_wx_rl:

                mListener.onWxClick(v);
                break;

            case R.id.login_qq_rl:

                mListener.onQQClick(v);
                break;

            case R.id.login_weibo_rl:

                mListener.onWeiboClick(v);
                break;
            default:
                break;
        }
    }

    /**
     * This is static so it can be called after sign-in without a LoginView instance. The value
     * only affects views inflated later, since resetView runs once per inflation.
     */
    public static void saveLoginWay(Context context, int way) {
        PrefUtil.putInt(context, KEY_LOGIN_WAY, way);
    }

    private int getLoginWay() {
        return PrefUtil.getInt(getContext(), KEY_LOGIN_WAY, LOGIN_WAY_NONE);
    }
}
