/*
 * Shows short toasts at the bottom of the screen, using a custom layout built by makeText.
 * showShort works only on the main thread; on any other thread it just logs the call.
 * showShortInSubThread instead posts a default platform toast to the UI thread.
 */
package com.aldeza.action.util;

import android.content.Context;
import android.os.Looper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.aldeza.action.App;
import com.aldeza.action.R;

public class ToastUtil {
    private static Toast mToast;

    /**
     * Inflates R.layout.toast_view, puts the text into its R.id.message TextView, and places the
     * toast at the bottom, 100 pixels up.
     */
    public static Toast makeText(Context context,CharSequence text,int duration){//用作创建自定义的Toast
        Toast toast = new Toast(context);
        LayoutInflater inflate = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View v = inflate.inflate(R.layout.toast_view,null);
        TextView tv = v.findViewById(R.id.message);
        tv.setText(text);
        toast.setView(v);
        toast.setGravity(Gravity.BOTTOM, 0, 100);
        toast.setDuration(duration);
        return toast;
    }


    public static void showShort(String content) {
        // myLooper is null on a thread without a looper, which also differs from the main looper,
        // so such calls are logged and no toast is shown.
        if(Looper.myLooper() != Looper.getMainLooper()){
            LogUtil.d("HTTP_TAG","不在主线程,无法显示 Toast ");
        }else {
            // Each call builds a new toast, and mToast only keeps a reference to the latest one.
            mToast = makeText(App.getContext(),content, Toast.LENGTH_SHORT);
            mToast.show();
        }

    }

    public static void showShort(int stringId) {
        showShort(ValueUtil.getString(stringId));
    }


    public static void showShortInSubThread(final String content) {
        // Toast needs a Looper, so it is shown on the main thread; the calling thread goes on at
        // once.
        ThreadPoolUtil.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(App.getContext(),content, Toast.LENGTH_SHORT).show();
            }
        });
    }
}
