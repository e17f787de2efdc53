/*
 * Hosts a WebView home page loaded from a stored or built-in asset URL and bridges it to native
 * code through a JavaScript interface registered as "EG_IOT". Page calls land on that bridge,
 * which moves to the UI thread, reads JSON arguments, and then either opens another screen,
 * updates the shared App.Intent_data state, or queries the DcaSdk resource and skill managers.
 * Results go back by loading a JavaScript URL built from a callback name the page supplies. init
 * must run first, since it installs the clients and bridge before the first load. App.Intent_data
 * is shared with the rest of the app: its token gates login, while the device id and
 * h5toNativeEntity set by currentSelectedDeviceID are later read by userData and onHiddenChanged.
 */
package com.aldeza.action.ui.fragment;

import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.KeyEvent;
import android.webkit.JavascriptInterface;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;

import com.quavador.dca.Callback;
import com.quavador.dca.DcaListener;
import com.quavador.dca.DcaSdk;
import com.quavador.dca.resource.bean.comm.Album;
import com.quavador.dca.resource.bean.comm.Track;
import com.quavador.dui.account.AccountListener;
import com.quavador.dui.account.AccountManager;
import com.aldeza.action.App;
import com.aldeza.action.R;
import com.aldeza.action.common.Constant;
import com.aldeza.action.entity.H5toNativeEntity;
import com.aldeza.action.entity.sbc.CommResAlbumsEntity;
import com.aldeza.action.entity.sbc.CommResTracksEntity;
import com.aldeza.action.entity.sbc.QuerySkillListDetailsEntity;
import com.aldeza.action.entity.sbc.QuerySkillListEntity;
import com.aldeza.action.entity.sbc.SkillDetailsResultEntity;
import com.aldeza.action.ui.activity.CommonWebViewActivity;
import com.aldeza.action.ui.activity.QRCodeScannerActivity;
import com.aldeza.action.ui.activity.device.DeviceKindActivity;
import com.aldeza.action.ui.activity.login.LoginActivity;
import com.aldeza.action.ui.base.BackHandlerHelper;
import com.aldeza.action.ui.base.BaseActivity;
import com.aldeza.action.ui.base.BaseFragment;
import com.aldeza.action.ui.widget.TopBar;
import com.aldeza.action.ui.widget.pulltorefresh.PullToRefreshWebView;
import com.aldeza.action.util.AudioMngHelper;
import com.aldeza.action.util.JsonUtil;
import com.aldeza.action.util.LogUtil;
import com.aldeza.action.util.SPUtil;
import com.aldeza.action.util.StringUtil;
import com.aldeza.action.util.ViewUtil;
import com.aldeza.action.util.WebViewUtil;

import java.io.IOException;
import java.util.List;

public class HomeFragment extends BaseFragment {

    /**
     * One-shot callback that nativeQRCoderScan installs and onActivityResult fires when the
     * scanner screen returns a result.
     */
    interface OnScanQrCodeFinishListener {

        void scanQrCodeFinish(String data);
    }

