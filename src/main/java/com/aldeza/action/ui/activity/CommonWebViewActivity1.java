/*
 * Hosts an H5 page in a WebView and bridges it to native features. init reads the target URL and a
 * screen type from the Intent, styles the status bar, then wires the view and chrome clients and
 * one JavaScriptInterface before loading the page. Page scripts call the interface methods; each
 * hops to the UI thread, parses the JSON argument, and may query the DcaSdk resource or skill
 * managers. Results go back to the page by loading a string built by StringUtil.buildJsUrl from
 * the caller's funName. Volume keys are intercepted and reported to the page, and back first walks
 * the WebView history.
 */
package com.aldeza.action.ui.activity;

import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.KeyEvent;
import android.webkit.JavascriptInterface;
import android.webkit.WebBackForwardList;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.quavador.dca.Callback;
import com.quavador.dca.DcaListener;
import com.quavador.dca.DcaSdk;
import com.quavador.dca.resource.bean.comm.Album;
import com.quavador.dca.resource.bean.comm.Track;
import com.aldeza.action.App;
import com.aldeza.action.R;
import com.aldeza.action.entity.sbc.CommResAlbumsEntity;
import com.aldeza.action.entity.sbc.CommResTracksEntity;
import com.aldeza.action.entity.sbc.QuerySkillListDetailsEntity;
import com.aldeza.action.entity.sbc.QuerySkillListEntity;
import com.aldeza.action.entity.sbc.SkillDetailsResultEntity;
import com.aldeza.action.ui.activity.login.LoginActivity;
import com.aldeza.action.ui.base.BaseActivity;
import com.aldeza.action.ui.widget.TopBar;
import com.aldeza.action.util.AudioMngHelper;
import com.aldeza.action.util.JsonUtil;
import com.aldeza.action.util.LogUtil;
import com.aldeza.action.util.StringUtil;
import com.aldeza.action.util.ToastUtil;
import com.aldeza.action.util.ViewUtil;
import com.aldeza.action.util.WebViewUtil;
import com.aldeza.action.util.steepbar.StauBarUtil;

import java.io.IOException;
import java.util.List;

/**
 * WebView 适用通用方法
 */
public class CommonWebViewActivity1 extends BaseActivity {
    /**
     * Created in init and used by every bridge callback and key handler, so none of them may run
     * before init.
     */
    private WebView webView;
    /**
     * Holds at most one player; openRawMusicS releases the previous one before creating another.
     */
    private MediaPlayer mediaPlayer;
    /**
     * 需要打开的H5页面URL地址
     */
    private String mUrl, activity_Type;
    /**
     * Field initializers run in textual order, so this helper exists before the volume field below
     * reads from it.
     */
    AudioMngHelper audioMngHelper = new AudioMngHelper(App.getContext());
    /**
     * Captured once when the activity is constructed and afterwards changed only by the volume
     * keys in onKeyDown. The system volume is never read again, so this is the page-facing value
     * and can drift from the real stream volume.
     */
    int volume = audioMngHelper.get100CurrentVolume();

    @Override
    protected int layoutId() {
        return R.layout.activity_common_webview;
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        // Both extras stay null if absent; the null activity_Type then takes the else branch, and
        // a null mUrl is passed straight to loadUrl.
        if (getIntent() != null) {
            mUrl = getIntent().getStringExtra("COMMON_URL");
            activity_Type = getIntent().getStringExtra("ACTIVITY_TYPE");
        }
        // The "ShopFragment" caller gets a root view that fits the system windows and a solid
        // status bar color. Every other caller gets a translucent bar with content drawn under it.
        if ("ShopFragment".equals(activity_Type)) {
            StauBarUtil.setRootViewFitsSystemWindows(this, true);
            StauBarUtil.setTranslucentStatus(this);
            StauBarUtil.setStatusBarColor(this, 0xff3195cb);
        } else {
            StauBarUtil.setRootViewFitsSystemWindows(this, false);
            StauBarUtil.setTranslucentStatus(this);
        }


        webView = ViewUtil.$(mActivity, R.id.webView);
        WebViewUtil.initWebView(webView);
        // The clients and the bridge are attached before loadUrl so that the first page load and
        // its scripts already see them.
        webView.setWebChromeClient(new CommonWebViewChromeClient(mActivity, webView));
        webView.setWebViewClient(new CommonWebViewClient(mActivity, webView));
        // One instance is registered under four JavaScript names, so a page using any of these
        // global names reaches the same methods and state.
        JavaScriptInterface javaScriptInter = new JavaScriptInterface(mActivity, webView, mUrl);
        webView.addJavascriptInterface(javaScriptInter, "EG_IOT");
        webView.addJavascriptInterface(javaScriptInter, "EJNativeApp");
        webView.addJavascriptInterface(javaScriptInter, "EJNavigationManager");
        webView.addJavascriptInterface(javaScriptInter, "EG_Shop");
        LogUtil.d("HTTP_TAG", "webView打开的连接--------------\n" + mUrl);
        webView.loadUrl(mUrl);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Each lifecycle step is forwarded to WebViewUtil after the superclass call, keeping the
        // WebView's pause and resume in step with the activity.
        WebViewUtil.onResume(webView);
    }

