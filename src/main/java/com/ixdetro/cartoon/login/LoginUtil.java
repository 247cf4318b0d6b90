/*
 * Static helpers for login gating: needLogin opens LoginActivity and returns true when nobody is
 * logged in, and loginIsFinishing shows a retry toast and returns true when the given activity is
 * finishing.
 */
package com.ixdetro.cartoon.login;

import android.app.Activity;
import android.content.Context;

import com.ixdetro.cartoon.R;
import com.ixdetro.cartoon.mananger.UserLoginManager;
import com.ixdetro.cartoon.util.ToastUtil;

public class LoginUtil {

    /**
     * 未登录时跳转登录页面
     * @param context
     * @return is need login
     */
    public static boolean needLogin(Context context) {
        if (!UserLoginManager.isLogin()) {
            //跳转页面
            LoginActivity.launch(context);
            return true;
        }
        return false;
    }

    public static boolean loginIsFinishing(Context context) {
        //判断是否finish了
        boolean isFinishing = ((Activity)context).isFinishing();
        if (isFinishing) {
            //弹出提示
            ToastUtil.showToast(context, R.string.login_failed_try_again);
            return true;
        }
        return false;
    }


}
