/*
 * Exposes native device, network, app-info and navigation functions to page JavaScript. Each
 * public method carries @JavascriptInterface, so a WebView that registers an instance lets scripts
 * call it and get back a primitive or a string. Most methods forward to CtxUtil, DeviceUtil,
 * NetUtil, ToastUtil or AppDownloadManager using the shared mContext. Methods that touch views or
 * dialogs post their work to the main looper, because bridge calls arrive on a WebView background
 * thread. Navigation calls act on WebActivity only when mContext is one, and the live-wallpaper
 * call hands its arguments to the shared handler as a Message. The three protected fields are
 * never assigned in this class, so whatever sets them must do so before scripts call in.
 */
package com.ixdetro.cartoon.view.common.web;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.ixdetro.cartoon.dialog.CustomAlertDialog;
import com.ixdetro.cartoon.mananger.AppDownloadManager;
import com.ixdetro.cartoon.util.CtxUtil;
import com.ixdetro.cartoon.util.DeviceUtil;
import com.ixdetro.cartoon.util.NetUtil;
import com.ixdetro.cartoon.util.ToastUtil;

/**
 * -> 而这个类就是提供提供前端所调用的JAVA方法的类 <-
 * 
 */
public class JSInvokeNativeMethodClient extends WebViewClient {

	/**
	 * Target of the zoom toggle; when it is null, enableZoom does nothing but still returns true.
	 */
	protected WebView mWebView;
	/**
	 * Context for every utility call and for the main-looper handlers; only login and
	 * responseProtocol check it for null, while closeWindow and refreshPage just fail their
	 * instanceof test.
	 */
	protected Context mContext;
	/**
	 * Receiver for the live-wallpaper message; when it is null, setLivapaper skips sending but
	 * still returns true.
	 */
	protected Handler handler;

	/**
	 * Dialog from the last showDialog call; it is set and cleared only on the main thread, inside
	 * the posted runnable and the button listener.
	 */
	private CustomAlertDialog mDialog = null;

	// 获得推广渠道
	@JavascriptInterface
	public String getChannel() {
		return CtxUtil.getUmengChannel(mContext);
	}

	// 获得应用版本名称
	@JavascriptInterface
	public String getVersionName() {
		return CtxUtil.getVersionName(mContext);
	}

	// 获得应用版本号
	@JavascriptInterface
	public int getVersionCode() {
		return CtxUtil.getVersionCode(mContext);
	}

	// 获得系统版本名
	@JavascriptInterface
	public String getSysVersionName() {
		return Build.VERSION.RELEASE;
	}

	// 获行系统版本号
	@JavascriptInterface
	public int getSysVersionCode() {
		return Build.VERSION.SDK_INT;
	}

	// 获得设备显示区域的宽
	@JavascriptInterface
	public int getDisplayW() {
		return DeviceUtil.getDisplayW(mContext);
	}

	// 获得设备显示区域的高
	@JavascriptInterface
	public int getDisplayH() {
		return DeviceUtil.getDisplayH(mContext);
	}

	// 获得设备区域的宽
	@JavascriptInterface
	public int getRealDisplayW() {
		return DeviceUtil.getRealDisplayW(mContext);
	}

	// 获得设备区域的高
	@JavascriptInterface
	public int getRealDisplayH() {
		return DeviceUtil.getRealDisplayH(mContext);
	}

	@JavascriptInterface
	public boolean openSearch() {
		return true;
	}

	// 弹出Toast
	@JavascriptInterface
	public void ToastClient(String msg) {
		ToastUtil.showToast(mContext, msg);
	}

	// 获得设备ID
	@JavascriptInterface
	public String getDID() {
		return DeviceUtil.getUniqueID(mContext);
	}

	// 获取网络类型
	@JavascriptInterface
	public String getNetworkType() {
		return NetUtil.getNetworkType(mContext);
	}

	// 网络是否连接
	@JavascriptInterface
	public boolean hasConnection() {
		return NetUtil.hasConnection(mContext);
	}

	// WIFI是否连接
	@JavascriptInterface
	public boolean isWifiConnected() {
		return NetUtil.isWifiConnected(mContext);
	}

	// 移动数据是否连接
	@JavascriptInterface
	public boolean isMobileConnected() {
		return NetUtil.isMobileConnected(mContext);
	}

