/*
 * Sets up a WebView to load a page, then adds a script tag whose source is a given URL, so that
 * script can call back through a JSInvokeNativeMethod registered as "clientObj". Network images
 * are blocked and JavaScript is enabled. With no page URL, the script is injected at once into
 * whatever document the WebView holds. Otherwise it is injected after each finished page load, and
 * navigation is limited to the page's host.
 */
package com.ixdetro.video;

import android.net.Uri;
import android.text.TextUtils;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.ixdetro.cartoon.util.LogUtil;

import java.util.HashMap;

public class PickUpVideoUrlUtil {

    private static final String tag = "PickUpVideoUrlUtil";

    /**
     * Calls WebView methods, so it must run on the UI thread; the listener receives the bridge's
     * completed, successed and failed reports.
     */
    public static void pickUp(final WebView webView, final String pageUrl,
            final String onlineJS, JSInvokeNativeMethod.EventListener listener) {
        JSInvokeNativeMethod jsInvokeNativeMethod = new JSInvokeNativeMethod(
                webView.getContext(), webView, pageUrl, listener);

        WebSettings settings = webView.getSettings();
        // Images are not fetched, which cuts load time since only the page's scripts and markup
        // are needed.
        settings.setBlockNetworkImage(true);
        settings.setJavaScriptEnabled(true);
        settings.setCacheMode(WebSettings.LOAD_DEFAULT);

        // 设置WebView
        webView.addJavascriptInterface(jsInvokeNativeMethod, "clientObj");
        webView.setWebChromeClient(new WebChromeClient());
        LogUtil.i(tag, "pageurl = " + pageUrl + " online js url = " + onlineJS);

        if (TextUtils.isEmpty(pageUrl)) {
            // 如果链接为空，直接拿出最新的JS加载.
            if (!TextUtils.isEmpty(onlineJS)) {
                // No WebViewClient is set on this path, so no host restriction is installed here.
                webView.loadUrl("javascript:" + getJs(onlineJS));
            }
            return;
        }

        // 如果链接不为空，就直接加载
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                LogUtil.i(tag, "onPageFinished");

                // Runs on every finished load, including same-host navigations, and each one
                // appends a new script tag.
                if (!TextUtils.isEmpty(onlineJS)) {
                    webView.loadUrl("javascript:" + getJs(onlineJS));
                }
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // clientObj 只留给服务端给出的页面所在的站点: 跳转或重定向到别的站点的页面不加载
                if (!TextUtils.equals(Uri.parse(url).getHost(), Uri.parse(pageUrl).getHost())) {
                    // Returning true cancels the navigation; hosts must match exactly, so a
                    // subdomain counts as a different host.
                    return true;
                }
                return super.shouldOverrideUrlLoading(view, url);
            }
        });

        HashMap<String, String> additionalHttpHeaders = new HashMap<String, String>();
        // Loads with an empty header map, so only the WebView's default headers are sent.
        webView.loadUrl(pageUrl, additionalHttpHeaders);
    }

    private static String getJs(String onlineJs) {
        // Builds statements that create a script element and append it to document.body; onlineJs
        // is placed between double quotes as is, so it must not itself contain a double quote.
        String j = "var newscript = document.createElement(\"script\");";
        j += "newscript.src=" + "\"" + onlineJs + "\";";
        j += "document.body.appendChild(newscript);";
        return j;
    }
}
