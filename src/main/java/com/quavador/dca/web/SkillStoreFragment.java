/*
 * Skill-store WebViewFragment that keeps a first-load flag in SharedPreferences and routes
 * navigation through Alipay's H5 pay interceptor. The page reads the flag through the JS bridge's
 * isFirstLoad and clears it through disFirstLoad, both of which land in the overrides here.
 * onCreateView swaps the base client for PayRedirectWebViewClient before loading, so every http(s)
 * navigation is first offered to PayTask. A payment result then either loads its return URL or
 * steps back, always on the UI thread.
 */
package com.quavador.dca.web;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.quavador.dca.DcaSdk;
import com.alipay.sdk.app.H5PayCallback;
import com.alipay.sdk.app.PayTask;
import com.alipay.sdk.util.H5PayResultModel;

public class SkillStoreFragment extends WebViewFragment {



    public static SkillStoreFragment newInstance(WebViewParam params) {
        // Turns WebView remote debugging on or off for the whole process, on only when the host
        // app is built debuggable. It is set before the fragment exists because it is a static
        // setting.
        WebView.setWebContentsDebuggingEnabled((DcaSdk.getContext().getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0);
        SkillStoreFragment fragment = new SkillStoreFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("webViewParam", params);
        fragment.setArguments(bundle);
        return fragment;
    }


    @Override
    protected boolean readFirstLoadFlag() {
        // Reads a preferences file named after the package. The key defaults to true, so a fresh
        // install reports first load until disableFirstLoad has run.
        SharedPreferences sp = DcaSdk.getContext().getSharedPreferences(DcaSdk.getContext().getPackageName(), Context.MODE_PRIVATE);
        boolean isFirstLoad = sp.getBoolean("dca_skill_store_first", true);
        Log.i("SkillStoreFragment", "isFirstLoad : " + isFirstLoad);
        return isFirstLoad;
    }

    @Override
    protected void disableFirstLoad() {
        Log.i("SkillStoreFragment", "disableFirstLoadFlag");
        SharedPreferences sp = DcaSdk.getContext().getSharedPreferences(DcaSdk.getContext().getPackageName(), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        // commit writes synchronously, so any later isFirstLoad call from the page reads false.
        editor.putBoolean("dca_skill_store_first", false);
        // 提交数据存入到xml文件中持久保存
        editor.commit();
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = super.onCreateView(inflater, container, savedInstanceState);
        // The client must be replaced before loadUrlForType so the first navigation already passes
        // through the interceptor. The new client extends PageLoadWebViewClient, so the loading
        // dialog and the error page behave as in the base class.
        webView.setWebViewClient(new PayRedirectWebViewClient());
        loadUrlForType(param.getWebType());
        return rootView;
    }


    /**
     * Inner (non-static) class so it can call getActivity for PayTask and for hopping to the UI
     * thread.
     */
    class PayRedirectWebViewClient extends CustomWebview.PageLoadWebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(final WebView view, String url) {
            Log.d("SkillStoreFragment", "shouldOverrideUrlLoading url : " + url);
            // The "http" prefix already covers https. Other schemes skip the block, and because
            // the method returns true the WebView does not load them.
            if (url.startsWith("http") || url.startsWith("https")) {
                PayTask alipay = new PayTask(getActivity());
                // The callback switches to the UI thread through runOnUiThread before it touches
                // the WebView, because WebView calls belong on the UI thread.
                boolean isIntercepted = alipay.payInterceptorWithUrl( url, false, new H5PayCallback() {
                    @Override
                    public void onPayResult(final H5PayResultModel result) {
                        final String returnUrl = result.getReturnUrl();
                        final String resultCode = result.getResultCode();

                        Log.d("SkillStoreFragment", "pay ReturnUrl : " + returnUrl);
                        Log.d("SkillStoreFragment", "pay resultCode : " + resultCode);
                        // When there is a return URL the page navigates to it. When there is none,
                        // any result code other than "9000" steps back and "9000" leaves the page
                        // as it is; for example an empty returnUrl with resultCode "6001" calls
                        // goBack.
                        if (!TextUtils.isEmpty(returnUrl)) {
                            getActivity().runOnUiThread(new Runnable() {
                                public void run() {
                                    view.loadUrl(returnUrl);
                                }
                            });
                        } else {
                            if(!resultCode.equals("9000")) {
                                getActivity().runOnUiThread(new Runnable() {
                                    public void run() {
                                        view.goBack();
                                    }
                                });
                            }
                        }

                    }

                });

                Log.d("SkillStoreFragment", "shouldOverrideUrlLoading isIntercepted : " + isIntercepted);
                // Loads the URL here when the interceptor declines it, since returning true stops
                // the WebView from loading it by itself.
                if (!isIntercepted) {
                    view.loadUrl(url);
                }

            }
            return true;
        }
    }

}
