/*
 * Shows the service and privacy agreement screen and sends the user on from it. onCreate reads the
 * IS_FIRST_OPEN_APP preference, which is true when unset. It then wires four text views to one
 * debounced listener that routes by view id: open either agreement dialog, exit, or accept.
 * Accepting is the only path here that stores false under that key, which is what makes
 * SplashActivity skip this screen later.
 */
package com.aldeza.action.ui.activity.login;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.aldeza.action.App;
import com.aldeza.action.MainActivity;
import com.aldeza.action.R;
import com.aldeza.action.ui.listener.OnNoDoubleClickListener;
import com.aldeza.action.util.DialogUtil;
import com.aldeza.action.util.LogUtil;
import com.aldeza.action.util.SPUtil;
import com.aldeza.action.util.ViewUtil;

public class AgreementActivity extends Activity {

    private boolean isFirst;
    TextView tvAgreement;
    TextView privacyAgreement;
    TextView appExit;
    TextView agreeGo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_agreement);
        // Hands this activity to App's addActivity; exitApp later calls exit on the same App
        // context.
        App.getContext().addActivity(this);
        //获取是否第一次打开APP
        isFirst = (boolean) SPUtil.get("IS_FIRST_OPEN_APP", true);
        LogUtil.d("REPEAT_TAG", "isFirst open app ====== " + isFirst);
        initUi();
    }

    /**
     * 界面初始化
     */
    private void initUi() {
        tvAgreement = ViewUtil.$(this, R.id.tvAgreement);
        privacyAgreement = ViewUtil.$(this, R.id.privacyAgreement);
        appExit = ViewUtil.$(this, R.id.appExit);
        agreeGo = ViewUtil.$(this, R.id.agreeGo);
        // One listener serves all four views and routes by view id below, so a view added here
        // also needs a case there.
        ViewUtil.setOnNoDoubleClickListener(clickListener, tvAgreement, privacyAgreement, appExit, agreeGo);
    }

    /**
     * 监听事件
     */
    private OnNoDoubleClickListener clickListener = new OnNoDoubleClickListener() {
        @Override
        public void onNoDoubleClick(View view) {
            // Ids without a case do nothing.
            switch (view.getId()) {
                case R.id.tvAgreement:
                    //查看服务协议
                    showAgreement();
                    break;
                case R.id.privacyAgreement:
                    //查看隐私条款
                    showPrivacyAgreement();
                    break;
                case R.id.appExit:
                    //退出
                    exitApp();
                    break;
                case R.id.agreeGo:
                    //同意进入APP
                    doSkip();
                    break;
            }
        }
    };

    /**
     * 进入APP
     */
    private void doSkip() {
        // Storing false here is what makes SplashActivity send later launches to MainActivity
        // instead of back to this screen.
        SPUtil.put("IS_FIRST_OPEN_APP", false);
        startActivity(new Intent(AgreementActivity.this, MainActivity.class));
        // finish drops this screen, so Back from MainActivity does not return to the agreement.
        finish();
    }

    private void exitApp() {
        // This screen is finished first, and only then is App's exit called.
        finish();
        App.getContext().exit();
    }

    /**
     * 查看服务协议
     */
    private void showAgreement() {
        // The text comes from the constant App.Intent_data.service_agreement and is shown by
        // DialogUtil over this activity.
        DialogUtil.showServiceAgreement(AgreementActivity.this, App.Intent_data.service_agreement);
    }

    /**
     * 查看隐私协议
     */
    private void showPrivacyAgreement() {
        DialogUtil.showPrivacyAgreement(AgreementActivity.this, App.Intent_data.privacy_agreement);
    }
}