    @Override
    public void onPause() {
        super.onPause();
        WebViewUtil.onPause(webView);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The superclass teardown runs first, then WebViewUtil releases the WebView.
        WebViewUtil.onDestroy(webView);
    }





    // MARK: - Custom CommonWebViewClient
    class CommonWebViewClient extends WebViewUtil.CommonWebViewClient {
        /**
         * Adds no behavior; every override below only delegates to
         * WebViewUtil.CommonWebViewClient. It exists as a place for screen-specific URL handling.
         */
        public CommonWebViewClient(BaseActivity activity, WebView mWebView, TopBar topBar) {
            super(activity, mWebView, topBar);
        }

        public CommonWebViewClient(BaseActivity activity, WebView mWebView) {
            super(activity, mWebView);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            return super.shouldOverrideUrlLoading(view, url);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
        }
    }

    // MARK: - Custom CommonWebChromeClient
    class CommonWebViewChromeClient extends WebViewUtil.CommonWebChromeClient {
        /**
         * Only the two-argument constructor is used here, so no TopBar is attached.
         */
        public CommonWebViewChromeClient(BaseActivity activity, WebView mWebView, TopBar topBar) {
            super(activity, mWebView, topBar);
        }

        public CommonWebViewChromeClient(BaseActivity activity, WebView mWebView) {
            super(activity, mWebView);
        }

    }

    // MARK: - Custom JavaScriptInterface
    class JavaScriptInterface extends WebViewUtil.JavaScriptInterface {
        public JavaScriptInterface(BaseActivity activity, WebView mWebView, String url) {
            // Passes null as the third superclass argument; the URL is forwarded for the shared
            // bridge logic in WebViewUtil.
            super(activity, mWebView, null, url);
        }

        // MARK: - callback

