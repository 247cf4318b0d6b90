/*
 * Callbacks through which a Weibo login reports failure, cancel or user info.
 */
package com.ixdetro.module.login;

public interface WeiboAuthListener {
    void onError();

    void onCancel();

    void onUserInfoSuccessed(String userInfo);

    void onUserInfoFailed();
}
