/*
 * Calls the device-binding service for the signed-in account: bind, forced bind, list bound
 * devices and unbind. Every method reads the user id and access token from AccountManager when it
 * is called and fills them into a URL under DcaConstants.API_PREFIX. It then queues the request on
 * the shared DcaSdk HTTP client and returns the Call at once, so the caller can cancel it. The
 * listener is optional. Transport errors reach onFailure, while every HTTP reply, including 4xx
 * and 5xx statuses, reaches onResult with its code and the body text, on the client's callback
 * thread.
 */
package com.quavador.dca.device;

import android.net.Uri;
import android.util.Log;

import com.quavador.dca.DcaConstants;
import com.quavador.dca.DcaListener;
import com.quavador.dca.DcaSdk;
import com.quavador.dca.device.bean.DeviceBean;
import com.quavador.dui.account.AccountManager;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class DeviceManager {

    /**
     * Posts the device JSON to deviceBinding. The body is built from device.toString() on the
     * caller's thread, so a DeviceBean without a productId throws there and no request is queued.
     */
    public Call bindDevice(DeviceBean device, final DcaListener listener){

       String userId = AccountManager.getInstance().getUserId()+"";
       // The token goes into the Authorization header as it is, with no scheme prefix added.
       String access_token = AccountManager.getInstance().getAccessToken();

       String url = DcaConstants.API_PREFIX +"/dcas/v1/deviceBinding?userId=%userId%";
        // The user id is substituted without URL encoding; for example id 42 gives
        // .../deviceBinding?userId=42.
        url = url.replace("%userId%", userId);
                Log.d("DeviceManager","bindDevice url : "+url);
        // toString serializes through DeviceBean.toJsonObject, producing the device fields with
        // productId nested inside deviceInfo.
        String body = device.toString();
         Log.d("DeviceManager","bindDevice body : "+body);
        // The JSON string is sent as a UTF-8 encoded body.
        RequestBody requestBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8")
                , body);
        Request request = new Request.Builder()
                .url(url)
                .post(requestBody)
                .addHeader("Authorization",access_token)
                .build();
        Call call = DcaSdk.getHttpClient().newCall(request);
        // enqueue returns at once; the callbacks below run later on a client thread, not on the
        // caller's thread.
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.e("DeviceManager",""+e.getMessage());
                if(listener!=null){
                    listener.onFailure(e);
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                Log.d("DeviceManager","onResponse "+response);
                // onResponse runs for every status the server returns, so errors reported by the
                // server arrive here and not in onFailure. The whole body is read into a string
                // before the listener sees it.
                int code = response.code();
                Log.d("DeviceManager","response.code()=="+code);
                //处理响应
                String body = response.body().string();
                Log.d("DeviceManager","body : "+body);
                if(listener!=null){
                    listener.onResult(code,body);
                }
            }
        });

       return call;
    }

    /**
     * Sends the same request as bindDevice plus force=1 in the query; the body, headers and
     * callback handling are the same.
     */
    public Call forceBindDevice(DeviceBean device, final DcaListener listener){
        String userId = AccountManager.getInstance().getUserId()+"";
        String access_token = AccountManager.getInstance().getAccessToken();

        String url = DcaConstants.API_PREFIX +"/dcas/v1/deviceBinding?userId=%userId%&force=1";
        url = url.replace("%userId%", userId);
        Log.d("DeviceManager","forceBindDevice url : "+url);
        String body = device.toString();
        Log.d("DeviceManager","forceBindDevice body : "+body);
        RequestBody requestBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8")
                , body);
        Request request = new Request.Builder()
                .url(url)
                .post(requestBody)
                .addHeader("Authorization",access_token)
                .build();
        Call call = DcaSdk.getHttpClient().newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.e("DeviceManager",""+e.getMessage());

                if(listener!=null){
                    listener.onFailure(e);
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                Log.d("DeviceManager","onResponse "+response);
                int code = response.code();
                Log.d("DeviceManager","response.code()=="+code);
                //处理响应
                String body = response.body().string();
                Log.d("DeviceManager","body : "+body);
                if(listener!=null){
                    listener.onResult(code,body);
                }
            }
        });

        return call;
    }

    public Call queryDevice(final DcaListener listener){
        String userId = AccountManager.getInstance().getUserId()+"";
        String access_token = AccountManager.getInstance().getAccessToken();
        String url = DcaConstants.API_PREFIX +"/dcas/v1/boundDevices?userId=%userId%";
        url = url.replace("%userId%",userId);
        // No method is set on the builder, so this is a GET without a body.
        Request request = new Request.Builder()
                .addHeader("Authorization",access_token)
                .url(url)
                .build();

        Log.d("DeviceManager","queryDevice url : "+url);
        Call call = DcaSdk.getHttpClient().newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.e("DeviceManager",""+e.getMessage());
                if(listener!=null){
                    listener.onFailure(e);
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                Log.d("DeviceManager","onResponse "+response);
                int code = response.code();
                Log.d("DeviceManager","response.code()=="+code);
                //处理响应
                String body = response.body().string();
                Log.d("DeviceManager","body : "+body);

                if(listener!=null){
                    listener.onResult(code,body);
                }
            }
        });

        return call;
    }

    /**
     * Deletes the binding identified by userId and the device name, both carried in the query
     * string.
     */
    public Call unbindDevice(String deviceName, final DcaListener listener){
        String userId = AccountManager.getInstance().getUserId()+"";
        String access_token = AccountManager.getInstance().getAccessToken();
        // The device name is percent-encoded, so characters such as & or # stay part of the name.
        String url = DcaConstants.API_PREFIX +"/dcas/v1/deviceBinding?userId=%userId%&deviceName=%deviceName%";
        url = url.replace("%userId%", userId);
        url = url.replace("%deviceName%", Uri.encode(deviceName));
        Log.d("DeviceManager","unbindDevice url : "+url);
        // An empty form body is attached, so the DELETE carries a zero-length body rather than
        // none.
        FormBody requestBody = new FormBody.Builder()
                .build();
        Request request = new Request.Builder()
                .url(url)
                .addHeader("Authorization",access_token)
                .delete(requestBody)
                .build();
        Call call = DcaSdk.getHttpClient().newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.e("DeviceManager",""+e.getMessage());
                if(listener!=null){
                    listener.onFailure(e);
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                Log.d("DeviceManager","onResponse "+response);
                // Reply handling matches the other three methods: the status code and full body
                // text go to onResult.
                int code = response.code();
                Log.d("DeviceManager","response.code()=="+code);
                //处理响应
                String body = response.body().string();
                Log.d("DeviceManager","body : "+body);

                if(listener!=null){
                    listener.onResult(code,body);
                }
            }
        });

        return call;
    }
}
