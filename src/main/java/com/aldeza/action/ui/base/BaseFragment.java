/*
 * Abstract base for fragments hosted by a BaseActivity: onCreateView inflates layoutId() into
 * rootView, applies status bar settings to the host window, and calls init before returning the
 * view. Navigation helpers delegate to the host's BaseActivity methods, and back presses go
 * through BackHandlerHelper. When the fragment is shown again after being hidden, it repeats the
 * host's user-info request and network check. It shows the same offline notice and clears the
 * shared App.Intent_data login state the same way.
 */
package com.aldeza.action.ui.base;

import android.app.AlertDialog;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.aldeza.action.App;
import com.aldeza.action.R;
import com.aldeza.action.entity.user.UserInfoEntity;
import com.aldeza.action.ui.activity.login.LoginActivity;
import com.aldeza.action.util.JsonUtil;
import com.aldeza.action.util.LogUtil;
import com.aldeza.action.util.NetUtil;
import com.aldeza.action.util.SPUtil;
import com.aldeza.action.util.StringUtil;
import com.aldeza.action.util.ToastUtil;
import com.aldeza.action.util.ViewUtil;
import com.aldeza.action.util.WebViewUtil;
import com.aldeza.action.util.okhttp.HttpService;
import com.aldeza.action.util.okhttp.HttpUtil;
import com.aldeza.action.util.steepbar.StauBarUtil;

/**
 * 对所有fragment的统一管理
 *
 * 该类需要注意的是:
 *     1.如果某个fragment需要对返回键进行监听，请实现{@link BackHandlerHelper.FragmentBackHandler}接口
 */
public abstract class BaseFragment extends Fragment implements BackHandlerHelper.FragmentBackHandler {

    /**
     * Assigned in onCreateView before init runs, so init can find views through it.
     */
    protected View rootView;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment's view is added to the container when
        // onCreateView returns it.
        rootView = inflater.inflate(layoutId(), container, false);
        // Sets the host root to false, replacing the true applied by BaseActivity.onCreate.
        StauBarUtil.setRootViewFitsSystemWindows(getActivity(),false);
        StauBarUtil.setTranslucentStatus(getActivity());
        init(savedInstanceState);
        if (Build.VERSION.SDK_INT >= 21) {
            Window window = getActivity().getWindow();
            window.setNavigationBarColor(Color.parseColor("#FF000000"));
        }
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reapplied on each resume, so the host root is back at false even if setBarStatus(true)
        // ran meanwhile.
        StauBarUtil.setRootViewFitsSystemWindows(getActivity(),false);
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

    protected BaseActivity baseActivity(){
        // The cast requires the fragment to be attached to a BaseActivity; every navigation helper
        // below depends on it.
        return (BaseActivity)getActivity();
    }

    protected void startActivity(Class<?> activityClass) {
        baseActivity().startActivity(activityClass);
    }

    protected void startActivity(Class<?> activityClass, String... params) {
        baseActivity().startActivity(activityClass, params);
    }

    protected void startActivityIfLogin(Class<?> activityClass) {
        baseActivity().startActivityIfLogin(activityClass);
    }

    protected void startActivityIfLogin(Class<?> activityClass, String... params) {
        // Unlike the one-argument variant, the token check runs here and then reuses this
        // fragment's own helpers, which send a blank-token user to LoginActivity.
        if(StringUtil.isBlank(App.Intent_data.token)){
            startActivity(LoginActivity.class);
        }else{
            startActivity(activityClass, params);
        }
    }

    @Override
    public boolean onBackPressed() {
        // Returns whatever BackHandlerHelper decides for this fragment; the host uses the result
        // to tell whether the press was consumed.
        return BackHandlerHelper.handleBackPress(this);
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /*
  当隐藏或者显示时候调用该方法，一开始是show的，当调用hide时，调用该方法，再一次show的时候，也调用该方法
   */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // The check runs only when hidden is false, that is, when this fragment is shown again.
        if(!hidden){
            // The framework calls onHiddenChanged only on hide and show changes, not on the first
            // display, so the first appearance sends no request from here.
            getUserBaseInfo();
            if(!NetUtil.isNetworkAvailable()){
                LogUtil.w("HTTP_TAG", "网络异常，请检查网络后重试");
                ToastUtil.showShort("网络异常，请检查网络后重试");
            }
        }
    }

    private void getUserBaseInfo(){
        HttpService.getUserBaseInfo(App.Intent_data.token, new HttpUtil.ResponseCallBack() {
            @Override
            public void onResponseCallBackSuccess(String response) {
                UserInfoEntity userInfoEntity = JsonUtil.fromJson(response, UserInfoEntity.class);
                // Same check as the activity: null entities are skipped, and code is compared as a
                // string.
                if(userInfoEntity!=null&& "20003".equals("" + userInfoEntity.code)){
                    App.Intent_data.isToRefresh = true;
                    //先弹出dialog提示用户被迫下线了（已离开或正在关闭页面时不弹）
                    if(App.Intent_data.isTan && getActivity() != null && !getActivity().isFinishing()){
                        final AlertDialog dialog;
                        dialog = new AlertDialog.Builder(getActivity()).create();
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
                                // OK clears the login state and cookies, then opens LoginActivity
                                // through the host.
                                App.Intent_data.isTan=false ;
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
                                // Cancel clears the token and user but keeps the cookies and the
                                // current page.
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

            }
        });
    }
}