    /**
     * Assigned in init; every bridge method and lifecycle hook below dereferences it, so none of
     * them may run before init.
     */
    private WebView mWebView;
    PullToRefreshWebView pullToRefreshWebView;
    private MediaPlayer mediaPlayer;
    /**
     * Set only by nativeQRCoderScan and never cleared, so each later scanner result with the same
     * request code reuses the most recent listener.
     */
    OnScanQrCodeFinishListener onScanQrCodeFinishListener;
    /**
     * Starts as the built-in page, is replaced from SPUtil in init and on every show in
     * onHiddenChanged, and is the page the QR listener reloads.
     */
    private String mUrl = "file:////android_asset/YXHealthySpiritNew/Home.html?isOfficial=true";
    /**
     * Built during field initialization, before init runs, from the application context rather
     * than the activity.
     */
    AudioMngHelper audioMngHelper = new AudioMngHelper(App.getContext());
    /**
     * Volume snapshot on a 0 to 100 scale, read once when the fragment object is built; after that
     * only onKeyDownChild changes it, and the shown code never reads it from the helper again.
     */
    int volume = audioMngHelper.get100CurrentVolume();
    @Override
    protected int layoutId() {
        return R.layout.fragment_home;
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        mWebView = ViewUtil.$(rootView, R.id.webView);
        WebViewUtil.initWebView(mWebView);
        // A stored "h5url" wins over the default; currentSelectedDeviceID writes that key, so a
        // device chosen in an earlier session sets the start page. SPUtil.get returns a general
        // value, hence the toString.
        mUrl = SPUtil.get("h5url","file:////android_asset/YXHealthySpiritNew/Home.html?isOfficial=true").toString();
        LogUtil.d("HTTP_TAG", "Home页面的url====" + mUrl );
        // The clients and the EG_IOT bridge are installed before loadUrl so that the first page
        // can already call native methods and its link navigations already go through
        // HomeWebViewClient.
        mWebView.setWebChromeClient(new HomeWebChromeClient((BaseActivity) getActivity(), mWebView));
        mWebView.setWebViewClient(new HomeWebViewClient((BaseActivity) getActivity(), mWebView));
        // The bridge receives the URL as it stands now; later changes to mUrl are not passed to
        // it.
        JavaScriptInterface javaScriptInterface = new JavaScriptInterface((BaseActivity) getActivity(), mWebView, mUrl);
        mWebView.addJavascriptInterface(javaScriptInterface, "EG_IOT");
        mWebView.loadUrl(mUrl);
       // Account linking starts after the page load has begun and finishes asynchronously; the
       // page never waits for it.
       LoginBySbc();
    }

    /**
     * Starts a named thread that logs its own name and then ends.
     */
    public void  sceak(){
        new Thread(" PlayExecutorPoolThread(1)") {
            @Override
            public void run() {
                super.run();
                LogUtil.e("run:" + Thread.currentThread().getName());

            }
        }.start();


    }
    /**
     * userId and jwtToken stay null until the linkAccount callback in LoginBySbc succeeds.
     */
    private String userId;
    private String jwtToken;

    /**
     * Links the SDK account using the uid, cookie and manufactureSecret held in App.Intent_data.
     * On success it keeps the user id and access token. On error it only logs the code and
     * message, with no retry and no change to the page.
     */
    private void LoginBySbc() {
        // cookie and manufactureSecret are credentials and are not logged
        LogUtil.d("HTTP_TAG", "uid==="+"\n"+App.Intent_data.uid);
        AccountManager.getInstance().linkAccount(App.Intent_data.uid, App.Intent_data.cookie, App.Intent_data.manufactureSecret, new AccountListener() {
            @Override
            public void onSuccess() {
                LogUtil.d("HTTP_TAG", "思必驰登录校验返回思必驰 -----------onSuccess");
                LogUtil.d("HTTP_TAG", "思必驰返回 -----------onSuccess");
                // Concatenating with "" turns the id of any type into a string; a null id becomes
                // the text "null".
                HomeFragment.this.userId = "" + AccountManager.getInstance().getUserId();

                LogUtil.i("HTTP_TAG", "quavador userid : " + userId);
                jwtToken = AccountManager.getInstance().getAccessToken();
                // Only the presence of the token is logged, never its value.
                LogUtil.i("HTTP_TAG", "token received :" + (jwtToken != null));

            }

            @Override
            public void onError(int code, String s) {
                LogUtil.d("HTTP_TAG", "思必驰登录校验返回错误结果 s===" + s);
            }
        });
    }

