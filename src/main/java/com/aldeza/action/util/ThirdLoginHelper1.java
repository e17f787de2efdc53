/*
 * Runs a third-party login through the UMeng social API for QQ, WeChat or Sina Weibo and reports
 * the outcome to a caller's Handler as a Message. Each public entry point maps its platform to an
 * id from What.THIRD_LOGIN and calls authorize. authorize checks that the matching client app is
 * installed, then asks for the platform's user info. On completion it packs selected fields into a
 * JSON string and sends it with the platform id as the message's what. Errors are sent as
 * What.THIRD_LOGIN.onError with the error text, and cancels as What.THIRD_LOGIN.onCancel with the
 * platform id.
 */
package com.aldeza.action.util;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;

import com.aldeza.action.common.What;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareConfig;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.Map;

public class ThirdLoginHelper1 {

    private Handler handler;

    private ThirdLoginHelper1(){}

    /**
     * The holder class is initialised only on the first getInstance call, so the single instance
     * is created lazily, and JVM class initialisation keeps that creation thread-safe.
     */
    private static class SingletonHolder{
        private static ThirdLoginHelper1 instance1 = new ThirdLoginHelper1();

    }
    public static ThirdLoginHelper1 getInstance(){
        return SingletonHolder.instance1;
    }


    /**
     * 获取腾讯登录的相关信息
     * @param handler 接收信息的handler对象
     *
     */
    public void qq(Activity activity, Handler handler){
        // The id chosen here picks the installed-client check in authorize and becomes the what of
        // the success message, so receivers can tell platforms apart.
        int id = What.THIRD_LOGIN.QQ;
        authorize(activity,id,handler);
    }

    /**
     * 获取微信登录的相关信息
     * @param handler 接收信息的handler对象
     *
     *
     */
    public void weixin(Activity activity, Handler handler){
        int id = What.THIRD_LOGIN.WeiXin;
        authorize(activity,id,handler);
    }
    /**
     * 获取新浪微博登录的相关信息
     * @param handler 接收信息的handler对象
     */
    public void sinaWeiBo(Activity activity, Handler handler){
        int id = What.THIRD_LOGIN.SinaWeiBo;
        authorize(activity,id,handler);
    }

    private UMAuthListener umAuthListener = new UMAuthListener() {
        @Override
        public void onStart(SHARE_MEDIA share_media) {

        }

        @Override
        public void onComplete(SHARE_MEDIA share_media, int i, Map<String, String> map) {

        }

        @Override
        public void onError(SHARE_MEDIA share_media, int i, Throwable throwable) {

        }

        @Override
        public void onCancel(SHARE_MEDIA share_media, int i) {

        }
    };

    private void authorize(Activity activity, final int id, final Handler mhandler) {
        // The config is applied to the shared API before the request so that fetching user info
        // also triggers authorisation.
        UMShareConfig config = new UMShareConfig();
        config.isNeedAuthOnGetUserInfo(true);
        UMShareAPI.get(activity).setShareConfig(config);
        // type stays null if the client is not installed or the id matches no case, and the method
        // then returns at the null check below without contacting the platform.
        SHARE_MEDIA type = null;
        UMShareAPI mShareAPI = UMShareAPI.get(activity);

        switch (id){
            case What.THIRD_LOGIN.QQ:
                boolean qzoneInstall = mShareAPI.isInstall(activity, SHARE_MEDIA.QQ);
                if (qzoneInstall) {
                    type = SHARE_MEDIA.QQ;
                } else {
                    ToastUtil.showShort("请安装QQ客户端！");
                }
                break;
            case What.THIRD_LOGIN.WeiXin:
                boolean wxInstall = mShareAPI.isInstall(activity, SHARE_MEDIA.WEIXIN);
                if (wxInstall) {
                    type = SHARE_MEDIA.WEIXIN;
                } else {
                    ToastUtil.showShort("请安装微信客户端！");
                }
                break;
            case What.THIRD_LOGIN.SinaWeiBo:
                boolean wbInstall = mShareAPI.isInstall(activity, SHARE_MEDIA.SINA);
                if (wbInstall) {
                    type = SHARE_MEDIA.SINA;
                } else {
                    ToastUtil.showShort("请安装新浪客户端！");
                }
                break;
            default:
                break;
        }
        if (type == null) return; // 客户端未安装（已提示）时不再请求授权

        // id and mhandler are final so the anonymous listener can use them when the callback
        // arrives later.
        mShareAPI.getPlatformInfo(activity, type, new UMAuthListener() {
            @Override
            public void onStart(SHARE_MEDIA platform) {
                LogUtil.d("HTTP_TAG", "第三方登录开始");
            }

            @Override
            public void onComplete(SHARE_MEDIA platform, int action, Map<String, String> data) {
                // 只记录返回数据的键，不把令牌写入日志
                LogUtil.d("HTTP_TAG", "第三方登录授权成功返回的数据  \n" + data.keySet());
                // type is non-null only for the three platform ids, so one of the branches below
                // always replaces this empty string.
                String result = "";

                if(id == What.THIRD_LOGIN.QQ){
                   // QQ sends access_token, openid and appid; WeChat sends access_token and
                   // openid; Weibo sends access_token and uid. A key missing from data gives null
                   // for its value.
                   result = StringUtil.strings2Json("access_token", data.get("access_token"),
                        "openid", data.get("openid"), "appid", data.get("appid"));
                }else if(id == What.THIRD_LOGIN.WeiXin){
                    result = StringUtil.strings2Json("access_token", data.get("access_token"),
                            "openid", data.get("openid"));
                }else if(id == What.THIRD_LOGIN.SinaWeiBo){
                    result = StringUtil.strings2Json("access_token", data.get("access_token"),
                            "uid", data.get("uid"));
                }
                // Message.obtain binds the message to mhandler, and sendToTarget queues it on that
                // handler's thread. Here what is the platform id and obj is the JSON string.
                Message msg = Message.obtain(mhandler, id, result);
                msg.sendToTarget();
            }



            @Override
            public void onError(SHARE_MEDIA platform, int action, Throwable t) {
                String error = t.getMessage();
                LogUtil.e("HTTP_TAG", "第三方登录授权失败: +\n" + error);
                // obj carries the throwable's message, which may be null if the throwable has
                // none.
                Message msg = Message.obtain(mhandler, What.THIRD_LOGIN.onError, error);
                msg.sendToTarget();
            }

            @Override
            public void onCancel(SHARE_MEDIA platform, int action) {
                LogUtil.d("HTTP_TAG", "第三方登录授权取消");
                // Here obj is the platform id, boxed as an Integer.
                Message msg = Message.obtain(mhandler, What.THIRD_LOGIN.onCancel, id);
                msg.sendToTarget();
            }
        });
    }
}
