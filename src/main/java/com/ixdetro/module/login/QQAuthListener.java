/*
 * Callbacks through which a QQ login reports failure, cancel or user info.
 */
package com.ixdetro.module.login;

public interface QQAuthListener {
    void onError();

    void onCancel();

    void onUserInfoSuccessed(String userInfo);

    void onUserInfoFailed();
}
