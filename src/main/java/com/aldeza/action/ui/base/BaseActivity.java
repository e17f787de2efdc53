/*
 * Abstract base for activities: onCreate sets a no-title window, inflates the subclass layout from
 * layoutId(), applies the bar settings, calls init, and registers the activity with App, which
 * onDestroy undoes. Helpers build Intents from a class, optionally with key/value extras or with a
 * redirect to LoginActivity when App.Intent_data.token is blank. A loading dialog is kept in
 * loadingDialog between showDialog and dismissDialog. Each time the window gains focus, it
 * requests the user's base info with the shared token. A response code of 20003 sets
 * App.Intent_data.isToRefresh and, while isTan is set, shows a notice whose buttons clear the
 * shared login state.
 */
package com.aldeza.action.ui.base;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.aldeza.action.App;
import com.aldeza.action.R;
import com.aldeza.action.entity.user.UserInfoEntity;
import com.aldeza.action.ui.activity.login.LoginActivity;
import com.aldeza.action.util.JsonUtil;
import com.aldeza.action.util.LogUtil;
import com.aldeza.action.util.NetUtil;
import com.aldeza.action.util.PermissionUtil;
import com.aldeza.action.util.SPUtil;
import com.aldeza.action.util.StringUtil;
import com.aldeza.action.util.ToastUtil;
import com.aldeza.action.util.ViewUtil;
import com.aldeza.action.util.WebViewUtil;
import com.aldeza.action.util.okhttp.HttpService;
import com.aldeza.action.util.okhttp.HttpUtil;
import com.aldeza.action.util.steepbar.StauBarUtil;

/**
 * BaseActivity基类
 *
 */
