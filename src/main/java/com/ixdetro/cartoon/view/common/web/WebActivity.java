/*
 * Hosts a WebView page. Static launch helpers pack the URL and the bottom-bar, top-bar, landscape
 * and from-splash flags into intent extras, and onCreate reads them back, builds the views and
 * loads the URL. A WebClient, built with this activity and its handler, is installed both as the
 * WebViewClient and as the JavaScript interface named Android. Through a BackListener it reports
 * page loads, which feed mHistoryURLs. A WebChromeClient drives the loading indicator. The
 * bottom-bar buttons and the top back button go through MenuOptionListener, and the back key tries
 * the popup, then a load error, then web history before falling back to default handling.
 */
package com.ixdetro.cartoon.view.common.web;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.DownloadListener;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.ixdetro.cartoon.R;
import com.ixdetro.cartoon.mananger.AppDownloadManager;
import com.ixdetro.cartoon.util.LogUtil;
import com.ixdetro.cartoon.view.common.GeneralActivity;

import java.util.ArrayList;
import java.util.List;

public class WebActivity extends GeneralActivity {

	public static final int NEXT_STATUS_DISABLE = -1;
	public static final int LOAD_URL = 0;
	/**
	 * Message code the JavaScript bridge uses for its live-wallpaper request; this activity's
	 * handler has no case for it.
	 */
	public static final int EVENT_SET_LIVE = 1;

	public static final int NEXT_STATUS_ENABLE = 1;
	/**
	 * Extra keys shared by launch and onCreate; the from-splash flag is put on the intent directly
	 * rather than in the bundle, but both land in the same extras.
	 */
	private static final String KEY_URL = "key_url";
	private static final String KEY_HIDE_BOTTOM_BAR = "hide_bottom_bar";
	private static final String KEY_FROM_SPLASH = "key_form_splash";
	private static final String KEY_HIDE_TOP_BAR = "hide_top_bar";
	private static final String KEY_IS_HORIZONTAL = "key_is_ishorizontal";

	private static final String TAG = WebActivity.class.getSimpleName();
	private WebView mWebView;
	private String mUrl;
	private PopupWindow mPopupWindow;

	private View mProgress;
	private View mGoBackButton;
	private View mGoForwardButton;
	private View mRefreshButton;
	private View mMoreButton;
	private View mClose;
	private WebClient mWebClient;
	private RelativeLayout mWebViewPlaceHolderView;
	/**
	 * Counts LOAD_URL messages received by the handler.
	 */
	private int mFlagNext = 0;
	private int mFlagPre = 0;

	/** 保存跳转过的链接 */
	private List<String> mHistoryURLs;
	private List<String> mOldURLs;
	private View mTopBar;
	private View mTopBack;
	private View mTopShare;
	private boolean mHideBottomBar = false;
	private boolean mHideTopBar = false;

	/**
	 * While true, addBackHistory records nothing; onPageFinish resets it to false after each load.
	 */
	private boolean isBack = false;
	private boolean mIsHorizontal;

	/**
	 * Bar visibility comes from WebViewUtil's reading of the URL, and the from-splash flag is
	 * false.
	 */
	public static void launch(Context context, String url) {
		boolean hideBottomBar = WebViewUtil.isHideBottomBar(url);
		boolean hideTopBar = WebViewUtil.isHideTopBar(url);
		launch(context, url, hideBottomBar, false, hideTopBar);
	}

	/**
	 * Hides both bars and asks for landscape, which onResume then enforces.
	 */
	public static void launchHorizontal(Context context, String url) {
		launch(context, url, true, false, true, true);
	}

	@Deprecated
	public static void launch(Context context, String url, boolean hideBottomBar) {
		// Passes true for hideTopBar, so callers of this overload never see the top bar.
		launch(context, url, hideBottomBar, false, true);
	}

	@Deprecated
	public static void launch(Context context, String url, boolean hideBottomBar, boolean hideTopBar) {
		launch(context, url, hideBottomBar, false, hideTopBar);
	}

	/**
	 * Same as launch(context, url), but it marks the page as opened from the splash screen, a flag
	 * that only checkBack reads.
	 */
	public static void launchExitToHome(Context context, String url) {
		boolean hideBottomBar = WebViewUtil.isHideBottomBar(url);
		boolean hideTopBar = WebViewUtil.isHideTopBar(url);
		launch(context, url, hideBottomBar, true, hideTopBar);
	}

