/*
 * Maps each backend operation to one HttpUtil call by choosing an endpoint from Constant.Url,
 * encoding its parameters and adding header strings. Parameters are written as alternating names
 * and values and checked by HttpRequestBaseMap. They are then either appended to the URL or, for
 * FORM calls, sent as the body with the first character of the encoded text removed. Header
 * strings also come in name/value pairs, and the Authorization value is either an argument or read
 * from App.Intent_data when the method runs. Every method returns at once, and the outcome reaches
 * the caller only through the ResponseCallBack.
 */
package com.aldeza.action.util.okhttp;

import com.aldeza.action.App;
import com.aldeza.action.common.Constant;
import com.aldeza.action.util.LogUtil;
import com.aldeza.action.util.StringUtil;

import java.util.LinkedHashMap;
import java.util.List;

public class HttpService {



    /**
     * 构建绝对路径
     */
    private static String buildAbsolutelyUrl(String url, String... params) {
        // The varargs pass through buildBaseMap, so an odd count throws IllegalArgumentException
        // here on the calling thread, before anything is queued. With no params the array is empty
        // and passes.
        return url + StringUtil.linkedHashMapToHttpRequestParms(HttpRequestBaseMap.buildBaseMap(params));
    }

    /**
     * 构建绝对路径
     */
    private static String buildAbsolutelyUrl(String url, LinkedHashMap<String, String> map) {
        // Takes a map the caller already built, so the even-count check of buildBaseMap is not
        // applied.
        return url + StringUtil.linkedHashMapToHttpRequestParms(map);
    }

    /**
     * 构建表单请求体（与地址参数同样的写法，放在请求体中，密码等不进地址）
     */
    private static String buildFormBody(String... params) {
        // Reuses the query-string encoder with an empty base URL and drops the first character of
        // its output, so only the name=value text remains to be sent as the body.
        return buildAbsolutelyUrl("", params).substring(1);
    }

    /**
     * 根据用户id获取token（调用示例）
     */
    public static void getTokenByUid(final HttpUtil.ResponseCallBack callBack) {
        //构建请求地址struct
        String url = Constant.Url.getTokenByUid;
        // No params are given, so the URL is the endpoint plus whatever an empty map encodes to.
        // The Authorization value is App.Intent_data.token as it stands at call time.
        HttpUtil.getInstance().request("GET",buildAbsolutelyUrl(url), callBack, "Authorization", App.Intent_data.token);
    }
    /**
     * 上传图片头像（调用示例）
     *
     */
    public static void uploadAvatar(List<String> imagePaths,String type, final HttpUtil.ResponseCallBack callBack) {
        //构建请求地址struct
        String url = Constant.Url.uploadImageFile;
        // Delegates to uploadImages, which reads the Authorization token itself, so no header is
        // passed here.
        HttpUtil.getInstance().uploadImages(imagePaths,type,url, callBack);
    }

