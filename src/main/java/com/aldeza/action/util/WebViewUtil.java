/*
 * Sets up and drives the app's WebViews, which show the shop and local pages and let those pages
 * call into the app. The static helpers apply settings and the session cookie, clear cookies and
 * caches, and track the view's lifecycle. CommonWebViewClient routes each navigation: payment and
 * chat schemes go to outside apps, Alipay H5 pay links go through the Alipay SDK, and every other
 * URL is reloaded with a Referer header. JavaScriptInterface exposes bridge methods that post work
 * to the UI thread and answer by loading a "javascript:" URL that calls a function named by the
 * page. The bridge reads and writes the session, the login user and the selected device on
 * App.Intent_data, which the rest of the app shares.
 */
package com.aldeza.action.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ConsoleMessage;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebStorage;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.quavador.dca.Callback;
import com.quavador.dca.DcaListener;
import com.quavador.dca.DcaSdk;
import com.quavador.dca.resource.bean.comm.Album;
import com.quavador.dca.resource.bean.comm.Track;
import com.alipay.sdk.app.PayTask;
import com.alipay.sdk.util.H5PayResultModel;
import com.aldeza.action.App;
import com.aldeza.action.MainActivity;
import com.aldeza.action.common.Constant;
import com.aldeza.action.common.Switcher;
import com.aldeza.action.entity.H5toNativeEntity;
import com.aldeza.action.entity.sbc.CommResAlbumsEntity;
import com.aldeza.action.entity.sbc.CommResTracksEntity;
import com.aldeza.action.entity.sbc.QuerySkillListDetailsEntity;
import com.aldeza.action.entity.sbc.QuerySkillListEntity;
import com.aldeza.action.entity.sbc.SkillDetailsResultEntity;
import com.aldeza.action.ui.activity.device.DeviceKindActivity;
import com.aldeza.action.ui.activity.login.LoginActivity;
import com.aldeza.action.ui.activity.login.RegisterActivity;
import com.aldeza.action.ui.base.BaseActivity;
import com.aldeza.action.ui.widget.TopBar;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * @ des    : WebView 设置初始化
 */

public class WebViewUtil {

    //设置cookie
    public static void setCookie(){
        // Does nothing when there is no session cookie, so it is safe to call before login; the
        // else branch only logs.
        if (StringUtil.isNotBlank(App.Intent_data.cookie)){
            // CookieSyncManager.getInstance throws unless createInstance ran first, so creation
            // must come before the sync at the end.
            CookieSyncManager.createInstance(App.getContext());
            CookieManager cookieManager = CookieManager.getInstance();

            cookieManager.setAcceptCookie(true);
            String url = Constant.Url.shopHomePager.replace("https://","").replace("/m-wap","");
            // The stored session value goes in as the EGY-User cookie.
            String cookie = "EGY-User=" + App.Intent_data.cookie;
            cookieManager.setCookie(url, cookie);
            // Flushes the cookie store so the WebView sees the new cookie on its next request.
            CookieSyncManager.getInstance().sync();

            LogUtil.d("HTTP_TAG", "-----------------Home  url==" + Constant.Url.shopHomePager.replace("https://","").replace("/m-wap",""));
            LogUtil.d("HTTP_TAG", "-----------------cookie 添加成功");
            LogUtil.d("HTTP_TAG", "-----------------cookieManager的值= " + cookieManager);
        }
        else {
            LogUtil.d("HTTP_TAG", "----------------cookie 值为空,添加cookie失败");
        }
    }

    //清除cookies即去掉cookies
    public static void removeCookie(){
        // Same creation order as in setCookie: the sync manager has to exist before getInstance is
        // called.
        CookieSyncManager.createInstance(App.getContext());
        CookieManager cookieManager = CookieManager.getInstance();

        // Drops every cookie for every host first, then writes an empty Himall-User value for the
        // shop home URL.
        cookieManager.removeAllCookie();
        cookieManager.setCookie(Constant.Url.shopHomePager,"Himall-User=");
        CookieSyncManager.getInstance().sync();
    }

    /**
     * Writes a fixed uid cookie for the given url and flushes it. It follows the same create, set,
     * sync order as the other cookie helpers.
     */
    public static void synCookies(Context context, String url){
        CookieSyncManager.createInstance(context);
        CookieManager cookieManager = CookieManager.getInstance();

        cookieManager.setCookie(url, "uid="+"1243432");

        CookieSyncManager.getInstance().sync();
    }

    /**
     * Instance-level variant that only removes every cookie and syncs. It writes no placeholder
     * cookie afterwards.
     */
    private void removeCookie(Context context) {
        CookieSyncManager.createInstance(context);
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.removeAllCookie();
        CookieSyncManager.getInstance().sync();
    }

    //清除缓存数据
    public static void clearCache(WebView mWebView) {
        // Clears three layers in turn: the app's cache files through FileUtil, all web storage
        // data held by WebStorage, and the view's own cache including disk files because the
        // argument is true.
        FileUtil.cleanCacche();
        WebStorage.getInstance().deleteAllData();
        mWebView.clearCache(true);//清除缓存图片
    }


