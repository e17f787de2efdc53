/*
 * WebView subclass whose constructors all configure the instance the same way through initWebView.
 * That method creates a loading dialog, applies JavaScript, storage, cache and geolocation
 * settings, and installs a PageLoadWebViewClient. The client shows the dialog when a page starts
 * and dismisses it when the page finishes, except for the bundled noService.html page. On a load
 * error it hides the view and loads that page, and the view is made visible again once the page
 * finishes. The dialog is a per-instance field that the static client reaches by casting the
 * WebView it is given.
 */
package com.quavador.dca.web;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

@SuppressLint("SetJavaScriptEnabled")
public class CustomWebview extends WebView {

    /**
     * Created once in initWebView and never replaced. The client shows and dismisses it from the
     * page start and finish callbacks.
     */
    private ProgressDialog loadingDialog;

    /**
     * Every constructor calls initWebView after super, so an inflated instance and a code-built
     * instance get the same settings and client.
     */
    public CustomWebview(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initWebView(context);
    }

    public CustomWebview(Context context, AttributeSet attrs) {
        super(context, attrs);
        initWebView(context);
    }


    public CustomWebview(Context context) {
        super(context);
        initWebView(context);
    }

    @SuppressLint("NewApi")
    private void initWebView(Context context) {
        loadingDialog = new ProgressDialog(context, ProgressDialog.THEME_HOLO_DARK);
        loadingDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        loadingDialog.setMessage("页面加载中...");

        setVerticalScrollBarEnabled(false);
        setHorizontalScrollBarEnabled(false);

        // Removes the searchBoxJavaBridge_ JavaScript interface only on releases below KitKat.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            removeJavascriptInterface("searchBoxJavaBridge_");
        }
        WebSettings webSettings = this.getSettings();
        // All settings share one try block. An exception from any call skips the settings after
        // it, yet setWebViewClient below still runs because it sits outside the block.
        try {
            webSettings.setAllowFileAccess(false);

            webSettings.setSupportZoom(false);
            webSettings.setBuiltInZoomControls(false);

            webSettings.setUseWideViewPort(true);
            webSettings.setDomStorageEnabled(true);
            webSettings.setLoadWithOverviewMode(true);

            webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
            webSettings.setPluginState(WebSettings.PluginState.ON);
            webSettings.setDatabaseEnabled(true);
            // The geolocation database goes in the app-private "database" directory, which getDir
            // creates if it is absent.
            final String dir = context.getApplicationContext()
                    .getDir("database", Context.MODE_PRIVATE).getPath();
            webSettings.setGeolocationDatabasePath(dir);
            webSettings.setGeolocationEnabled(true);
            webSettings.setJavaScriptEnabled(true);
            webSettings.setSavePassword(false);
            webSettings.setJavaScriptCanOpenWindowsAutomatically(true);

            webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);

            webSettings.setJavaScriptEnabled(true);
            webSettings.setSavePassword(false);
            webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
            webSettings.setAllowFileAccess(false);

            setVerticalScrollbarOverlay(true);

            // The app cache lives in a webcache folder under the app's internal files directory.
            String cachePath = context.getFilesDir().getAbsolutePath() + "/webcache";
            Log.i("cachePath", cachePath);
            webSettings.setAppCachePath(cachePath);
            webSettings.setAppCacheEnabled(true);
            String databasepath = webSettings.getDatabasePath();
            Log.i("databasepath", databasepath);
            String userAgentString = webSettings.getUserAgentString();
            webSettings.setUserAgentString(userAgentString);
        } catch (Exception e) {
            e.printStackTrace();
        }
        this.setWebViewClient(new CustomWebview.PageLoadWebViewClient());
    }

    /**
     * Static so that SkillStoreFragment's client can extend it. Each callback casts its view to
     * CustomWebview to reach the dialog, so the client must only be attached to a CustomWebview or
     * the cast throws ClassCastException.
     */
    public static class PageLoadWebViewClient extends WebViewClient {

        @Override
        public void onPageFinished(WebView view, String url) {
            Log.d("CustomWebview", "onPageFinished : " + url);
            super.onPageFinished(view, url);
            ProgressDialog loadingDialog = ((CustomWebview) view).loadingDialog;

            // Normal pages dismiss the dialog on finish. For noService.html, which onReceivedError
            // loads after hiding the view, the view is made visible instead.
            if (!url.equals("file:///android_asset/dca/noService.html")) {
                if (loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }
            }
            if (url.equals("file:///android_asset/dca/noService.html")) {
                view.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            Log.d("CustomWebview", "onPageStarted : " + url);
            super.onPageStarted(view, url, favicon);
            ProgressDialog loadingDialog = ((CustomWebview) view).loadingDialog;

            // Shows the dialog only if it is not already showing, and never for the fallback page,
            // so the error page appears without a spinner.
            if (!url.equals("file:///android_asset/dca/noService.html")) {
                if (!loadingDialog.isShowing()) {
                    loadingDialog.show();
                }
            }

        }

        //出现错误时，显示错误页面
        @Override
        public void onReceivedError(WebView view, int errorCode,
                                    String description, String failingUrl) {
            Log.d("CustomWebview", "onReceivedError : " + errorCode + " " + description);
            // Hides the view first so the failed content is not shown. onPageFinished makes it
            // visible again once noService.html has loaded.
            view.setVisibility(View.GONE);
            super.onReceivedError(view, errorCode, description, failingUrl);
            view.loadUrl("file:///android_asset/dca/noService.html");
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Keeps the default navigation behaviour. SkillStoreFragment's client overrides this
            // to route links through the payment interceptor.
            return super.shouldOverrideUrlLoading(view, url);
        }
    }

}