    /**
     * 用户登录
     */
    public static void login(String account, String password,final HttpUtil.ResponseCallBack callBack){
        String url = Constant.Url.login;
        // In this overload the body text is the second argument and the endpoint the third, the
        // reverse of the query-string calls. No headers are sent.
        HttpUtil.getInstance().request("FORM",buildFormBody("account",account,"password",password),url,callBack);
    }
    /**
     * 发送手机验证码
     */
    public static void sendPhoneCode(String phone, final HttpUtil.ResponseCallBack callBack){
        // The phone number goes through convertMD5 and the result becomes a path segment, giving
        // endpoint + "/" + result, with no query parameters.
        String endcodePhone = StringUtil.convertMD5(phone);
        LogUtil.d(HttpUtil.TAG,"endcoePhone:"+ endcodePhone);
        String url = Constant.Url.sendPhoneCode + "/" + endcodePhone;
        HttpUtil.getInstance().request("GET",buildAbsolutelyUrl(url),callBack);
    }
    /**
     * 使用验证码登录
     */
    public static void loginByCode(String phone,String code, final HttpUtil.ResponseCallBack callBack){
        String url = Constant.Url.loginByCode;
        // No Authorization header is sent, and isOnly is always the literal "true".
        HttpUtil.getInstance().request("GET",buildAbsolutelyUrl(url,"phone",phone,"code",code,"isOnly","true"),callBack);
    }
    /**
     * 微信APP登录-授权码
     */
    public static void wxLoginApp(String access_token,String openid,final HttpUtil.ResponseCallBack callBack){
        String url = Constant.Url.wxLoginApp;
        // Follows the loginByCode pattern: the third-party token and openid go in the query string
        // with isOnly set to "true", and no headers are added.
        HttpUtil.getInstance().request("GET",buildAbsolutelyUrl(url,"access_token",access_token,"openid",openid,"isOnly","true"),callBack);
    }
    /**
     * QQ应用登录-授权码
     */
    public static void qqLoginApp(String access_token,String openid,String appid,final HttpUtil.ResponseCallBack callBack){
        String url = Constant.Url.qqLoginApp;
        HttpUtil.getInstance().request("GET",buildAbsolutelyUrl(url,"access_token",access_token,"openid",openid,"appid",appid,"isOnly","true"),callBack);
    }
    /**
     * 新浪微博应用登录-授权码
     */
    public static void weiboLoginApp(String access_token,String uid,final HttpUtil.ResponseCallBack callBack){
        String url = Constant.Url.weiboLoginApp;
        HttpUtil.getInstance().request("GET",buildAbsolutelyUrl(url,"access_token",access_token,"uid",uid,"isOnly","true"),callBack);
    }
    /**
     * 刷新token
     */
    public static void refreshToken(String token,final HttpUtil.ResponseCallBack callBack){
        //构建请求地址struct
        String url = Constant.Url.refreshToken;
        // Uses the token passed in as the Authorization value rather than App.Intent_data.token.
        HttpUtil.getInstance().request("GET",buildAbsolutelyUrl(url), callBack,"Authorization",token);
    }
    /**
     * 退出登录
     */
    public static void loginOut(boolean isAllToken,String token,final HttpUtil.ResponseCallBack callBack){
        //构建请求地址struct
        String url = Constant.Url.loginOut;
        // isAllToken + "" turns the boolean into "true" or "false". The parameter rides in the
        // URL, while this overload posts an empty JSON body.
        HttpUtil.getInstance().request("POST",buildAbsolutelyUrl(url,"isAllToken",isAllToken + ""), callBack,"Authorization",token);
    }
    /**
     * 注销用户
     */
    public static void deleteUser(boolean isAllToken,String token,final HttpUtil.ResponseCallBack callBack){
        //构建请求地址struct
        String url = Constant.Url.deleteUser;
        // Same request shape as loginOut; only the endpoint differs.
        HttpUtil.getInstance().request("POST",buildAbsolutelyUrl(url,"isAllToken",isAllToken + ""), callBack,"Authorization",token);
    }
    /**
     * 获取用户基本信息
     */
    public static void getUserBaseInfo(String token,final HttpUtil.ResponseCallBack callBack){
        String url = Constant.Url.getUserBaseInfo;
        HttpUtil.getInstance().request("GET",buildAbsolutelyUrl(url), callBack,"Authorization",token);
    }
    /**
     * 密码修改
     */
    public static void editPassword(String oldPassword,String password,final HttpUtil.ResponseCallBack callBack){
        String url = Constant.Url.editPassword;
        // No Authorization header is added here; only the form body carries the two passwords.
        HttpUtil.getInstance().request("FORM",buildFormBody("oldPassword",oldPassword,"password",password),url,callBack);
    }
    /**
     * 验证码修改密码
     */
    public static void editPasswordByCode(String code,String password,String phone,final HttpUtil.ResponseCallBack callBack){
        String url = Constant.Url.editPasswordByCode;
        HttpUtil.getInstance().request("FORM",buildFormBody("code",code,"password",password,"phone",phone),url,callBack);
    }
    /**
     * 绑定手机号/修改手机号
     */
    public static void bindPhone(String phone,String code,final HttpUtil.ResponseCallBack callBack){
        String url = Constant.Url.bindPhone;
        // Uses App.Intent_data.tokenPhone as the Authorization value, falling back to token when
        // tokenPhone is blank.
        HttpUtil.getInstance().request("POST",buildAbsolutelyUrl(url,"phone",phone,"code",code,"isOnly","true"), callBack, "Authorization",StringUtil.isBlank(App.Intent_data.tokenPhone) ? App.Intent_data.token : App.Intent_data.tokenPhone);
    }
    /**
     * 更新绑定手机号
     */
    public static void updateBindPhone(String phone,String code,final HttpUtil.ResponseCallBack callBack){
        String url = Constant.Url.updateBindPhone;
        // Always uses the main token and sends no isOnly parameter, unlike bindPhone.
        HttpUtil.getInstance().request("POST",buildAbsolutelyUrl(url,"phone",phone,"code",code), callBack, "Authorization",App.Intent_data.token);
    }
    /**
     * 用户信息修改
     */
    public static void userInfoEdit(String token,String userInfo,final HttpUtil.ResponseCallBack callBack){
        String url = Constant.Url.userInfoEdit;
        // The whole userInfo string becomes the value of one query parameter.
        HttpUtil.getInstance().request("POST",buildAbsolutelyUrl(url,"userInfo",userInfo), callBack ,"Authorization",token);
    }
    /**
     * 用户信息修改1
     */
    public static void userInfoEdit1(String url,String userInfo,final HttpUtil.ResponseCallBack callBack){
        // The caller supplies the full URL. HttpUtil.post sends userInfo as a form field and adds
        // Authorization from App.Intent_data.token.
        HttpUtil.getInstance().post(url, userInfo, callBack);
    }
    /**
     * 手机注册
     */
    public static void registerPhone(String phone,String password,String code, final HttpUtil.ResponseCallBack callBack){
        String url = Constant.Url.registerPhone;
        HttpUtil.getInstance().request("FORM", buildFormBody("phone",phone,"password",password,"code",code), url, callBack);
    }
    /**
     *  保存APP用户硬件信息
     */
    public static void saveUserAppInfo(String phoneInfo, final HttpUtil.ResponseCallBack callBack){
        String url = Constant.Url.saveUserAppInfo;
        // Sent with no header pairs at all, so no token is attached.
        HttpUtil.getInstance().request("POST", buildAbsolutelyUrl(url,"phoneInfo",phoneInfo), callBack);
    }
    /**
     *  获取用户下的主设备列表
     */
    public static void getListByUser(String state,String dids,final HttpUtil.ResponseCallBack callBack){
        //构建请求地址
        String getListByUser_url = Constant.Url.getListByUser;
        // Header pairs go as Authorization with the stored token, then sak with the value egc.
        HttpUtil.getInstance().request("GET",buildAbsolutelyUrl(getListByUser_url,"state",state,"dids",dids), callBack, "Authorization",App.Intent_data.token, "sak","egc");
    }
    /**
     *  获取主设备空气质量、在线状态
     */
    public static void devstate(final HttpUtil.ResponseCallBack callBack){
        //构建请求地址
        String devstate_url = Constant.Url.devstate;
        // No parameters and no headers are sent.
        HttpUtil.getInstance().request("GET",buildAbsolutelyUrl(devstate_url), callBack);
    }
    /**
     *  获取主设备下的关联用户身份列表
     */
    public static void getBindedUserList(String did,final HttpUtil.ResponseCallBack callBack){
        //构建请求地址
        String getBindedUserList_url = Constant.Url.getBindedUserList;
        HttpUtil.getInstance().request("GET",buildAbsolutelyUrl(getBindedUserList_url,"did",did), callBack, "Authorization",App.Intent_data.token, "sak","egc");
    }
    /**
     *  分享管理员绑定主设备
     */
    public static void bindAdmin(String did,final HttpUtil.ResponseCallBack callBack){
        //构建请求地址
        String bindAdmin_url = Constant.Url.bindAdmin;
        // did is the request body string, not a query parameter. Content-Type is also passed as a
        // header pair, on top of the JSON media type the POST branch sets.
        HttpUtil.getInstance().request("POST",did,buildAbsolutelyUrl(bindAdmin_url), callBack, "Authorization",App.Intent_data.token, "sak","egc","Content-Type","application/json");
    }

