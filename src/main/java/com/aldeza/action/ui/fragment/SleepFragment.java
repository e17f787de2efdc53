/*
 * Shows the sleep page in a WebView. The WebView is set up the same way as the shop screen but
 * uses only the base client, chrome client and bridge behaviour. The page at Constant.Url.Sleep is
 * loaded again on every resume, and the WebView is destroyed in onDestroy.
 */
package com.aldeza.action.ui.fragment;

import android.os.Bundle;
import android.webkit.WebView;

import com.aldeza.action.R;
import com.aldeza.action.common.Constant;
import com.aldeza.action.ui.base.BaseActivity;
import com.aldeza.action.ui.base.BaseFragment;
import com.aldeza.action.ui.widget.TopBar;
import com.aldeza.action.util.LogUtil;
import com.aldeza.action.util.ViewUtil;
import com.aldeza.action.util.WebViewUtil;

/**
 *睡眠
 */
public class SleepFragment extends BaseFragment {

    private String sleepUrl ="";
    private WebView mWebView;
    /**
     * Fixed page address. Nothing here changes it, so every onResume loads the same URL.
     */
    private String mUrl=Constant.Url.Sleep ;

    @Override
    protected int layoutId() {
        return R.layout.fragment_sleep;
    }

    @Override
    protected void init(Bundle savedInstanceState) {

        mWebView = ViewUtil.$(rootView, R.id.webView);
        WebViewUtil.initWebView(mWebView);
        mWebView.setWebChromeClient(new SleepWebViewChromeClient((BaseActivity)getActivity(),mWebView));
        mWebView.setWebViewClient(new SleepWebViewClient((BaseActivity)getActivity(),mWebView));
        WebViewUtil.JavaScriptInterface javaScriptInter=new JavaScriptInterface((BaseActivity)getActivity(),mWebView,mUrl);
        // One bridge instance is registered under four JavaScript names, so sleep pages can call
        // any of the globals used by the shop pages.
        mWebView.addJavascriptInterface(javaScriptInter,"EG_IOT");
        mWebView.addJavascriptInterface(javaScriptInter, "EJNativeApp");
        mWebView.addJavascriptInterface(javaScriptInter, "EJNavigationManager");
        mWebView.addJavascriptInterface(javaScriptInter, "EG_Shop");


    }

    @Override
    public void onResume() {

        super.onResume();
        WebViewUtil.onResume(mWebView);

        // The page is reloaded on each resume, so returning to this screen discards in-page
        // navigation and state.
        mWebView.loadUrl(mUrl);
        LogUtil.d("HTTP_TAG", "睡眠控制页面的uil===" + mUrl);

    }

    @Override
    public void onPause() {
        super.onPause();
        WebViewUtil.onPause(mWebView);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // WebView cleanup is tied to the fragment's destruction rather than to onDestroyView.
        WebViewUtil.onDestroy(mWebView);
    }

    /**
     * Declares no overrides, so every bridge method keeps WebViewUtil's base behaviour; the null
     * argument leaves that slot empty.
     */
    class JavaScriptInterface extends WebViewUtil.JavaScriptInterface {

        public JavaScriptInterface(BaseActivity activity, WebView mWebView, String url) {
            super(activity, mWebView, null, url);
        }

    }

    private class SleepWebViewClient extends WebViewUtil.CommonWebViewClient {
        public SleepWebViewClient(BaseActivity activity, WebView mWebView, TopBar topBar) {
            super(activity, mWebView, topBar);
        }

        public SleepWebViewClient(BaseActivity activity, WebView mWebView) {
            super(activity, mWebView);
        }
    }

    private class SleepWebViewChromeClient extends WebViewUtil.CommonWebChromeClient {
        public SleepWebViewChromeClient(BaseActivity activity, WebView mWebView, TopBar topBar) {
            super(activity, mWebView, topBar);
        }

        public SleepWebViewChromeClient(BaseActivity activity, WebView mWebView) {
            super(activity, mWebView);
        }
    }





}