	// 分享功能
	@JavascriptInterface
	public boolean shareByType(int shareType, int shareContentType, String title, String msg,
			String imageURL, String url) {
		return true;
	}

	// 震动功能
	@JavascriptInterface
	public boolean vibrate(long milliseconds) {
		return CtxUtil.vibrate(mContext, milliseconds);
	}

	// 是否启用缩放功能
	@JavascriptInterface
	public boolean enableZoom(final boolean enable) {
		if (mWebView != null) {
			// Bridge calls run off the UI thread and WebView settings belong to the main thread,
			// so the change is posted; the method returns true before the change is applied.
			new Handler(mContext.getMainLooper()).post(new Runnable() {

				@Override
				public void run() {
					mWebView.getSettings().setBuiltInZoomControls(enable);
					mWebView.getSettings().setSupportZoom(enable);
				}
			});
		}
		return true;
	}

	// 调转主界面home
	@JavascriptInterface
	public boolean goHome() {
		boolean result = false;
		try {
			// Any exception while launching home leaves the result false.
			CtxUtil.launchHome(mContext);
			result = true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	// 登录
	@JavascriptInterface
	public boolean login() {
		if (mContext == null) { return false; }
		return false;
	}

	// 提示框
	@JavascriptInterface
	public boolean showDialog(final String title, final String msg, final String btnDesc) {
		boolean result = false;
		try {
			// The dialog is built on the main looper, and the method returns true once the post
			// succeeds, not when the dialog appears; errors inside the runnable are only printed.
			new Handler(mContext.getMainLooper()).post(new Runnable() {

				@Override
				public void run() {
					try {
						CustomAlertDialog.Builder builder = new CustomAlertDialog.Builder(mContext);
						builder.setMessage(msg);
						builder.setTitle(title);
						builder.setPositiveButton(btnDesc, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								// Dismisses only the dialog stored by the latest showDialog call
								// and drops the reference, so a later press finds null and does
								// nothing.
								if (mDialog != null && mDialog.isShowing()) {
									mDialog.dismiss();
									mDialog = null;
								}
							}
						});
						mDialog = builder.show();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
			result = true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	// 启动第三方应用服务
	@JavascriptInterface
	public boolean responseProtocol(String url) {
		boolean result = false;
		// An empty URL or a null context returns false without trying to start anything.
		if (!TextUtils.isEmpty(url) && mContext != null) {
			try {
				// ACTION_VIEW with the parsed URI lets any installed app that handles the scheme
				// open it; if none does, startActivity throws and the catch leaves the result
				// false.
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setData(Uri.parse(url));
				mContext.startActivity(intent);
				result = true;
			} catch (Exception e) {
				e.printStackTrace();
			} catch (Error e) {
				e.printStackTrace();
			}
		}
		return result;
	}

	// 关闭Web窗口
	@JavascriptInterface
	public boolean closeWindow() {
		boolean result = false;
		// Only a hosting WebActivity can be finished; any other context yields false.
		if (mContext instanceof WebActivity) {
			((WebActivity) mContext).finish();
			result = true;
		}
		return result;
	}

	// 打开Web窗口
	@JavascriptInterface
	public boolean openWebWindow(String url) {
		boolean result = false;
		if (!TextUtils.isEmpty(url)) {
			// With one argument, WebActivity.launch derives the visibility of both bars from the
			// URL itself.
			WebActivity.launch(mContext, url);
			result = true;
		}
		return result;
	}

	@JavascriptInterface
	public boolean openWebWindow(String url, boolean hideBottomBar) {
		boolean result = false;
		if (!TextUtils.isEmpty(url)) {
			// This overload reaches WebActivity's three-argument launch, which always hides the
			// top bar; for example, openWebWindow(url, false) shows the bottom bar but not the top
			// one.
			WebActivity.launch(mContext, url, hideBottomBar);
			result = true;
		}
		return result;
	}

	@JavascriptInterface
	public boolean openWebWindow(String url, boolean hideBottomBar, boolean hideTopbar) {
		boolean result = false;
		if (!TextUtils.isEmpty(url)) {
			WebActivity.launch(mContext, url, hideBottomBar, hideTopbar);
			result = true;
		}
		return result;
	}

	// 跳转本地的应用
	@JavascriptInterface
	public boolean openLocalPage(int tab) {
		boolean result = false;

		return result;
	}

	// 刷新网页上当前的内容
	@JavascriptInterface
	public boolean refreshPage() {
		try {
			if (mContext instanceof WebActivity) {
				// The reload is posted to the main looper, so true only means it was queued for a
				// WebActivity host.
				new Handler(mContext.getMainLooper()).post(new Runnable() {

					@Override
					public void run() {
						((WebActivity) mContext).reload();
					}
				});
				return true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	// 应用是否已经安装
	@JavascriptInterface
	public boolean isInstalledApp(String packageName) {
		return CtxUtil.isAppInstalled(mContext, packageName);
	}

	// 打开应用
	@JavascriptInterface
	public boolean openApp(String packageName) {
		return CtxUtil.launchAppFromPackage(mContext, packageName);
	}

	// 分享到微信朋友圈
	@JavascriptInterface
	public boolean shareWXPYQPic(String url, String title, String desc, String targUrl) {
		return true;
	}

	// 分享到微博
	@JavascriptInterface
	public boolean shareWBPic(String url, String title, String desc, String targUrl) {
		return true;
	}

	// 分享图片
	@JavascriptInterface
	public boolean sharePic(String url, String title) {
		// The image URL doubles as the target URL, and the description is empty.
		shareOtherPiC(url, title, "", url);
		return true;
	}

	@JavascriptInterface
	public boolean shareOtherPiC(String url, String title, String desc, String targUrl) {
		return true;
	}

	@JavascriptInterface
	public boolean shareURL(String title, String msg, String imageURL, String url) {
		return true;
	}

	@JavascriptInterface
	public boolean downloadApk(String url, String name, String id) {
		// Delegates with a null fourth argument, so the same non-empty checks apply.
		return downloadApk(url, name, id, null);
	}

	// 设置高清套图为直播壁纸
	@JavascriptInterface
	public boolean setLivapaper(String url, String liveApkName, String livePkgName,
			int liveVersionCode, float liveFileSize, int minSdk, String liveres,
			float adklwpapkSize) {
		// The arguments are packed under string keys that the receiver must match; minSdk is
		// stored under liveMinSdk. True is returned whether or not a handler was present.
		if (handler != null) {
			Bundle bundle = new Bundle();
			bundle.putString("url", url);
			bundle.putString("liveApkName", liveApkName);
			bundle.putString("livePkgName", livePkgName);
			bundle.putInt("liveVersionCode", liveVersionCode);
			bundle.putFloat("liveFileSize", liveFileSize);
			bundle.putFloat("adklwpapkSize", adklwpapkSize);
			bundle.putInt("liveMinSdk", minSdk);
			bundle.putString("liveres", liveres);
			Message msg = handler.obtainMessage();
			msg.what = WebActivity.EVENT_SET_LIVE;
			msg.setData(bundle);
			handler.sendMessage(msg);
		}

		return true;
	}

	@JavascriptInterface
	public boolean downloadApk(String url, String name, String id, String anaType) {
		// url, name and id must all be non-empty, though only url is passed on to the download
		// manager.
		if (TextUtils.isEmpty(url) || TextUtils.isEmpty(name) || TextUtils.isEmpty(id)) {
			return false;
		}
		AppDownloadManager.downloadApp(mContext, url);
		return true;
	}

	@JavascriptInterface
	public boolean downloadApks(String url, String apkName, String id) {
		// Unlike downloadApk, this checks no argument before handing the URL to the download
		// manager.
		AppDownloadManager.downloadApp(mContext, url);
		return true;
	}

	@JavascriptInterface
	public boolean isSupportLocalScore() {
		return true;
	}

	// 获取本地积分结果
	@JavascriptInterface
	public int getLocalScore() {
		return -1;
	}

	// 为本地积分结果赋值
	@JavascriptInterface
	public boolean setLocalScore(int score) {
		return false;
	}

	// 打开积分墙
	@JavascriptInterface
	public boolean launchScore() {
		return false;
	}

	// 去意见反馈
	@JavascriptInterface
	public boolean launchFeedback() {
		return false;
	}
}
