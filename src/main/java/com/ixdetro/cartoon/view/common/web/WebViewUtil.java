/*
 * Static helpers for the web screens: a token registry of WebViews held weakly, their teardown,
 * DownloadManager downloads, the browser-open pop menu, and query flags that hide the top and
 * bottom bars. removeWebView and removeAll unregister entries and pass each view to
 * destroyWebView. On SDK 21 and above with an Activity context, destroyWebView waits the
 * zoom-controls timeout on a Timer thread and then destroys on the UI thread; otherwise it
 * destroys at once on the calling thread. The registry is one static HashMap with no
 * synchronization.
 */
package com.ixdetro.cartoon.view.common.web;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewConfiguration;
import android.webkit.WebView;
import android.widget.LinearLayout;

import com.ixdetro.cartoon.R;
import com.ixdetro.cartoon.util.FileUtil;
import com.ixdetro.cartoon.util.LogUtil;
import com.ixdetro.cartoon.util.ToastUtil;
import com.ixdetro.cartoon.util.VerUtil;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class WebViewUtil {
    private static final String tag = WebViewUtil.class.getSimpleName();
    /**
     * Weak references let a WebView be collected even if its token is never removed; get() then
     * yields null, which every destroy path ignores.
     */
    private static Map<String, WeakReference<WebView>> INNERWEBS = new HashMap<String, WeakReference<WebView>>();

    /**
     * Re-registering a token replaces the old reference without destroying the old WebView.
     */
    public static void addWebView(String token, WebView webPage) {
        INNERWEBS.put(token, new WeakReference<WebView>(webPage));
        LogUtil.i(tag, "addWebView size = " + INNERWEBS.size() + " key = " + token);
    }

    /**
     * Removal goes through the iterator so the map is not changed behind the loop, which would
     * throw ConcurrentModificationException.
     */
    public static void removeAll() {
        Iterator iterator = INNERWEBS.entrySet().iterator();

        while (iterator.hasNext()) {
            Map.Entry<String, WeakReference<WebView>> entry = (Map.Entry<String, WeakReference<WebView>>) iterator.next();
            WeakReference<WebView> value = entry.getValue();
            String key = entry.getKey();
            WebView webView = value.get();
            LogUtil.i(tag, "removeAll key = " + key + " webview = " + webView);
            destroyWebView(webView);
            iterator.remove();
        }
    }

    /**
     * Unknown tokens are ignored; the entry leaves the map before its view is destroyed.
     */
    public static void removeWebView(String token) {
        LogUtil.i(tag, "removeWebView key = " + token);
        WeakReference<WebView> value = INNERWEBS.remove(token);
        if (value != null) {
            WebView webView = value.get();
            destroyWebView(webView);
        }
    }

    /**
     * Each call starts its own Timer thread, cancelled once its task has run. Teardown is posted
     * back with runOnUiThread because a WebView must be touched on the UI thread.
     */
    private static void destroyWebViewTimer(final Activity activity, final WebView webView) {
        if (activity != null && webView != null) {
            // The delay is the zoom-controls timeout in milliseconds, read on each call.
            long time = ViewConfiguration.getZoomControlsTimeout();
            LogUtil.i(tag, " destroyWebViewTimer time = " + time);
            final Timer timer = new Timer();
            timer.schedule(new TimerTask() {

                @Override
                public void run() {
                    // Cancelling from inside the task ends the Timer thread after this single run.
                    timer.cancel();
                    if (activity != null) {
                        try {
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    LogUtil.i(tag, "runOnUiThread destroyWebViewInner");
                                    destroyWebViewInner(webView);
                                }
                            });
                        } catch (Exception e) {
                            e.printStackTrace();
                        } catch (Error error) {
                            error.printStackTrace();
                        }
                    }
                }
            }, time);
        }
    }

    /**
     * A null view does nothing. All steps share one try, so a failure part way, say in
     * getSettings, skips the rest including destroy.
     */
    private static void destroyWebViewInner(WebView webView) {
        LogUtil.i(tag, "destroyWebViewInner = " + webView);
        if (webView != null) {
            try {
                webView.setVisibility(View.GONE);
                webView.getSettings().setBuiltInZoomControls(false);
                webView.clearView();
                webView.removeAllViews();
                webView.removeAllViewsInLayout();
                webView.destroy();
            } catch (Exception e) {
                e.printStackTrace();
            } catch (Error error) {
                error.printStackTrace();
            }
        }
    }

    /**
     * SDK 21 及以上且 context 为 Activity 时，等缩放控件超时后再在 UI 线程销毁 webview
     */
    public static void destroyWebView(WebView webView) {
        // Below SDK 21, or when the context is not an Activity and so offers no runOnUiThread, the
        // view is destroyed immediately on the caller's thread.
        if (VerUtil.sdkSupport(Build.VERSION_CODES.LOLLIPOP)) {
            if (webView != null && webView.getContext() instanceof Activity) {
                try {
                    destroyWebViewTimer((Activity) webView.getContext(), webView);
                } catch (Exception e) {
                    e.printStackTrace();
                } catch (Error error) {
                    error.printStackTrace();
                }
            } else {
                destroyWebViewInner(webView);
            }
        } else {
            destroyWebViewInner(webView);
        }
    }

    /**
     * 使用系统下载，返回ture 表示调用系统下载管理器
     */
    public static boolean downloadFileSysDownloadManager(Context context, String url, String mimeType) {
        // Returns false below SDK 9 or when any step throws, such as a scheme other than http or
        // https, which DownloadManager.Request rejects.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
            try {
                String fileName = FileUtil.getFileNameOfUrl(url);
                // If FileUtil finds no name or returns the whole URL, the URL's hash code becomes
                // the name: a string of digits that may start with a minus sign.
                if (TextUtils.isEmpty(fileName) || fileName.equals(url)) {
                    fileName = String.valueOf(url.hashCode());
                }
                DownloadManager downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
                DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
                request.setTitle(fileName);
                request.setDescription(context.getResources().getString(R.string.downloading_wait));
                // Without a mimeType, the type is left to DownloadManager.
                if (!TextUtils.isEmpty(mimeType)) {
                    request.setMimeType(mimeType);
                }
                request.setVisibleInDownloadsUi(true);
                request.setShowRunningNotification(true);
                // Media scanning and the completed-download notification need API 11, so they sit
                // behind a second check.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                    request.allowScanningByMediaScanner();
                    request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);  //设置下载的时候在状态栏显示下载的信息
                }
                // The file goes to the public Downloads directory under fileName; enqueue only
                // queues it, so true means queued, not downloaded.
                request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, fileName);
                downloadManager.enqueue(request);
                return true;
            } catch (Exception e) {
                e.printStackTrace();
            } catch (Error error) {
                error.printStackTrace();
            }
        }
        return false;
    }

    public interface OnPopClickListener {
        public void onClick(View view);
    }

    /**
     * Returns null if inflation or any view lookup fails, since a missing view throws on its first
     * use inside the try. Each click reaches listener before the item's own action.
     */
    public static View createPopMenuView(final Context context,
                                         final String url, final String title, final OnPopClickListener listener) {

        try {
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(context.LAYOUT_INFLATER_SERVICE);
            View portraitView = inflater.inflate(
                    R.layout.web_op_menu, null);
            View op_parent = portraitView.findViewById(R.id.op_parent);
            // A tap on the parent area only forwards to the listener.
            op_parent.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (listener != null) {
                        listener.onClick(view);
                    }
                }
            });

            LinearLayout item1 = portraitView
                    .findViewById(R.id.web_menu_item1); // 浏览器打开
            LinearLayout item2 = portraitView
                    .findViewById(R.id.web_menu_item2);// 分享
            // 暂时隐藏分享功能
            item2.setVisibility(View.GONE);
            // Opens url in whichever app handles ACTION_VIEW; an empty url does nothing, and a
            // failed start shows the op_failed toast.
            item1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onClick(v);
                    }
                    // 浏览器打开
                    try {
                        if (!TextUtils.isEmpty(url)) {
                            Intent intent = new Intent();
                            intent.setAction("android.intent.action.VIEW");
                            intent.setData(Uri.parse(url));
                            context.startActivity(intent);
                        }
                    } catch (Exception e) {
                        ToastUtil.showToast(v.getContext(), R.string.op_failed);
                        e.printStackTrace();
                    } catch (Error error) {
                        ToastUtil.showToast(v.getContext(), R.string.op_failed);
                        error.printStackTrace();
                    }
                }
            });
            item2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onClick(v);
                    }
                    // 分享
                    if (TextUtils.isEmpty(url)) {
                        ToastUtil.showToast(v.getContext(), R.string.op_failed);
                    } else {
                        String shareTitle = title;
                        if (TextUtils.isEmpty(shareTitle)) {
                            shareTitle = v.getContext().getString(R.string.share_default_notice);
                        }
                    }
                }
            });
            return portraitView;
        } catch (Exception e) {
            e.printStackTrace();
        } catch (Error error) {
            error.printStackTrace();
        }
        return null;
    }

    /**
     * return 是否隐藏底部状态栏
     */
    public static boolean isHideBottomBar(String url) {
        boolean isHide = false;
        // A bottombar parameter decides: only a value parsing as true, case-insensitive, keeps the
        // bar, e.g. 'TRUE' shows it and '1' hides it. Without the parameter, the bar hides only
        // for URLs isMadeskDomain accepts; an empty url keeps it.
        if (!TextUtils.isEmpty(url) && Uri.parse(url) != null) {
            Uri uri = Uri.parse(url);
            if (TextUtils.isEmpty(uri.getQueryParameter("bottombar"))) { // 当url没有此参数 则需要判断是否属于特定域名
                if (isMadeskDomain(url))
                    isHide = true;
            } else {
                isHide = !Boolean.parseBoolean(uri.getQueryParameter("bottombar"));
            }
        }
        return isHide;
    }

    /**
     * Opposite default to the bottom bar: no url or no topbar parameter hides the top bar, and
     * only a value parsing as true shows it.
     */
    public static boolean isHideTopBar(String url) {
        boolean isHide = false;
        if (TextUtils.isEmpty(url) || Uri.parse(url) == null || TextUtils.isEmpty(Uri.parse(url).getQueryParameter("topbar"))) {
            isHide = true;
        } else {
            isHide = !Boolean.parseBoolean(Uri.parse(url).getQueryParameter("topbar"));
        }
        return isHide;
    }

    public static boolean isMadeskDomain(String url) {
        Uri uri = Uri.parse(url);
        if (uri != null) {
            String host = uri.getHost();
            if (!TextUtils.isEmpty(host)) {
            }
        }
        return false;
    }
}
