/*
 * Hosts the shop web pages in a WebView and connects them to native screens. init wires the
 * WebView to shop-specific clients and one JavaScript bridge. The lifecycle callbacks reload
 * either a shop URL or a bundled offline page, depending on network state. The bridge, running on
 * WebView's JavaScript thread, hands WebView and screen changes to the UI thread.
 * ShopWebViewClient records each finished page in mUrl, which onHiddenChanged reloads when the
 * fragment is shown again; every link the page follows is opened in CommonWebViewActivity instead.
 */
package com.aldeza.action.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.aldeza.action.App;
import com.aldeza.action.MainActivity;
import com.aldeza.action.R;
import com.aldeza.action.common.Constant;
import com.aldeza.action.ui.activity.CommonWebViewActivity;
import com.aldeza.action.ui.activity.login.LoginActivity;
import com.aldeza.action.ui.activity.login.RegisterActivity;
import com.aldeza.action.ui.base.BackHandlerHelper;
import com.aldeza.action.ui.base.BaseActivity;
import com.aldeza.action.ui.base.BaseFragment;
import com.aldeza.action.ui.widget.StatusBarHeightView;
import com.aldeza.action.ui.widget.TopBar;
import com.aldeza.action.util.DialogUtil;
import com.aldeza.action.util.JsonUtil;
import com.aldeza.action.util.LogUtil;
import com.aldeza.action.util.NetUtil;
import com.aldeza.action.util.StringUtil;
import com.aldeza.action.util.ViewUtil;
import com.aldeza.action.util.WebViewUtil;
import com.aldeza.action.util.steepbar.StauBarUtil;

/**
 * 商城
 */
public class ShopFragment extends BaseFragment {

    /**
     * Page to reload when the fragment becomes visible. It starts at the shop home and is
     * overwritten by ShopWebViewClient.onPageFinished after each load, so showing the tab again
     * returns to the last page rather than the home page.
     */
    private String mUrl = Constant.Url.shopHomePager;
    private WebView mWebView;
    private StatusBarHeightView status_view;

    @Override
    protected int layoutId() {
        return R.layout.fragment_shop;
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        mWebView = ViewUtil.$(rootView, R.id.webView);
        status_view = ViewUtil.$(rootView,R.id.status_view);


        WebViewUtil.initWebView(mWebView);
        // Both clients and the bridge take the hosting activity cast to BaseActivity, so this
        // fragment must be attached to a BaseActivity subclass or the cast throws
        // ClassCastException.
        mWebView.setWebChromeClient(new ShopWebChromeClient((BaseActivity) getActivity(), mWebView));
        mWebView.setWebViewClient(new ShopWebViewClient((BaseActivity) getActivity(), mWebView));
        // The bridge receives mUrl as it is at this moment, the shop home; later changes to the
        // field do not reach it.
        WebViewUtil.JavaScriptInterface javaScriptInter = new JavaScriptInterface((BaseActivity) getActivity(), mWebView, mUrl);
        // The same bridge object is exposed under four JavaScript names, so a page calling any of
        // these globals reaches the same handlers.
        mWebView.addJavascriptInterface(javaScriptInter, "EJNativeApp");
        mWebView.addJavascriptInterface(javaScriptInter, "EJNavigationManager");
        mWebView.addJavascriptInterface(javaScriptInter, "EG_Shop");
        mWebView.addJavascriptInterface(javaScriptInter, "EG_IOT");
        // Lets content draw under a translucent status bar; status_view is then sized in onResume
        // to keep the page below it.
        StauBarUtil.setRootViewFitsSystemWindows(getActivity(), true);
        StauBarUtil.setTranslucentStatus(getActivity());

        LogUtil.d("HTTP_TAG", "商城首页的地址url=============" + mUrl);

    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        LogUtil.w("HTTP_TAG", "------------------------ hidden " + hidden);
        super.onHiddenChanged(hidden);
        // Only the transition to visible reloads; hiding leaves the WebView as it is.
        if (!hidden) {
            if (NetUtil.isNetworkAvailable()) {
                // Cookies are set before loadUrl so the request carries them.
                WebViewUtil.setCookie();
                mWebView.loadUrl(mUrl);
            } else {
                mWebView.loadUrl("file:////android_asset/YXHealthySpiritNew/Home/noNetworkingPage.html");
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        WebViewUtil.onResume(mWebView);

        // Unlike onHiddenChanged, resume always goes back to the shop home, not the last page kept
        // in mUrl.
        String  url = Constant.Url.shopHomePager;
        LogUtil.d("HTTP_TAG", "有了网络之后的mUrl==========" + url);
        if (NetUtil.isNetworkAvailable()) {

                // Looks up the platform status_bar_height dimension by name and reserves that many
                // pixels above the page.
                status_view.setStatusBarHeight(getResources().getDimensionPixelSize(getResources().getIdentifier("status_bar_height",
                        "dimen", "android")));

            // With a cookie already stored, the page loads at once with the status bar gap kept.
            if (!TextUtils.isEmpty(App.Intent_data.cookie)) {
                WebViewUtil.setCookie();
                mWebView.loadUrl(url);
            } else {
                // Without a cookie, the gap is dropped to 0 and the load is posted to the
                // WebView's message queue, so it runs after the work already queued on the UI
                // thread instead of inside onResume.
                status_view.setStatusBarHeight(0);
                mWebView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        WebViewUtil.setCookie();
                        mWebView.loadUrl(url);
                    }
                }, 0);
            }
        } else {
            mWebView.loadUrl("file:////android_asset/YXHealthySpiritNew/Home/noNetworkingPage.html");
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        WebViewUtil.onPause(mWebView);
    }

