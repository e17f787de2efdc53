/*
 * Hosts a WebView that loads the COMMON_URL extra and exposes one Java bridge to its pages under
 * four JavaScript names. A page calls a bridge method with a JSON string whose funName names a
 * page function. The method moves to the UI thread, reads App.Intent_data or calls the DcaSdk
 * resource or skill manager, then answers by loading a javascript URL built by
 * StringUtil.buildJsUrl. ACTIVITY_TYPE picks the status-bar styling, every link followed opens in
 * a new instance of this activity, and the volume keys become page callbacks instead of changing
 * the system volume.
 */
package com.aldeza.action.ui.activity;

import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.KeyEvent;
import android.webkit.JavascriptInterface;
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
import com.aldeza.action.util.ActivityManager;
import com.aldeza.action.util.AudioMngHelper;
import com.aldeza.action.util.JsonUtil;
import com.aldeza.action.util.LogUtil;
import com.aldeza.action.util.StringUtil;
import com.aldeza.action.util.ViewUtil;
import com.aldeza.action.util.WebViewUtil;
import com.aldeza.action.util.steepbar.StauBarUtil;

import java.io.IOException;
import java.util.List;

public class CommonWebViewActivity extends BaseActivity {


    private WebView webView;
    /**
     * Page address from the COMMON_URL extra; it is loaded once in init and also handed to the
     * bridge.
     */
    private String mUrl;                //连接的地址

    /**
     * From the ACTIVITY_TYPE extra; ShopFragment and AboutActivity get a coloured, fitted status
     * bar, and any other value, null included, gets a translucent, unfitted one.
     */
    private String activity_Type;       //打开此页面的来源类型

    //声明AudioManager
    AudioMngHelper audioMngHelper;

    /**
     * Kept between plays so openRawMusicS can release the previous player before it creates the
     * next one.
     */
    private MediaPlayer mediaPlayer;
    /**
     * Volume counter that the key handler keeps within 0..100 and reports to the page; it starts
     * from the helper's reading and is not written back to the device anywhere in this class.
     */
    int volume;

    /**
     * Uses App.getContext() because the activity has no base context yet while its constructor
     * runs; the volume is read only once here, so later system volume changes are not seen.
     */
    public CommonWebViewActivity() {
        audioMngHelper = new AudioMngHelper(App.getContext());
        volume = audioMngHelper.get100CurrentVolume();

    }

    @Override
    protected int layoutId() {
        return R.layout.activity_common_webview;
    }

    @Override
    protected void init(Bundle savedInstanceState) {

        //activity 放入堆栈-------
        ActivityManager.getInstance().addActivity(this);

        // Both extras stay null when absent, and a null activity_Type falls through to the default
        // status-bar branch below.
        if (getIntent() != null) {
            mUrl = getIntent().getStringExtra("COMMON_URL");
            activity_Type = getIntent().getStringExtra("ACTIVITY_TYPE");
        }
        // ShopFragment and AboutActivity get the same styling: fit system windows, a translucent
        // bar, then a fixed colour. Links opened from a page arrive tagged HomeFragment and take
        // the else branch.
        if ("ShopFragment".equals(activity_Type)) {
            StauBarUtil.setRootViewFitsSystemWindows(this, true);
            StauBarUtil.setTranslucentStatus(this);
            StauBarUtil.setStatusBarColor(this, 0xff3195cb);
        } else {
            if ("AboutActivity".equals(activity_Type)) {
                StauBarUtil.setRootViewFitsSystemWindows(this, true);
                StauBarUtil.setTranslucentStatus(this);
                StauBarUtil.setStatusBarColor(this, 0xff3195cb);
            } else {
                StauBarUtil.setRootViewFitsSystemWindows(this, false);
                StauBarUtil.setTranslucentStatus(this);
            }
        }

        webView = ViewUtil.$(mActivity, R.id.webView);

        // WebView setup and both clients are applied before loadUrl, so the very first load
        // already goes through them.
        WebViewUtil.initWebView(webView);
        webView.setWebChromeClient(new CommonWebViewChromeClient(mActivity, webView));
        webView.setWebViewClient(new CommonWebViewClient(mActivity, webView));

        //注入JavaScript接口
        JavaScriptInterface javaScriptInter = new JavaScriptInterface(mActivity, webView, mUrl);
        // One bridge object is registered under four names, so a page reaches the same methods and
        // state as EG_IOT.x, EJNativeApp.x, EJNavigationManager.x or EG_Shop.x.
        webView.addJavascriptInterface(javaScriptInter, "EG_IOT");

        //注入JavaScript接口
        webView.addJavascriptInterface(javaScriptInter, "EJNativeApp");

        //注入JavaScript接口
        webView.addJavascriptInterface(javaScriptInter, "EJNavigationManager");

        //注入JavaScript接口
        webView.addJavascriptInterface(javaScriptInter, "EG_Shop");

        LogUtil.d("HTTP_TAG", "webView打开的连接--------------\n" + mUrl);

        webView.loadUrl(mUrl);


    }


