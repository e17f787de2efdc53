/*
 * Shows a splash screen for two seconds and then routes by the IS_FIRST_OPEN_APP preference.
 * onCreate reads the flag, true when unset, and posts a 2000 ms delayed call to goAgreementPage.
 * It then makes the status bar translucent. goAgreementPage sends a first launch to
 * AgreementActivity and any later launch to MainActivity, then finishes.
 */
package com.aldeza.action.ui.activity.login;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;

import com.aldeza.action.App;
import com.aldeza.action.MainActivity;
import com.aldeza.action.R;
import com.aldeza.action.util.LogUtil;
import com.aldeza.action.util.SPUtil;
import com.aldeza.action.util.steepbar.StauBarUtil;

public class SplashActivity extends Activity {
    private boolean isFirst;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        App.getContext().addActivity(this);
        //获取是否第一次打开APP
        isFirst = (boolean) SPUtil.get("IS_FIRST_OPEN_APP", true);
        LogUtil.d("REPEAT_TAG", "isFirst open app ====== " + isFirst);
        // Created on the main thread here, so goAgreementPage runs on the UI thread after 2000 ms.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                goAgreementPage();
            }
        }, 2000);
        StauBarUtil.setRootViewFitsSystemWindows(this, false);
        StauBarUtil.setTranslucentStatus(this);
        // setNavigationBarColor exists only from API 21, hence the check; the colour given is
        // opaque black.
        if (Build.VERSION.SDK_INT >= 21) {
            getWindow().setNavigationBarColor(Color.parseColor("#FF000000"));
        }
    }


    /**
     * 跳转页面
     */
    private void doSkip() {
        startActivity(isFirst ? new Intent(SplashActivity.this, LoginActivity.class) : new Intent(SplashActivity.this, MainActivity.class));
        finish();
    }

    /**
     * 首次打开进入协议页，否则进入主页
     */
    private void goAgreementPage() {
        // isFirst was read once in onCreate and is not read again before this delayed jump.
        startActivity(isFirst ? new Intent(SplashActivity.this, AgreementActivity.class) : new Intent(SplashActivity.this, MainActivity.class));
        finish();
    }
}