    @Override
    public boolean onBackPressed() {
        // Browser history is consumed first; only when the WebView cannot go back is the press
        // passed to BackHandlerHelper.
        boolean handled = false;
        if (mWebView != null && mWebView.canGoBack()) {
            mWebView.goBack();
            handled = true;
        } else {
            handled = BackHandlerHelper.handleBackPress(this);
        }
        return handled;
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cookies are cleared before the WebView is destroyed, so the next view creation starts
        // without this session's cookies until setCookie runs again.
        WebViewUtil.removeCookie();
        WebViewUtil.onDestroy(mWebView);
    }

    class JavaScriptInterface extends WebViewUtil.JavaScriptInterface {

        public JavaScriptInterface(BaseActivity activity, WebView mWebView, String url) {
            // The third argument, presumably a TopBar as in the client constructors, is null here.
            super(activity, mWebView, null, url);
        }

        /**
         * 嵌套fragment的JS调用原生刷新方法.
         */
        @JavascriptInterface
        @Override
        public void Reload() {
            LogUtil.d("HTTP_TAG", "------ 调试是否调用此接口\n");
            ShopFragment.this.getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Network state is checked at call time, so the same call gives either the
                    // shop home or the offline asset page.
                    if (NetUtil.isNetworkAvailable()) {
                        ShopFragment.this.mWebView.loadUrl(Constant.Url.shopHomePager);
                        LogUtil.d("HTTP_TAG", "------  mWebView.reload()\n");
                    } else {
                        ShopFragment.this.mWebView.loadUrl("file:////android_asset/YXHealthySpiritNew/Home/noNetworkingPage.html");
                    }
                }
            });
        }

        /**
         * 商城修改密码-点击忘记支付密码，跳转到原生注册页面修改密码
         *
         * @param rootType{"rootType":"6"}
         */
        @JavascriptInterface
        @Override
        public void toPayResetPasswordPage(String rootType) {
            LogUtil.d("HTTP_TAG", "------ 调试是否调用此接口");
            LogUtil.d("HTTP_TAG", "------ 传进来的参数==" + rootType);
            String type = JsonUtil.getStringValue(rootType, "rootType");
            // Only rootType "6" acts; for {"rootType":"6"} the register screen opens in
            // reset-pay-password mode, prefilled with the logged-in user's userName as phone. Any
            // other value or a missing key does nothing.
            if (StringUtil.isNotEmpty(type) && "6".equals(type)) {  // rootType：6 认证身份界面
                //先启动手机注册页面，
                Intent intentPay = new Intent();
                intentPay.setClass(ShopFragment.this.getActivity(), RegisterActivity.class);
                intentPay.putExtra("INTENT_FLAG_INTO_REGISTER", RegisterActivity.INTENT_FLAG_RESET_PAY_PASSWORD);
                intentPay.putExtra("LOGIN_PHONE", App.Intent_data.currentLoginUser.userName);
                ShopFragment.this.getActivity().startActivity(intentPay);
            }
        }

        /**
         * 商城跳转到原生，登录界面
         */
        @JavascriptInterface
        @Override
        public void pushToLoginVC(String params) {
            LogUtil.d("HTTP_TAG", "------ 调试是否调用此接口");
            // Login opens only when no user is logged in; for a logged-in user the call has no
            // effect.
            if (App.Intent_data.currentLoginUser == null) {
                ShopFragment.this.startActivity(LoginActivity.class);
            }
        }


        /**
         * 点击分享图标
         */
        @JavascriptInterface
        @Override
        public void toShareByNative(final String json) {
            ShopFragment.this.getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    LogUtil.d("HTTP_TAG", "------ 调试是否调用此接口 \n" + json);
                    // Each key defaults to an empty string when absent and is then passed through
                    // StringUtil.nullIfEmpty before all four values go to DialogUtil.share.
                    String title = StringUtil.nullIfEmpty(JsonUtil.getStringValue(json, "title", ""));
                    String shareUrl = StringUtil.nullIfEmpty(JsonUtil.getStringValue(json, "shareUrl", ""));
                    String descriContent = StringUtil.nullIfEmpty(JsonUtil.getStringValue(json, "descriContent", ""));
                    String imageUrl = StringUtil.nullIfEmpty(JsonUtil.getStringValue(json, "imageUrl", ""));
                    LogUtil.d("HTTP_TAG", "------ 商城分享的图片地址=== \n" + imageUrl);
                    DialogUtil.share(ShopFragment.this.getActivity(), title, shareUrl, descriContent, imageUrl);
                }
            });
        }

        /**
         * 商城购买，调用原生提供用户信息
         *
         * @param funName html中调用原生的js方法名
         */
        @JavascriptInterface
        @Override
        public void userData(String funName) {
            LogUtil.d("HTTP_TAG", "------ 调试是否调用此接口 ");
            LogUtil.d("HTTP_TAG", "funName\n" + funName);
            // With no logged-in user the payload is an empty string; otherwise it is a JSON object
            // built from phone, icon, id, token, nickname and a fixed type of "2".
            String params = App.Intent_data.currentLoginUser == null ? "" : StringUtil.strings2Json(
                    "phone", App.Intent_data.currentLoginUser.userName,
                    "uicon", App.Intent_data.currentLoginUser.photo,
                    "uid", App.Intent_data.currentLoginUser.id,
                    "token", App.Intent_data.token,
                    "nickname", App.Intent_data.currentLoginUser.nick,
                    "type", "2");
            LogUtil.d("HTTP_TAG", "params\n" + params);
            // funName names a page-side JavaScript function; buildJsUrl turns it and the payload
            // into a URL that loadUrl evaluates as a call back into the page.
            final String jsUrl = StringUtil.buildJsUrl(funName, params);
            LogUtil.d("HTTP_TAG", "jsUrl\n" + jsUrl);
            ShopFragment.this.getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The user payload is sent only when isAppPage() is true; otherwise the same
                    // function is called with an empty argument, so the page always gets a reply.
                    ShopFragment.this.mWebView.loadUrl(isAppPage() ? jsUrl : StringUtil.buildJsUrl(funName, ""));
                }
            });
        }

        /**
         * 返回
         */
        @JavascriptInterface
        @Override
        public void callBack(final String json) {
            LogUtil.d("HTTP_TAG", "------ 调试是否调用此接口\n" + json);

            ShopFragment.this.getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    String callBackNative = StringUtil.nullIfEmpty(JsonUtil.getStringValue(json, "callBackNative", ""));
                    // Value "1" closes the hosting activity, except when it is MainActivity, where
                    // finishing would leave the app. Value "2" loads urlAddr in this WebView. Any
                    // other value is ignored.
                    if ("1".equals(callBackNative)) {
                        if (ShopFragment.this.getActivity() instanceof MainActivity) {
                            LogUtil.d("HTTP_TAG", "已经退到mainactivity，防止退出APP");
                        } else {
                            ShopFragment.this.getActivity().finish();
                        }
                    } else if ("2".equals(callBackNative)) {
                        String urlAddr = StringUtil.nullIfEmpty(JsonUtil.getStringValue(json, "urlAddr", ""));
                        ShopFragment.this.mWebView.loadUrl(urlAddr);

                    }
                }
            });
        }

        /**
         * 是否显示原生导航
         */
        @JavascriptInterface
        @Override
        public void hidenNativeNaviBar(final String isHidenNaviBar) {
            // Takes the fourth piece of the input split on double quotes. For {"isHiden":"1"} the
            // pieces are {, isHiden, :, 1, } and index 3 gives "1". Input with fewer than three
            // quote characters throws ArrayIndexOutOfBoundsException on the bridge thread.
            final String tmpName = isHidenNaviBar.split("\"")[3];
            ShopFragment.this.getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    LogUtil.d("HTTP_TAG", "------ 调试是否调用此接口\n" + tmpName);
                    if ("1".equals(tmpName)) {
                    } else if ("2".equals(tmpName)) {
                    }
                }
            });
        }

        /**
         * 跳转到我的
         */
        @JavascriptInterface
        @Override
        public void toNativePersonalCenter(final String params) {
            LogUtil.d("HTTP_TAG", "------ 调试是否调用此接口\n" + params);
            ShopFragment.this.getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The current activity is finished before MainActivity starts with
                    // MAIN_TAB_INDEX "4"; jumpToAppShopMainTab does the same with index "3".
                    ShopFragment.this.getActivity().finish();
                    ShopFragment.this.startActivity(MainActivity.class, "MAIN_TAB_INDEX", "4");
                }
            });
        }

        /**
         * 跳转到商城
         */
        @JavascriptInterface
        @Override
        public void jumpToAppShopMainTab(final String params) {
            LogUtil.d("HTTP_TAG", "------ 调试是否调用此接口\n" + params);
            ShopFragment.this.getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ShopFragment.this.getActivity().finish();
                    ShopFragment.this.startActivity(MainActivity.class, "MAIN_TAB_INDEX", "3");
                }
            });
        }
    }

    /**
     * Keeps the shop WebView on its current page by sending every navigation elsewhere, and
     * records the last finished URL for onHiddenChanged.
     */
    class ShopWebViewClient extends WebViewUtil.CommonWebViewClient {

        public ShopWebViewClient(BaseActivity activity, WebView mWebView, TopBar topBar) {
            super(activity, mWebView, topBar);
        }

        public ShopWebViewClient(BaseActivity activity, WebView mWebView) {
            super(activity, mWebView);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            LogUtil.w("HTTP_TAG", "ShopFragment current url is \n" + url);
            // Every URL the page tries to load opens in CommonWebViewActivity, tagged with
            // ACTIVITY_TYPE "ShopFragment". Returning true stops this WebView from loading it.
            ShopFragment.this.startActivity(CommonWebViewActivity.class, "COMMON_URL", url, "ACTIVITY_TYPE", "ShopFragment");
            return true;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // A finished payment page is not stored as the return point; mUrl becomes the
            // all-orders page instead, so showing the tab again does not reopen the payment.
            if (StringUtil.isPayUrl(url)) {
                ShopFragment.this.mUrl = Constant.Url.shopOrderAll;
            } else {
                ShopFragment.this.mUrl = url;
            }

        }
    }

    /**
     * Adds nothing to the base client; both constructors only forward to CommonWebChromeClient.
     */
    class ShopWebChromeClient extends WebViewUtil.CommonWebChromeClient {
        public ShopWebChromeClient(BaseActivity activity, WebView mWebView, TopBar topBar) {
            super(activity, mWebView, topBar);
        }

        public ShopWebChromeClient(BaseActivity activity, WebView mWebView) {
            super(activity, mWebView);
        }
    }
}