        /**
         * js调用了原生回退界面实现方法
         */
        @Override
        @JavascriptInterface
        public void callBack(final String json) {
            // JavascriptInterface methods are invoked on a WebView background thread, while the
            // WebView may only be touched on the UI thread. For that reason every bridge method
            // posts its work with runOnUiThread.
            CommonWebViewActivity1.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    LogUtil.d("HTTP_TAG", "------ 调试是否调用此接口 \n" + json);
                    String isNative = JsonUtil.getStringValue(json, "callBackNative");
                    String urlAddr = JsonUtil.getStringValue(json, "urlAddr");
                    LogUtil.d("HTTP_TAG", "是否跳转回本地App的参数-isNative---" + isNative);
                    // Only the exact string "1" closes the screen. Any other value, including a
                    // missing key, navigates the WebView to urlAddr instead.
                    if ("1".equals(isNative)) {
                        CommonWebViewActivity1.this.finish();
                    } else {
                        webView.loadUrl(urlAddr);
                    }
                }
            });
        }

        //判断登录授权
        @Override
        @JavascriptInterface
        public void userData1(final String json) {
            CommonWebViewActivity1.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    LogUtil.d("HTTP_TAG", "------ 调试是否调用此接口userData \n" + json);
                    String funName = JsonUtil.getStringValue(json, "funName");
                    LogUtil.d("HTTP_TAG", "funName\n" + funName);
                    String params = "";
                    // With no token, the login screen is opened and the page's funName is still
                    // called with empty params. The token is sent only when logged in and
                    // isAppPage() agrees; otherwise params also stays empty.
                    if (StringUtil.isBlank(App.Intent_data.token)) {
                        LogUtil.d("HTTP_TAG", "------ 用户未登陆...");
                        CommonWebViewActivity1.this.startActivity(LoginActivity.class);
                    }else if (isAppPage()) {
                        //把用户的登陆token传给js
                        params = StringUtil.strings2Json("token", App.Intent_data.token);
                    }
                    // The reply always goes back to the function named in the request's funName,
                    // so the page decides where the result lands.
                    String jsUrl = StringUtil.buildJsUrl(funName, params);
                    webView.loadUrl(jsUrl);

                }
            });

        }

        @Override
        @JavascriptInterface
        public void currentSelectedDeviceID(final String json) {
            CommonWebViewActivity1.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    LogUtil.d("HTTP_TAG", "------ 调试是否调用此接口 \n" + json);
                    String did = JsonUtil.getStringValue(json, "did");
                    LogUtil.d("HTTP_TAG", "H5页面选中的设备did====：" + did);
                    // Stored only in the global App.Intent_data for other native screens to read;
                    // nothing is sent back to the page.
                    App.Intent_data.SelectedDeviceID = did;
                }
            });

        }

        /**
         * 获取通用电播
         */
        @Override
        @JavascriptInterface
        public void getCommResAlbums(final String json) {
            CommonWebViewActivity1.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    WebBackForwardList mWebBackForwardList = webView.copyBackForwardList();
                    ToastUtil.showShort( (mWebBackForwardList.getCurrentIndex()!=mWebBackForwardList.getSize()-1) +"");
                    LogUtil.d("HTTP_TAG", "------ 调试是否调用此接口获取通用点播资源的专辑列表json \n" + json);
                    // A JSON string that fails to parse yields null, and the call is then dropped
                    // silently with no reply to the page.
                    final CommResAlbumsEntity entity = JsonUtil.fromJson(json, CommResAlbumsEntity.class);
                    if (entity != null) {
                        LogUtil.d("HTTP_TAG", "funName\n" + entity.funName);
                        LogUtil.d("HTTP_TAG", "funName\n" + entity.resType);

                        // resType is turned into a string and mapped by StringUtil.setSbcCommType
                        // before the SDK call. page and pageSize pass through unchanged, so paging
                        // is driven entirely by the page.
                        DcaSdk.getResourceManager().getCommResAlbums(StringUtil.setSbcCommType(entity.resType+""), entity.page, entity.pageSize, new Callback<List<Album>>() {
                            @Override

                            public void onSuccess(List<Album> albums) {
                                // The album list is serialized to JSON as-is and handed to the
                                // page's funName.
                                String albumsJson =JsonUtil.toJson(albums);
                                LogUtil.d("HTTP_TAG", "返回的数据列表albums==onSuccess" +albumsJson );
                                String jsUrl = StringUtil.buildJsUrl(entity.funName, albumsJson);
                                LogUtil.d("HTTP_TAG", "jsUrl\n" + jsUrl);
                                webView.loadUrl(jsUrl);
                            }

                            @Override
                            public void onFailure(int i, String s) {
                                // Failures are only logged; the page receives no callback and must
                                // handle the missing reply itself.
                                LogUtil.d("HTTP_TAG", "返回的数据列表albums==onFailure" +s );
                            }
                        });
                    }
                }
            });


        }

        /**
         * 获取指定通用电播分页音频
         */
        @Override
        @JavascriptInterface
        public void getCommResTracks(final String json) {
            CommonWebViewActivity1.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    LogUtil.d("HTTP_TAG", "------ 调试是否调用此接口getCommResTracks \n" + json);
                    final CommResTracksEntity entity = JsonUtil.fromJson(json, CommResTracksEntity.class);
                    if (entity != null) {
                        LogUtil.d("HTTP_TAG", "funName\n" + entity.funName);
                        // The SDK pages tracks by album, so a bare Album is built carrying just
                        // the fields that identify it: id, source, type, and the common type
                        // mapped by setSbcCommType.
                        Album album = new Album();
                        album.setId(entity.id);
                        album.setSource(entity.source);
                        album.setResCommType(StringUtil.setSbcCommType(entity.resCommType));
                        album.setType(entity.type);
                        DcaSdk.getResourceManager().getCommResTracks(album, entity.page, entity.pageSize, new Callback<List<Track>>() {
                            @Override
                            public void onSuccess(List<Track> tracks) {
                                LogUtil.d("HTTP_TAG", "返回的数据列表tracks==onSuccess" +tracks );
                                // Serialized the same way as the album list, so both replies reach
                                // the page in matching JSON form.
                                String tracksJson =JsonUtil.toJson(tracks);
                                LogUtil.d("HTTP_TAG", "返回的数据列表tracks==onSuccess" +tracksJson );
                                String jsUrl = StringUtil.buildJsUrl(entity.funName, tracksJson);
                                LogUtil.d("HTTP_TAG", "jsUrl\n" + jsUrl);
                                webView.loadUrl(jsUrl);
                            }

                            @Override
                            public void onFailure(int i, String s) {
                                LogUtil.d("HTTP_TAG", "返回的数据列表tracks==onFailure" +s );
                            }
                        });
                    }
                }
            });

        }

        /**
         * 接口描述：根据当前设备的productId（产品id）和version，查询支持的技能列表。
         *
         * @param json 含 funName、productId、productVersion 的参数
         */
        @Override
        @JavascriptInterface
        public void querySkillList(final String json) {
            CommonWebViewActivity1.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    LogUtil.d("HTTP_TAG", "------ 调试是否调用此接口querySkillList \n" + json);
                    // Expects funName, productId and productVersion; a parse failure ends the call
                    // with no reply.
                    final QuerySkillListEntity entity = JsonUtil.fromJson(json, QuerySkillListEntity.class);
                    if (entity != null) {
                        LogUtil.d("HTTP_TAG", "funName\n" + entity.funName);
                        DcaSdk.getSkillManager()
                                .querySkillListByProductVersion(entity.productId, entity.productVersion, new DcaListener() {
                                    @Override
                                    public void onResult(int code, String result) {
                                        LogUtil.d("HTTP_TAG", "思必驰返技能列表 -----------onSuccess");
                                        LogUtil.d("HTTP_TAG", "返回的数据技能列表==" +result );
                                        // The raw result string from the skill service is
                                        // forwarded unchanged, whatever the code value is.
                                        final String jsUrl = StringUtil.buildJsUrl(entity.funName, result);
                                        LogUtil.d("HTTP_TAG", "jsUrl\n" + jsUrl);
                                        // Posts to the UI thread again because this listener's
                                        // calling thread is not controlled here. loadUrl must run
                                        // on the UI thread.
                                        CommonWebViewActivity1.this.runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                webView.loadUrl(jsUrl);
                                            }
                                        });
                                    }

                                    @Override
                                    public void onFailure(IOException e) {
                                        LogUtil.d("HTTP_TAG", "思必驰返技能列表 -----------onFailure");
                                    }
                                });
                    }
                }
            });
        }

        /**
         * 接口描述：根据技能id和version，查询技能详情。
         *
         * @param json 含 funName、skillId、skillVersion 的参数
         */
        @Override
        @JavascriptInterface
        public void querySkillListDetails(final String json) {
            CommonWebViewActivity1.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    LogUtil.d("HTTP_TAG", "------ 调试是否调用此接口 \n" + json);
                    final QuerySkillListDetailsEntity entity = JsonUtil.fromJson(json, QuerySkillListDetailsEntity.class);
                    if (entity != null) {
                        LogUtil.d("HTTP_TAG", "funName\n" + entity.funName);
                        DcaSdk.getSkillManager()
                                .querySkillDetails(entity.skillId, entity.skillVersion, new DcaListener() {
                                    @Override
                                    public void onResult(int code, String jsonresult) {
                                        LogUtil.d("HTTP_TAG", "思必驰返技能列表详情 -----------onSuccess");
                                        LogUtil.e("HTTP_TAG", "返回的数据技能列表详情==" +jsonresult );
                                        // The detailed response is flattened into one JSON object
                                        // for the page. Because each loop pass overwrites
                                        // jsonresult, only the last data entry survives; with two
                                        // entries, the second entry's fields are sent. If parsing
                                        // fails or data is null, the original response string is
                                        // passed through unchanged.
                                        SkillDetailsResultEntity skillDetailsResultEntity=JsonUtil.fromJson(jsonresult, SkillDetailsResultEntity.class);
                                        if (skillDetailsResultEntity != null && skillDetailsResultEntity.data != null) for (SkillDetailsResultEntity.DataBean data : skillDetailsResultEntity.data) {
                                            // Quote characters in utterances are escaped so the
                                            // value can be embedded inside the flattened JSON
                                            // string.
                                            jsonresult = (StringUtil.strings2Json("errcode", skillDetailsResultEntity.errcode, "errmsg", skillDetailsResultEntity.errmsg
                                                    , "skillName", data.skillName, "image", data.image
                                                    , "skillId", data.skillId, "utterances", StringUtil.nullIfEmpty(data.utterances).replace("\"", "\\\"").replace("\"", "\\\"")
                                                    , "versionDesc", data.versionDesc, "skillDesc", data.skillDesc, "changeLog", data.changeLog
                                                    , "defaultLogo", data.defaultLogo + "", "version", data.version
                                            ));
                                        }
                                        LogUtil.e("HTTP_TAG", jsonresult + "");
                                        LogUtil.e("HTTP_TAG", jsonresult+"" );
                                        final String jsUrl = StringUtil.buildJsUrl(entity.funName, jsonresult);
                                        LogUtil.d("HTTP_TAG", "jsUrl\n" + jsUrl);
                                        // Same UI-thread hop as in querySkillList, needed because
                                        // loadUrl touches the WebView.
                                        CommonWebViewActivity1.this.runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                webView.loadUrl(jsUrl);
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




    /**
     * Any existing player is released first, so only one raw clip plays at a time. The ids "01"
     * through "04" each select a bundled raw track.
     */
    private void openRawMusicS(String mId) {
        if (mediaPlayer != null) {
            mediaPlayer.release();
        }

        if ("01".equals(mId)) {
            mediaPlayer = MediaPlayer.create(this, R.raw.m01);

        } else if ("02".equals(mId)) {
            mediaPlayer = MediaPlayer.create(this, R.raw.m02);

        } else if ("03".equals(mId)) {
            mediaPlayer = MediaPlayer.create(this, R.raw.m03);

        } else if ("04".equals(mId)) {
            mediaPlayer = MediaPlayer.create(this, R.raw.m04);

        }
        assert mediaPlayer != null;
        mediaPlayer.start();


    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Volume up and down and mute are consumed by returning true, so the system does not
        // change the stream volume. Instead, up and down send the tracked value to the page's
        // putVolumeValue function.
        switch (keyCode) {
            case KeyEvent.KEYCODE_VOLUME_UP:
                // Increments only while the value is between 0 and 99, so it tops out at 100. For
                // example, 99 becomes 100, and 100 stays at 100 but is still sent with type "1".
                if (volume < 100) {
                    if (volume >= 0) {
                        ++volume;
                    }
                }
                String volumeUpJsUrl = StringUtil.buildJsUrl("putVolumeValue", StringUtil.strings2Json("value", volume + "", "type", "1"));
                LogUtil.d("音量加+++++" + volume);
                webView.loadUrl(volumeUpJsUrl);
                return true;
            case KeyEvent.KEYCODE_VOLUME_DOWN:
                // Values above 100 are left as they are; otherwise the value drops by one but
                // never below zero. For example, 1 becomes 0, and 0 stays at 0 while still being
                // sent with type "0".
                if (volume > 100) {
                } else {
                    if (volume > 0) {
                        --volume;
                    }
                }
                String volumeDownJsUrl = StringUtil.buildJsUrl("putVolumeValue", StringUtil.strings2Json("value", volume + "", "type", "0"));
                LogUtil.d("音量减----" + volume);
                webView.loadUrl(volumeDownJsUrl);
                return true;
            case KeyEvent.KEYCODE_VOLUME_MUTE:
                return true;
            case KeyEvent.KEYCODE_BACK:
                // Back first walks the WebView's own history, preferring cached copies of the
                // earlier pages. Once there is no history left, the key falls through to the
                // superclass.
                if (webView.canGoBack()) { // 表示按返回键
                    webView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
                    webView.goBack(); // 后退
                    return true; // 已处理
                }
        }
        return super.onKeyDown(keyCode, event);
    }


}