    /**
     *  种类列表获取
     */
    public static void categorys(String pageNum,String pageSize,final HttpUtil.ResponseCallBack callBack){
        //构建请求地址
        String categorys_url = Constant.Url.categorys;
        HttpUtil.getInstance().request("GET",buildAbsolutelyUrl(categorys_url,"pageNum",pageNum,"pageSize",pageSize),  callBack,"sak","egc");
    }
    /**
     *  主设备所有厂商
     */
    public static void vendor(String cid,final HttpUtil.ResponseCallBack callBack){
        String vendor_url = Constant.Url.vendor;
        HttpUtil.getInstance().request("GET", buildAbsolutelyUrl(vendor_url,"cid",cid), callBack, "sak","egc");
    }
    /**
     *  主设备所有联网类型
     */
    public static void networkType(String uuid,final HttpUtil.ResponseCallBack callBack){
        String networkType_url = Constant.Url.networkType + uuid;
        // uuid is appended straight onto the endpoint with no separator added here, and typeId is
        // fixed at "1".
        HttpUtil.getInstance().request("GET", buildAbsolutelyUrl(networkType_url,"typeId","1"), callBack, "sak","egc");
    }
    /**
     *  设备扩展信息编辑
     */
    public static void editExtendInfo(String json, final HttpUtil.ResponseCallBack callBack){
        //构建请求地址struct
        String url = Constant.Url.editExtendInfo;
        // The caller's JSON string becomes the PUT body, and the URL carries no parameters.
        HttpUtil.getInstance().request("PUT",json, buildAbsolutelyUrl(url), callBack,"Authorization",App.Intent_data.token, "sak","egc", "Content-Type","application/json");
    }
    /**
     * 解除绑定主设备
     */
    public static void unbind(String json,final HttpUtil.ResponseCallBack callBack){
        //构建请求地址struct
        String url = Constant.Url.unbind;
        // This DELETE carries the JSON string as its body through HttpUtil's DELETE branch.
        HttpUtil.getInstance().request("DELETE",json, buildAbsolutelyUrl(url), callBack, "sak","egc","Authorization", App.Intent_data.token, "Content-Type","application/json");
    }
    /**
     * 生成分享二维码
     */
    public static void adminShareQRsign(String did,String uuid,final HttpUtil.ResponseCallBack callBack){
        //构建请求地址struct
        String url = Constant.Url.adminShareQRsign;
        HttpUtil.getInstance().request("POST",buildAbsolutelyUrl(url,"did",did,"uuid",uuid), callBack, "sak","egc", "Authorization",App.Intent_data.token);
    }
    /**
     * 固件是否可用
     */
    public static void firmwareinfo(String did,String uuid,final HttpUtil.ResponseCallBack callBack){
        //构建请求地址struct
        String url = Constant.Url.firmwareinfo;
        HttpUtil.getInstance().request("GET",buildAbsolutelyUrl(url,"did",did,"uuid",uuid), callBack, "sak","egc");
    }
    /**
     * 确认升级
     */
    public static void firmwareconfirm(String did,final HttpUtil.ResponseCallBack callBack){
        //构建请求地址struct
        String url = Constant.Url.firmwareconfirm;
        HttpUtil.getInstance().request("GET",buildAbsolutelyUrl(url,"did",did), callBack, "sak","egc");
    }
    /**
     * 获取升级状态
     */
    public static void firmwarestate(String did,final HttpUtil.ResponseCallBack callBack){
        //构建请求地址struct
        String url = Constant.Url.firmwarestate;
        HttpUtil.getInstance().request("GET",buildAbsolutelyUrl(url,"did",did), callBack, "sak","egc");
    }
    /**
     * 新增问题反馈
     */
    public static void app_feedback(String json,final HttpUtil.ResponseCallBack callBack){
        //构建请求地址struct
        String url = Constant.Url.app_feedback;
        HttpUtil.getInstance().request("POST",json,buildAbsolutelyUrl(url), callBack, "sak","egc","Authorization",App.Intent_data.token, "Content-Type","application/json");
    }
    /**
     * 获取问题反馈回复列表
     */
    public static void app_replyQuestion(String pageNum,String pageSize,final HttpUtil.ResponseCallBack callBack){
        //构建请求地址struct
        String url = Constant.Url.app_replyQuestion;
        HttpUtil.getInstance().request("GET",buildAbsolutelyUrl(url,"pageNum",pageNum,"pageSize",pageSize), callBack, "sak","egc","Authorization",App.Intent_data.token);
    }
    /**
     * 根据uuid得到唯一的buid
     */
    public static void uuid(String uuid,final HttpUtil.ResponseCallBack callBack){
        String url = Constant.Url.uuid;
        // buid is given a null value. The array itself is non-null and has four elements, so
        // buildBaseMap accepts it and the null is left to strings2Map.
        HttpUtil.getInstance().request("GET",buildAbsolutelyUrl(url,"buid",null,"uuid",uuid), callBack, "sak","egc");
    }
    /**
     * 用户扫描分享码绑定主设备
     */
    public static void bindShare(String shareQRsign,final HttpUtil.ResponseCallBack callBack){
        String url = Constant.Url.bindShare;
        HttpUtil.getInstance().request("POST",buildAbsolutelyUrl(url,"shareQRsign",shareQRsign), callBack, "sak","egc","Authorization",App.Intent_data.token);
    }
    /**
     * 最新APP升级检测
     */
    public static void app_versions(int package_type,String packageVer, final HttpUtil.ResponseCallBack callBack){
        // vUrl is only logged. The same concatenation is rebuilt for the request; for example,
        // package_type 2 gives the endpoint text followed by 2, with packageVer as the query.
        String vUrl = Constant.Url.app_versions+package_type;
        LogUtil.d(HttpUtil.TAG,"版本更新地址" + vUrl);
        HttpUtil.getInstance().request("GET",buildAbsolutelyUrl(Constant.Url.app_versions+package_type,"packageVer",packageVer), callBack, "sak","egc");
    }
    /**
     * 根据第三方扫描码检测token
     */
    public static void checkSelfByCode(String code, final HttpUtil.ResponseCallBack callBack){
        String url = Constant.Url.checkSelfByCode;
        // Only the Authorization header is sent, without the sak pair the device calls add.
        HttpUtil.getInstance().request("GET",buildAbsolutelyUrl(url,"code",code), callBack,"Authorization",App.Intent_data.token);
    }
}
