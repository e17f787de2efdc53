/*
 * Fetches one page of dialogue records for the signed-in user on a given product and device. The
 * query is built by filling placeholders in a URL template and then sent asynchronously on the
 * shared DcaSdk client. The returned Call can be cancelled, and the listener gets either the
 * transport error or the status code with the body text.
 */
package com.quavador.dca.dialogue;

import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.quavador.dca.DcaConstants;
import com.quavador.dca.DcaListener;
import com.quavador.dca.DcaSdk;
import com.quavador.dui.account.AccountManager;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 基于用户ID查询对话记录
 */

public class DialogueManager {

    public Call queryDialogRecord(String deviceName, String productId, String nextPageId, int limit, final DcaListener dcaListener){
        String userId = AccountManager.getInstance().getUserId()+"";
        String access_token = AccountManager.getInstance().getAccessToken();
        String url = DcaConstants.API_PREFIX +"/dcas/v1/dialogueRecords?userId" +
                "=%userId%&productId=%productId%&deviceName=%deviceName%&seqId=%seqId%&count=%count%";

        // Only the device name is URL-encoded; the other values are substituted as they are.
        url = url.replace("%userId%", userId);
        // String.replace throws a NullPointerException when the replacement is null, so a null
        // productId fails here before any request is made.
        url = url.replace("%productId%",productId);
        url = url.replace("%deviceName%",Uri.encode(deviceName));

        // nextPageId is the paging cursor sent as seqId. When it is null or empty the whole
        // parameter is cut out; for example, limit 20 gives ...&deviceName=<encoded>&count=20 for
        // the first page. The cut text must match the template exactly.
        if(!TextUtils.isEmpty(nextPageId)){
            url = url.replace("%seqId%",nextPageId);
        }else {
            url = url.replace("&seqId=%seqId%","");
        }

        // limit is sent as given with no range check, so 0 or a negative count reaches the server
        // unchanged.
        url = url.replace("%count%",limit+"");
        Request request = new Request.Builder()
                .addHeader("Authorization",access_token)
                .url(url)
                .build();

        Log.d("DialogueManager","queryDialogRecord url : "+url);
        Call call = DcaSdk.getHttpClient().newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.e("DialogueManager",""+e.getMessage());
                if(dcaListener!=null){
                    dcaListener.onFailure(e);
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                Log.d("DialogueManager","onResponse "+response);
                int code = response.code();
                Log.d("DialogueManager","response.code()=="+code);
                //处理响应
                String body = response.body().string();
                Log.d("DialogueManager","body : "+body);

                if(dcaListener!=null){
                    dcaListener.onResult(code,body);
                }


            }
        });

        return call;
    }


}