    /**
     * Each lifecycle callback runs the superclass first and then forwards to the matching
     * WebViewUtil helper.
     */
    @Override
    protected void onResume() {
        super.onResume();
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
        WebViewUtil.onDestroy(webView);
    }


    /**
     * 播放raw目录下的本地音乐
     */
    private void openRawMusicS(String mId) {

        // The old player is released before a new one is assigned, so no more than one player
        // created here is left holding native resources.
        if (mediaPlayer != null) {
            mediaPlayer.release();
        }

        // Maps the ids "01" to "04" onto the raw resources m01 to m04.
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

    //按键处理----音量键的值传给h5
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Starts true, so the volume and mute keys are consumed and Android does not apply its own
        // volume change; only back with no history and unlisted keys go to the superclass.
        boolean handled = true;
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // With page history, back moves inside the WebView and the activity stays open;
                // the cache mode switch makes the earlier page load from cache when a cached copy
                // exists.
                if (webView.canGoBack()) {
                    webView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
                    webView.goBack();
                    break;
                }
                // No history is left, so the superclass handles back as usual.
                handled = super.onKeyDown(keyCode, event);
                break;
            case KeyEvent.KEYCODE_VOLUME_UP:// 声音加
                // Increments only below 100, so the value never passes 100; for example, at 100
                // another press still sends value "100" with type "1".
                if (volume < 100 && volume >= 0) {
                    volume++;
                }
                // The page function putVolumeValue receives value and type, with type "1" for up
                // and "0" for down, and it is called on every press even when the value did not
                // change.
                String volumeUpJsUrl = StringUtil.buildJsUrl("putVolumeValue", StringUtil.strings2Json("value", volume + "", "type", "1"));
                LogUtil.d("音量加+++++" + volume);
                webView.loadUrl(volumeUpJsUrl);
                break;
            case KeyEvent.KEYCODE_VOLUME_DOWN:// 声音减
                // Decrements only above 0; at 0 a press still sends value "0" with type "0".
                if (volume <= 100 && volume > 0) {
                    volume--;
                }
                String volumeDownJsUrl = StringUtil.buildJsUrl("putVolumeValue", StringUtil.strings2Json("value", volume + "", "type", "0"));
                LogUtil.d("音量减----" + volume);
                webView.loadUrl(volumeDownJsUrl);
                break;
            // Consumed with no action, because handled stays true.
            case KeyEvent.KEYCODE_VOLUME_MUTE:// 静音键

                break;
            default:
                handled = super.onKeyDown(keyCode, event);
                break;
        }
        return handled;
    }



    /**
     * Only forwards its constructor arguments to the WebViewUtil base client.
     */
    class CommonWebViewChromeClient extends WebViewUtil.CommonWebChromeClient {

        public CommonWebViewChromeClient(BaseActivity activity, WebView mWebView, TopBar topBar) {
            super(activity, mWebView, topBar);
        }

        public CommonWebViewChromeClient(BaseActivity activity, WebView mWebView) {
            super(activity, mWebView);
        }

    }

    /**
     * 只需要继承WebViewUtil.CommonWebViewClient 当遇到需要拦截的url时重写shouldOverrideUrlLoading()方法就OK
     */
    class CommonWebViewClient extends WebViewUtil.CommonWebViewClient {


        public CommonWebViewClient(BaseActivity activity, WebView mWebView, TopBar topBar) {
            super(activity, mWebView, topBar);
        }

        public CommonWebViewClient(BaseActivity activity, WebView mWebView) {
            super(activity, mWebView);
        }

        /**
         * Every navigation is intercepted, whatever its URL: the URL opens in a new
         * CommonWebViewActivity tagged HomeFragment, and returning true stops this WebView from
         * loading it, so the current page stays.
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {

            LogUtil.w("HTTP_TAG", "HomeFragment current url is  \n" + url);

            //拦截url,在新页面中打开
            startActivity(CommonWebViewActivity.class
                    , "COMMON_URL", url
                    , "ACTIVITY_TYPE", "HomeFragment");

            return true;
        }


        /**
         * Both page callbacks only defer to the base client.
         */
        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
        }

    }

    /**
     * js/java交互接口
     */

    class JavaScriptInterface extends WebViewUtil.JavaScriptInterface {

        /**
         * Passes null as the base's third argument and the page URL as the last.
         */
        public JavaScriptInterface(BaseActivity activity, WebView mWebView, String url) {
            super(activity, mWebView, null, url);
        }

        /**
         * java传递用户凭证----h5处理
         */
        @Override
        @JavascriptInterface
        public void userData1(final String json) {

            // Bridge methods are called on a WebView background thread, while WebView calls belong
            // on the UI thread, so each method's work is posted there with runOnUiThread.
            CommonWebViewActivity.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    LogUtil.d("HTTP_TAG", "------ 调试是否调用此接口userData \n" + json);

                    // funName is the page function to call back; each bridge method replies to
                    // whatever name the page supplied.
                    String funName = JsonUtil.getStringValue(json, "funName");
                    LogUtil.d("HTTP_TAG", "funName\n" + funName);

                    // Stays empty, and is sent that way, when no token exists or when isAppPage()
                    // is false.
                    String params = "";
                    //用户凭证不存在时，跳转到登录页面
                    if (StringUtil.isBlank(App.Intent_data.token)) {
                        LogUtil.d("HTTP_TAG", "------ 用户未登陆...");
                        // The callback below still fires after the login screen is started, with
                        // an empty argument.
                        startActivity(LoginActivity.class);
                    } else if (isAppPage()) {
                        params = StringUtil.strings2Json("token", App.Intent_data.token);
                    }

                    final String jsUrl = StringUtil.buildJsUrl(funName, params);
                    webView.loadUrl(jsUrl);

                }
            });
        }

        /**
         * h5传递当前选中的设备ID----java保存
         */
        @Override
        @JavascriptInterface
        public void currentSelectedDeviceID(final String json) {

            CommonWebViewActivity.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    LogUtil.d("HTTP_TAG", "------ 调试是否调用此接口 \n" + json);
                    String did = JsonUtil.getStringValue(json, "did");
                    LogUtil.d("HTTP_TAG", "H5页面选中的设备did====：" + did);
                    // Stored in the app-wide App.Intent_data, outside this activity; nothing is
                    // sent back to the page.
                    App.Intent_data.SelectedDeviceID = did;
                }
            });
        }


        /**
         * 获取通用点播资源的专辑列表-----java传递到h5----（公用）
         */
        @Override
        @JavascriptInterface
        public void getCommResAlbums(final String json) {

            CommonWebViewActivity.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    LogUtil.d("HTTP_TAG", "------ 调试是否调用此接口获取通用点播资源的专辑列表json \n" + json);
                    // When JsonUtil.fromJson yields null the request is skipped, so the page gets
                    // no reply.
                    CommResAlbumsEntity entity = JsonUtil.fromJson(json, CommResAlbumsEntity.class);
                    if (entity != null) {
                        LogUtil.d("HTTP_TAG", "funName\n" + entity.funName);

                        //获取listen的albums
                        LogUtil.d("HTTP_TAG", "funName\n" + entity.resType);
                        // The "" + entity.resType concatenation turns a missing resType into the
                        // text "null" before it reaches StringUtil.setSbcCommType.
                        DcaSdk.getResourceManager().getCommResAlbums(
                                StringUtil.setSbcCommType("" + entity.resType)
                                , entity.page
                                , entity.pageSize
                                , new Callback<List<Album>>() {
                                    @Override
                                    public void onSuccess(List<Album> albums) {
                                        // The album list is serialised with JsonUtil and passed as
                                        // funName's argument; entity is captured from this
                                        // request, so each reply goes to the function that request
                                        // named.
                                        String s = JsonUtil.toJson(albums);
                                        LogUtil.d("HTTP_TAG", "返回的数据列表albums==onSuccess" + s);

                                        String jsUrl = StringUtil.buildJsUrl(entity.funName, s);
                                        LogUtil.d("HTTP_TAG", "jsUrl\n" + jsUrl);
                                        webView.loadUrl(jsUrl);
                                    }

                                    // Failure is only logged and funName is never called, so a
                                    // page waiting on it gets nothing.
                                    @Override
                                    public void onFailure(int i, String s) {
                                        LogUtil.d("HTTP_TAG", "返回的数据列表albums==onFailure" + s);
                                    }
                                });
                    }
                }
            });
        }


        /**
         * 获取album下面的track列表-----java传递到h5----（公用）
         */
        @Override
        @JavascriptInterface
        public void getCommResTracks(final String json) {
            CommonWebViewActivity.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    LogUtil.d("HTTP_TAG", "------ 调试是否调用此接口getCommResTracks \n" + json);
                    CommResTracksEntity entity = JsonUtil.fromJson(json, CommResTracksEntity.class);
                    if (entity != null) {
                        LogUtil.d("HTTP_TAG", "funName\n" + entity.funName);

                        //创建Album对象 -----用于更新请求的数据
                        Album album = new Album();
                        // The tracks query takes an Album, so one is built from the request's id,
                        // source, resCommType and type rather than fetched first.
                        album.setId(entity.id);
                        album.setSource(entity.source);
                        // Unlike getCommResAlbums, resCommType is passed without the "" +
                        // concatenation, so a missing value reaches setSbcCommType as null rather
                        // than as the text "null".
                        album.setResCommType(StringUtil.setSbcCommType(entity.resCommType));
                        album.setType(entity.type);

                        //获取Tracks列表
                        DcaSdk.getResourceManager().getCommResTracks(album
                                , entity.page
                                , entity.pageSize
                                , new Callback<List<Track>>() {
                                    @Override
                                    public void onSuccess(List<Track> tracks) {
                                        LogUtil.d("HTTP_TAG", "返回的数据列表tracks==onSuccess" + tracks);
                                        // Same reply path as the albums: the tracks are serialised
                                        // to JSON and handed to funName.
                                        String s = JsonUtil.toJson(tracks);
                                        LogUtil.d("HTTP_TAG", "返回的数据列表tracks==onSuccess" + s);
                                        String jsUrl = StringUtil.buildJsUrl(entity.funName, s);
                                        LogUtil.d("HTTP_TAG", "jsUrl\n" + jsUrl);
                                        webView.loadUrl(jsUrl);
                                    }

                                    @Override
                                    public void onFailure(int i, String s) {
                                        // Only logged, and the page gets no callback.
                                        LogUtil.d("HTTP_TAG", "返回的数据列表tracks==onFailure" + s);
                                    }
                                });
                    }
                }
            });
        }


        /**
         * 思必驰返回的技能列表内容传递给h5----（公用）
         */
        @Override
        @JavascriptInterface
        public void querySkillList(final String json) {
            CommonWebViewActivity.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    LogUtil.d("HTTP_TAG", "------ 调试是否调用此接口querySkillList \n" + json);
                    // productId and productVersion from this request are the query keys sent to
                    // the skill manager.
                    QuerySkillListEntity entity = JsonUtil.fromJson(json, QuerySkillListEntity.class);
                    if (entity != null) {
                        LogUtil.d("HTTP_TAG", "funName\n" + entity.funName);

                        //获取技能列表
                        DcaSdk.getSkillManager().querySkillListByProductVersion(entity.productId
                                , entity.productVersion
                                , new DcaListener() {
                                    @Override
                                    public void onResult(int i, String s) {
                                        LogUtil.d("HTTP_TAG", "思必驰返技能列表 -----------onSuccess");
                                        LogUtil.d("HTTP_TAG", "返回的数据技能列表==" + s);
                                        final String jsUrl = StringUtil.buildJsUrl(entity.funName, s);
                                        LogUtil.d("HTTP_TAG", "jsUrl\n" + jsUrl);

                                        //在主线程中更新UI
                                        runOnUiThread(new Runnable() {
                                            // loadUrl is posted through runOnUiThread from inside
                                            // the listener rather than called directly, so it
                                            // reaches the WebView on the UI thread whatever thread
                                            // the listener runs on.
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
         * 思必驰返回的技能详情内容传递给h5----（公用）
         */
        @Override
        @JavascriptInterface
        public void querySkillListDetails(final String json) {
            CommonWebViewActivity.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    LogUtil.d("HTTP_TAG", "------ 调试是否调用此接口 \n" + json);
                    QuerySkillListDetailsEntity entity = JsonUtil.fromJson(json, QuerySkillListDetailsEntity.class);
                    if (entity != null) {
                        LogUtil.d("HTTP_TAG", "funName\n" + entity.funName);

                        //获取技能详情
                        DcaSdk.getSkillManager().querySkillDetails(
                                entity.skillId
                                , entity.skillVersion
                                , new DcaListener() {
                                    @Override
                                    public void onResult(int i, String s) {
                                        LogUtil.d("HTTP_TAG", "思必驰返技能列表详情 -----------onSuccess");

                                        LogUtil.e("HTTP_TAG", "返回的数据技能列表详情==" + s);

                                        // The reply is parsed so its fields can be sent again as
                                        // one flat JSON object. If parsing fails, or data is null
                                        // or empty, s stays the raw reply and goes to the page
                                        // unchanged.
                                        SkillDetailsResultEntity skillDetails = JsonUtil.fromJson(s, SkillDetailsResultEntity.class);
                                        if (skillDetails != null && skillDetails.data != null) {
                                            for (SkillDetailsResultEntity.DataBean datum : skillDetails.data) {
                                                // Joins the top-level errcode and errmsg with the
                                                // entry's fields into a new s. Quotes in utterances
                                                // are backslash-escaped before insertion, and
                                                // defaultLogo + "" turns a null logo into the text
                                                // "null".
                                                s = StringUtil.strings2Json(
                                                        "errcode", skillDetails.errcode
                                                        , "errmsg", skillDetails.errmsg

                                                        , "skillName", datum.skillName
                                                        , "image", datum.image
                                                        , "skillId", datum.skillId


                                                        , "utterances", StringUtil.nullIfEmpty(datum.utterances).replace("\"", "\\\"").replace("\"", "\\\"")
                                                        , "versionDesc", datum.versionDesc
                                                        , "skillDesc", datum.skillDesc
                                                        , "changeLog", datum.changeLog

                                                        , "defaultLogo", datum.defaultLogo + ""
                                                        , "version", datum.version
                                                );

                                            }
                                        }

                                        LogUtil.e("HTTP_TAG", "" + s);
                                        LogUtil.e("HTTP_TAG", "" + s);


                                        // At this point s is either the flattened object or the
                                        // untouched raw reply.
                                        final String jsUrl = StringUtil.buildJsUrl(entity.funName, s);
                                        LogUtil.d("HTTP_TAG", "jsUrl\n" + jsUrl);

                                        //在主线程中更新UI
                                        runOnUiThread(new Runnable() {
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


}
