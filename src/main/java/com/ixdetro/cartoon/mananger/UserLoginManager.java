/*
 * Holds the current session string and user in a serializable singleton and saves the whole
 * instance to a file. loginSuccess and logout set both fields and write the instance. init reads
 * the file back and restores it only when it holds both a non-empty session and a user. Other code
 * reads the login state through the static getters.
 */
package com.ixdetro.cartoon.mananger;

import android.content.Context;
import android.text.TextUtils;

import com.ixdetro.cartoon.model.UserBean;
import com.ixdetro.cartoon.util.FileUtil;
import com.ixdetro.cartoon.util.LogUtil;

import java.io.Serializable;

public class UserLoginManager implements Serializable {

    private static final String tag = "UserLoginManager";

    private static class UserLoginManagerHolder {
        public static final UserLoginManager sInstance = new UserLoginManager();
    }

    private static final long serialVersionUID = 2597678174170792927L;

    private String mSession;

    private UserBean mUserBean;

    /**
     * File key passed to FileUtil for both the write and the read.
     */
    private static final String sSerializableKey = "key_user_login";

    /**
     * Before init, or when the file holds no complete login, the getters report a logged-out
     * state.
     */
    public static void init(Context context) {
        getInstance().onFetchUserLoginPrivate(context);
    }

    public static void loginSuccess(Context context, String session, UserBean userBean) {
        getInstance().setSessionPrivate(session);
        getInstance().setUserBeanPrivate(userBean);
        getInstance().onSaveUserLoginPrivate(context);
    }

    public static void logout(Context context) {
        getInstance().setSessionPrivate(null);
        getInstance().setUserBeanPrivate(null);
        getInstance().onSaveUserLoginPrivate(context);
    }

    /**
     * Login is judged by the user bean alone, and the session is not checked.
     */
    public static boolean isLogin() {
        return getInstance().getUser() == null ? false : true;
    }

    /**
     * An empty string stands for logged out, and KVManager builds its keys from this value.
     */
    public static String getLoginUid() {
        return getUser() == null ? "" : getUser().id;
    }

    /**
     * Never null: a missing or empty session comes back as "".
     */
    public static String getSession() {
        return getInstance().getSessionPrivate();
    }

    public static UserBean getUser() {
        return getInstance().getUserBeanPrivate();
    }

    /**
     * Changes memory only. The file keeps the old user until the next loginSuccess or logout.
     */
    public static void setUser(UserBean userBean) {
        getInstance().setUserBeanPrivate(userBean);
    }

    private static UserLoginManager getInstance() {
        return UserLoginManagerHolder.sInstance;
    }


    private UserLoginManager() {
    }

    private void setSessionPrivate(String session) {
        mSession = session;
    }

    private String getSessionPrivate() {
        return TextUtils.isEmpty(mSession) ? "" : mSession;
    }

    private void setUserBeanPrivate(UserBean userBean) {
        mUserBean = userBean;
    }

    private UserBean getUserBeanPrivate() {
        return mUserBean;
    }

    private void onSaveUserLoginPrivate(Context context) {
        LogUtil.i(tag, "serializable userinfo To File");
        // Serializes this singleton itself, so both instance fields go into the file and static
        // fields such as tag do not.
        FileUtil.serializableToFile(context, sSerializableKey, this);
    }

    private void onFetchUserLoginPrivate(Context context) {
        LogUtil.i(tag, "un serializable userinfo From File");
        Object object = null;
        object = FileUtil.unSerializableFromFile(context, sSerializableKey);
        LogUtil.i(tag, "object = " + object);
        UserLoginManager login = null;
        if (object instanceof UserLoginManager)
            login = (UserLoginManager) object;
        LogUtil.i(tag, "manager = " + login);
        if (login != null) {
            LogUtil.i(tag, "old session = " + login.getSessionPrivate() + " old userbean = " + login.getUserBeanPrivate());
            // A partial stored record, such as a user with no session, is ignored and the current
            // fields are kept.
            if (!TextUtils.isEmpty(login.getSessionPrivate()) && login.getUserBeanPrivate() != null) {
                setSessionPrivate(login.getSessionPrivate());
                setUserBeanPrivate(login.getUserBeanPrivate());
            }
        }
    }

}
