/*
 * An album list for a user's page that never shows the follow-prompt header. It reacts to follow
 * events by inserting or removing albums instead of updating their flags. Its Factory carries an
 * auto-request flag into the fragment arguments, initData reads it back into mAutoRequestPtr, and
 * autoRequestLoading returns it.
 */
package com.ixdetro.cartoon.view.common;

import android.os.Bundle;
import android.view.View;

import com.ixdetro.cartoon.R;
import com.ixdetro.cartoon.mananger.UserLoginManager;
import com.ixdetro.cartoon.model.AlbumBean;
import com.ixdetro.cartoon.util.LogUtil;

public class UserAlbumsFramgnet extends AlbumsFragment {

    private static final String tag = "UserAlbumsFramgnet";

    public static class Factory extends ListsFragment.Factory {
        /**
         * Defaults to true, so the four-argument constructor gives an auto-requesting fragment.
         */
        protected boolean mAutoRequest = true;

        public Factory(int tabNameResid, int tabBgResId, int tabTextColorResId, String requestURL) {
            super(tabNameResid, tabBgResId, tabTextColorResId, requestURL);
        }

        public Factory(int tabNameResid, int tabBgResId, int tabTextColorResId, String requestURL, boolean autoRequest) {
            super(tabNameResid, tabBgResId, tabTextColorResId, requestURL);
            mAutoRequest = autoRequest;
        }

        @Override
        protected Bundle makeArgs(Bundle args) {
            final Bundle res = super.makeArgs(args);
            // Adds the flag on top of the base arguments so that initData can read it back.
            res.putBoolean(KEY_AUTO_REQUEST, mAutoRequest);
            return res;
        }

        @Override
        protected GeneralFragment createFragment() {
            return new UserAlbumsFramgnet();
        }
    }

    public static UserAlbumsFramgnet.Factory getFeeds(int tabNameResId, String requestURL) {
        // The short form always auto-requests.
        return getFeeds(tabNameResId, requestURL, true);
    }

    public static UserAlbumsFramgnet.Factory getFeeds(int tabNameResId, String requestURL, boolean autoRequest) {
        return new UserAlbumsFramgnet.Factory(
                tabNameResId,
                R.drawable.selector_tab_user,
                R.color.selector_tab_user_name_text,
                requestURL,
                autoRequest
        );
    }


    @Override
    protected void hideNoneFollowView(boolean hide) {
        // Ignores hide and always hides, so the header stays out of view whatever the response
        // says.
        mNoneFollowView.setVisibility(View.GONE);
    }

    @Override
    protected boolean autoRequestLoading() {
        LogUtil.i(tag, "autoRequestLoading mAutoRequestPtr = " + mAutoRequestPtr);
        return mAutoRequestPtr;
    }

    @Override
    protected void initData() {
        super.initData();
        // A missing key reads as false, so arguments not built by Factory turn auto-request off.
        mAutoRequestPtr = getArguments().getBoolean(KEY_AUTO_REQUEST);
    }

    //订阅完成、取消订阅通知，刷新界面
    @Override
    public void onEvent(AlbumBean bean) {
        // Reacts only when this list belongs to the logged-in user, judged by the uid's own
        // path segment in the URL (.../user/<uid>/...).
        if(UserLoginManager.isLogin() && mRequestURL.contains("/user/" + UserLoginManager.getLoginUid() + "/")){
            LogUtil.i(tag, "onEvent bean = " + bean);
            if(bean == null){
                LogUtil.w(tag, "bean is null");
                return;
            }
            // An empty list returns early, so an album followed before the list has loaded is not
            // inserted.
            if(mAdapter.isEmpty()){
                LogUtil.w(tag, "adapter is empty");
                return;
            }

            // A follow puts the album at the top, and an unfollow asks the adapter to remove that
            // bean. Unlike the base method, no isFollow flags are copied.
            if(bean.isFollow){
                //添加
                mAdapter.addItem(0,bean);
            }else{
                mAdapter.remove(bean);
            }
        }
    }
}
