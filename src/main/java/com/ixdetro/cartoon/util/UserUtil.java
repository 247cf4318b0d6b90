/*
 * Holds the signed-in user in a process-wide singleton and gates features behind it. Being logged
 * in means a UserBean has been set, and checkIsLogin either passes or shows a dialog that can open
 * the login screen. A separate uid is kept in preferences through putLoginUid and getLoginUid;
 * isLogin does not consult it.
 */
package com.ixdetro.cartoon.util;

import android.content.Context;
import android.content.DialogInterface;

import com.ixdetro.cartoon.R;
import com.ixdetro.cartoon.dialog.CustomAlertDialog;
import com.ixdetro.cartoon.login.LoginActivity;
import com.ixdetro.cartoon.model.UserBean;

public class UserUtil {

    private UserBean userBean;
    private String mLastUid = "";

    private UserUtil() {
    }

    private static class SingletonHolder {
        private static final UserUtil INSTANCE = new UserUtil();
    }

    public final static UserUtil getInstance() {
        return SingletonHolder.INSTANCE;
    }

    public UserBean getUser() {
        return userBean;
    }

    /**
     * Passing null logs the user out as far as isLogin is concerned.
     */
    public void setUser(UserBean userBean) {
        this.userBean = userBean;
    }

    /**
     * Returns "" rather than null when no user is set.
     */
    public String getUid() {
        return userBean == null ? "" : userBean.id;
    }

    /**
     * Returns true with no side effects when a user is set. Otherwise it shows the login dialog
     * with the given message and returns false, leaving the caller to stop its action.
     */
    public static boolean checkIsLogin(final Context context, int msgId) {
        return checkIsLogin(context, context.getResources().getString(msgId));
    }

    public static boolean checkIsLogin(final Context context, String msg) {
        if (isLogin()) {
            return true;
        } else {
            showLoginDialog(context, msg);
            return false;
        }
    }

    public static void showLoginDialog(final Context context, int msgId) {
        showLoginDialog(context, context.getResources().getString(msgId));
    }

    public static void showLoginDialog(final Context context, String msg) {
        CustomAlertDialog.Builder builder = new CustomAlertDialog.Builder(context);
        builder.setTitle(R.string.notice);
        builder.setMessage(msg);
        // The positive button carries the cancel label and only dismisses. The negative one
        // carries the login label: it opens LoginActivity, then shows a toast.
        builder.setPositiveButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.setNegativeButtonSelected(true);
        builder.setNegativeButton(R.string.login, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                LoginActivity.launch(context);
                ToastUtil.showToast(context, R.string.login_please_login);
            }
        });
        builder.setCancelWithTouchOutside(true);
        builder.show();
    }

    public static boolean isLogin() {
        return getInstance().getUser() != null;
    }

    private static final String KEY_LOGIN_UID = "key_login_uid";

    public static void putLoginUid(Context context, String uid) {
        PrefUtil.putString(context, KEY_LOGIN_UID, uid);
    }

    public static String getLoginUid(Context context, String defaultUid) {
        return PrefUtil.getString(context, KEY_LOGIN_UID, defaultUid);
    }
}
