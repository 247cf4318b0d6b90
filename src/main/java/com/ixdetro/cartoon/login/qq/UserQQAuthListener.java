/*
 * Handles the result of a QQ login. On success it stores the access token, expiry and openid in
 * the Tencent instance and in preferences, then requests the user's profile. From the profile it
 * builds RequestParams and hands them to an AuthListener that logs into the app's server through
 * LoginUtil. One static instance is kept per context, and each top-level callback clears it so the
 * next login starts fresh. Failures and cancels are shown as toasts.
 */
package com.ixdetro.cartoon.login.qq;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.ixdetro.cartoon.R;
import com.ixdetro.cartoon.UrlUtil;
import com.ixdetro.cartoon.http.RequestParams;
import com.ixdetro.cartoon.login.LoginUtil;
import com.ixdetro.cartoon.util.LogUtil;
import com.ixdetro.cartoon.util.PrefUtil;
import com.ixdetro.cartoon.util.TencentUtils;
import com.ixdetro.cartoon.util.ToastUtil;
import com.tencent.connect.UserInfo;
import com.tencent.connect.auth.QQToken;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

import org.json.JSONObject;

public class UserQQAuthListener implements IUiListener {
	private static final String tag = UserQQAuthListener.class.getSimpleName();
	private Context mContext;
	private AuthListener mListener;
	private static UserQQAuthListener mUserQQAuthListener;

	/**
	 * The instance is built again whenever a call passes another context, so the result reaches
	 * the screen of this login; calls with the same context return it unchanged.
	 */
	public static UserQQAuthListener getInstance(final Context context) {
		if (mUserQQAuthListener == null || mUserQQAuthListener.mContext != context) {
			mUserQQAuthListener = new UserQQAuthListener(context, new AuthListener() {
				@Override
				public void onFailed() {
					ToastUtil.showToast(context, R.string.user_login_failed);
				}

				@Override
				public void onCancel() {
					ToastUtil.showToast(context, R.string.cancel);
				}

				@Override
				public void getUserInfoSuccessed(RequestParams params) {
					// 如果Activity结束了，停止网络访问
					if (((Activity) context).isFinishing()) {
						ToastUtil.showToast(context, R.string.login_failed_try_again);
						return;
					} else {
						ToastUtil.showToast(context, R.string.login_success);
						LoginUtil.login(context, UrlUtil.getUserLogin(), params, 2);
					}
				}

				@Override
				public void getUserInfoFailed() {
					// 建议重新登录
					ToastUtil.showToast(context, R.string.user_login_get_userinfo_error);
				}

			});
		}
		return mUserQQAuthListener;
	}

	private UserQQAuthListener(Context context, AuthListener listener) {
		this.mContext = context;
		this.mListener = listener;
	}

	@Override
	public void onCancel() {
		mUserQQAuthListener = null;
		if (mListener != null) {
			mListener.onCancel();
		}
	}

	@Override
	public void onComplete(Object response) {
		// Each top-level callback clears the shared instance first, even on an empty reply, so the
		// next getInstance call builds a new one.
		mUserQQAuthListener = null;
		if (null == response) {
			ToastUtil.showToast(mContext, R.string.login_fail);
			LogUtil.e(tag, "返回为空,登录失败");
			return;
		}
		JSONObject jsonResponse = (JSONObject) response;
		// An empty JSON object counts as a failed login, the same as a null reply.
		if (null != jsonResponse && jsonResponse.length() == 0) {
			ToastUtil.showToast(mContext, R.string.login_fail);
			LogUtil.e(tag, "返回为空,登录失败");
			return;
		}
		initOpenidAndToken(jsonResponse);

		// initOpenidAndToken must run first, because the QQToken read here comes from the same
		// Tencent instance that was just given the access token and openid.
		final QQToken qqToken = TencentUtils.getInstance().getTencent(mContext).getQQToken();
		UserInfo info = new UserInfo(mContext, qqToken);
		info.getUserInfo(new IUiListener() {

			@Override
			public void onError(UiError error) {
				if (mListener != null) {
					mListener.getUserInfoFailed();
				}
			}

			@Override
			public void onComplete(Object response) {
				QqUser user = QqUser.parse(response.toString());
				// The profile reply supplies the nickname, both picture URLs and the gender; the
				// open id, access token and expiry come from the QQToken.
				RequestParams params = new RequestParams();
				params.put("auth", "qq");
				params.put("open_id", qqToken.getOpenId());
				params.put("nickname", user.nickname);
				params.put("thumb", user.figureurl_qq_1);
				params.put("avatar", user.figureurl_qq_2);
				params.put("gender", user.gender);
				params.put("token", qqToken.getAccessToken());
				params.put("expires", "" + qqToken.getExpireTimeInSecond());
				if (mListener != null) {
					mListener.getUserInfoSuccessed(params);
				}
			}

			@Override
			public void onCancel() {
				// A cancelled profile request is reported the same way as an error.
				if (mListener != null) {
					mListener.getUserInfoFailed();
				}
			}
		});

	}

	@Override
	public void onError(UiError error) {
		mUserQQAuthListener = null;
		if (mListener != null) {
			mListener.onFailed();
		}
	}

	/**
	 * getString throws if any of the three keys is absent, and the exception is only printed.
	 * Values are stored, in the Tencent instance and in preferences, only when all three are
	 * non-empty.
	 */
	public void initOpenidAndToken(JSONObject jsonObject) {

		try {
			String token = jsonObject.getString("access_token");
			String expires = jsonObject.getString("expires_in");
			String openId = jsonObject.getString("openid");
			if (!TextUtils.isEmpty(token) && !TextUtils.isEmpty(expires) && !TextUtils.isEmpty(openId)) {
				TencentUtils.getInstance().getTencent(mContext).setAccessToken(token, expires);
				TencentUtils.getInstance().getTencent(mContext).setOpenId(openId);
				setQqToken(token, expires, openId);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Keeps the login under the preference keys qq_token, qq_expires and qq_openid.
	 */
	private void setQqToken(String token, String expires, String openId) {
		PrefUtil.putString(mContext, "qq_token", token);
		PrefUtil.putString(mContext, "qq_expires", expires);
		PrefUtil.putString(mContext, "qq_openid", openId);
	}

	/**
	 * Callbacks that the anonymous class in getInstance implements with toasts and the server
	 * login.
	 */
	private interface AuthListener {
		public void onFailed();

		public void onCancel();

		public void getUserInfoSuccessed(RequestParams params);

		public void getUserInfoFailed();
	}

}
