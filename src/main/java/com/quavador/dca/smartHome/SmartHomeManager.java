/*
 * Wraps the smart-home cloud endpoints as asynchronous HTTP calls made on behalf of the signed-in
 * user. Every public method follows the same path. It reads the user id and access token from the
 * AccountManager singleton at call time. It builds a URL from DcaConstants.API_PREFIX, or from a
 * caller-supplied URL when binding, and sends the token as the Authorization header. It then
 * enqueues the request on the shared client from DcaSdk.getHttpClient(). The result reaches the
 * caller only through the DcaListener: a transport failure goes to onFailure, and any HTTP reply,
 * whatever its status, goes to onResult with the code and full body text.
 */
package com.quavador.dca.smartHome;

import android.text.TextUtils;
import android.util.Log;

import com.quavador.dca.DcaConstants;
import com.quavador.dca.DcaListener;
import com.quavador.dca.DcaSdk;
import com.quavador.dca.smartHome.bean.SmartHomeTokenRequest;
import com.quavador.dui.account.AccountManager;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds no fields, so calls are independent and may be made in any order. Everything a request
 * needs comes from the arguments, the AccountManager singleton and the client held by DcaSdk.
 */
public class SmartHomeManager {

    /**
     * 通知云端绑定智能家居账号
     *
     * @param productId       智能家居技能的产品ID
     * @param skillVersion    智能家居技能的版本
     * @param bindResultsUrl 绑定请求的地址
     */
    public  Call bindSmartHomeAccount(final String bindResultsUrl, String productId, String skillVersion, final DcaListener listener) {
        // Unlike the other methods, the target URL comes from the caller and the ids travel as
        // request headers rather than query parameters. No method is set on the builder, so the
        // request is a GET.
        Log.d("SmartHomeManager", "bindSmartHomeAccount url : " + bindResultsUrl);
        // Concatenating with an empty string turns whatever getUserId returns into text, so a
        // numeric id 42 becomes "42" for the header.
        final String userId = AccountManager.getInstance().getUserId() + "";
        // The token is read fresh on every call, so a token refreshed in AccountManager takes
        // effect on the next request without any change here.
        String accessToken = AccountManager.getInstance().getAccessToken();
        String url;
        // 非4号环境时改用http
        if (DcaConstants.sEnv != 4) {
            url = bindResultsUrl.replace("https", "http");
        } else {
            // When sEnv equals 4, the caller's URL is used exactly as passed in.
            url = bindResultsUrl;
        }
        Log.d("SmartHomeManager", "url : " + url);
        // OkHttp's addHeader throws NullPointerException for a null value. A null skillVersion,
        // productId or access token therefore makes this method throw synchronously, before
        // anything is enqueued and without calling the listener.
        Log.d("SmartHomeManager", "userId : " + userId);
        //创建一个请求
        Request request = new Request.Builder()
                .url(url)
                .addHeader("X-Quavador-Userid", userId)
                .addHeader("X-Quavador-SkillVer", skillVersion)
                .addHeader("Authorization", accessToken)
                .addHeader("X-Quavador-Productid", productId)
                .build();
        // newCall only creates the call. enqueue hands it to the client's dispatcher, so the
        // method returns at once and the callbacks below run later on a background thread, not the
        // Android main thread. The returned Call lets the caller cancel the request.
        Call call = DcaSdk.getHttpClient().newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // 请求失败
                Log.e("SmartHomeManager", "bindSmartHomeAccount error " + e.getMessage());
                // The listener may be null; the request is still sent, and its outcome is then
                // only logged.
                if (listener != null){
                    listener.onFailure(e);
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                Log.d("SmartHomeManager", "bindSmartHomeAccount onResponse " + response);
                // No status check is made, so a 401 or 500 reply is delivered through onResult
                // like a 200. Callers must inspect the code themselves.
                int code = response.code();
                Log.d("SmartHomeManager", "bindSmartHomeAccount response.code()==" + code);
                // string() reads the whole body into memory and closes it. A body can be consumed
                // only once, which is why the text is kept in a local and reused for both the log
                // and the listener.
                String body = response.body().string();
                Log.d("SmartHomeManager", "bindSmartHomeAccount body : " + body);
                if (listener != null){
                    // onResult runs on the client's callback thread, so a listener that touches
                    // views must post back to the main thread itself.
                    listener.onResult(code,body);
                }
            }
        });
        return call;
    }

    /**
     * 查询用户绑定的所有智能家电，即用户可用的
     *
     * @param productId 智能家居技能的产品ID
     */
    public Call queryAllSmartHomeAppliance(String productId, final DcaListener listener) {
        String userId = AccountManager.getInstance().getUserId() + "";
        String accessToken = AccountManager.getInstance().getAccessToken();
        Log.d("SmartHomeManager", "queryAllSmartHomeAppliance");
        // This uses the same path as querySmartHomeAppliance but sends only userId and productId,
        // for example ?userId=42&productId=p1. The absence of skillId and skillVersion is the only
        // difference between the two requests.
        String url = DcaConstants.API_PREFIX + "/dcas/v1/appliances";
        // HttpUrl.parse returns null for anything that is not an absolute http or https URL.
        // API_PREFIX must therefore carry a scheme and host, or newBuilder throws
        // NullPointerException.
        HttpUrl.Builder httpUrl = HttpUrl.parse(url).newBuilder();
        // addQueryParameter percent-encodes each value, so an id containing a space or '&' arrives
        // intact; for example, "a b" is sent as a%20b.
        httpUrl.addQueryParameter("userId", userId);
        httpUrl.addQueryParameter("productId", productId);
        Request request = new Request.Builder()
                .addHeader("Authorization", accessToken)
                .url(httpUrl.build())
                .build();
        // Only the base path is logged, because the query parameters added above live in httpUrl,
        // not in url.
        Log.d("SmartHomeManager", "queryAllSmartHomeAppliance url : " + url);
        Call call = DcaSdk.getHttpClient().newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // 请求失败
                Log.e("SmartHomeManager", "" + e.getMessage());
                if (listener != null){
                    listener.onFailure(e);
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                Log.d("SmartHomeManager", "onResponse " + response);
                int code = response.code();
                Log.d("SmartHomeManager", "response.code()==" + code);
                String body = response.body().string();
                Log.d("SmartHomeManager", "body : " + body);
                if (listener != null){
                    listener.onResult(code,body);
                }
            }
        });
        return call;
    }

    /**
     * 查询某个智能家电的位置
     *
     * @param applianceId 家电设备的id
     * @param skillId     智能家居技能的ID
     */
    public Call queryAppliancePosition(String applianceId, String skillId, final DcaListener listener) {
        String userId = AccountManager.getInstance().getUserId() + "";
        String accessToken = AccountManager.getInstance().getAccessToken();
        Log.d("SmartHomeManager", "queryAppliancePosition");
        // Reads the position with a GET. updateAppliancePosition posts to this same path with the
        // same userId, applianceId and skillId parameters.
        String url = DcaConstants.API_PREFIX + "/dcas/v1/appliancePosition";
        HttpUrl.Builder httpUrl = HttpUrl.parse(url).newBuilder();
        httpUrl.addQueryParameter("userId", userId);
        httpUrl.addQueryParameter("applianceId", applianceId);
        // Parameters appear in the URL in the order they are added: userId, applianceId, then
        // skillId.
        httpUrl.addQueryParameter("skillId", skillId);
        Request request = new Request.Builder()
                .addHeader("Authorization", accessToken)
                .url(httpUrl.build())
                .build();
        Log.d("SmartHomeManager", "queryAppliancePosition url : " + url);
        Call call = DcaSdk.getHttpClient().newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // 请求失败
                Log.e("SmartHomeManager", "" + e.getMessage());
                if (listener != null){
                    listener.onFailure(e);
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                Log.d("SmartHomeManager", "onResponse " + response);
                int code = response.code();
                Log.d("SmartHomeManager", "response.code()==" + code);
                // The position comes back as raw body text; extracting it is left to the listener.
                String body = response.body().string();
                Log.d("SmartHomeManager", "body : " + body);
                if (listener != null){
                    listener.onResult(code,body);
                }
            }
        });
        return call;
    }

    /**
     * 查询某个智能家居技能的关联状态
     *
     * @param skillId         智能家居技能的ID
     * @param skillVersion    智能家居技能的版本
     * @param productId       智能家居技能的产品ID
     */
    public Call querySmartHomeAccountStatus(String skillId, String skillVersion, String productId, final DcaListener listener) {
        String userId = AccountManager.getInstance().getUserId() + "";
        String accessToken = AccountManager.getInstance().getAccessToken();
        Log.d("SmartHomeManager", "querySmartHomeAccountStatus");
        // Asks for the link state of one skill. It takes the same three identifiers as
        // querySmartHomeAppliance but targets the accountLinkStatus path.
        String url = DcaConstants.API_PREFIX + "/dcas/v1/accountLinkStatus";
        HttpUrl.Builder httpUrl = HttpUrl.parse(url).newBuilder();
        httpUrl.addQueryParameter("userId", userId);
        httpUrl.addQueryParameter("skillId", skillId);
        httpUrl.addQueryParameter("skillVersion", skillVersion);
        httpUrl.addQueryParameter("productId", productId);
        Request request = new Request.Builder()
                .addHeader("Authorization", accessToken)
                .url(httpUrl.build())
                .build();
        Log.d("SmartHomeManager", "querySmartHomeAccountStatus url : " + url);
        Call call = DcaSdk.getHttpClient().newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // 请求失败
                Log.e("SmartHomeManager", "" + e.getMessage());
                if (listener != null){
                    listener.onFailure(e);
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                Log.d("SmartHomeManager", "onResponse " + response);
                int code = response.code();
                Log.d("SmartHomeManager", "response.code()==" + code);
                String body = response.body().string();
                Log.d("SmartHomeManager", "body : " + body);
                // The status body is passed on unparsed, so interpreting it is the caller's job.
                if (listener != null){
                    listener.onResult(code,body);
                }
            }
        });
        return call;
    }

    /**
     * 查询用户当前绑定的家电
     *
     * @param productId       智能家居技能的产品ID
     * @param skillVersion    智能家居技能的版本
     * @param skillId         智能家居技能的ID
     */
    public Call querySmartHomeAppliance(String skillId, String skillVersion, String productId, final DcaListener listener) {
        // Arguments are taken in the order skillId, skillVersion, productId. Callers should follow
        // the signature, not the order of the parameter docs above.
        String userId = AccountManager.getInstance().getUserId() + "";
        String accessToken = AccountManager.getInstance().getAccessToken();
        Log.d("SmartHomeManager", "querySmartHomeAppliance");
        // This is the same path as queryAllSmartHomeAppliance; the extra skillId and skillVersion
        // parameters are the only difference.
        String url = DcaConstants.API_PREFIX + "/dcas/v1/appliances";
        HttpUrl.Builder httpUrl = HttpUrl.parse(url).newBuilder();
        httpUrl.addQueryParameter("userId", userId);
        httpUrl.addQueryParameter("skillId", skillId);
        httpUrl.addQueryParameter("skillVersion", skillVersion);
        httpUrl.addQueryParameter("productId", productId);
        Request request = new Request.Builder()
                .addHeader("Authorization", accessToken)
                .url(httpUrl.build())
                .build();
        Log.d("SmartHomeManager", "querySmartHomeAppliance url : " + url);
        Call call = DcaSdk.getHttpClient().newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // 请求失败
                Log.e("SmartHomeManager", "" + e.getMessage());
                if (listener != null){
                    listener.onFailure(e);
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                Log.d("SmartHomeManager", "onResponse " + response);
                int code = response.code();
                Log.d("SmartHomeManager", "response.code()==" + code);
                String body = response.body().string();
                Log.d("SmartHomeManager", "body : " + body);
                if (listener != null){
                    listener.onResult(code,body);
                }
            }
        });
        return call;
    }

    /**
     * 获取所有可用的智能家居技能
     *
     */
    public Call querySmartHomeSkill(final DcaListener listener) {
        // This is the only request here that sends no user id and relies on the access token
        // alone.
        String accessToken = AccountManager.getInstance().getAccessToken();
        Log.d("SmartHomeManager", "querySmartHomeSkill");
        String url = DcaConstants.API_PREFIX + "/store/skill/smart";
        HttpUrl.Builder httpUrl = HttpUrl.parse(url).newBuilder();
        // engineType is fixed to "3" on every call, and callers cannot choose another value.
        httpUrl.addQueryParameter("engineType", "3");
        Request request = new Request.Builder()
                .addHeader("Authorization", accessToken)
                .url(httpUrl.build())
                .build();
        Log.d("SmartHomeManager", "querySmartHomeSkill url : " + url);
        Call call = DcaSdk.getHttpClient().newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // 请求失败
                Log.d("SmartHomeManager", "querySmartHomeSkill onFailure ");
                Log.e("SmartHomeManager", "" + e.getMessage());
                if (listener != null){
                    listener.onFailure(e);
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                Log.d("SmartHomeManager", "querySmartHomeSkill onResponse " + response);
                int code = response.code();
                Log.d("SmartHomeManager", "querySmartHomeSkill response.code()==" + code);
                String body = response.body().string();
                Log.d("SmartHomeManager", "body : " + body);
                if (listener != null){
                    listener.onResult(code,body);
                }
            }
        });
        return call;
    }

    /**
     * 解除智能家居账号关联
     *
     * @param skillId         智能家居技能的ID
     * @param productId       智能家居技能的产品ID
     */
    public Call unbindSmartHomeAccount(String skillId, String productId, final DcaListener listener) {
        String userId = AccountManager.getInstance().getUserId() + "";
        String accessToken = AccountManager.getInstance().getAccessToken();
        // Placeholders are filled by plain text substitution, not by HttpUrl, so values enter the
        // URL exactly as given and must already be URL-safe. For example, userId 42, skillId s1
        // and productId p1 give ?userId=42&skillId=s1&productId=p1.
        String url = DcaConstants.API_PREFIX + "/dcas/v1/account?userId=%userId%&skillId=%skillId%&productId=%productId%";
        // String.replace throws NullPointerException for a null replacement, so a null skillId or
        // productId fails here synchronously. Each placeholder occurs once, so the order of the
        // replace calls does not matter.
        url = url.replace("%userId%", userId).replace("%skillId%", skillId).replace("%productId%", productId);
        Log.d("SmartHomeManager", "unbindSmartHomeAccount url : " + url);
        // An empty FormBody has zero content length, so this DELETE carries all of its data in the
        // URL.
        FormBody body = new FormBody.Builder()
                .build();
        Request request = new Request.Builder()
                .url(url)
                .addHeader("Authorization", accessToken)
                .delete(body)
                .build();
        Call call = DcaSdk.getHttpClient().newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // 请求失败
                Log.e("SmartHomeManager", "" + e.getMessage());
                if (listener != null){
                    listener.onFailure(e);
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                Log.d("SmartHomeManager", "onResponse " + response);
                int code = response.code();
                Log.d("SmartHomeManager", "response.code()==" + code);
                String body = response.body().string();
                Log.d("SmartHomeManager", "body : " + body);
                if (listener != null){
                    listener.onResult(code,body);
                }
            }
        });
        return call;
    }

    /**
     * 更新设备的小名
     *
     * @param skillId         智能家居技能的ID
     * @param applianceId     家电设备的id
     * @param productId       智能家居技能的产品ID
     * @param alias           家电设备的别名
     */
    public Call updateApplianceAlias(String applianceId, String skillId, String productId, String alias, final DcaListener listener) {
        String userId = AccountManager.getInstance().getUserId() + "";
        String accessToken = AccountManager.getInstance().getAccessToken();
        // Filled by the same raw substitution as unbindSmartHomeAccount, so all four ids must be
        // non-null and already URL-safe.
        String url = DcaConstants.API_PREFIX + "/dcas/v1/applianceAlias?userId=%userId%&applianceId=%applianceId%&skillId=%skillId%&productId=%productId%";
        url = url.replace("%userId%", userId).replace("%skillId%", skillId)
                .replace("%productId%", productId).replace("%applianceId%", applianceId);

        // The body is a one-key JSON object; for example, alias "Lamp" gives {"alias":"Lamp"}.
        // Android's JSONObject.put removes the key when the value is null, so a null alias sends
        // {}.
        JSONObject params = new JSONObject();
        try {
            params.put("alias", alias);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String strParams = params.toString();
        // The charset in the media type makes OkHttp encode the text as UTF-8, so non-ASCII
        // aliases are sent as UTF-8 bytes.
        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), strParams);
        Request request = new Request.Builder()
                .url(url)
                .addHeader("Authorization", accessToken)
                .post(body)
                .build();
        Call call = DcaSdk.getHttpClient().newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // 请求失败
                Log.e("SmartHomeManager", "" + e.getMessage());
                if (listener != null){
                    listener.onFailure(e);
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                Log.d("SmartHomeManager", "onResponse " + response);
                int code = response.code();
                Log.d("SmartHomeManager", "response.code()==" + code);
                String body = response.body().string();
                Log.d("SmartHomeManager", "body : " + body);
                if (listener != null){
                    listener.onResult(code,body);
                }
            }
        });
        return call;
    }


    /**
     * 修改某个智能家电的自定义位置
     *
     * @param applianceId     家电设备的id
     * @param skillId         智能家居技能的ID
     * @param productId       智能家居技能的产品ID
     * @param position        家居设备的位置
     */
    public Call updateApplianceCustomPosition(String applianceId, String skillId, String position, String productId, final DcaListener listener) {
        // Position comes before productId in this signature, whereas updateApplianceAlias takes
        // productId before alias. Both are Strings, so swapping them still compiles.
        String userId = AccountManager.getInstance().getUserId() + "";
        String accessToken = AccountManager.getInstance().getAccessToken();
        // Unlike updateApplianceAlias, this query is built with HttpUrl, so the ids are
        // percent-encoded here rather than inserted raw.
        HttpUrl.Builder httpUrl = HttpUrl.parse(DcaConstants.API_PREFIX + "/dcas/v1/applianceCustomPosition").newBuilder();
        httpUrl.addQueryParameter("userId", userId);
        httpUrl.addQueryParameter("applianceId", applianceId);
        httpUrl.addQueryParameter("skillId", skillId);
        httpUrl.addQueryParameter("productId", productId);
        // build() is called once for the log and again for the request. Both calls read the same
        // builder state and produce equal URLs.
        Log.d("SmartHomeManager", "updateApplianceCustomPosition url : " + httpUrl.build().toString());
        JSONObject params = new JSONObject();
        try {
            // For example, "balcony" gives {"position":"balcony"}. A null position drops the key
            // and sends {}.
            params.put("position", position);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String strParams = params.toString();
        Log.d("SmartHomeManager", "updateApplianceCustomPosition body : " + strParams);
        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), strParams);
        Request request = new Request.Builder()
                .url(httpUrl.build())
                .post(body)
                .addHeader("Authorization", accessToken)
                .build();
        Call call = DcaSdk.getHttpClient().newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // 请求失败
                Log.e("SmartHomeManager", "" + e.getMessage());
                if (listener != null){
                    listener.onFailure(e);
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                Log.d("SmartHomeManager", "onResponse " + response);
                int code = response.code();
                Log.d("SmartHomeManager", "response.code()==" + code);
                String body = response.body().string();
                Log.d("SmartHomeManager", "body : " + body);
                if (listener != null){
                    listener.onResult(code,body);
                }
            }
        });
        return call;
    }


    /**
     * 修改某个智能家电的位置
     *
     * @param applianceId     家电设备的id
     * @param skillId         智能家居技能的ID
     * @param position        家居设备的位置
     */
    public Call updateAppliancePosition(String applianceId, String skillId, String position, final DcaListener listener) {
        // Posts to the path that queryAppliancePosition reads. Unlike
        // updateApplianceCustomPosition, it sends no productId parameter.
        String userId = AccountManager.getInstance().getUserId() + "";
        String accessToken = AccountManager.getInstance().getAccessToken();
        HttpUrl.Builder httpUrl = HttpUrl.parse(DcaConstants.API_PREFIX + "/dcas/v1/appliancePosition").newBuilder();
        httpUrl.addQueryParameter("userId", userId);
        httpUrl.addQueryParameter("applianceId", applianceId);
        httpUrl.addQueryParameter("skillId", skillId);
        Log.d("SmartHomeManager", "updateAppliancePosition url : " + httpUrl.build().toString());
        JSONObject params = new JSONObject();
        try {
            // The body has the same one-key shape as the custom-position update and, like it, is
            // logged in full.
            params.put("position", position);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String strParams = params.toString();
        Log.d("SmartHomeManager", "updateAppliancePosition body : " + strParams);
        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), strParams);
        Request request = new Request.Builder()
                .url(httpUrl.build())
                .post(body)
                .addHeader("Authorization", accessToken)
                .build();
        Call call = DcaSdk.getHttpClient().newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // 请求失败
                Log.e("SmartHomeManager", "" + e.getMessage());
                if (listener != null){
                    listener.onFailure(e);
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                Log.d("SmartHomeManager", "onResponse " + response);
                int code = response.code();
                Log.d("SmartHomeManager", "response.code()==" + code);
                String body = response.body().string();
                Log.d("SmartHomeManager", "body : " + body);
                if (listener != null){
                    listener.onResult(code,body);
                }
            }
        });
        return call;
    }

    /**
     * 更新用户账户信息给云端
     */
    public Call updateSmartHomeTokenInfo(SmartHomeTokenRequest smartHomeTokenRequest, final DcaListener listener) {
        String userId = AccountManager.getInstance().getUserId() + "";
        String accessToken = AccountManager.getInstance().getAccessToken();
        String url = DcaConstants.API_PREFIX + "/account-link/v1/setAccessToken?userId=%userId%&skillId=%skillId%&skillVersion=%skillVersion%&productId=%productId%";
        // Validation runs before any network work. A missing field throws IllegalArgumentException
        // synchronously, so no Call is created and the listener is never invoked.
        if (userId == null) {
            throw new IllegalArgumentException("must set quavador userid");
        }
        // The skill, version and product ids come from the request bean rather than from
        // arguments. Each must be non-null because it is substituted into the URL template below.
        String skillId = smartHomeTokenRequest.getSkillId();
        if (skillId == null) {
            throw new IllegalArgumentException("must set skillId");
        }
        String skillVersion = smartHomeTokenRequest.getSkillVersion();
        if (skillVersion == null) {
            throw new IllegalArgumentException("must set skillVersion");
        }
        String productId = smartHomeTokenRequest.getProductId();
        if (productId == null) {
            throw new IllegalArgumentException("must set productId");
        }
        // This is the same raw substitution as the other templated URLs, so these values must
        // already be URL-safe.
        url = url.replace("%userId%", userId).replace("%skillId%", skillId)
                .replace("%skillVersion%", skillVersion).replace("%productId%", productId);
        String smartHomeAccessToken = smartHomeTokenRequest.getSmartHomeAccessToken();
        // The smart-home access token is the one required body field; it is checked after the URL
        // is assembled but still before any request exists.
        if (smartHomeAccessToken == null) {
            throw new IllegalArgumentException("must set token");
        }
        // The refresh token and expiry are optional, and neither is validated.
        String smartHomeRefreshToken = smartHomeTokenRequest.getSmartHomeRefreshToken();
        int accessTokenExpiresIn = smartHomeTokenRequest.getAccessTokenExpiresIn();
        Log.d("SmartHomeManager", "updateSmartHomeTokenInfo url : " + url);
        JSONObject params = new JSONObject();
        try {
            params.put("access_token", smartHomeAccessToken);
            // TextUtils.isEmpty treats null and "" alike, and in both cases refresh_token and
            // expires_in are left out. Token "a" with no refresh token sends {"access_token":"a"},
            // while refresh "r" with expiry 3600 adds both keys. An expiry supplied without a
            // refresh token is dropped.
            if (!TextUtils.isEmpty(smartHomeRefreshToken)) {
                params.put("refresh_token", smartHomeRefreshToken);
                params.put("expires_in", accessTokenExpiresIn);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String strParams = params.toString();
        // 请求体含有令牌，只记录长度
        Log.d("SmartHomeManager", "updateSmartHomeTokenInfo body length : " + strParams.length());
        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), strParams);
        // The platform token from AccountManager goes in the Authorization header, while the
        // smart-home token travels in the JSON body.
        Request request = new Request.Builder()
                .url(url)
                .addHeader("Authorization", accessToken)
                .post(body)
                .build();
        // The request is enqueued only after every check above has passed, and the method returns
        // the Call at once.
        Call call = DcaSdk.getHttpClient().newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // 请求失败
                Log.e("SmartHomeManager", "" + e.getMessage());
                if (listener != null){
                    listener.onFailure(e);
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                Log.d("SmartHomeManager", "onResponse " + response);
                int code = response.code();
                Log.d("SmartHomeManager", "response.code()==" + code);
                String body = response.body().string();
                Log.d("SmartHomeManager", "body : " + body);
                if (listener != null){
                    // As in the other methods, every HTTP status ends up here, so a rejected token
                    // shows up only as a non-2xx code.
                    listener.onResult(code,body);
                }
            }
        });
        return call;
    }

}
