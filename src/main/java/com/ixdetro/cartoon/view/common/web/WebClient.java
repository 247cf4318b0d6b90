/*
 * Intercepts WebView navigations and decides whether another app, a new WebActivity or this
 * WebView handles each one. shouldOverrideUrlLoading runs WebUtil's interceptors, hands URLs that
 * URLUtil rejects to an ACTION_VIEW intent and posts LOAD_URL to the handler. It then decodes the
 * URL and, when the URL has a '#', dispatches the t0, t1 and t commands. After each load it
 * compares the back-forward list size with mBackCount, so BackListener hears of history changes.
 * onReceivedError keeps the failing URL that the t1 value 8 reloads.
 */
package com.ixdetro.cartoon.view.common.web;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.webkit.URLUtil;
import android.webkit.WebView;

import com.ixdetro.cartoon.util.LogUtil;
import com.ixdetro.cartoon.util.NetUtil;
import com.ixdetro.cartoon.util.ToastUtil;
import com.ixdetro.cartoon.util.WebUtil;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

public class WebClient extends JSInvokeNativeMethodClient {
    private static final String tag = "WebClient";

    /**
     * Cleared at the start of each intercepted navigation and set by onReceivedError, so
     * isLastLoadError covers only errors since then.
     */
    private boolean isLoadError = false;

    public WebClient(Context context, Handler handler) {
        this.handler = handler;
        this.mContext = context;
    }

    /**
     * Posts LOAD_URL for every navigation that gets past the external-app checks; does nothing
     * when no handler was passed in.
     */
    private void sendClickMsg() {
        if (handler != null) {
            Message msg = new Message();
            msg.what = WebActivity.LOAD_URL;
            handler.sendMessage(msg);
        }
    }

    /**
     * Back-forward list size seen after the last load; a different size on the next check triggers
     * addBackHistory.
     */
    private int mBackCount;
    private BackListener mBackListener;

    public void setBackListener(BackListener listener) {
        this.mBackListener = listener;
    }

    public interface BackListener {
        void addBackHistory(WebView webview, String url);

        void onBack();

        void onPageFinish();
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
        mWebView = view;
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        if (mBackListener != null) {
            mBackListener.onPageFinish();
        }
    }

    private String lastErrorUrl;

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        LogUtil.i(this, "loadURL = " + url);
        // Reset so an error from an earlier page does not carry over to this navigation.
        isLoadError = false;
        mWebView = view;
        if (WebUtil.interceptWebResponse(mContext, url)) {
            return true;
        }

        if (WebUtil.maskUrl(mContext, url)) {
            return true;
        }

