/*
 * Shows the app store page from RemoteConfig.getAppStoreUrl in a WebView inside an AlertDialog and
 * reports show and dismiss to a DialogStateListener. The page can call backContent through the
 * JavaScript bridge named gw_globle_action; backContent opens the given links with
 * AppLauncher.openLink and logs the click to AnalyticsAgent. show sets the context field that the
 * bridge uses, so backContent relies on show having run.
 */
package com.quadenex.baselibrary;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.analytics.sdk.AnalyticsAgent;

import java.util.HashMap;

public class WebViewDailogUtils {

    private DialogStateListener stateListener;
    private ProgressBar progressBar;
    private Context context;
    public static WebViewDailogUtils instance;

    public static WebViewDailogUtils getInstance() {
        if (instance == null) {
            instance = new WebViewDailogUtils();
        }
        return instance;
    }

    /**
     * Each call builds a new layout, WebView and dialog; progressBar then points at the newest
     * dialog's bar.
     */
    public void show(final Activity activity) {
        this.context = activity;
        View baseLayout = LayoutInflater.from(activity).inflate(R.layout.appstore_dialog, null);
        progressBar = baseLayout.findViewById(R.id.progressbar);
        FrameLayout appStoreLayout = baseLayout.findViewById(R.id.webview_layout);
        View view = createWebView(activity, RemoteConfig.getAppStoreUrl(activity));
        appStoreLayout.addView(view);

        AlertDialog.Builder dialog = new AlertDialog.Builder(activity);
        dialog.setView(baseLayout);
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (stateListener != null) {
                    stateListener.onDialogDismissed();
                }
            }
        });
        // A cancel is followed by a dismiss, so one cancel can report onDialogDismissed twice.
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if (stateListener != null) {
                    stateListener.onDialogDismissed();
                }
            }
        });
        dialog.show();
        if (stateListener != null) {
            stateListener.onDialogShown();
        }
        AnalyticsAgent.onEvent(activity, "appstore_show");
    }


    public void setStateListener(DialogStateListener dialogStateListener) {
        stateListener = dialogStateListener;
    }

    public View createWebView(final Context context, String url) {
        WebView webView = new WebView(context);
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        settings.setSupportMultipleWindows(true);
        settings.setAllowFileAccess(false);
        settings.setAllowFileAccessFromFileURLs(false);
        settings.setAllowUniversalAccessFromFileURLs(false);

        webView.addJavascriptInterface(this, "gw_globle_action");
        // The host of the first URL decides which later links stay inside this view.
        final String storeHost = Uri.parse(url).getHost();
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Always returns true, so the WebView never loads a link by itself and links that
                // are not http or https are dropped. A link whose host matches the store host, in
                // any letter case, loads here; any other host opens through AppLauncher.
                if (isWebUrl(url)) {
                    // Only the store's own site stays in this view, where the bridge is; other pages open outside.
                    if (storeHost != null && storeHost.equalsIgnoreCase(Uri.parse(url).getHost())) {
                        view.loadUrl(url);
                    } else {
                        AppLauncher.openLink(context, url, null);
                    }
                }
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                if (progressBar != null) {
                    progressBar.setVisibility(View.GONE);
                }
            }
        });
        webView.loadUrl(url);
        return webView;
    }

    /**
     * Called from page JavaScript on a thread other than the UI thread. Input "first;;second"
     * opens first with second as the other argument, and text without ";;" is passed whole with
     * null.
     */
    @JavascriptInterface
    public void backContent(String content) {
        final String[] urls = content.split(";;");
        if (urls.length <= 1) {
            AppLauncher.openLink(context, content, null);
        } else {
            AppLauncher.openLink(context, urls[0], urls[1]);
        }
        trackClick(content);
    }

    /**
     * The scheme check ignores case, so HTTPS links count; null or schemeless strings do not.
     */
    private static boolean isWebUrl(String url) {
        if (url == null) {
            return false;
        }
        String scheme = Uri.parse(url).getScheme();
        return "http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme);
    }

    private void trackClick(String url) {
        HashMap<String, String> map = new HashMap<>();
        map.put("app_link", url);
        AnalyticsAgent.onEventWithAttributes(context, "appstore_click", map);
    }

}