public abstract class BaseActivity extends FragmentActivity{
    /**
     * 提供子类访问
     */
    protected BaseActivity mActivity;
    /**
     * Reused across showDialog calls; dismissDialog nulls it, so the next showDialog after a
     * dismissal builds a fresh dialog.
     */
    private AlertDialog loadingDialog;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mActivity = this;
        // requestWindowFeature has to run before setContentView, which is why it comes before the
        // layout is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(layoutId());
        setBarStatus(true);
        // init runs after setContentView so subclasses can look up views in their layout.
        init(savedInstanceState);
        LogUtil.d("REPEAT_TAG", StringUtil.formatKeyValue("current activity is", getClass().getSimpleName()));
        // Paired with removeActivity in onDestroy, so App's list holds this activity only between
        // creation and destruction.
        App.getContext().addActivity(this);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
            String[] mPermissionList = new String[]{
                    Manifest.permission.WRITE_EXTERNAL_STORAGE,Manifest.permission.ACCESS_FINE_LOCATION,Manifest.permission.CALL_PHONE,Manifest.permission.READ_LOGS,
                    Manifest.permission.READ_PHONE_STATE,Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.SET_DEBUG_APP,Manifest.permission.SYSTEM_ALERT_WINDOW,
                    Manifest.permission.GET_ACCOUNTS,Manifest.permission.WRITE_APN_SETTINGS};
        }
        //设置Android导航栏的颜色
        if (Build.VERSION.SDK_INT >= 21) {
            Window window = getWindow();
            window.setNavigationBarColor(Color.parseColor("#FF000000"));
        }
    }
    /**
     * 设置根布局否能自适应 顶部通知栏和底部导航栏
     * 设置状态栏颜色
    */
    public void setBarStatus(boolean fitsSystemWindows){
        // onCreate calls this with true; because it is public, a subclass can call it again with
        // false to change the root view's setting.
        StauBarUtil.setRootViewFitsSystemWindows(this,fitsSystemWindows);
        StauBarUtil.setTranslucentStatus(this);
        StauBarUtil.setStatusBarColor(this,0xff3195cb);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Results are passed on to PermissionUtil after the framework's own handling, so requests
        // made through it receive their outcome.
        PermissionUtil.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public Resources getResources() {
        // Every call resets the returned Resources to a default Configuration, so values read
        // through it use default settings such as font scale rather than the device's.
        Resources res = super.getResources();
         /*解决 更改系统字体大小影响 应用字体大小的问题*/
        Configuration config=new Configuration();
        config.setToDefaults();
        res.updateConfiguration(config,res.getDisplayMetrics() );
        return res;
    }


    public void startActivity(Class<?> activityClass) {
        Intent intent = new Intent(mActivity, activityClass);
        startActivity(intent);
    }

    public void startActivityIfLogin(Class<?> activityClass) {
        Intent intent;
        // A blank token counts as logged out: the requested class is ignored and LoginActivity
        // opens instead.
        if(StringUtil.isBlank(App.Intent_data.token)){
            intent = new Intent(mActivity, LoginActivity.class);
        }else{
            intent = new Intent(mActivity, activityClass);
        }
        startActivity(intent);
    }

    public void startActivity(Class<?> activityClass, String... params) {
        Intent intent = new Intent(mActivity, activityClass);
        // params are read as alternating key, value pairs. With ("id","7","type","a"), the loop
        // puts id=7 and then type=a. An odd count such as three strings adds no extras, and the
        // activity starts without any.
        if (params != null && params.length % 2 == 0) {
            String key = "";
            for (int i = 0; i < params.length; i++) {
                if (i % 2 == 0) {
                    key = params[i];
                } else {
                    String value = params[i];
                    intent = intent.putExtra(key, value);
                }
            }
        }
        startActivity(intent);
    }

    /**
     * 初始化操作
     */
    protected abstract void init(Bundle savedInstanceState);

    /**
     * 设置当前页面的layout id
     *
     * @return int
     */
    protected abstract int layoutId();

    @Override
    protected void onDestroy() {
        super.onDestroy();
        App.getContext().removeActivity(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        LogUtil.d("REPEAT_TAG", StringUtil.formatKeyValue("last activity is", getClass().getSimpleName()));
    }

    public void showDialog() {
        // Passing an empty string makes showDialog hide the text view, so only the loading layout
        // shows.
        showDialog("");
    }

    public void showDialog(String content) {
        // Nothing is shown once the activity is finishing.
        if (isFinishing()) {
            //finish
        } else {
            if (loadingDialog == null) {
                loadingDialog = new AlertDialog.Builder(mActivity).create();
            }
            loadingDialog.show();
            loadingDialog.show();
            Window window = loadingDialog.getWindow();
            // The layout is set on the window after show(), the same order the warning dialog
            // below relies on for its layout attributes to apply.
            window.setContentView(R.layout.dialog_loading);
            // 设置背景颜色透明
            window.setBackgroundDrawableResource(R.color.transparent);
            // 清除FLAG
            window.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM
                    | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
            // 显示软键盘
            window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);

            TextView textView = ViewUtil.$(loadingDialog.getWindow(), R.id.tvContent);

            // Non-empty content is shown in tvContent; null or empty content hides the label.
            if (!TextUtils.isEmpty(content)) {
                textView.setText(content);
                textView.setVisibility(View.VISIBLE);
            } else {
                textView.setVisibility(View.GONE);
            }

            loadingDialog.setCanceledOnTouchOutside(false);
        }
    }

    public void dismissDialog() {
        // Only a dialog that is showing on a live activity is dismissed and released; otherwise
        // loadingDialog is kept, and a later showDialog reuses it.
        if (loadingDialog != null && loadingDialog.isShowing() && !isFinishing() && !isDestroyed()) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
    }
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // This fires on every focus gain, for example on returning from another activity or after
        // a dialog closes, so the request and the network check repeat that often.
        if(hasFocus){
            getUserBaseInfo();

            // The network check runs regardless of the request and does not wait for its result.
            if(!NetUtil.isNetworkAvailable()){
                LogUtil.w("HTTP_TAG", "网络异常，请检查网络后重试");
                ToastUtil.showShort("网络异常，请检查网络后重试");
            }
        }
    }
    private void getUserBaseInfo(){
        // The request is sent with whatever token is current, even a blank one; only the callback
        // acts on the reply.
        HttpService.getUserBaseInfo(App.Intent_data.token, new HttpUtil.ResponseCallBack() {
            @Override
            public void onResponseCallBackSuccess(String response) {
                UserInfoEntity userInfoEntity = JsonUtil.fromJson(response, UserInfoEntity.class);
                // code is appended to an empty string so the comparison with "20003" works
                // whatever type code has; a null entity skips everything.
                if(userInfoEntity!=null&&"20003".equals("" + userInfoEntity.code)){
                    // Set whenever the code matches, even when the notice below is not shown.
                    App.Intent_data.isToRefresh = true;
                    //先弹出dialog提示用户被迫下线了（页面已关闭时不弹，留给下一个获得焦点的页面）
                    if(App.Intent_data.isTan && !isFinishing() && !isDestroyed()){
                        final AlertDialog dialog;
                        dialog = new AlertDialog.Builder(mActivity).create();
                        dialog.show();
                        //注意：下面一行代码,必须放在dialog.show()之后,否则布局属性无效
                        Window window = dialog.getWindow();
                        assert window != null;
                        window.setContentView(R.layout.dialog_waring);
                        window.setBackgroundDrawableResource(R.color.transparent);
                        dialog.setCanceledOnTouchOutside(false);

                        ViewUtil.setText(window, R.id.tvTitle, "下线通知");
                        ViewUtil.setText(window, R.id.tvCancel, "取消");
                        ViewUtil.setText(window, R.id.tvOK, "重新登陆");
                        ViewUtil.setHtmlText(ViewUtil.$(window, R.id.tvContent), "您的账号在另一个地点登录，您被迫下线了。如果不是您本人的操作，那么您的密码可能已经泄露，建议您修改密码");
                        ViewUtil.$(window, R.id.tvOK).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                                // OK clears the token in memory and in SPUtil storage, clears the
                                // cookie field and WebView cookies, then opens LoginActivity.
                                App.Intent_data.isTan=false;
                                dialog.dismiss();
                                App.Intent_data.token = "";
                                App.Intent_data.currentLoginUser = null;
                                SPUtil.remove("token");
                                // 清除cookie
                                App.Intent_data.cookie = "";
                                WebViewUtil.removeCookie();
                                startActivity(LoginActivity.class);
                            }
                        });
                        ViewUtil.$(window, R.id.tvCancel).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Cancel clears the token and user like OK, but keeps the cookies
                                // and stays on the current page.
                                App.Intent_data.isTan=false;
                                App.Intent_data.token = "";
                                App.Intent_data.currentLoginUser = null;
                                SPUtil.remove("token");
                                dialog.dismiss();
                            }
                        });
                    }

                }
            }

            @Override
            public void onResponseCallBackError(String fail) {
                // A failed request clears isTan, so no notice appears for later matching responses
                // until isTan is set again.
                App.Intent_data.isTan=false ;
            }
        });
    }

}