    @Override
    public boolean onBackPressed() {
        boolean ret;
        if (mWebView != null && mWebView.canGoBack()) {
            mWebView.goBack();
            ret = true;
        } else {
            ret = BackHandlerHelper.handleBackPress(this);
        }
        return ret;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            // The device-specific home page is used only when a login token exists and a selected
            // device supplied a non-blank HomeUrl. In every other case the built-in page is
            // loaded, not the "h5url" value that init read.
            boolean isPreUrl = !StringUtil.isBlank(App.Intent_data.token) && App.Intent_data.h5toNativeEntity != null && !StringUtil.isBlank(App.Intent_data.h5toNativeEntity.HomeUrl);
            if (isPreUrl) {
                mUrl = App.Intent_data.h5toNativeEntity.HomeUrl;
            } else {
                mUrl = "file:////android_asset/YXHealthySpiritNew/Home.html?isOfficial=true";
            }
            // The page reloads every time the fragment becomes visible, so any in-page state is
            // lost on each switch back.
            mWebView.loadUrl(mUrl);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The listener fires only for the scanner's request code, only once a listener is
        // installed, and only when data is non-null. A result that carries no Intent leaves the
        // page as it was.
        if (requestCode == Constant.ACTIVITY_REQUEST_CODE.Q_R_SAN_OF_CLOUD_FRAGMENT && onScanQrCodeFinishListener != null && data != null) {
            // The listener ignores the string it receives and just reloads mUrl.
            onScanQrCodeFinishListener.scanQrCodeFinish("");
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // WebView pause, resume and destroy follow the fragment lifecycle through WebViewUtil;
        // onDestroy must stay last, since no bridge call may use the WebView afterwards.
        WebViewUtil.onResume(mWebView);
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
                              *音频 01,02,03,04
                              */
                              private void openRawMusicS(String mId) {
                                  // Any earlier player is released before a new one is created, so
                                  // only one clip plays at a time. The ids "01" through "04" map
                                  // to the raw clips m01 through m04.
                                  if (mediaPlayer != null) {
                                      mediaPlayer.release();
                                  }
                                  if ("01".equals(mId)) {
                                      mediaPlayer = MediaPlayer.create(getActivity(), R.raw.m01);
                                  } else if ("02".equals(mId)) {
                                      mediaPlayer = MediaPlayer.create(getActivity(), R.raw.m02);
                                  } else if ("03".equals(mId)) {
                                      mediaPlayer = MediaPlayer.create(getActivity(), R.raw.m03);
                                  } else if ("04".equals(mId)) {
                                      mediaPlayer = MediaPlayer.create(getActivity(), R.raw.m04);
                                  }
                                  assert mediaPlayer != null;
                                  mediaPlayer.start();
                              }

   /**
    * Turns volume-key presses into a call to the page's putVolumeValue with the adjusted value and
    * a direction type: "1" for up, "0" for down. For example, at 37 a volume-up press sends value
    * "38" with type "1". It returns true for every key code, so the caller treats any key passed
    * here as handled.
    */
   public boolean onKeyDownChild(int keyCode, KeyEvent event) {

        switch (keyCode) {
            case KeyEvent.KEYCODE_VOLUME_UP:
                //发起音量调节请求
                if(volume<100 && volume >=0){
                    volume ++;
                }
                String volumeUpJsUrl = StringUtil.buildJsUrl("putVolumeValue", StringUtil.strings2Json("value", ""+volume, "type", "1"));
                LogUtil.d("音量加+++++"+volume);
                mWebView.loadUrl(volumeUpJsUrl);
                break;

            case KeyEvent.KEYCODE_VOLUME_DOWN:
                //发起音量调节请求
                if(volume<=100 && volume >0 ){
                    volume --;
                }
                String volumeDownJsUrl = StringUtil.buildJsUrl("putVolumeValue", StringUtil.strings2Json("value", ""+volume, "type", "0"));
                LogUtil.d("音量减----"+volume);

                mWebView.loadUrl(volumeDownJsUrl);
                break;
        }
        return true;
    }


    private static boolean isAssetUrl(String url) {
        if (url == null) {
            return false;
        }
        Uri uri = Uri.parse(url);
        String path = uri.getPath();
        return "file".equalsIgnoreCase(uri.getScheme()) && path != null && !path.contains("..")
                && path.replaceFirst("^/+", "/").startsWith("/android_asset/");
    }

    /**
     * Methods exposed to the page as EG_IOT. They are invoked off the UI thread, so most bodies
     * post to the UI thread through runOnUiThread before touching the WebView or starting
     * activities. Data flows back to the page through StringUtil.buildJsUrl(funName, payload)
     * followed by loadUrl.
     */
    public class JavaScriptInterface extends WebViewUtil.JavaScriptInterface {

        public JavaScriptInterface(BaseActivity activity, WebView mWebView, String url) {
            super(activity, mWebView, null, url);
        }

        @Override
        @JavascriptInterface
        public void callBack(String json) {
            // getActivity() is dereferenced without a check, so a call that arrives after the
            // fragment has detached would throw here.
            HomeFragment.this.getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    LogUtil.d("HTTP_TAG", "------ 调试是否调用此接口 \n" + json);
                    String isNative = JsonUtil.getStringValue(json, "callBackNative");
                    String urlAddr = JsonUtil.getStringValue(json, "urlAddr");

                    LogUtil.d("HTTP_TAG", "是否跳转回本地App的参数-isNative---" + isNative);
                    //判断是否是返回本地App的参数
                    if ("1".equals(isNative)) {
                        HomeFragment.this.getActivity().finish();
                    }else if (isAssetUrl(urlAddr)) {
                        HomeFragment.this.mWebView.loadUrl(urlAddr);
                    } else if (StringUtil.isNotBlank(urlAddr)) {
                        HomeFragment.this.startActivity(CommonWebViewActivity.class, "COMMON_URL", urlAddr, "ACTIVITY_TYPE", "HomeFragment");
                    }
                }
            });
        }
        @Override
        @JavascriptInterface
        public void userData(String json) {
            HomeFragment.this.getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    LogUtil.d("HTTP_TAG", "------ 调试是否调用此接口userData \n" + json);

                    // funName names the page function that receives the user data.
                    String funName = JsonUtil.getStringValue(json, "funName");
                    LogUtil.d("HTTP_TAG", "funName" + "\n" + funName);
                    String params = "";
                    // With no login token the login screen opens, yet the page function is still
                    // called below with empty params. It is also called with empty params when
                    // logged in but isAppPage() is false.
                    if (StringUtil.isBlank(App.Intent_data.token)) {
                        LogUtil.d("HTTP_TAG", "------ 用户未登陆...");
                        HomeFragment.this.startActivity(LoginActivity.class);
                    }else if (isAppPage()) {
                        LogUtil.d("HTTP_TAG", "------ App.Intent_data.SelectedDeviceID==" + "\n" + App.Intent_data.SelectedDeviceID);
                        // Only logged-in calls from an app page receive the token together with
                        // the currently selected device id.
                        params = StringUtil.strings2Json("token",App.Intent_data.token,"did",App.Intent_data.SelectedDeviceID);
                    }
                    LogUtil.d("HTTP_TAG", "params" + "\n" + params);
                    String jsUrl = StringUtil.buildJsUrl(funName, params);
                    LogUtil.d("HTTP_TAG", "jsUrl" + "\n" + jsUrl);
                    HomeFragment.this.mWebView.loadUrl(jsUrl);
                }
            });
        }
        @Override
        @JavascriptInterface
        public void configDevice(String json) {
            HomeFragment.this.getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    LogUtil.d("HTTP_TAG", "------ 调试是否调用此接口 \n" + json);

                    // funName is read only for logging. Navigation depends solely on whether a
                    // login token exists.
                    String funName = JsonUtil.getStringValue(json, "funName");
                    LogUtil.d("HTTP_TAG", "funName" + "\n" + funName);
                    if (StringUtil.isBlank(App.Intent_data.token)) {
                        HomeFragment.this.startActivity(LoginActivity.class);
                    } else {
                            //跳到设备分类页
                        HomeFragment.this.startActivity(DeviceKindActivity.class);
                    }
                }
            });

        }

        //调用安卓扫码
        @JavascriptInterface
        public void nativeQRCoderScan(String json) {
            // Unlike the other bridge methods, this body does not post to the UI thread. It only
            // stores the listener and starts the scanner for a result, and the answer arrives
            // later through onActivityResult.
            LogUtil.d("HTTP_TAG", "------ 调试是否调用此接口 \n" + json);

            String funName = JsonUtil.getStringValue(json, "funName");
            LogUtil.d("HTTP_TAG", "funName" + "\n" + funName);
            // Each call replaces the previous listener, so only the latest scan request reacts to
            // the result.
            HomeFragment.this.onScanQrCodeFinishListener = new OnScanQrCodeFinishListener() {
                @Override
                public void scanQrCodeFinish(String data) {
                    LogUtil.d("HTTP_TAG", "onScanQrCodeFinishListener-------------------------------------");
                    HomeFragment.this.mWebView.loadUrl(HomeFragment.this.mUrl);
                }
            };
            Intent intent = new Intent(HomeFragment.this.getActivity(), QRCodeScannerActivity.class);
            HomeFragment.this.startActivityForResult(intent, Constant.ACTIVITY_REQUEST_CODE.Q_R_SAN_OF_CLOUD_FRAGMENT);
        }


        //当用户选择了设备后，H5页面会回调此函数，并传入用户选中的设备id
        @Override
        @JavascriptInterface
        public void currentSelectedDeviceID(String json) {
            HomeFragment.this.getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    LogUtil.d("HTTP_TAG", "------ 调试是否调用此接口currentSelectedDeviceID \n" + json);

                    // The selection is stored globally in App.Intent_data, where userData,
                    // onHiddenChanged and other screens read it.
                    String did = JsonUtil.getStringValue(json, "did");
                    String EquipmentType = JsonUtil.getStringValue(json, "EquipmentType");
                    LogUtil.d("HTTP_TAG", "H5页面选中的设备did====：" + did);
                    LogUtil.d("HTTP_TAG", "H5页面选中的设备EquipmentType====：" + EquipmentType);
                    App.Intent_data.SelectedDeviceID = did;
                    App.Intent_data.EquipmentType = EquipmentType;
                    App.Intent_data.h5toNativeEntity = JsonUtil.fromJson(json,H5toNativeEntity.class);
                    if( App.Intent_data.h5toNativeEntity != null && StringUtil.isNotBlank(App.Intent_data.h5toNativeEntity.HomeUrl)){
                        App.Intent_data.h5toNativeEntity.HomeUrl =  "file:////android_asset/"+App.Intent_data.h5toNativeEntity.HomeUrl+"?isOfficial=true";
                        App.Intent_data.h5toNativeEntity.SleepPresentationUrl =  "file:////android_asset/"+App.Intent_data.h5toNativeEntity.SleepPresentationUrl+"?isOfficial=true";
                        App.Intent_data.h5toNativeEntity.SleepUrl =  "file:////android_asset/"+App.Intent_data.h5toNativeEntity.SleepUrl+"?isOfficial=true";
                        App.Intent_data.h5toNativeEntity.CurrencyUrl =  "file:////android_asset/"+App.Intent_data.h5toNativeEntity.CurrencyUrl+"?isOfficial=true";
                        App.Intent_data.h5toNativeEntity.SleepAidUrl =  "file:////android_asset/"+App.Intent_data.h5toNativeEntity.SleepAidUrl+"?isOfficial=true";
                        LogUtil.d("HTTP_TAG","本地存储的地址="+SPUtil.get("h5url","file:////android_asset/YXHealthySpiritNew/Home.html?isOfficial=true"));
                        LogUtil.d("HTTP_TAG","传递过来的地址="+ App.Intent_data.h5toNativeEntity.HomeUrl);
                        // 存储本地 首页
                        if(!SPUtil.get("h5url","file:////android_asset/YXHealthySpiritNew/Home.html?isOfficial=true").equals(App.Intent_data.h5toNativeEntity.HomeUrl)){
                            HomeFragment.this.mWebView.loadUrl(App.Intent_data.h5toNativeEntity.HomeUrl);
                            LogUtil.d("HTTP_TAG","首页加载的地址url==="+App.Intent_data.h5toNativeEntity.HomeUrl);
                            SPUtil.put("h5url",App.Intent_data.h5toNativeEntity.HomeUrl);
                        }

                    }
                }
            });
        }

        @Override
        @JavascriptInterface
        public void getCommResAlbums(String json) {
            HomeFragment.this.getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    LogUtil.d("HTTP_TAG", "------ 调试是否调用此接口获取通用点播资源的专辑列表json \n" + json);
                    // If parsing fails and gives null, nothing happens and the page gets no
                    // callback.
                    CommResAlbumsEntity entity = JsonUtil.fromJson(json, CommResAlbumsEntity.class);
                    if (entity != null) {
                        LogUtil.d("HTTP_TAG", "funName" + "\n" + entity.funName);
                        LogUtil.d("HTTP_TAG", "funName" + "\n" + entity.resType);
                        // resType is mapped through setSbcCommType, while page and pageSize are
                        // passed through unchanged. On success the album list is serialized to
                        // JSON and handed to the page's funName. A failure is only logged, so the
                        // page receives no reply.
                        DcaSdk.getResourceManager().getCommResAlbums(StringUtil.setSbcCommType("" + entity.resType), entity.page, entity.pageSize, new Callback<List<Album>>() {
                            @Override
                            public void onSuccess(List<Album> albums) {
                                String data = JsonUtil.toJson(albums);
                                LogUtil.d("HTTP_TAG", "返回的数据列表albums==onSuccess" + data);
                                String jsUrl = StringUtil.buildJsUrl(entity.funName, data);
                                LogUtil.d("HTTP_TAG", "jsUrl" + "\n" + jsUrl);
                                // Here loadUrl is called directly inside the SDK callback, whereas
                                // the skill queries below post their result to the UI thread
                                // again.
                                HomeFragment.this.mWebView.loadUrl(jsUrl);
                            }
                            @Override
                            public void onFailure(int i, String s) {
                                LogUtil.d("HTTP_TAG", "返回的数据列表albums==onFailure" + s);
                            }
                        });
                    }
                }
            });
        }

        @Override
        @JavascriptInterface
        public void getCommResTracks(String json) {
            HomeFragment.this.getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    LogUtil.d("HTTP_TAG", "------ 调试是否调用此接口getCommResTracks \n" + json);

                    CommResTracksEntity entity = JsonUtil.fromJson(json, CommResTracksEntity.class);
                    if (entity != null) {
                        LogUtil.d("HTTP_TAG", "funName" + "\n" + entity.funName);
                        // The Album is only a query key: it carries the id, source, mapped
                        // resCommType and type, which is enough for getCommResTracks to find the
                        // tracks.
                        Album album = new Album();
                        album.setId(entity.id);
                        album.setSource(entity.source);
                        album.setResCommType(StringUtil.setSbcCommType(entity.resCommType));
                        album.setType(entity.type);
                        DcaSdk.getResourceManager().getCommResTracks(album, entity.page, entity.pageSize, new Callback<List<Track>>() {
                            @Override
                            public void onSuccess(List<Track> tracks) {
                                String data = JsonUtil.toJson(tracks);
                                LogUtil.d("HTTP_TAG", "返回的数据列表tracks==onSuccess" + data);
                                // The serialized track list goes to the page function named in the
                                // request. A failure gets no reply.
                                String jsUrl = StringUtil.buildJsUrl(entity.funName, data);
                                LogUtil.d("HTTP_TAG", "jsUrl" + "\n" + jsUrl);
                                HomeFragment.this.mWebView.loadUrl(jsUrl);
                            }

                            @Override
                            public void onFailure(int i, String s) {
                                LogUtil.d("HTTP_TAG", "返回的数据列表tracks==onFailure" + s);
                            }
                        });
                    }
                }
            });
        }

        @Override
        @JavascriptInterface
        public void querySkillList(String json) {
            HomeFragment.this.getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    LogUtil.d("HTTP_TAG", "------ 调试是否调用此接口querySkillList \n" + json);
                    QuerySkillListEntity entity = JsonUtil.fromJson(json, QuerySkillListEntity.class);
                    if (entity != null) {

                        LogUtil.d("HTTP_TAG", "funName" + "\n" + entity.funName);
                        DcaSdk.getSkillManager().querySkillListByProductVersion(entity.productId, entity.productVersion, new DcaListener() {
                            @Override
                            public void onResult(int code, String s) {
                                LogUtil.d("HTTP_TAG", "思必驰返技能列表 -----------onSuccess");
                                LogUtil.d("HTTP_TAG", "返回的数据技能列表==" + s);
                                String jsUrl = StringUtil.buildJsUrl(entity.funName, s);
                                LogUtil.d("HTTP_TAG", "jsUrl" + "\n" + jsUrl);
                                // WebView methods must run on the UI thread, so the script load is
                                // posted again from the SDK callback.
                                HomeFragment.this.getActivity().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        HomeFragment.this.mWebView.loadUrl(jsUrl);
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

        @Override
        @JavascriptInterface
        public void querySkillListDetails(String json) {
            HomeFragment.this.getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    LogUtil.d("HTTP_TAG", "------ 调试是否调用此接口 \n" + json);
                    QuerySkillListDetailsEntity entity = JsonUtil.fromJson(json, QuerySkillListDetailsEntity.class);
                    if (entity != null) {
                        LogUtil.d("HTTP_TAG", "funName" + "\n" + entity.funName);
                        DcaSdk.getSkillManager().querySkillDetails(entity.skillId, entity.skillVersion, new DcaListener() {
                            @Override
                            public void onResult(int code, String s) {
                                LogUtil.d("HTTP_TAG", "思必驰返技能列表详情 -----------onSuccess");
                                LogUtil.e("HTTP_TAG", "返回的数据技能列表详情==" + s);
                                // When the response parses and has data, s is rebuilt as a flat
                                // JSON object from each entry in turn. With several entries, only
                                // the last one reaches the page. When parsing fails or data is
                                // null, the raw response is forwarded unchanged.
                                SkillDetailsResultEntity skillDetails = JsonUtil.fromJson(s,SkillDetailsResultEntity.class);
                                if (skillDetails != null && skillDetails.data != null) for(  SkillDetailsResultEntity.DataBean datum : skillDetails.data){
                                    // Quote characters in utterances are escaped with backslashes
                                    // before embedding, and defaultLogo is converted to a string,
                                    // because strings2Json takes string values.
                                    s = StringUtil.strings2Json("errcode",skillDetails.errcode,"errmsg",skillDetails.errmsg,"skillName",datum.skillName,"image",datum.image,"skillId",
                                            datum.skillId,"utterances",StringUtil.nullIfEmpty(datum.utterances).replace("\"","\\\"").replace("\"","\\\""),"versionDesc",
                                            datum.versionDesc,"skillDesc",datum.skillDesc,"changeLog",datum.changeLog,"defaultLogo",datum.defaultLogo+"","version",
                                            datum.version);
                                }
                                LogUtil.e("HTTP_TAG", s+"");
                                LogUtil.e("HTTP_TAG", s+"");
                                String jsUrl = StringUtil.buildJsUrl(entity.funName, s);
                                LogUtil.d("HTTP_TAG", "jsUrl" + "\n" + jsUrl);
                                // This posts to the UI thread for the same reason as in
                                // querySkillList. A failure below is only logged.
                                HomeFragment.this.getActivity().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        HomeFragment.this.mWebView.loadUrl(jsUrl);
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
     * A WebView client that keeps the home WebView on its own page by sending every navigation the
     * page starts to a separate activity.
     */
    class HomeWebViewClient extends WebViewUtil.CommonWebViewClient {

        public HomeWebViewClient(BaseActivity activity, WebView mWebView, TopBar topBar) {
            super(activity, mWebView, topBar);
        }

        public HomeWebViewClient(BaseActivity activity, WebView mWebView) {
            super(activity, mWebView);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Returning true cancels the navigation inside this WebView. Every link the page
            // follows opens in CommonWebViewActivity instead, tagged with ACTIVITY_TYPE
            // "HomeFragment".
            LogUtil.w("HTTP_TAG", "HomeFragment current url is " + "\n" + url);
            HomeFragment.this.startActivity(CommonWebViewActivity.class, "COMMON_URL", url, "ACTIVITY_TYPE", "HomeFragment");
            return true;
        }

        @Nullable
        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
            // Request interception and page-finish handling are left entirely to
            // CommonWebViewClient.
            return super.shouldInterceptRequest(view, request);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
        }
    }

    /**
     * Adds no behavior to CommonWebChromeClient; init uses the two-argument constructor, which
     * takes no TopBar.
     */
    class HomeWebChromeClient extends WebViewUtil.CommonWebChromeClient {

        public HomeWebChromeClient(BaseActivity activity, WebView mWebView, TopBar topBar) {
            super(activity, mWebView, topBar);
        }

        public HomeWebChromeClient(BaseActivity activity, WebView mWebView) {
            super(activity, mWebView);
        }
    }

}