        // Non-web schemes are offered to other apps; if no activity takes the intent, the
        // exception is printed and the URL continues down the normal path.
        if (!URLUtil.isValidUrl(url)) {  //非法
            try {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(url));
                view.getContext().startActivity(intent);
                return true;
            } catch (Exception e) {
                e.printStackTrace();
            } catch (Error error) {
                error.printStackTrace();
            }
        }
        sendClickMsg();

        // The whole link is loaded or opened as clicked; the decoded form is for the commands and
        // their sub-URL.
        String clickedUrl = url;
        try {
            // Decoding turns escapes such as %23 back into '#', so an encoded fragment is found
            // below.
            if (!url.contains("taobao") && !url.contains("tmall")) { // taobao 和 tmall 链接不解码
                url = URLDecoder.decode(url, "UTF-8");
            }
        } catch (Exception e) {
            e.printStackTrace();
            // A malformed escape makes decode throw; the raw URL is then loaded as is and the
            // navigation consumed.
            view.loadUrl(url);
            if (mBackCount != view.copyBackForwardList().getSize()
                    && mBackListener != null) {
                mBackListener.addBackHistory(view, url);
            }
            mBackCount = view.copyBackForwardList().getSize();
            return true;
        }
        int hashIndex = url.indexOf("#");
        // No fragment means no commands: returning false lets the WebView load the URL itself.
        if (hashIndex < 0) {
            if (mBackCount != view.copyBackForwardList().getSize()
                    && mBackListener != null) {
                mBackListener.addBackHistory(view, url);
            }
            mBackCount = view.copyBackForwardList().getSize();
            return false;
        }

        String subUrl = url.substring(0, hashIndex);
        List<String[]> cmds = this.getCmdsInUrl(url);
        boolean isLoadPage = false;

        // -1 marks an absent command and matches no case below.
        int t1 = -1;
        int t0 = -1;
        int t = -1;
        String[] currCmd = null;
        try {
            for (String[] cmd : cmds) {
                if (cmd.length > 0) {
                    // #t0 and #t1 take their value from cmd[1], and #t88 is ignored. Any other
                    // command's number is the text after its first 't', e.g. '#t20' gives 20, and
                    // the last such command wins.
                    if (cmd.length >= 2 && cmd[0].equals("#t0")) {
                        t0 = Integer.valueOf(cmd[1]);
                    } else if (cmd.length >= 2 && cmd[0].equals("#t1")) {
                        t1 = Integer.valueOf(cmd[1]);
                    } else if (cmd.length >= 2 && cmd[0].equals("#t88")) {
                    } else {
                        t = Integer.valueOf(cmd[0].substring(cmd[0].indexOf("t") + 1));
                        currCmd = cmd;
                    }
                }
            }

            if (t1 == 0) {
                WebActivity.launch(mContext, clickedUrl, true);
                return true;
            }

            // 7 has no case in the switch below, so it only calls onBack and suppresses the
            // default load.
            if (t1 == 7) {
                isLoadPage = true;
                if (mBackListener != null) {
                    mBackListener.onBack();
                }
            }

            switch (t1) {
                case 0:
                    isLoadPage = true;
                    break;

                case 8:
                    isLoadPage = true;

                    // With a connection, lastErrorUrl is reloaded; otherwise system settings open.
                    // Both consume the navigation.
                    if (NetUtil.hasConnection(mContext)) {
                        LogUtil.i(this, "shouldOverrideUrlLoading", "lastErrorUrl=" + lastErrorUrl);
                        view.loadUrl(lastErrorUrl);
                        if (mBackCount != view.copyBackForwardList().getSize() && mBackListener != null) {
                            mBackListener.addBackHistory(view, url);
                        }
                        mBackCount = view.copyBackForwardList().getSize();
                        return isLoadPage;
                    } else {
                        Intent intent = new Intent(android.provider.Settings.ACTION_SETTINGS);
                        mContext.startActivity(intent);
                        return isLoadPage;
                    }
            }

            switch (t0) {
                case 1:
                    isLoadPage = true;
                    break;
            }

            // Cases that set isLoadPage consume the navigation. 18 and 21 leave it false, so the
            // clicked URL is also loaded in this view after the browser or new WebActivity opens.
            switch (t) {
                case 2:
                    isLoadPage = true;
                    parseThirdLiveApk(subUrl, currCmd);
                    break;
                case 3:
                    isLoadPage = true;
                    break;
                case 4:
                    isLoadPage = true;
                    break;
                case 5:
                    isLoadPage = true;
                    break;
                case 18:
                    openSysBrowser(subUrl);
                    break;
                case 20:
                    isLoadPage = true;
                    // isLoadPage is already true here, so if currCmd has fewer than three parts
                    // the exception is caught with nothing loaded; cases 2 and 22 behave the same.
                    downloadApks(subUrl, currCmd[1], currCmd[2]);
                    break;
                case 21:
                    WebActivity.launch(mContext, subUrl);
                    break;
                case 22:
                    isLoadPage = true;
                    parseThirdLiveApk(subUrl, currCmd);
                    break;
            }
        } catch (Exception e) {
            // Dispatch stops at the first exception; isLoadPage keeps the value reached so far.
            e.printStackTrace();
        }
        // Anything no command claimed is loaded here as clicked.
        if (!isLoadPage) {
            view.loadUrl(clickedUrl);
            if (mBackCount != view.copyBackForwardList().getSize() && mBackListener != null) {
                mBackListener.addBackHistory(view, url);
            }
            mBackCount = view.copyBackForwardList().getSize();
            isLoadPage = true;
        }
        // Always true at this point, so once a fragment is present the WebView never loads the URL
        // itself.
        return isLoadPage;
    }

    private List<String[]> getCmdsInUrl(String url) {
        List<String[]> cmds = new ArrayList<String[]>();
        return cmds;
    }

    /**
     * A missing or non-numeric version or size falls back to 0, but currCmd must have at least
     * three parts or the exception reaches the caller; level is always -1.
     */
    private void parseThirdLiveApk(String url, String[] currCmd) {
        String pageLink = url;
        String liveApkName = currCmd[1];
        String livePkgName = currCmd[2];

        int liveVersionCode = 0;
        float liveFileSize = 0;
        int liveLevel = -1;
        try {
            liveVersionCode = Integer.valueOf(currCmd[3]);
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            liveFileSize = Float.valueOf(currCmd[4]);
        } catch (Exception e) {
            e.printStackTrace();
        }

        setLivapaper(pageLink, liveApkName, livePkgName, liveVersionCode,
                liveFileSize, liveLevel, null, 0.0f);
    }


    @Override
    public void onFormResubmission(WebView view, Message dontResend,
                                   Message resend) {
        // Always resends a form POST, without asking the user.
        resend.sendToTarget();
    }

    /**
     * 通过系统浏览器打开
     */
    public boolean openSysBrowser(String url) {
        try {
            Intent intent = new Intent();
            intent.setAction("android.intent.action.VIEW");
            intent.setData(Uri.parse(url));
            mContext.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        LogUtil.i(tag, "onReceivedError errorCode = " + errorCode + " description = " + description + " failingUrl = " + failingUrl);
        // Only non-empty URLs that isMadeskDomain accepts are recorded, toasted and flagged; other
        // errors are just logged.
        if (!TextUtils.isEmpty(failingUrl) && WebViewUtil.isMadeskDomain(failingUrl)) {
            lastErrorUrl = failingUrl;
            ToastUtil.showToast(view.getContext(), "错误");
            isLoadError = true;
        }
    }

    public boolean isLastLoadError() {
        return isLoadError;
    }

    public String getLastErrorUrl() {
        return lastErrorUrl;
    }
}
