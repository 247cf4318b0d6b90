/*
 * Stand-in for the Tencent QQ SDK's com.tencent.tauth.IUiListener: not the vendor's code; written
 * from the app's listeners (QQLoginManager, ShareToQQ, ShareToQZone). Exactly the three callbacks
 * they implement.
 */
package com.tencent.tauth;

public interface IUiListener {
    void onComplete(Object response);

    void onError(UiError e);

    void onCancel();
}
