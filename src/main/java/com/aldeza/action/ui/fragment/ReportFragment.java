/*
 * Shows a report web page in a WebView and connects it to the app. init sets up the view with the
 * shared WebViewUtil clients and exposes one JavaScript bridge object under four global names.
 * Each time the fragment becomes visible it loads a URL: the session's sleep report URL when the
 * session supplies one, the constant report URL otherwise, or a bundled offline page when there is
 * no network. When it is hidden it asks the page to run its onBeforeUnload function. Resume, pause
 * and destroy are passed on to WebViewUtil for the same view.
 */
package com.aldeza.action.ui.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.webkit.WebView;

import com.aldeza.action.App;
import com.aldeza.action.R;
import com.aldeza.action.common.Constant;
import com.aldeza.action.ui.base.BaseActivity;
import com.aldeza.action.ui.base.BaseFragment;
import com.aldeza.action.ui.widget.TopBar;
import com.aldeza.action.util.LogUtil;
import com.aldeza.action.util.NetUtil;
import com.aldeza.action.util.StringUtil;
import com.aldeza.action.util.ViewUtil;
import com.aldeza.action.util.WebViewUtil;

public class ReportFragment extends BaseFragment {
    private WebView mWebView;
    /**
     * The bridge object receives this value once, in init. Later assignments in onHiddenChanged
     * change only what gets loaded, not what the bridge was given.
     */
    private String pageUrl = Constant.Url.PresentationHemo;

    @Override
    protected int layoutId() {
        return R.layout.fragment_report;
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        mWebView = ViewUtil.$(rootView, R.id.webView);
        WebViewUtil.initWebView(mWebView);
        mWebView.setWebChromeClient(new ReportWebViewChromeClient((BaseActivity) getActivity(), mWebView));
        mWebView.setWebViewClient(new ReportWebViewClient((BaseActivity) getActivity(), mWebView));
        // A single bridge instance is registered under all four names below, so page script
        // reaches the same methods whichever global name it calls.
        JavaScriptInterface javaScriptInter = new JavaScriptInterface((BaseActivity) getActivity(), mWebView, pageUrl);
        mWebView.addJavascriptInterface(javaScriptInter, "EG_IOT");
        mWebView.addJavascriptInterface(javaScriptInter, "EJNativeApp");
        mWebView.addJavascriptInterface(javaScriptInter, "EJNavigationManager");
        mWebView.addJavascriptInterface(javaScriptInter, "EG_Shop");
    }




    @Override
    public void onResume() {
        super.onResume();
        WebViewUtil.onResume(mWebView);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            if (NetUtil.isNetworkAvailable()) {
                // The session URL is used only when all three checks hold: a non-blank token, a
                // non-null entity and a non-blank SleepPresentationUrl. For example, a blank token
                // falls back to the constant even when the entity holds a URL.
                boolean isPreUrl = !StringUtil.isBlank(App.Intent_data.token) && App.Intent_data.h5toNativeEntity != null && !StringUtil.isBlank(App.Intent_data.h5toNativeEntity.SleepPresentationUrl) ? true : false;
                if (isPreUrl) {
                    pageUrl = App.Intent_data.h5toNativeEntity.SleepPresentationUrl;
                } else {
                    pageUrl = Constant.Url.PresentationHemo;
                }
                mWebView.loadUrl(pageUrl);
            } else {
                mWebView.loadUrl("file:////android_asset/YXHealthySpiritNew/Home/noNetworkingPage.html");
            }
        } else {
            // A Handler created here posts to the current thread's looper. With a delay of 0, the
            // script call runs after onHiddenChanged has returned.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // A javascript: URL runs the named function inside whatever page is currently
                    // loaded, rather than navigating away from it.
                    mWebView.loadUrl("javascript:onBeforeUnload()");
                    LogUtil.d("HTTP_TAG", "调用了方法==onBeforeUnload()==");
                }
            }, 0);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        WebViewUtil.onPause(mWebView);
        LogUtil.d("HTTP_TAG", "调用了方法==ReportFragment onPause==");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        WebViewUtil.onDestroy(mWebView);
        LogUtil.d("HTTP_TAG", "调用了方法==ReportFragment onDestroy==");
    }



    // 供网页调用的 JS 接口
    class JavaScriptInterface extends WebViewUtil.JavaScriptInterface {
        public JavaScriptInterface(BaseActivity activity, WebView mWebView, String url) {
            // The bridge passes null as the parent's third argument, along with the URL it was
            // given at construction.
            super(activity, mWebView, null, url);
        }
    }

    private class ReportWebViewClient extends WebViewUtil.CommonWebViewClient{
        public ReportWebViewClient(BaseActivity activity, WebView mWebView, TopBar topBar) {
            super(activity, mWebView, topBar);
        }

        public ReportWebViewClient(BaseActivity activity, WebView mWebView) {
            super(activity, mWebView);
        }
        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
        }
    }

    private class ReportWebViewChromeClient extends WebViewUtil.CommonWebChromeClient{

        public ReportWebViewChromeClient(BaseActivity activity, WebView mWebView, TopBar topBar) {
            super(activity, mWebView, topBar);
        }

        public ReportWebViewChromeClient(BaseActivity activity, WebView mWebView) {
            super(activity, mWebView);
        }
    }
}