    /**
     * Call before the first load, because it sets the user agent and pushes the session cookie.
     * Network images start blocked here and are unblocked by onPageFinished, so both must be used
     * together.
     */
    @SuppressLint("SetJavaScriptEnabled")
    public static void initWebView(WebView mWebView) {
        WebSettings webSettings = mWebView.getSettings();
        webSettings.setDefaultTextEncodingName("UTF-8");
        // Network images stay blocked until onPageFinished turns them back on. Without that call,
        // pages would never show remote images.
        webSettings.setBlockNetworkImage(true);  //先不加载网络图片，防止图片加载太慢造成页面白屏
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);//JS交互
        webSettings.setPluginState(WebSettings.PluginState.ON);
        webSettings.setDomStorageEnabled(true);
        webSettings.setJavaScriptEnabled(true);//可以执行js代码
        webSettings.setUseWideViewPort(true);
        webSettings.setSupportZoom(true);//支持缩放
        webSettings.setLoadWithOverviewMode(true);// 缩放至屏幕的大小
        webSettings.setAllowFileAccess(true);//设置可以访问文件
        webSettings.setBuiltInZoomControls(false);
        webSettings.setDisplayZoomControls(false);//这里是是否需要显示缩放的控件
        //设置缓存模式
        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);//默认
        // Both prefixes stack, because the second call reads the agent already changed by the
        // first. An original agent "UA" becomes "ALDEZAEJCLOUDUA".
        webSettings.setUserAgentString("EJCLOUD"+mWebView.getSettings().getUserAgentString());
        webSettings.setUserAgentString("ALDEZA"+mWebView.getSettings().getUserAgentString());

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // Remote debugging of web contents is on only when the app is built with the
            // debuggable flag.
            WebView.setWebContentsDebuggingEnabled((mWebView.getContext().getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0);//调试版允许调试
            mWebView.getSettings().setLoadsImagesAutomatically(true);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            // older android versions, disable hardware acceleration
            mWebView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        } else {
            // On the oldest versions, images are also held back until onPageFinished switches
            // automatic loading on. Between HONEYCOMB and KITKAT the setting is left unchanged and
            // only software rendering is forced.
            mWebView.getSettings().setLoadsImagesAutomatically(false);
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {//支持https和http的混合

            // Lets https pages load http resources, and allows third-party cookies for this view,
            // from LOLLIPOP on.
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
            CookieManager cookieManager = CookieManager.getInstance();
            cookieManager.setAcceptThirdPartyCookies(mWebView, true);
        }
        // Pushes the current session cookie at the end of setup, so the first page request already
        // carries it.
        setCookie();
    }


    /**
     * Reverses the image blocking set up in initWebView. It turns automatic image loading on where
     * it was off and unblocks network images; calling it more than once has no further effect.
     */
    public static void onPageFinished(WebView mWebView) {
        //为了防止图片加载太慢造成页面白屏，这里设置WebView为不加载图片，当页面加载完毕的时候，再设置WebView可以加载图片。
        if (!mWebView.getSettings().getLoadsImagesAutomatically()) {
            mWebView.getSettings().setLoadsImagesAutomatically(true);
        }
        mWebView.getSettings().setBlockNetworkImage(false);
    }


    /**
     * Resumes the view and the timers that pauseTimers stopped. Timers are global to all WebViews
     * in the process, so onPause and onResume must stay paired.
     */
    public static void onResume(WebView mWebView){
        mWebView.onResume();
        mWebView.resumeTimers();
        // When offline, the bundled no-network page replaces whatever was showing. Its Reload
        // bridge call is what loads the real page again.
        if (!NetUtil.isNetworkAvailable()){
            mWebView.loadUrl("file:////android_asset/YXHealthySpiritNew/Home/noNetworkingPage.html");
        }
    }


    /**
     * Pauses this view and all WebView JavaScript timers in the process.
     */
    public static void onPause(WebView mWebView){
        mWebView.onPause();
        mWebView.pauseTimers();
    }

    /**
     * A null view is ignored. Otherwise the view must still have a parent, because it is detached
     * from it before destroy.
     */
    public static void onDestroy(WebView mWebView){

        if (mWebView != null) {
            // Loading an empty document and clearing history stops the current page before the
            // view is destroyed.
            mWebView.loadDataWithBaseURL(null, "", "text/html", "utf-8", null);
            mWebView.clearHistory();

            ((ViewGroup) mWebView.getParent()).removeView(mWebView);
            mWebView.destroy();
        }
    }



    /**
     * Works like CommonWebViewClient.shouldOverrideUrlLoading but takes a Uri, and its prefix
     * checks run against the host part only, not the full URL. It returns true when it handled the
     * link itself or passed it to another app or the Alipay SDK.
     */
    private static boolean handleUri(Uri uri, final BaseActivity activity, final WebView webView) {
        boolean rs = false;
        LogUtil.d("HTTP_TAG", "CommonWebViewClient Uri =" + uri);
        String url = uri.getHost();
        String scheme = uri.getScheme();//判断scheme是否是自定义
        assert url != null;
        // The session cookie is refreshed before any shop-host navigation, so a cookie set after
        // initWebView still goes out.
        if (url.startsWith(Switcher.shop_base_url)){
            setCookie();
        }
        Map<String, String> header = new HashMap<>();
        header.put("Referer", Switcher.shop_base_url);
        //支付页面使用桌面浏览器UA
        if (url.contains("common/site/pay") ||  url.startsWith("https://mclient.alipay.com")){
            // Payment pages get a desktop browser user agent through the extra headers, and every
            // link gets the shop Referer.
            header.put("User-Agent","Mozilla/5.0 (Windows NT 6.1; Win64; x64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/59.0.3071.115 Safari/537.36");
            LogUtil.d("HTTP_TAG",header.toString());
        }
        else {
            header.remove("User-Agent");
        }
        LogUtil.d("HTTP_TAG", "current url is \n"+url+"\nheader ---"+header.toString());

        // These schemes are handed to an outside app through ACTION_VIEW. Since the intent starts
        // from the application context, it needs FLAG_ACTIVITY_NEW_TASK.
        if (url.startsWith("weixin://wap/pay")||url.startsWith("mqqwpa://")
                ||url.startsWith("alipays://platformapi/startApp")
                ){//交给外部应用处理
            try {
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                App.getContext().startActivity(intent);
                rs = true;
            } catch (Exception e) {
                e.printStackTrace();
                LogUtil.w("HTTP_TAG", e.toString());
                //未安装支付宝时提示
                if (url.startsWith("alipays://platformapi/startApp")&& !AppUtil.checkAliPayInstalled()) {
                    ToastUtil.showShort("请先安装支付宝客户端");
                }
                // The link counts as handled even when no app could open it. The only feedback is
                // a toast, shown when an Alipay link fails and Alipay is not installed.
                rs = true;
            }
        } else if (url.startsWith("alipay://alipayclient")){

        }else if (url.startsWith("https://mclient.alipay.com")&& AppUtil.checkAliPayInstalled() ){
            // When Alipay is installed, the H5 pay URL becomes order info through the SDK on the
            // calling thread. h5Pay then waits for the pay result on the thread pool, and the
            // follow-up load goes back to the UI thread.
            final PayTask task = new PayTask(activity);
            final String ex=task.fetchOrderInfoFromH5PayUrl(url);
            LogUtil.d("HTTP_TAG","ex={"+ex+"}");
            ThreadPoolUtil.execute(new Runnable() {
                @Override
                public void run() {
                    final H5PayResultModel result=task.h5Pay(ex,true);
                    LogUtil.d("HTTP_TAG","resultCode={"+result.getResultCode()+"};returnUrl={"+result.getReturnUrl()+"}");
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Opens the return URL from Alipay when there is one; otherwise it
                            // falls back to the shop's full order list.
                            if (!TextUtils.isEmpty(result.getReturnUrl())  ){
                                webView.loadUrl(result.getReturnUrl());
                            }
                            else {
                                webView.loadUrl(Constant.Url.shopOrderAll);
                            }
                        }
                    });

                }
            });




            rs =  true;
        }
        else {
            // All other hosts are loaded here with the Referer and user-agent headers, and rs
            // stays false.
            webView.loadUrl(url,header);//添加header信息
        }
        return rs;
    }

    /**
     * Navigation client for app WebViews. It keeps the activity and view so that async payment
     * results can run on the UI thread and load into the same view.
     */
    public static class CommonWebViewClient extends WebViewClient {

        private BaseActivity activity;
        private TopBar topBar;
        private WebView mWebView;
        public CommonWebViewClient(BaseActivity activity, WebView mWebView, TopBar topBar) {
            this.activity = activity;
            this.mWebView = mWebView;
            this.topBar = topBar;
        }

        public CommonWebViewClient(BaseActivity activity, WebView mWebView) {
            this.activity = activity;
            this.mWebView = mWebView;
        }

        /**
         * Cancels the load on any SSL error, so pages with certificate problems never display.
         */
        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            handler.cancel();
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            boolean rs = true;
            // Re-sends the session cookie before shop pages load, so a login made after
            // initWebView is applied to the next shop request.
            if (url.startsWith(Switcher.shop_base_url)){
                setCookie();
            }
            Map<String, String> header = new HashMap<>();
            header.put("Referer", Switcher.shop_base_url);
            //支付页面使用桌面浏览器UA
            if (url.contains("common/site/pay") ||  url.startsWith("https://mclient.alipay.com")){
                header.put("User-Agent", "Mozilla/5.0 (Windows NT 6.1; Win64; x64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/59.0.3071.115 Safari/537.36");
                LogUtil.d("HTTP_TAG",header.toString());
            }
            else {
                header.remove("User-Agent");
            }
            LogUtil.d("HTTP_TAG", "current url is \n"+url+"\nheader ---"+header.toString());

            // These schemes cannot load in a WebView, so they open in whatever app handles them.
            // Starting from the application context needs FLAG_ACTIVITY_NEW_TASK.
            if (url.startsWith("weixin://wap/pay")||url.startsWith("mqqwpa://")
                    ||url.startsWith("alipays://platformapi/startApp")
                              ){//交给外部应用处理
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    App.getContext().startActivity(intent);
                    rs = true;
                } catch (Exception e) {
                    e.printStackTrace();
                    LogUtil.w("HTTP_TAG", e.toString());
                    //未安装支付宝时提示
                    if (url.startsWith("alipays://platformapi/startApp")&& !AppUtil.checkAliPayInstalled()) {
                        // Shown only when an Alipay link could not be opened and Alipay is not
                        // installed. Either way the link counts as handled.
                        ToastUtil.showShort("请先安装支付宝客户端");
                    }
                    rs = true;
                }
            } else if (url.startsWith("alipay://alipayclient")){
                rs = false;
            }else if (url.startsWith("https://mclient.alipay.com")&& AppUtil.checkAliPayInstalled()){

                // Runs only when Alipay is installed; otherwise the link falls through to the
                // plain header load below. The order info comes out of the H5 URL here, then the
                // blocking h5Pay call runs on the pool.
                final PayTask task = new PayTask(activity);
                final String ex=task.fetchOrderInfoFromH5PayUrl(url);
                LogUtil.d("HTTP_TAG","ex={"+ex+"}");
                ThreadPoolUtil.execute(new Runnable() {
                    @Override
                    public void run() {
                        final H5PayResultModel result=task.h5Pay(ex,true);
                        LogUtil.d("HTTP_TAG","resultCode={"+result.getResultCode()+"};returnUrl={"+result.getReturnUrl()+"}");
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // After payment, loads the return URL from the result, or the full
                                // order list when it is empty. It goes back to the UI thread
                                // because WebView calls must run there.
                                if (!TextUtils.isEmpty(result.getReturnUrl())){
                                    mWebView.loadUrl(result.getReturnUrl());
                                }else {
                                    mWebView.loadUrl(Constant.Url.shopOrderAll);
                                }
                            }
                        });
                    }
                });
                rs =  true;
            }
            else {
                // Loads the URL again with the extra headers. Returning true stops the WebView
                // from loading it a second time without them.
                mWebView.loadUrl(url,header);//添加header信息
            }
            return rs;
        }


        @Override
        public void onPageFinished(WebView view, final String url) {
            super.onPageFinished(view, url);
            // Turns images back on first, then calls the page's webViewDidFinishLoad hook. A page
            // that does not define that function only gets a console error.
            WebViewUtil.onPageFinished(view);
            mWebView.loadUrl("javascript:webViewDidFinishLoad()");
            LogUtil.e("HTTP_TAG","javascript:webViewDidFinishLoad()");

        }


        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            // Only logs the error code, description and failing URL, then falls through to default
            // handling.
            LogUtil.d("HTTP_TAG",StringUtil.formatKeyValue("errorCode",errorCode+""));
            LogUtil.d("HTTP_TAG",StringUtil.formatKeyValue("description",description));
            LogUtil.d("HTTP_TAG",StringUtil.formatKeyValue("failingUrl",failingUrl));
            super.onReceivedError(view, errorCode, description, failingUrl);

        }

    }

    /**
     * Chrome client that logs page console output under a separate tag. The title and progress
     * callbacks only forward to the defaults.
     */
    public static class CommonWebChromeClient extends WebChromeClient {

        private BaseActivity activity;
        private TopBar topBar;
        private WebView mWebView;

        public CommonWebChromeClient(BaseActivity activity, WebView mWebView, TopBar topBar) {
            this.activity = activity;
            this.mWebView = mWebView;
            this.topBar = topBar;
        }

        public CommonWebChromeClient(BaseActivity activity, WebView mWebView) {
            this.activity = activity;
            this.mWebView = mWebView;
        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);
        }

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);
        }

        //获取控制台信息
        @Override
        public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
            // Puts the source, line and text of each console message into one warning line.
            String errorMsg = StringUtil.contact("sourceId = ",consoleMessage.sourceId()+";","lineNumber = ",consoleMessage.lineNumber()+";","message = ",consoleMessage.message()+";");
            LogUtil.w("REPEAT_TAG", errorMsg);
            // Returning true marks the message as handled, so the default console logging does not
            // repeat it.
            return true;
        }
    }

    /**
     * Bridge object for page JavaScript. Its annotated methods run on a background bridge thread,
     * so the ones that touch the view or activity post that work with runOnUiThread. Results go
     * back by loading "javascript:" URLs built by StringUtil.buildJsUrl with a page-supplied
     * function name.
     */
    public static class JavaScriptInterface {
        private BaseActivity activity;
        private TopBar topBar;
        private WebView mWebView;
        /**
         * The page this bridge was created for; Reload loads it again.
         */
        private String url;

        public JavaScriptInterface(BaseActivity activity, WebView mWebView, TopBar topBar, String url) {
            this.activity = activity;
            this.mWebView = mWebView;
            this.topBar = topBar;
            this.url = url;
        }

        /** 用户凭证只交给应用自己的页面：本地页面、应用服务器和商城的页面（在主线程调用） */
        protected boolean isAppPage() {
            Uri page = Uri.parse(String.valueOf(mWebView.getUrl()));
            for (String server : new String[]{Switcher.base_url, Switcher.shop_base_url}) {
                Uri app = Uri.parse(server);
                if (page.getAuthority() != null && page.getAuthority().equalsIgnoreCase(app.getAuthority()) && String.valueOf(page.getScheme()).equalsIgnoreCase(app.getScheme())) return true;
            }
            return "file".equals(page.getScheme());
        }

        @JavascriptInterface//定义接口api
        public void Reload() {
            // Loads the original url when the network is up, instead of reloading the view, so the
            // offline page does not reload itself. Offline, it shows the no-network asset page
            // again.
            LogUtil.d("HTTP_TAG", "------ 调试是否调用此接口\n");
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (NetUtil.isNetworkAvailable()){
                        mWebView.loadUrl(url);
                        LogUtil.d("HTTP_TAG","------  mWebView.reload()\n");
                    }else {
                        mWebView.loadUrl("file:////android_asset/YXHealthySpiritNew/Home/noNetworkingPage.html");
                    }
                }
            });
        }


        /**
         * native 本地路由
         * 网页端返回Json字符串，callBackNative：1 返回上一页面，2 跳到urlAddr对应的界面，3 退出当前商城界面
         * @param json
         */
        @JavascriptInterface//定义接口api
        public void callBack(final String json) {
            LogUtil.d("HTTP_TAG","------ 调试是否调用此接口\n"+json);
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Acts on callBackNative "1" (close this screen), "2" (load urlAddr in this
                    // view) or "3" (exit through ActivityManager). Any other or missing value does
                    // nothing.
                    String callBackNative = StringUtil.nullIfEmpty(JsonUtil.getStringValue(json, "callBackNative", ""));
                    if ("1".equals(callBackNative)){//1 是返回上一页面
                        // Actions 1 and 3 are skipped on MainActivity, so a page there cannot
                        // close the app's main screen.
                        if(activity instanceof MainActivity) {
                            LogUtil.d("HTTP_TAG","已经退到mainactivity，防止退出APP");
                        }else {
                            activity.finish();
                        }

                    }else if ("2".equals(callBackNative)){//2 本地跳转H5页面的url
                        String urlAddr = StringUtil.nullIfEmpty(JsonUtil.getStringValue(json, "urlAddr", ""));
                        mWebView.loadUrl(urlAddr);
                    }else if ("3".equals(callBackNative)){//3 退出当前商城界面
                        if(activity instanceof MainActivity) {
                            LogUtil.d("HTTP_TAG","已经退到mainactivity，防止退出APP");
                        }else {
                            ActivityManager.getInstance().exit();
                        }
                    }

                }
            });

        }

        /***
         * 跳转设置支付密码页面
         * @param rootType  6
         */
        @JavascriptInterface//定义接口api
        public void toPayResetPasswordPage(final String rootType) {
            LogUtil.d("HTTP_TAG", "------ 调试是否调用此接口");
            LogUtil.d("HTTP_TAG", "------ 传进来的参数==" + rootType);
            // Reads the rootType key from the JSON argument. Only the value "6" opens the
            // reset-pay-password screen.
            String type= JsonUtil.getStringValue(rootType, "rootType");
            if (StringUtil.isNotEmpty(type) && "6".equals(type)){//6跳转到修改支付密码
                Intent intentPay = new Intent();
                intentPay.setClass(activity, RegisterActivity.class);
                intentPay.putExtra("INTENT_FLAG_INTO_REGISTER", RegisterActivity.INTENT_FLAG_RESET_PAY_PASSWORD);//修改密码
                // Needs a logged-in user, because the user name is read from currentLoginUser
                // without a null check.
                intentPay.putExtra("LOGIN_PHONE",App.Intent_data.currentLoginUser.userName);
                activity.startActivity(intentPay);
            }

        }

        /***
         * 未登录时跳转登录页面
         * @param json
         */
        @JavascriptInterface//定义接口api
        public void pushToLoginVC(String json) {
            // The JSON argument is ignored. The login screen opens only when no token is stored,
            // so logged-in users see nothing happen.
            LogUtil.d("HTTP_TAG", "------ 调试是否调用此接口");

            if(StringUtil.isBlank(App.Intent_data.token)){
                activity.startActivity(LoginActivity.class);
            }
        }


        /***
         ****我的页面分享
         {
         "title": "",
         "shareUrl":"",
          "descriContent":"",
          "imageUrl":"",
         }
         * @param json
         */
        @JavascriptInterface//定义接口api
        public void toShareByNative(final String json) {
            // Each of the four share fields is read by its JSON key and passed to the share dialog
            // on the UI thread.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    LogUtil.d("HTTP_TAG", "------ 调试是否调用此接口 \n"+json);
                    String title = StringUtil.nullIfEmpty(JsonUtil.getStringValue(json, "title", ""));
                    String shareUrl = StringUtil.nullIfEmpty(JsonUtil.getStringValue(json, "shareUrl", ""));
                    String descriContent = StringUtil.nullIfEmpty(JsonUtil.getStringValue(json, "descriContent", ""));
                    String imageUrl= StringUtil.nullIfEmpty(JsonUtil.getStringValue(json, "imageUrl", ""));
                    LogUtil.d("HTTP_TAG", "------ 商城分享的图片地址=== \n"+imageUrl);
                    DialogUtil.share(activity, title, shareUrl, descriContent,imageUrl);

                }
            });

        }


        /***
         * @param funName 是JS方法名，通过该函数把个人信息（phone、uicon、uid、token、nickname、type）传给页面
         */
        @JavascriptInterface//定义接口api
        public void userData1(String funName) {
            // Builds the profile JSON on the bridge thread. It is empty when no user is logged in.
            LogUtil.d("HTTP_TAG", "------ 调试是否调用此接口 ");
            LogUtil.d("HTTP_TAG","funName\n"+funName);
            String params = App.Intent_data.currentLoginUser == null ? "" : StringUtil.strings2Json(
                    "phone",App.Intent_data.currentLoginUser.userName,
                    "uicon",App.Intent_data.currentLoginUser.photo,
                    "uid",App.Intent_data.currentLoginUser.id,
                    "token",App.Intent_data.token,
                    "nickname",App.Intent_data.currentLoginUser.nick,
                    "type","2"
            );
            // Full profile data goes only to app pages: isAppPage is checked on the UI thread, and
            // other pages get the function call with empty params.
            final String jsUrl = StringUtil.buildJsUrl(funName, params);
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mWebView.loadUrl(isAppPage() ? jsUrl : StringUtil.buildJsUrl(funName, ""));
                }
            });
        }

        /***
         * @param json 含JS方法名funName，登录后把token和选中的设备did传给页面
         */
        @JavascriptInterface//定义接口api
        public void userData(final String json) {
            // Replies to the page's funName with token and selected device id. The did is the
            // value stored by currentSelectedDeviceID.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    LogUtil.d("HTTP_TAG", "------ 调试是否调用此接口userData \n"+json);
                    String funName = JsonUtil.getStringValue(json, "funName");
                    LogUtil.d("HTTP_TAG","funName\n"+funName);
                    String params = "";
                    // Params stay empty when not logged in or when the current page is not an app
                    // page, yet funName is still called, so the page always gets an answer.
                    if(StringUtil.isBlank(App.Intent_data.token)) {
                        LogUtil.d("HTTP_TAG", "------ 用户未登陆...");
                    }else if (isAppPage()) {
                        LogUtil.d("HTTP_TAG", "------ App.Intent_data.SelectedDeviceID== \n"+App.Intent_data.SelectedDeviceID);
                        params = StringUtil.strings2Json(
                                "token", App.Intent_data.token,
                                "did", App.Intent_data.SelectedDeviceID);
                    }

                    String jsUrl = StringUtil.buildJsUrl(funName, params);
                    mWebView.loadUrl(jsUrl);
                }
            });
        }

        @JavascriptInterface//定义接口api
        public void hidenNativeNaviBar(final String isHidenNaviBar) {
            // Takes the fourth piece when the argument is split on double quotes. For {"key":"1"}
            // the pieces are "{", "key", ":", "1", "}", so the flag is "1". Input with fewer than
            // three quotes throws here on the bridge thread.
            String hideFlag = isHidenNaviBar.split("\"")[3];
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The flag is only logged; both branches for "1" and "2" are empty.
                    LogUtil.d("HTTP_TAG", "------ 调试是否调用此接口\n" + hideFlag);
                    if ("1".equals(hideFlag)) {
                    } else if ("2".equals(hideFlag)) {
                    }
                }
            });
        }


        /*****
         * @param params
         * @Des h5 调用native，关闭当前页面，切换到APP主页面的个人中心
         */
        @JavascriptInterface//定义接口api
        public void toNativePersonalCenter(String params) {
            // Closes this screen and opens MainActivity with MAIN_TAB_INDEX "4". The javadoc calls
            // that tab the personal center.
            LogUtil.d("HTTP_TAG", "------ 调试是否调用此接口\n" + params);
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    activity.finish();
                    activity.startActivity(MainActivity.class,"MAIN_TAB_INDEX", "4");
                }
            });
        }

        /*****
         * @param params
         * @Des  h5 调用native，关闭当前页面，切换到APP主页面的购物页
         */
        @JavascriptInterface//定义接口api
        public void jumpToAppShopMainTab(String params) {
            // Same as toNativePersonalCenter but with MAIN_TAB_INDEX "3", called the shop tab in
            // the javadoc.
            LogUtil.d("HTTP_TAG", "------ 调试是否调用此接口\n" + params);
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    activity.finish();
                    activity.startActivity(MainActivity.class,"MAIN_TAB_INDEX", "3");
                }
            });
        }



        @JavascriptInterface//定义接口api
        public void configDevice(final String json) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    LogUtil.d("HTTP_TAG", "------ 调试是否调用此接口 \n" + json);
                    // funName is read but only logged; the page gets no reply. Without a token the
                    // login screen opens, and with one the device kind screen opens.
                    String funName = JsonUtil.getStringValue(json, "funName");
                    LogUtil.d("HTTP_TAG", "funName\n" + funName);
                    if(StringUtil.isBlank(App.Intent_data.token)) {
                        activity.startActivity(LoginActivity.class);
                    }else{
                        activity.startActivity(DeviceKindActivity.class);
                    }
                }
            });
        }

        /**
         * Saves the page's selected device id, equipment type and the whole parsed JSON on
         * App.Intent_data. Later native screens and userData read the device from there.
         */
        @JavascriptInterface//定义接口api
        public void currentSelectedDeviceID(final String json) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    LogUtil.d("HTTP_TAG", "------ 调试是否调用此接口 \n" + json);
                    String did = JsonUtil.getStringValue(json, "did");
                    String EquipmentType = JsonUtil.getStringValue(json,"EquipmentType");
                    LogUtil.d("HTTP_TAG","H5页面选中的设备did====："+ did);
                    LogUtil.d("HTTP_TAG","H5页面选中的设备EquipmentType====："+ EquipmentType);
                    App.Intent_data.SelectedDeviceID = did;
                    App.Intent_data.EquipmentType = EquipmentType;
                    App.Intent_data.h5toNativeEntity = JsonUtil.fromJson(json, H5toNativeEntity.class);
                }
            });
        }


        /*****
         * @param json
         * @Des 闹钟铃声播放控制：
         *{
         *  “mId”:”1355”,
         *  “isPlay”:”1” 是否播放 1播放，其他停止
         *}
         */
        @JavascriptInterface//定义接口api
        public void playMusicControl(final String json) {
            // An isPlay of exactly "1" starts the sound named by mId. Any other value, including a
            // missing one, pauses playback.
            LogUtil.d("HTTP_TAG", "------ 闹钟音乐此接口 \n" + json);
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    LogUtil.d("HTTP_TAG", "------ 闹钟音乐此接口 \n" + json);
                    String mId = JsonUtil.getStringValue(json, "mId");
                    LogUtil.d("HTTP_TAG","H5页面选中的闹钟id====："+ mId);
                    String isPlay = JsonUtil.getStringValue(json, "isPlay");
                    LogUtil.d("HTTP_TAG","H5页面选中的闹钟isPlay====："+ isPlay);
                    if ("1".equals(isPlay)){
                        AudioMngHelper.openRawMusicS(mId);
                    }else {
                        AudioMngHelper.pause();
                    }
                }
            });
        }



        /**
         * **** 获取专辑列表
         *
         * @Des 获取点播资源的专辑列表，入参含 resType、page、pageSize、funName，
         * 结果以JSON数组传给页面的funName方法
         * @param json
         */

        @JavascriptInterface//定义接口api
        public void getCommResAlbums(final String json) {
            // Parses the request into CommResAlbumsEntity and asks DcaSdk for one page of albums.
            // JSON that fails to parse to an entity is dropped with no reply.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    LogUtil.d("HTTP_TAG", "------ 调试是否调用此接口获取通用点播资源的专辑列表json \n" + json);
                    final CommResAlbumsEntity entity = JsonUtil.fromJson(json,CommResAlbumsEntity.class);
                    if (entity!= null) {
                        LogUtil.d("HTTP_TAG", "funName\n" + entity.funName);
                        LogUtil.d("HTTP_TAG", "funName\n" + entity.resType);
                        // resType is turned into a string and then mapped through setSbcCommType
                        // before the SDK call.
                        DcaSdk.getResourceManager().getCommResAlbums(StringUtil.setSbcCommType(entity.resType + ""),
                                entity.page,
                                entity.pageSize, new Callback<List<Album>>() {
                                    @Override
                                    public void onSuccess(List<Album> albums) {
                                        // The album list is serialised to JSON and passed as the
                                        // argument of the page's funName.
                                        String json = JsonUtil.toJson(albums);
                                        LogUtil.d("HTTP_TAG", "返回的数据列表" + "albums==onSuccess" + json);
                                        final String jsUrl = StringUtil.buildJsUrl(entity.funName, json);
                                        LogUtil.d("HTTP_TAG", "jsUrl\n" + jsUrl);
                                        mWebView.loadUrl(jsUrl);
                                    }

                                    @Override
                                    public void onFailure(int i, String s) {
                                        // Failures are only logged, so the page's funName is never
                                        // called for them.
                                        LogUtil.d("HTTP_TAG", "返回的数据列表" + "albums==onFailure" + s);
                                    }
                                });
                    }
                }
            });
        }

        /*****
         * @Des 获取点播资源专辑的节目列表，入参含 id、source、resCommType、type、page、pageSize、funName，
         * 结果以JSON数组传给页面的funName方法
         * @param json
         */

        @JavascriptInterface
        public void getCommResTracks(final String json) {
            // The SDK wants an Album, so one is built from only the id, source, mapped resCommType
            // and type in the request. Paging comes from page and pageSize.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    LogUtil.d("HTTP_TAG", "------ 调试是否调用此接口getCommResTracks \n" + json);
                    final CommResTracksEntity entity = JsonUtil.fromJson(json,CommResTracksEntity.class);
                    if (entity!= null) {
                        LogUtil.d("HTTP_TAG", "funName\n" + entity.funName);
                        Album album = new Album();
                        album.setId(entity.id);
                        album.setSource(entity.source);
                        album.setResCommType(StringUtil.setSbcCommType(entity.resCommType));
                        album.setType(entity.type);
                        DcaSdk.getResourceManager().getCommResTracks(album,
                                entity.page,
                                entity.pageSize, new Callback<List<Track>>() {
                                    @Override
                                    public void onSuccess(List<Track> tracks) {
                                        // On success the track list becomes JSON for the page's
                                        // funName. On failure, as with albums, the page hears
                                        // nothing.
                                        String json = JsonUtil.toJson(tracks);
                                        LogUtil.d("HTTP_TAG", "返回的数据列表" + "tracks==onSuccess" + json);
                                        final String jsUrl = StringUtil.buildJsUrl(entity.funName, json);
                                        LogUtil.d("HTTP_TAG", "jsUrl\n" + jsUrl);
                                        mWebView.loadUrl(jsUrl);
                                    }

                                    @Override
                                    public void onFailure(int i, String s) {
                                        LogUtil.d("HTTP_TAG", "返回的数据列表" + "tracks==onFailure" + s);
                                    }
                                });
                    }
                }
            });
        }


        /*****
         * @Des 获取智能技能列表，入参含 productId、productVersion、funName，
         * 结果传给页面的funName方法
         * @param json
         */

        @JavascriptInterface
        public void querySkillList(final String json) {
            // Asks the skill manager for skills by productId and productVersion, and passes the
            // raw result string straight to the page's funName.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    LogUtil.d("HTTP_TAG", "------ 调试是否调用此接口querySkillList \n" + json);
                    final QuerySkillListEntity entity = JsonUtil.fromJson(json,QuerySkillListEntity.class);
                    if (entity!= null) {
                        LogUtil.d("HTTP_TAG", "funName\n" + entity.funName);
                        DcaSdk.getSkillManager().querySkillListByProductVersion(entity.productId, entity.productVersion,
                                new DcaListener() {
                                    @Override
                                    public void onResult(int code, String result) {
                                        // The result code is not checked, so whatever the SDK
                                        // returns reaches the page. The load goes back to the UI
                                        // thread before touching the view.
                                        LogUtil.d("HTTP_TAG", "思必驰返技能列表 -----------onSuccess");
                                        LogUtil.d("HTTP_TAG", "返回的数据技能列表==" + result);

                                        final String jsUrl = StringUtil.buildJsUrl(entity.funName, result);
                                        LogUtil.d("HTTP_TAG", "jsUrl\n" + jsUrl);
                                        activity.runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                mWebView.loadUrl(jsUrl);
                                            }
                                        });


                                    }

                                    @Override
                                    public void onFailure(IOException e) {
                                        // A failure with an IOException is only logged; the page
                                        // gets no call.
                                        LogUtil.d("HTTP_TAG", "思必驰返技能列表 -----------onFailure");
                                    }
                                });
                    }

                }
            });
        }


        /*****
         * @Des 获取智能技能详情，入参含 skillId、skillVersion、funName
         * @param json
         */

        @JavascriptInterface//定义接口api
        public void querySkillListDetails(final String json) {
            // Fetches one skill's details by skillId and skillVersion, flattens them into a single
            // JSON object, and passes that to the page's funName.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    LogUtil.d("HTTP_TAG", "------ 调试是否调用此接口 \n" + json);
                    final QuerySkillListDetailsEntity entity = JsonUtil.fromJson(json,QuerySkillListDetailsEntity.class);
                    if (entity!= null) {
                        LogUtil.d("HTTP_TAG", "funName\n" + entity.funName);
                        DcaSdk.getSkillManager().querySkillDetails(entity.skillId, entity.skillVersion,
                                new DcaListener() {
                                    @Override
                                    public void onResult(int code, String result) {
                                        LogUtil.d("HTTP_TAG", "思必驰返技能列表详情 -----------onSuccess");
                                        LogUtil.e("HTTP_TAG", "返回的数据技能列表详情==" + result);
                                        // Each entry in data overwrites result, so when there are
                                        // several the last one wins. If parsing fails or data is
                                        // null, the raw SDK string is sent as it is.
                                        SkillDetailsResultEntity detailsResult = JsonUtil.fromJson(result,SkillDetailsResultEntity.class);
                                        if (detailsResult != null && detailsResult.data != null) for (SkillDetailsResultEntity.DataBean ds : detailsResult.data) {
                                            result = StringUtil.strings2Json(
                                                    "errcode",detailsResult.errcode,
                                                    "errmsg",detailsResult.errmsg,

                                                    "skillName",ds.skillName,
                                                    "image",ds.image,
                                                    "skillId",ds.skillId,
                                                    "utterances",StringUtil.nullIfEmpty(ds.utterances).replace("\"", "\\\"").replace("\"", "\\\""),
                                                    "versionDesc",ds.versionDesc,
                                                    "skillDesc",ds.skillDesc,
                                                    "changeLog",ds.changeLog,
                                                    "defaultLogo", ds.defaultLogo + "",
                                                    "version", ds.version);
                                        }
                                        LogUtil.e("HTTP_TAG", "" + result);
                                        LogUtil.e("HTTP_TAG", "" + result);
                                        // Built after flattening, so the page gets the flat object
                                        // whenever at least one detail entry was present.
                                        final String  jsUrl = StringUtil.buildJsUrl(entity.funName, result);
                                        LogUtil.d("HTTP_TAG", "jsUrl\n" + jsUrl);
                                        activity.runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                mWebView.loadUrl(jsUrl);
                                            }
                                        });

                                    }

                                    @Override
                                    public void onFailure(IOException e) {
                                        LogUtil.d("HTTP_TAG", "思必驰返技能列表详情 -----------onFailure");
                                    }
                                });
                    }

                }
            });
        }


    }

}