	private static void launch(Context context, String url, boolean hideBottomBar, boolean isFromSplash, boolean hideTopBar) {
		launch(context, url, hideBottomBar, isFromSplash, hideTopBar, false);
	}

	private static void launch(Context context, String url, boolean hideBottomBar, boolean isFromSplash, boolean hideTopBar,
			boolean isHorizontal) {
		// A null or empty URL returns silently, with no activity started.
		if (TextUtils.isEmpty(url)) { return; }
		Bundle bundle = new Bundle();
		bundle.putString(KEY_URL, url);
		bundle.putBoolean(KEY_HIDE_BOTTOM_BAR, hideBottomBar);
		bundle.putBoolean(KEY_HIDE_TOP_BAR, hideTopBar);
		bundle.putBoolean(KEY_IS_HORIZONTAL, isHorizontal);
		Intent intent = new Intent(context, WebActivity.class);
		intent.putExtras(bundle);
		intent.putExtra(KEY_FROM_SPLASH, isFromSplash);
		context.startActivity(intent);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.web_activity);

		// Assumes extras exist, as they do for every launch helper; an intent without extras makes
		// getExtras() null and this line throws.
		mUrl = getIntent().getExtras().getString(KEY_URL);
		mHideBottomBar = getIntent().getExtras().getBoolean(KEY_HIDE_BOTTOM_BAR);
		mHideTopBar = getIntent().getExtras().getBoolean(KEY_HIDE_TOP_BAR);
		mIsHorizontal = getIntent().getExtras().getBoolean(KEY_IS_HORIZONTAL);

