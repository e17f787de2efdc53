/*
 * Sends three kinds of skill queries over OkHttp and hands the raw result to a DcaListener. Each
 * method builds a Request, enqueues it on the shared client from DcaSdk and returns the Call at
 * once, so the outcome arrives only through the listener. Any HTTP reply, error statuses included,
 * reaches onResult with its status code and body text, while transport errors reach onFailure. The
 * detail query POSTs JSON to the app server, and the two list queries GET one store endpoint with
 * the account access token as the Authorization header.
 */
package com.quavador.dca.skill;

import android.util.Log;

import com.quavador.dca.DcaConstants;
import com.quavador.dca.DcaListener;
import com.quavador.dca.DcaSdk;
import com.quavador.dui.account.AccountManager;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SkillManager {
    private static final String TAG = "SkillManager";

    public SkillManager(){}
    /**
     * 查询技能详情
     *
     * @param skillId   技能ID
     * @param listener  回调结果到调用方
     */
    public Call querySkillDetails(String skillId, final String skillVersion, final DcaListener listener){
        // Joins the app server base URL with the getSkillDetails path, adds app_id from DcaSdk,
        // and posts the skill as a one-element JSON array.
        Log.d(TAG,"querySkillDetails skillId : "+skillId + " skillVersion : "+skillVersion);

        String url = DcaConstants.APP_SERVER_BASE_URL + "/mobile-app/api/dui/getSkillDetails";
        // HttpUrl.parse returns null for a URL it cannot parse, so a bad base URL makes newBuilder
        // throw a NullPointerException here, before any request is made.
        HttpUrl.Builder httpBuilder = HttpUrl.parse(url).newBuilder();
        httpBuilder.addQueryParameter("app_id", DcaSdk.getAppId());
        // For example, skillId s1 and version 2 give [{"skillId":"s1","version":"2"}]. org.json
        // drops a key whose value is null, so a null version yields [{"skillId":"s1"}].
        JSONArray jsonArray = new JSONArray();
        JSONObject jsonObject = new JSONObject();
        try{
            jsonObject.put("skillId", skillId);
            jsonObject.put("version",skillVersion);
            jsonArray.put(jsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String json = jsonArray.toString();
        Log.d(TAG,"querySkillDetails body : "+json);
        //post需要传递一个RequestBody对象，这里我们传递一个String
        RequestBody requestBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), json);
        Request request = new Request.Builder()
                .url(httpBuilder.build())
                .post(requestBody)
                .build();


        Log.d(TAG,"querySkillDetails url : "+url);
        Call call = DcaSdk.getHttpClient().newCall(request);

        // enqueue returns at once, and the callbacks below run later on an OkHttp worker thread. A
        // listener that touches the UI must switch threads itself.
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.e(TAG,""+e.getMessage());
                // A null listener is allowed. The request still runs, and its result is only
                // logged.
                if(listener != null){
                    listener.onFailure(e);
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                Log.d(TAG,"onResponse " + response);
                int code = response.code();
                Log.d(TAG,"response.code()=="+code);
                // string() reads the whole body into memory and closes it, so it can be read only
                // once. A 404 or 500 still arrives here and is passed on with its code, leaving
                // status checks to the listener.
                String body = response.body().string();
                Log.d(TAG,"body : " + body);
                if(listener != null){
                    listener.onResult(code,body);
                }
            }
        });
        // Returned so the caller can cancel the request, and a cancelled call reports through
        // onFailure.
        return call;
    }


    /**
     * 根据产品aliasKey查询该产品的技能列表
     *
     * @param productId   产品Id
     * @param aliasKey  产品类型
     * @param listener  回调结果到调用方
     */
    public Call querySkillListByAliasKey(final String productId, final String aliasKey, final DcaListener listener){
        // The token is read at call time and used unchanged as the header value. OkHttp rejects a
        // null header value, so with no token this method throws before sending.
        String accessToken = AccountManager.getInstance().getAccessToken();
        Log.d(TAG,"querySkillListByAliasKey productId : "+productId + " aliasKey : "+aliasKey);

        // Uses DcaConstants.API_PREFIX rather than the app server base URL used by
        // querySkillDetails.
        String url = DcaConstants.API_PREFIX + "/store/product/skill/list";
        HttpUrl.Builder httpBuilder = HttpUrl.parse(url).newBuilder();
        httpBuilder.addQueryParameter("productId", productId);
        httpBuilder.addQueryParameter("aliasKey", aliasKey);

        // No method is set on the builder, so OkHttp sends a GET with no body.
        Request request = new Request.Builder()
                .addHeader("Authorization",accessToken)
                .url(httpBuilder.build())
                .build();
        Log.d(TAG,"querySkillListByAliasKey url : "+url);
        Call call = DcaSdk.getHttpClient().newCall(request);

        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.e(TAG,""+e.getMessage());
                if(listener != null){
                    listener.onFailure(e);
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                Log.d(TAG,"onResponse " + response);
                int code = response.code();
                Log.d(TAG,"response.code()=="+code);
                String body = response.body().string();
                Log.d(TAG,"body : " + body);
                if(listener != null){
                    listener.onResult(code,body);
                }
            }
        });
        return call;
    }

    /**
     * 根据产品Id,产品版本号查询该产品版本的技能列表
     *
     * @param productId   产品Id
     * @param productVersion  产品版本
     * @param listener  回调结果到调用方
     */
    public Call querySkillListByProductVersion(final String productId, final String productVersion, final DcaListener listener){
        // Uses the same endpoint and header as querySkillListByAliasKey, and only the second query
        // key differs: productVersion instead of aliasKey.
        String accessToken = AccountManager.getInstance().getAccessToken();
        Log.d(TAG,"querySkillListByProductVersion productId : "+productId + " productVersion : "+productVersion);

        String url = DcaConstants.API_PREFIX + "/store/product/skill/list";
        HttpUrl.Builder httpBuilder = HttpUrl.parse(url).newBuilder();
        httpBuilder.addQueryParameter("productId", productId);
        httpBuilder.addQueryParameter("productVersion", productVersion);

        Request request = new Request.Builder()
                .addHeader("Authorization",accessToken)
                .url(httpBuilder.build())
                .build();
        Log.d(TAG,"querySkillListByProductVersion url : "+url);
        Call call = DcaSdk.getHttpClient().newCall(request);

        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.e(TAG,""+e.getMessage());
                if(listener != null){
                    listener.onFailure(e);
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                Log.d(TAG,"onResponse " + response);
                int code = response.code();
                Log.d(TAG,"response.code()=="+code);
                String body = response.body().string();
                Log.d(TAG,"body : " + body);
                if(listener != null){
                    listener.onResult(code,body);
                }
            }
        });
        return call;
    }
}
