/*
 * Hosts the smart-home skill-test page in the inherited WebView and handles account linking for
 * it. onCreateView installs a custom WebViewClient and a JavaScript bridge, then loads the page
 * for the param's web type. The page reports its skill version through the bridge, and that value
 * is kept in skillVersion. When the page navigates to an account-link URL, the client fetches that
 * URL with OkHttp, sending user, version, token and product headers, and reloads the page if the
 * fetch succeeds. goBack walks the WebView history so that repeated copies of the current page are
 * skipped.
 */
package com.quavador.dca.web;

import android.net.http.SslError;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebBackForwardList;
import android.webkit.WebView;
import android.widget.Toast;

import com.quavador.dca.DcaConstants;
import com.quavador.dca.DcaSdk;
import com.quavador.dui.account.AccountManager;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.Response;

public class SkillTestFragment extends WebViewFragment {

    private static final String TAG = "SkillTestFragment";

    /**
     * Sent as the skill-version header in every account-link request. It stays empty until the
     * page calls setSkillVersion through the bridge.
     */
    private String skillVersion = "";
    /**
     * Holds the most recently enqueued account-link call. Each requestPage call replaces it.
     */
    private Call pendingCall;

    public SkillTestFragment() {
    }

    /**
     * The param goes into the arguments bundle rather than a field, because Android restores
     * fragment arguments when it recreates the fragment.
     */
    public static SkillTestFragment newInstance(WebViewParam param) {
        SkillTestFragment fragment = new SkillTestFragment();
        Bundle args = new Bundle();
        args.putSerializable("webViewParam", param);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Fetches an account-link URL outside the WebView so that the custom headers can be attached.
     * The response body is only logged. A 200 reloads the skill-test page, and a failure is only
     * logged, so the page stays where it was.
     */
    private void requestPage(String url) {
        Log.d(TAG, "url : " + url);
        Log.d(TAG, "userId : " + userId);
        final Request request = new Request.Builder()
                .url(url)
                .addHeader("X-Quavador-Userid", "" + userId)
                .addHeader("X-Quavador-SkillVer", skillVersion) //版本
                .addHeader("Authorization", AccountManager.getInstance().getAccessToken())
                .addHeader("X-Quavador-Productid", productId)
                .build();
        pendingCall = DcaSdk.getHttpClient().newCall(request);
        pendingCall.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.e(TAG, "error " + e.getMessage());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                Log.e(TAG, "onResponse " + response);
                if (response.isSuccessful()) {
                    Log.d(TAG, "获取数据成功了");
                    int code = response.code();
                    Log.d(TAG, "response.code()==" + code);
                    // string() reads and closes the body, so the body can be consumed only once on
                    // this path.
                    Log.d(TAG, "body : " + response.body().string());
                    if (code == 200) {
                        // Posted through handler because enqueue delivers this callback on an
                        // OkHttp worker thread, not on the thread that drives the WebView.
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                loadUrlForType(WebType.SKILL_TEST);
                            }
                        });
                    }
                } else {
                    Log.d(TAG, "body : " + response.body().string());
                }
            }
        });
    }

    /**
     * createInstance must run before getInstance, which throws if no instance exists.
     * removeSessionCookie then drops the cookies that have no expiry from the WebView cookie
     * store.
     */
    private void clearSessionCookies() {
        CookieSyncManager.createInstance(getActivity());
        CookieSyncManager cookieSyncManager = CookieSyncManager.getInstance();
        cookieSyncManager.startSync();
        CookieManager manager = CookieManager.getInstance();
        manager.removeSessionCookie();
    }

    @Override
    public boolean goBack() {
        String currentUrl = webView.getUrl();
        Log.i(TAG, "goBack url : " + currentUrl);
        if (currentUrl == null || currentUrl.equals("file:///android_asset/dca/noService.html")) {
            Log.i(TAG, "return false");
            return false;
        }
        WebBackForwardList historyList = webView.copyBackForwardList();
        Log.d(TAG, "history size : " + historyList.getSize());

        currentUrl = webView.getUrl();
        Log.d(TAG, "currentUrl : " + currentUrl);
        if (currentUrl.endsWith("/smartHome/skillTest")) {
            Log.d(TAG, "first page, return false");
            return false;
        }

        // For example, take history [A, B, B] at index 2 with current page B. back -1 finds B and
        // becomes -2, index 0 holds A, so goBackOrForward(-2) reaches A in one step.
        int back = -1;
        while (webView.canGoBackOrForward(back)) {
            int currentIndex = historyList.getCurrentIndex();
            Log.d(TAG, "currentIndex : " + currentIndex);
            String lastUrl = historyList.getItemAtIndex(currentIndex + back).getUrl();
            Log.d(TAG, "lastUrl : " + lastUrl);
            Log.d(TAG, "mUrlPrefix : " + apiPrefix);
            if (currentUrl.equals(lastUrl)) { // 当前页要过滤
                back--;
            } else {
                webView.goBackOrForward(back);
                return true;
            }
        }
        return false;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);

        // The client and bridge are installed before any load, so the first page already gets URL
        // interception and the smartHome object.
        webView.setWebViewClient(new SkillTestWebClient());
        webView.addJavascriptInterface(new SkillTestBridge(), "smartHome");

        // Without both a user id and a product id nothing is loaded; only a login-prompt toast
        // appears.
        if (TextUtils.isEmpty(userId) || TextUtils.isEmpty(productId)) {
            Toast.makeText(getActivity(), "请先登录", Toast.LENGTH_LONG).show();
        } else {
            loadUrlForType(param.getWebType());
        }
        return view;
    }

    /**
     * Exposed to page script as smartHome. setSkillVersion runs on the WebView's JavaScript bridge
     * thread, not on the main thread.
     */
    class SkillTestBridge {
        @JavascriptInterface
        public void setSkillVersion(String skillVersion) {
            Log.d(TAG, "skillVersion :  " + skillVersion);
            SkillTestFragment.this.skillVersion = skillVersion;
        }
    }

    class SkillTestWebClient extends CustomWebview.PageLoadWebViewClient {
        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            Log.e(TAG, "页面加载ssl onReceivedSslError = " + error.toString());
            handler.cancel();
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            Log.d(TAG, "shouldOverrideUrlLoading : " + url);
            if (url.startsWith(DcaConstants.API_PREFIX + "/account-link/v1")) {
                requestPage(url);
                clearSessionCookies();
                return true;
            }
            if (currentUrl.startsWith(url)) {
                webView.loadUrl(currentUrl);
                return true;
            }
            return super.shouldOverrideUrlLoading(view, url);
        }
    }
}
