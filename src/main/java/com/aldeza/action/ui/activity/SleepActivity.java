/*
 * Shows the sleep page in a full-screen WebView and connects it to native code. init picks the
 * page URL, attaches the shared WebView clients and one JavaScriptInterface under four script
 * names, then loads the page. The lifecycle callbacks pass through to WebViewUtil. Volume keys
 * move a local 0–100 counter and push it to the page as a putVolumeValue script URL. Page script
 * calls callBack either to close the activity or to send the WebView to another URL.
 */
package com.aldeza.action.ui.activity;

import android.os.Bundle;
import android.view.KeyEvent;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.aldeza.action.App;
import com.aldeza.action.MainActivity;
import com.aldeza.action.R;
import com.aldeza.action.common.Constant;
import com.aldeza.action.ui.base.BaseActivity;
import com.aldeza.action.ui.widget.TopBar;
import com.aldeza.action.util.AudioMngHelper;
import com.aldeza.action.util.JsonUtil;
import com.aldeza.action.util.LogUtil;
import com.aldeza.action.util.NetUtil;
import com.aldeza.action.util.StringUtil;
import com.aldeza.action.util.ViewUtil;
import com.aldeza.action.util.WebViewUtil;
import com.aldeza.action.util.steepbar.StauBarUtil;

/**
 * 描述：舒睡页面
 */
public class SleepActivity extends BaseActivity {
    private WebView mWebView;
    /**
     * Starts at the default sleep URL; init may replace it, and the chosen value is also given to
     * the JavaScriptInterface.
     */
    private String mUrl = Constant.Url.Sleep;
    AudioMngHelper audioMngHelper = new AudioMngHelper(App.getContext());
    /**
     * Read once, when the activity object is built; after that only onKeyDown changes it, and this
     * class never writes it back to AudioMngHelper.
     */
    int volume = audioMngHelper.get100CurrentVolume();//当前音量--100之间

    @Override
    protected int layoutId() {
        return R.layout.fragment_sleep;
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        // The status bar is made translucent and the root view is not fitted to system windows, so
        // the web content draws under the status bar.
        StauBarUtil.setRootViewFitsSystemWindows(this, false);
        StauBarUtil.setTranslucentStatus(this);
        mWebView = ViewUtil.$(mActivity, R.id.webView);
        WebViewUtil.initWebView(mWebView);

        // The default URL is kept unless a login token exists and the H5 entity is present; only
        // then is the server-supplied SleepUrl used.
        if (StringUtil.isBlank(App.Intent_data.token) || App.Intent_data.h5toNativeEntity == null) {
            mUrl = Constant.Url.Sleep;
        } else {
            mUrl = App.Intent_data.h5toNativeEntity.SleepUrl;
            LogUtil.d("HTTP_TAG", "当前睡眠SleepUrl：" + mUrl);
        }
        LogUtil.d("HTTP_TAG", "当前睡眠SleepUrl：" + mUrl);
        mWebView.setWebChromeClient(new SleepWebViewChromeClient(mActivity, mWebView));
        mWebView.setWebViewClient(new SleepWebViewClient(mActivity, mWebView));
        JavaScriptInterface javaScriptInter = new JavaScriptInterface(mActivity, mWebView, mUrl);
        // The same instance is registered under four names, so page scripts that use any of these
        // objects reach the same callBack.
        mWebView.addJavascriptInterface(javaScriptInter, "EG_IOT");
        mWebView.addJavascriptInterface(javaScriptInter, "EJNativeApp");
        mWebView.addJavascriptInterface(javaScriptInter, "EJNavigationManager");
        mWebView.addJavascriptInterface(javaScriptInter, "EG_Shop");
        // Loading comes last because interfaces added with addJavascriptInterface are only
        // injected into pages loaded after the call.
        mWebView.loadUrl(mUrl);
    }



