/*
 * Base fragment that hosts a CustomWebview for the DCA H5 pages. onCreate restores the
 * WebViewParam from the arguments and derives productId, userId, productVersion and aliasKey from
 * it. onCreateView inflates the layout and exposes JsBridge to page JavaScript as "dca", and
 * subclasses then call loadUrlForType to fill placeholders in a type-specific URL and load it.
 * Through the bridge the page can read the token, user id and flags, change the title, go back or
 * exit, and report an invalid token. An invalid token leads either to a login request or to a
 * token refresh followed by a reload.
 */
package com.quavador.dca.web;

import android.app.Fragment;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.widget.Toast;

import com.quavador.dca.DcaConstants;
import com.quavador.dca.DcaSdk;
import com.quavador.dca.R;
import com.quavador.dui.account.AccountManager;
import com.quavador.dui.account.RefreshTokenListener;

public class WebViewFragment extends Fragment {

    protected CustomWebview webView;
    protected String currentUrl = "";
    protected String apiPrefix = "";
    /**
     * Bound to the looper of the thread that constructed the fragment. JavascriptInterface methods
     * are called on a WebView background thread, so the bridge posts here before it touches the
     * view or the listener.
     */
    protected Handler handler = new Handler();
    /**
     * "-1" is the value substituted for %productVersion% when the param supplies none.
     */
    protected String productVersion = "-1";
    /**
     * 产品ID
     */
    protected String productId;
    protected String userId;
    /**
     * Never null after onCreate, so the %aliasKey% replacement always receives a string.
     */
    protected String aliasKey = "";
    private WebViewFragmentListener listener;
    protected WebViewParam param;

    public WebViewFragment() {
    }

    public void refreshView() {
        Log.i("WebViewFragment", "refreshView");
        if (webView != null) {
            webView.reload();
        }
    }

    public void setListener(WebViewFragmentListener listener) {
        this.listener = listener;
    }

    /**
     * Hook for JsBridge.isFirstLoad. It returns false here, and SkillStoreFragment overrides it to
     * read a stored flag.
     */
    protected boolean readFirstLoadFlag() {
        return false;
    }

    /**
     * No-op hook called by JsBridge.disFirstLoad.
     */
    protected void disableFirstLoad() {
    }

    /**
     * Returns true only when the WebView actually stepped back. On the noService.html fallback it
     * returns false, so JsBridge.goback calls listener.onExit rather than returning to the failed
     * page. Needs webView, so it is only valid after onCreateView.
     */
    public boolean goBack() {
        boolean isGoBack = false;
        String url = webView.getUrl();
        Log.i("WebViewFragment", "goBack url : " + url);
        if ("file:///android_asset/dca/noService.html".equals(url)) {
            Log.i("WebViewFragment", "return false");
        } else {
            if (webView.canGoBack()) {
                webView.goBack();
                isGoBack = true;
            }
        }
        return isGoBack;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The fragment must be created through a subclass newInstance, which always sets
        // arguments. Otherwise param stays null and every field here keeps its default.
        if (getArguments() != null) {
            param = (WebViewParam) getArguments().getSerializable("webViewParam");
            productId = param.getProductId();
            // Concatenation turns the account id into a string. JsBridge.getUserId later refreshes
            // this same field.
            userId = AccountManager.getInstance().getUserId() + "";
            productVersion = param.getProductVersion();
            Log.i("WebViewFragment", "product version is " + productVersion);
            // A null or empty version becomes "-1". For example, a param built without
            // productVersion loads a URL containing productVersion=-1.
            if (TextUtils.isEmpty(productVersion)) {
                productVersion = "-1";
            }
            aliasKey = param.getAliasKey();
            if (aliasKey == null) {
                aliasKey = "";
            }

        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_web_view, container, false);
        webView = rootView.findViewById(R.id.webview);
        // Registered before any URL is loaded, so the first page already finds window.dca.
        webView.addJavascriptInterface(new JsBridge(), "dca");
        return rootView;
    }

    /**
     * Picks a URL template for the type, then substitutes placeholders. %userId% and %productId%
     * are replaced only when non-empty and otherwise stay literal. %deviceId% becomes empty when
     * missing, while %productVersion% and %aliasKey% are always replaced. For example, SKILL_TEST
     * with userId "42" and productId "p1" gives the prefix plus
     * "/dca/index.html?ddsUserId=42&productId=p1#/smartHome/skillTest". A null type matches no
     * branch, so an empty url is loaded.
     */
    protected void loadUrlForType(WebType webType) {
        String url = "";
        apiPrefix = DcaConstants.H5_API_PREFIX;
        if (webType == WebType.SMARTHOME) {
            url = apiPrefix + "/dca/index.html" +
                    "?ddsUserId=%userId%&productId=%productId%" +
                    "&productVersion=%productVersion%" +
                    "&deviceId=%deviceId%&aliasKey=%aliasKey%#/smartHome/skillList";
        } else if(webType == WebType.SMARTHOME_DEVICE_LIST){
            url = apiPrefix + "/dca/index.html" +
                    "?ddsUserId=%userId%&productId=%productId%" +
                    "&productVersion=%productVersion%" +
                    "&deviceId=%deviceId%&aliasKey=%aliasKey%#/smartHome";
        }else if (webType == WebType.DIALOG_MESSGAE) {
            url = apiPrefix + "/dca/index.html" +
                    "?ddsUserId=%userId%&productId=%productId%&deviceId=%deviceId%#/dialog";
        } else if (webType == WebType.SKILL_STORE) {
            url = apiPrefix + "/cstore/v0.0.2/index.html";
        } else if (webType == WebType.PRODUCT_SKILL) {
            url = apiPrefix + "/cstore/v0.0.2/#/dca/list/%productId%/%productVersion%/%aliasKey%";
        } else if (webType == WebType.SKILL_TEST) {
            url = apiPrefix + "/dca/index.html?ddsUserId=%userId%&productId=%productId%#/smartHome/skillTest";
        }
        if (!TextUtils.isEmpty(userId)) {
            url = url.replace("%userId%", userId);
        }
        if (!TextUtils.isEmpty(productId)) {
            url = url.replace("%productId%", productId);
        }
        url = url.replace("%deviceId%", TextUtils.isEmpty(param.getDeviceId()) ? "" : param.getDeviceId());
        url = url.replace("%productVersion%", productVersion);
        url = url.replace("%aliasKey%", aliasKey);
        Log.d("WebViewFragment", "load url : " + url);
        currentUrl = url;
        webView.removeAllViews();
        webView.loadUrl(url);
    }


