/*
 * Requests third-party login authorisation through the Umeng social SDK and passes the result to a
 * caller's Handler. qq, weixin and sinaWeiBo each pass a What.THIRD_LOGIN id to authorize.
 * authorize maps that id to a SHARE_MEDIA, stops with a toast if the client is not installed, and
 * otherwise calls getPlatformInfo. The SDK callback replies with a Message on the given Handler:
 * on success the what is the platform id and the obj is a JSON token string. On error the what is
 * onError with the throwable's message; on cancel it is onCancel with the platform id as obj.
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

/**
 * 获得第三方授权
 * 用的友盟的三方调用工具 ，所以把二次封装放于此
 */
public class ThirdLoginHelper
{
    private Handler handler;

    private static class SingletonHolder
    {
        /**
         * Built when getInstance first loads the holder class, so every caller shares this one
         * object.
         */
        private static ThirdLoginHelper instance = new ThirdLoginHelper();

    }

    private ThirdLoginHelper()
    {

    }

    private UMAuthListener umAuthListener = new UMAuthListener()
    {
        @Override
        public void onStart(SHARE_MEDIA share_media)
        {

        }

        @Override
        public void onComplete(SHARE_MEDIA share_media, int i, Map<String, String> map)
        {

        }

        @Override
        public void onError(SHARE_MEDIA share_media, int i, Throwable throwable)
        {

        }

        @Override
        public void onCancel(SHARE_MEDIA share_media, int i)
        {

        }
    };

    public static ThirdLoginHelper getInstance()
    {
        return SingletonHolder.instance;
    }

    public void qq(Activity activity, Handler handler)
    {
        authorize(activity, What.THIRD_LOGIN.QQ, handler);
    }

    public void weixin(Activity activity, Handler handler)
    {
        authorize(activity, What.THIRD_LOGIN.WeiXin, handler);
    }

    public void sinaWeiBo(Activity activity, Handler handler)
    {
        authorize(activity, What.THIRD_LOGIN.SinaWeiBo, handler);
    }

    // 授权
    private void authorize(Activity acticity, int id, Handler handler)
    {
        // Copied into a final local so the anonymous listener below can read it.
        final int the_id = id;
        // A fresh config with isNeedAuthOnGetUserInfo(true) is applied to the activity's
        // UMShareAPI before each request, so getPlatformInfo asks for authorisation.
        UMShareConfig config = new UMShareConfig();
        config.isNeedAuthOnGetUserInfo(true);
        UMShareAPI.get(acticity).setShareConfig(config);
        UMShareAPI mShareAPI = UMShareAPI.get(acticity);
        SHARE_MEDIA type = null;
        // An id outside the three cases, or a client that is not installed, leaves type null, and
        // the check below ends the call.
        switch (the_id)
        {
            case What.THIRD_LOGIN.QQ:
                if (mShareAPI.isInstall(acticity, SHARE_MEDIA.QQ))
                {
                    type = SHARE_MEDIA.QQ;
                } else
                {
                    ToastUtil.showShort("请安装QQ客户端！");
                }
                break;
            case What.THIRD_LOGIN.WeiXin:
                if (mShareAPI.isInstall(acticity, SHARE_MEDIA.WEIXIN))
                {
                    type = SHARE_MEDIA.WEIXIN;
                } else
                {
                    ToastUtil.showShort("请安装微信客户端！");
                }
                break;
            case What.THIRD_LOGIN.SinaWeiBo:
                if (mShareAPI.isInstall(acticity, SHARE_MEDIA.SINA))
                {
                    type = SHARE_MEDIA.SINA;
                } else
                {
                    ToastUtil.showShort("请安装新浪客户端！");
                }
                break;

            default:
                break;
        }
        if (type == null) return; // 客户端未安装（已提示）时不再请求授权

        mShareAPI.getPlatformInfo(acticity, type, new UMAuthListener()
        {
            @Override
            public void onStart(SHARE_MEDIA share_media)
            {
                LogUtil.d("HTTP_TAG","第三方登录开始");
            }

            @Override
            public void onComplete(SHARE_MEDIA share_media, int i, Map<String, String> map)
            {
                LogUtil.d("HTTP_TAG","第三方登录授权成功: " + share_media);
                String json = "";

                // Each branch picks that platform's keys from the SDK map, and missing values
                // become "" through strings2Json; for QQ the result looks like
                // {"access_token":"…","openid":"…","appid":"…"}.
                if (the_id == What.THIRD_LOGIN.QQ)// QQ map.get("access_token")  map.get("openid")  map.get("appid")
                {
                    json = StringUtil.strings2Json("access_token", map.get("access_token"), "openid", map.get("openid"), "appid", map.get("appid"));
                }
                else if (the_id == What.THIRD_LOGIN.WeiXin)// 微信 map.get("access_token")  map.get("openid")
                {
                    json = StringUtil.strings2Json("access_token", map.get("access_token"), "openid", map.get("openid"));
                }
                else if (the_id == What.THIRD_LOGIN.SinaWeiBo)//  新浪 accessToken
                {
                    // The map key here is "accessToken", written out as "access_token" in the JSON
                    // to match the other platforms.
                    json = StringUtil.strings2Json("access_token",map.get("accessToken"), "uid",map.get("uid"));
                }
                // The what is the platform id, so one Handler can tell which login succeeded; the
                // obj carries the JSON string.
                Message msg = Message.obtain(handler, the_id,json);
                msg.sendToTarget();
            }

            @Override
            public void onError(SHARE_MEDIA share_media, int i, Throwable throwable)
            {
                // getMessage may return null, in which case the Message's obj is null.
                String msg = throwable.getMessage();
                LogUtil.e("HTTP_TAG","第三方登录授权失败: +\n" +msg );
                Message message = Message.obtain(handler, What.THIRD_LOGIN.onError, msg);
                message.sendToTarget();
            }

            @Override
            public void onCancel(SHARE_MEDIA share_media, int i)
            {
                LogUtil.d("HTTP_TAG","第三方登录授权取消");
                // The obj is the platform id boxed as an Integer, because the what already marks
                // the message as a cancel.
                Message message = Message.obtain(handler, What.THIRD_LOGIN.onCancel, the_id);
                message.sendToTarget();
            }
        });
    }
}