		// The lists must exist before initView, because the back listener appends to mHistoryURLs
		// as soon as pages start loading.
		mHistoryURLs = new ArrayList<String>();
		mOldURLs = new ArrayList<String>();
		initView();
		// Runs after initView because loadUrl skips the load while mWebView is still null.
		loadUrl(mUrl);
	}

	@Override
	protected void onResume() {
		// Re-applied on every resume, and set only if the current request differs, which avoids a
		// needless orientation change.
		if (mIsHorizontal) {
			if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			}
		}
		super.onResume();
	}

	private void initView() {
		mTopBar = findViewById(R.id.web_top_bar_layout);

		if (mHideTopBar) {
			mTopBar.setVisibility(View.GONE);
			findViewById(R.id.top_webview_line).setVisibility(View.GONE);
		}

		mTopBack = findViewById(R.id.back_layout);
		mTopShare = findViewById(R.id.button_right_one);
		mTopBack.setOnClickListener(new MenuOptionListener());
		mTopShare.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The page title is read only when it is non-empty.
				if (!TextUtils.isEmpty(mWebView.getTitle())) {
					mWebView.getTitle();
				}
			}
		});
		mWebViewPlaceHolderView = this.findViewById(R.id.webview_placeholder);
		mWebView = findViewById(R.id.web_view);
		mClose = findViewById(R.id.web_close);
		mProgress = findViewById(R.id.web_loading);
		mGoBackButton = findViewById(R.id.web_goback);
		mGoForwardButton = findViewById(R.id.web_goforward);
		mRefreshButton = findViewById(R.id.web_refresh);
		mMoreButton = findViewById(R.id.web_more);

		mWebView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		// Any download the page triggers goes to AppDownloadManager with the application context;
		// the mime type and length are ignored.
		mWebView.setDownloadListener(new DownloadListener() {
			@Override
			public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype,
					long contentLength) {
				AppDownloadManager.downloadApp(getApplicationContext(), url);
			}
		});
		mWebView.requestFocusFromTouch();
		mClose.setOnClickListener(new MenuOptionListener());
		mGoBackButton.setOnClickListener(new MenuOptionListener());
		mGoForwardButton.setOnClickListener(new MenuOptionListener());

		mRefreshButton.setOnClickListener(new MenuOptionListener());
		mMoreButton.setOnClickListener(new MenuOptionListener());
		initWebViewSetting();
		// The forward button starts disabled, because a fresh page has no forward history.
		setNextEnable(false);

		if (mHideBottomBar) {
			findViewById(R.id.web_menu_layout).setVisibility(View.GONE);
			findViewById(R.id.bottom_split_line).setVisibility(View.GONE);
		}
	}

	private void initWebViewSetting() {
		mWebView.getSettings().setJavaScriptEnabled(true);
		mWebView.getSettings().setBuiltInZoomControls(true);
		mWebView.getSettings().setSupportZoom(true);
		mWebView.getSettings().setUseWideViewPort(true);
		mWebView.getSettings().setLoadWithOverviewMode(true);
		mWebView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);

		// The handler field initializer runs before onCreate, so a non-null handler is passed
		// here.
		mWebClient = new WebClient(this, handler);
		mWebClient.setBackListener(new WebClient.BackListener() {
			
			private String originURL;

			@Override
			public void addBackHistory(WebView webView, String url) {
				if (!isBack) {
					// The first non-null original URL is added and remembered as originURL, and a
					// later load of that same URL is skipped only while the list is still empty;
					// once it holds an entry, every later URL is appended, repeats included.
					if (!mHistoryURLs.isEmpty() || originURL == null || !originURL.equals(webView.getOriginalUrl())) {
						if (webView.getOriginalUrl() != null) {
							mHistoryURLs.add(webView.getOriginalUrl());
							if (mHistoryURLs.size() == 1) {
								originURL = webView.getOriginalUrl();
							};
						}
					}
					
				}

			}

			@Override
			public void onBack() {
				goBack();
			}

			@Override
			public void onPageFinish() {
				isBack = false;
			}
		});
		mWebView.setWebViewClient(mWebClient);
		// Page scripts reach the client's @JavascriptInterface methods through the global name
		// Android.
		mWebView.addJavascriptInterface(mWebClient, "Android");
		mWebView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				// Below 80 percent the indicator shows; at 80 or above it hides, so 79 shows it
				// and 80 hides it.
				if (newProgress < 80) {
					mProgress.setVisibility(View.VISIBLE);
				} else {
					// When the start URL, compared case-insensitively, is showing, earlier WebView
					// history is cleared, so going back cannot leave the start page.
					if (mUrl.equalsIgnoreCase(view.getUrl())) {
						view.clearHistory();
					}
					mProgress.setVisibility(View.GONE);
					setProgressBarIndeterminateVisibility(false);
				}
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	/** 刷新当前页 */
	public void reload() {
		// Any open menu popup is closed first; clearView blanks the old content before reloading,
		// and failures are only printed.
		dismissPopupWindow();
		if (mWebView != null) {
			try {
				mWebView.clearView();
				mWebView.reload();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/** 加载URL */
	public void loadUrl(String url) {
		if (mWebView != null) {
			mWebView.loadUrl(url);
			LogUtil.i(this, "webActivity loadUrl=" + url);
		}
	}

	public boolean goBack() {
		boolean goback = false;
		if (mWebView.canGoBack()) {
			mWebView.goBack();
			goback = true;
			// After stepping back there is usually forward history, so the forward button is
			// re-enabled.
			if (mWebView.canGoForward()) {
				setNextEnable(true);
			}
		}
		LogUtil.i(TAG, "goback = " + goback);
		return goback;
	}

	/** 前进 */
	public boolean goForward() {
		boolean result = true;

		// Returns false whenever no forward history remains afterwards, even if a step was just
		// taken; for example, with one forward entry it moves forward, disables the button and
		// returns false.
		boolean goForward = mWebView.canGoForward();
		LogUtil.i(TAG, "goForward = " + goForward);
		if (goForward) {
			mWebView.goForward();
		}
		if (mWebView.canGoForward()) {
			setNextEnable(true);
		} else {
			setNextEnable(false);
			result = false;
		}

		return result;
	}

	/**
	 * Returns true only when a showing popup was actually closed; the back key and the menu
	 * listener use this to consume the event.
	 */
	private boolean dismissPopupWindow() {
		boolean result = false;
		if (mPopupWindow != null && mPopupWindow.isShowing()) {
			mPopupWindow.dismiss();
			mPopupWindow = null;
			result = true;
		}
		return result;
	}

	/**
	 * Built on the UI thread during construction, so it uses the main looper; it handles only
	 * LOAD_URL, and every message also reaches the superclass.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case LOAD_URL:
				mFlagNext++;
				break;
			}
			super.handleMessage(msg);

		};
	};

	private void setNextEnable(boolean enable) {
		if (enable) {
			mGoForwardButton.setEnabled(true);
			// Swaps both the enabled state and the background of the inner forward button to
			// match.
			findViewById(R.id.web_goforward_btn).setBackgroundResource(R.drawable.select_wbvmenu_next);
		} else {
			mGoForwardButton.setEnabled(false);
			findViewById(R.id.web_goforward_btn).setBackgroundResource(R.drawable.webview_unclick_go);
		}
	}

	private void setPreEnable(boolean enable) {
		if (enable) {
			mGoBackButton.setEnabled(true);
			findViewById(R.id.web_goback_btn).setBackgroundResource(R.drawable.select_wbvmenu_pre);
		} else {
			mGoBackButton.setEnabled(false);
			findViewById(R.id.web_goback_btn).setBackgroundResource(R.drawable.wbvmenu_pre_disable);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = true;
		if ((keyCode == KeyEvent.KEYCODE_BACK)) {
			// Order matters here: an open popup consumes the key, a failed last load falls through
			// to default handling, a possible web back step consumes it, and otherwise default
			// handling runs.
			if (dismissPopupWindow()) {

			} else if ((mWebClient != null && mWebClient.isLastLoadError())) {
				result = super.onKeyDown(keyCode, event);
			} else if (goBack()) {}
			else {
				result = super.onKeyDown(keyCode, event);
			}
		} else {
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}

	@Override
	public void finish() {
		LogUtil.i(TAG, "finish");
		// Runs before super.finish so the extras are still readable.
		checkBack();
		super.finish();
	}

	@Override
	public void onDestroy() {
		try {
			dismissPopupWindow();
			// The WebView is detached from its placeholder before WebViewUtil destroys it; Errors
			// are caught as well, so super.onDestroy always runs.
			mWebViewPlaceHolderView.removeView(mWebView);
			WebViewUtil.destroyWebView(mWebView);
		} catch (Exception e) {
			e.printStackTrace();
		} catch (Error e) {
			e.printStackTrace();
		}
		super.onDestroy();
	}

	/**
	 * 判断
	 */
	private void checkBack() {
		try {
			boolean isFromSplash = getIntent().getBooleanExtra(KEY_FROM_SPLASH, false);
		} catch (Exception e) {
			e.printStackTrace();
		} catch (Error e) {
			e.printStackTrace();
		}
	}

	class MenuOptionListener implements View.OnClickListener {
		@Override
		public void onClick(View view) {
			// While the popup shows, any tap only closes it.
			if (dismissPopupWindow()) { return; }

			LogUtil.i(TAG, "onClick");
			switch (view.getId()) {
			case R.id.back_layout:
			case R.id.web_close:
				finish();
				break;
			case R.id.web_goback:
				// With no web history left, the back button closes the activity.
				if (!goBack()) {
					finish();
				}
				break;
			case R.id.web_goforward:
				goForward();
				break;
			case R.id.web_refresh:
				reload();
				break;
			case R.id.web_more:
				View customView = WebViewUtil.createPopMenuView(WebActivity.this, mWebView.getUrl(), mWebView.getTitle(),
						new WebViewUtil.OnPopClickListener() {
							@Override
							public void onClick(View view) {
								// The menu dismisses without clearing mPopupWindow;
								// dismissPopupWindow then sees it is not showing and returns
								// false.
								if (mPopupWindow != null && mPopupWindow.isShowing()) {
									mPopupWindow.dismiss();
								}
							}
						});
				// The popup is full width and focusable, and the background drawable lets touches
				// outside it dismiss it.
				mPopupWindow = new PopupWindow(customView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
				mPopupWindow.setFocusable(true);
				mPopupWindow.setOutsideTouchable(true);
				mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
				// Anchored at the bottom and raised by the menu bar's height, so the popup sits
				// just above the bottom bar.
				mPopupWindow.showAtLocation(mMoreButton, Gravity.BOTTOM, 0, findViewById(R.id.web_menu_layout).getHeight());
				break;
			}
		}
	}
}