    /**
     * When no user is logged in, it calls the host's need-login listener if one is registered and
     * does not reload. When logged in, it refreshes the token and, on success, reloads so the page
     * can pick up the new token through getToken; on failure it toasts the error message. Both
     * callbacks post to handler before touching the UI.
     */
    private void refreshLoginToken() {
        if (!AccountManager.getInstance().isLogined()) {
            if (DcaSdk.getOnNeedLoginListener() != null) {
                DcaSdk.getOnNeedLoginListener().onNeedLogin();
            }
        } else {
            AccountManager.getInstance().refreshToken(new RefreshTokenListener() {
                @Override
                public void onError(int errCode, final String msg) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(getActivity(), msg, Toast.LENGTH_LONG).show();
                        }
                    });
                }

                @Override
                public void onSuccess() {
                    Log.i("WebViewFragment", "load url set token");
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            Log.d("WebViewFragment", "reload");
                            webView.reload();
                        }
                    });
                }
            });
        }
    }

    /**
     * The null check covers calls made before onCreateView. JsBridge.retry uses this method, and
     * unlike goBack it does not check for the noService.html page.
     */
    private void goBackInWebView() {
        if (webView != null) {
            webView.goBack();
        }
    }

    /**
     * Exposed to page JavaScript as "dca", and its methods run on a WebView background thread.
     * Methods that touch the view or the listener post to handler, while the others only read
     * account or fragment state.
     */
    class JsBridge {

        @JavascriptInterface
        public void disFirstLoad() {
            Log.i("WebViewFragment", "js called disFirstLoad");
            disableFirstLoad();
        }

        @JavascriptInterface
        public void goback() {
            Log.i("WebViewFragment", "goback");
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (!goBack()) {
                        if (listener != null) {
                            listener.onExit();
                        }
                    }
                }
            });
        }

        /**
         * Returns "" rather than null, so the page always receives a string.
         */
        @JavascriptInterface
        public String getToken() {
            String token = AccountManager.getInstance().getAccessToken();
            Log.e("WebViewFragment", "getToken");
            return TextUtils.isEmpty(token) ? "" : token;
        }

        @JavascriptInterface
        public String getUserId() {
            // Updates the field as well as returning it, so a later loadUrlForType uses the
            // current account id.
            userId = AccountManager.getInstance().getUserId() + "";
            Log.i("WebViewFragment", "js called getUserId : " + userId);
            return userId;
        }

        @JavascriptInterface
        public boolean isFirstLoad() {
            Log.i("WebViewFragment", "js called isFirstLoad");
            boolean isFirstLoad = readFirstLoadFlag();
            Log.i("WebViewFragment", "return isFirstLoad : " + isFirstLoad);
            return isFirstLoad;
        }

        @JavascriptInterface
        public void onTokenInvalid() {
            Log.e("WebViewFragment", "onTokenInvalid");
            handler.post(new Runnable() {
                @Override
                public void run() {
                    refreshLoginToken();
                }
            });
        }

        @JavascriptInterface
        public boolean isHideTitle() {
            // Requires param to be non-null, which holds only if the fragment was created with
            // arguments.
            return param.isHideTitle();
        }

        @JavascriptInterface
        public void retry() {
            // Only steps back in the WebView history. From the noService.html fallback this
            // returns to the previous history entry.
            Log.i("WebViewFragment", "js called retry");
            handler.post(new Runnable() {
                @Override
                public void run() {
                    goBackInWebView();
                }
            });
        }

        @JavascriptInterface
        public String getManufacture() {
            Log.i("WebViewFragment", "js called getManufacture : " + DcaSdk.getChannel());
            return DcaSdk.getChannel();
        }

        @JavascriptInterface
        public void onTitleChange(final String title) {
            // The title is forwarded on the handler's thread, and it is dropped if no listener is
            // set.
            Log.i("WebViewFragment", "onTitleChange : " + title);
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (listener != null) {
                        listener.onTitleChange(title);
                    }
                }
            });
        }

    }

    /**
     * onTitleChange relays titles that the page reports. onExit fires when the page asks to go
     * back and goBack returns false, meaning the WebView has no history to return to or is showing
     * the fallback page.
     */
    public interface WebViewFragmentListener {
        public void onTitleChange(String title);

        public void onExit();
    }

}
