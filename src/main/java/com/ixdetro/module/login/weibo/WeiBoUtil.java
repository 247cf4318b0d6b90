package com.ixdetro.module.login.weibo;

import android.app.Activity;

import com.ixdetro.module.login.WeiboLoginManager;
import com.sina.weibo.sdk.api.share.IWeiboHandler;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.sina.weibo.sdk.auth.sso.SsoHandler;

/**
 * Singleton holding the Weibo share API. The SSO handler for Weibo login stays in
 * WeiboLoginManager; getWeiBoSsoHandler hands that one out.
 */
public class WeiBoUtil {
    private IWeiboShareAPI mWeiboShareAPI;

    /**
     * True while initWeibo is setting up the share API.
     */
    private volatile boolean mWeiboChecking;

    public static WeiBoUtil getInstance() {
        return WeiBoUtilHolder.sInstance;
    }

    private WeiBoUtil() {
    }

    /**
     * Creates and registers the share API. A non-null handler also receives a share response
     * that the activity's intent already carries.
     */
    public void initWeibo(Activity activity, IWeiboHandler.Response handler) {
        mWeiboChecking = true;
        mWeiboShareAPI = WeiboShareSDK.createWeiboAPI(activity, "YOUR_WEIBO_APP_KEY");
        mWeiboShareAPI.registerApp();
        mWeiboChecking = false;
        if (handler != null) {
            mWeiboShareAPI.handleWeiboResponse(activity.getIntent(), handler);
        }
    }

    public boolean isWeiboChecking() {
        return mWeiboChecking;
    }

    /**
     * Null until initWeibo has run.
     */
    public IWeiboShareAPI getWeiboShareAPI() {
        return mWeiboShareAPI;
    }

    /**
     * Null until WeiboLoginManager.initLogin has run.
     */
    public SsoHandler getWeiBoSsoHandler() {
        return WeiboLoginManager.getSSO();
    }

    private static class WeiBoUtilHolder {
        public static final WeiBoUtil sInstance = new WeiBoUtil();
    }
}