    @Override
    public void onResume() {
        super.onResume();
        LogUtil.d("HTTP_TAG", "睡眠控制页面的uil===" + mUrl);
        WebViewUtil.onResume(mWebView);
        if (NetUtil.isNetworkAvailable()) {
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        WebViewUtil.onPause(mWebView);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        WebViewUtil.onDestroy(mWebView);
    }

    /**
     * 处理返回按钮
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back closes the page with a slide-down animation; the transition must be set right after
        // finish to apply to this exit.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            overridePendingTransition(R.anim.slide_in_from_bottom, R.anim.slide_out_to_bottom);
        } else {
            switch (keyCode) {
                case KeyEvent.KEYCODE_VOLUME_UP:// 音量增大键监听
                    // The counter only rises from 0–99, so it tops out at 100; at 100 a press
                    // still sends value "100" with type "1".
                    if (volume < 100 && volume >= 0) {
                        volume++;
                    }

                    // This produces a putVolumeValue call whose JSON argument holds value as a
                    // string, e.g. {"value":"57","type":"1"}; type "1" means up and "0" means
                    // down.
                    String volumeUpUrl = StringUtil.buildJsUrl(
                            "putVolumeValue",
                            StringUtil.strings2Json(
                                    "value", "" + volume,
                                    "type", "1"
                            )
                    );
                    LogUtil.d("音量加+++++" + volume);
                    mWebView.loadUrl(volumeUpUrl);
                    break;
                case KeyEvent.KEYCODE_VOLUME_DOWN:// 音量减小键监听
                    // This mirrors the up key: the counter only falls from 1–100, so it stops at
                    // 0, and "0" is still sent with type "0".
                    if (volume <= 100 && volume > 0) {
                        volume--;
                    }

                    String volumeDownUrl = StringUtil.buildJsUrl(
                            "putVolumeValue",
                            StringUtil.strings2Json(
                                    "value", "" + volume,
                                    "type", "0"
                            )
                    );
                    LogUtil.d("音量减----" + volume);
                    mWebView.loadUrl(volumeDownUrl);
                    break;
            }
        }
        // Every key is reported as handled, so the default key handling does not run for any key
        // in this activity.
        return true;
    }



    //WebView自定义配置-----------

    private class SleepWebViewChromeClient extends WebViewUtil.CommonWebChromeClient {

        public SleepWebViewChromeClient(BaseActivity activity, WebView mWebView, TopBar topBar) {
            super(activity, mWebView, topBar);
        }

        public SleepWebViewChromeClient(BaseActivity activity, WebView mWebView) {
            super(activity, mWebView);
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

    /**
     * 与 js 交互代码的类
     */
    class JavaScriptInterface extends WebViewUtil.JavaScriptInterface {

        public JavaScriptInterface(BaseActivity activity, WebView mWebView, String url) {
            // No TopBar is passed, since this page has none.
            super(activity, mWebView, null, url);
        }

        @Override
        @JavascriptInterface
        public void callBack(final String json) {
            LogUtil.d("HTTP_TAG", "------ 调试是否调用此接口\n" + json);
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // A missing or empty field becomes null, so only the exact strings "1" and "2"
                    // lead to any action.
                    String callBackNative = StringUtil.nullIfEmpty(JsonUtil.getStringValue(json, "callBackNative", ""));
                    if ("1".equals(callBackNative)) {//退出
                        // When mActivity is a MainActivity, the request to exit is only logged, so
                        // the host screen is not closed.
                        if (SleepActivity.this.mActivity instanceof MainActivity) {
                            LogUtil.d("HTTP_TAG", "已经退到mainactivity，防止退出APP");
                        } else {
                            finish();
                            overridePendingTransition(R.anim.slide_in_from_bottom, R.anim.slide_out_to_bottom);
                        }
                    } else if ("2".equals(callBackNative)) {//跳转页面
                        // The page supplies the target in urlAddr, and it is loaded into this same
                        // WebView.
                        String urlAddr = StringUtil.nullIfEmpty(JsonUtil.getStringValue(json, "urlAddr", ""));
                        SleepActivity.this.mWebView.loadUrl(urlAddr);
                    }
                }
            });
        }
    }

}
