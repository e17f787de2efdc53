/*
 * Builds the app settings screen as a list of rows, each filled and wired by initCommonListItem,
 * and routes every row click and the logout button through one shared click listener that switches
 * on the view id. Rows lead to the password screen, message alert settings, a server version
 * check, cache clearing, logout and account deletion. Logout and account deletion share one flow:
 * they need a non-blank token in App.Intent_data, call the server, and on a success reply clear
 * the stored login state and open the login screen. Status bar heights are computed only for a
 * debug log.
 */
package com.aldeza.action.ui.activity.personal;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.aldeza.action.App;
import com.aldeza.action.R;
import com.aldeza.action.entity.base.BaseResponseEntity;
import com.aldeza.action.entity.device.UpdateAppVersionEntity;
import com.aldeza.action.ui.activity.CommonWebViewActivity;
import com.aldeza.action.ui.activity.login.LoginActivity;
import com.aldeza.action.ui.activity.login.RegisterActivity;
import com.aldeza.action.ui.base.BaseActivity;
import com.aldeza.action.ui.listener.OnNoDoubleClickListener;
import com.aldeza.action.ui.widget.TopBar;
import com.aldeza.action.util.DialogUtil;
import com.aldeza.action.util.FileUtil;
import com.aldeza.action.util.JsonUtil;
import com.aldeza.action.util.LogUtil;
import com.aldeza.action.util.SPUtil;
import com.aldeza.action.util.StringUtil;
import com.aldeza.action.util.ToastUtil;
import com.aldeza.action.util.ViewUtil;
import com.aldeza.action.util.WebViewUtil;
import com.aldeza.action.util.okhttp.HttpService;
import com.aldeza.action.util.okhttp.HttpUtil;

//设置界面
public class SettingActivity extends BaseActivity {

    /**
     * Supplies the layout that must hold every row id looked up in init and initCommonListItem.
     */
    @Override
    protected int layoutId() {
        return R.layout.activity_setting;
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        TopBar topBar = ViewUtil.$(mActivity, R.id.topBar);
        topBar.setTopBarTitle("APP设置");
        // Only a logged-in user whose isOwnPassword is true gets the reset label; a user without
        // it and the no-user case both fall to the set label.
        if (App.Intent_data.currentLoginUser != null) {
            if (App.Intent_data.currentLoginUser.isOwnPassword) {
                initCommonListItem(mActivity, R.id.rlResetPassword,
                        R.string.setting_reset_password, "", true);
            } else {
                initCommonListItem(mActivity, R.id.rlResetPassword,
                        R.string.setting_set_password, "", true);
            }
        } else {
            initCommonListItem(mActivity, R.id.rlResetPassword,
                    R.string.setting_set_password, "", true);
        }
        // Passing false hides the pay password row with GONE, so it takes no space, though it
        // still receives the shared click listener.
        initCommonListItem(mActivity, R.id.rlResetPayPassword,
                R.string.setting_reset_pay_password, "", false);
        initCommonListItem(mActivity, R.id.rlNewMessageReminding,
                R.string.setting_new_message_reminding, "", true);
        // The right-hand text shows the cache size as FileUtil.cacheSize() reports it when the
        // screen is built; clearCache repeats this call to refresh it after cleaning.
        initCommonListItem(mActivity, R.id.rlClearCache,
                R.string.setting_clear_cache, FileUtil.cacheSize(), true);
        // The version shown here is the same literal that updateAppVersion sends to the server and
        // compares against.
        initCommonListItem(mActivity, R.id.rlUpdateAppVersion,
                R.string.setting_update_app_version, "1.0.9", true);
        initCommonListItem(mActivity, R.id.rlDeleteUser,
                R.string.delete_user, "", true);
        // The logout button is not a list row, so it is wired to the listener here instead of
        // through initCommonListItem.
        ViewUtil.setOnNoDoubleClickListener(mActivity, clickListener, R.id.loginOut);

    }

    /**
     * 初始化列表
     *
     * @param activity     所在的Activity
     * @param parentId     最外面的 layoutid
     * @param textId       标题
     * @param right        右侧显示的内容
     * @param isVisible    是否显示该项
     */
    private void initCommonListItem(Activity activity,
                                    int parentId, int textId, String right, boolean isVisible) {
        // Each row must be a RelativeLayout containing children with ids tvLeft and tvRight, which
        // get the title and the right-hand text.
        RelativeLayout relativeLayout = ViewUtil.$(activity, parentId);
        if (isVisible) {
            relativeLayout.setVisibility(View.VISIBLE);
        } else {
            relativeLayout.setVisibility(View.GONE);
        }
        TextView tv = ViewUtil.$(relativeLayout, R.id.tvLeft);
        tv.setText(textId);
        TextView tvRight = ViewUtil.$(relativeLayout, R.id.tvRight);
        tvRight.setText(right);
        // Every row, visible or not, gets the same listener, so its click is routed by id in
        // onNoDoubleClick.
        relativeLayout.setOnClickListener(clickListener);

        // Runs once per call, so building the screen logs both status bar heights six times, and
        // each cache refresh logs them again.
        LogUtil.d("HTTP_TAG",
                "状态栏高度1 = " + getStatusBarHeight1(this) + "\n" + "状态栏高度2 ="
                        + getStatusBarHeight2(this));
    }


    /**
     * 检查并更新app版本
     */
    private void updateAppVersion() {
        // The progress dialog opened here is dismissed first on both the success and error paths,
        // before any toast or prompt.
        showDialog();
        HttpService.app_versions(1, "1.0.9", new HttpUtil.ResponseCallBack() {
            @Override
            public void onResponseCallBackSuccess(String json) {
                dismissDialog();
                LogUtil.d("HTTP_TAG", "版本更新返回的json数据" + json);
                // A null parse result, a non-success flag or missing data all end in the same
                // up-to-date toast as a matching version.
                final UpdateAppVersionEntity entity = JsonUtil.fromJson(json, UpdateAppVersionEntity.class);
                if (entity != null && entity.isSuccess() && entity.data != null) {
                    // The check is plain string inequality, with "" + packageVer turning any value
                    // into text: a reply of 1.1.0 opens the prompt, and so does any other text
                    // that is not exactly 1.0.9.
                    if (!"1.0.9".equals("" + entity.data.packageVer)) {
                        String content = "有可用的新版本V" + entity.data.packageVer;

                        // Only confirm is overridden, so only the update button leads anywhere; it
                        // opens packageUrl in CommonWebViewActivity under the COMMON_URL extra.
                        DialogUtil.warning(mActivity, "提  示", content, "忽略此版本", "立即更新", new DialogUtil.ConfirmCancelInterface.Null() {
                            @Override
                            public void confirm() {
                                startActivity(CommonWebViewActivity.class, "COMMON_URL", entity.data.packageUrl);

                            }

                        });
                    } else {
                        ToastUtil.showShort("您当前已是最新版本");
                    }
                } else {
                    ToastUtil.showShort("您当前已是最新版本");
                }
            }

            @Override
            public void onResponseCallBackError(String error) {
                dismissDialog();
                // A request error reports the same up-to-date message as a matching version, and
                // the error text itself is not shown.
                ToastUtil.showShort("您当前已是最新版本");
            }

        });

    }


    /**
     * 清除缓存
     */
    private void clearCache() {
        // When the size string equals "0B", compared without case, no dialog opens and the click
        // does nothing.
        if (!"0B".equalsIgnoreCase(FileUtil.cacheSize())) {
            DialogUtil.warning(mActivity, "确定要清理缓存吗？", new DialogUtil.ConfirmCancelInterface.Null() {
                @Override
                public void confirm() {
                    FileUtil.cleanCacche();
                    deleteDatabase("");
                    // Re-running initCommonListItem after cleaning rewrites the row's right-hand
                    // text with the new size; title, visibility and listener are reapplied
                    // unchanged.
                    initCommonListItem(mActivity, R.id.rlClearCache,
                            R.string.setting_clear_cache,
                            FileUtil.cacheSize(), true);
                }
            });
        }
    }


    /**
     * As an instance field initializer this runs during construction, before init, so the listener
     * is already set when init and initCommonListItem attach it to the views.
     */
    private OnNoDoubleClickListener clickListener = new OnNoDoubleClickListener() {
        @Override
        public void onNoDoubleClick(final View v) {
            // Ids without a case, such as rlResetPayPassword, fall through the switch with no
            // action.
            switch (v.getId()) {
                case R.id.rlResetPassword:
                    // The value put under INTENT_FLAG_INTO_REGISTER is the only extra this intent
                    // carries to RegisterActivity.
                    Intent intent = new Intent();
                    intent.setClass(mActivity, RegisterActivity.class);

                    // This uses the same test as the label choice in init. A logged-in user with
                    // isOwnPassword gets INTENT_FLAG_RESET_PASSWORD. Everyone else, including no logged-in user,
                    // gets INTENT_FLAG_SET_PASSWORD.
                    if (App.Intent_data.currentLoginUser != null
                            && App.Intent_data.currentLoginUser.isOwnPassword) {
                        intent.putExtra("INTENT_FLAG_INTO_REGISTER", RegisterActivity.INTENT_FLAG_RESET_PASSWORD);
                    } else {
                        intent.putExtra("INTENT_FLAG_INTO_REGISTER", RegisterActivity.INTENT_FLAG_SET_PASSWORD);
                    }

                    startActivity(intent);
                    break;
                case R.id.rlNewMessageReminding:
                    startActivity(NewMessageAlertsSetActivity.class);
                    break;
                case R.id.rlUpdateAppVersion:
                    updateAppVersion();
                    break;
                case R.id.rlClearCache:
                    clearCache();
                    break;
                case R.id.loginOut:
                    // Logout runs only after the user confirms this dialog.
                    DialogUtil.warning(mActivity, "确定要退出登录吗?", new DialogUtil.ConfirmCancelInterface.Null() {
                        @Override
                        public void confirm() {
                            // The screen closes only when the logout reply succeeds (logOff
                            // finishes it then); on a failure it stays with the message.
                            logOff();
                        }
                    });
                    break;
                case R.id.rlDeleteUser:
                    // Account deletion also needs confirmation; the empty cancel override leaves
                    // the screen as it was.
                    DialogUtil.warning(mActivity, "确定要注销用户吗？", new DialogUtil.ConfirmCancelInterface.Null() {
                        @Override
                        public void confirm() {
                            deleteUser();
                        }

                        @Override
                        public void cancel() {

                        }
                    });
                    break;
            }
        }
    };

    /**
     * With a blank token no request is sent and only the please-log-in toast appears.
     */
    public void logOff() {
        if (StringUtil.isNotBlank(App.Intent_data.token)) {
            showDialog("退出登录.....");
            HttpService.loginOut(false, App.Intent_data.token, new HttpUtil.ResponseCallBack() {
                @Override
                public void onResponseCallBackSuccess(String json) {
                    dismissDialog();
                    LogUtil.d("HTTP_TAG", "用户退出登录返回的数据json=====：" + json);
                    BaseResponseEntity baseResponseEntity = JsonUtil.fromJson(json, BaseResponseEntity.class);
                    // A null parse result or a failure flag leaves all login state untouched and
                    // toasts the server msg, or empty text when nothing was parsed.
                    if (baseResponseEntity != null && baseResponseEntity.isSuccess()) {
                        ToastUtil.showShort("退出登录成功");

                        // Sets isToMianActivity and isTan, then clears the in-memory token, user
                        // and cookie together with the persisted token and the WebView cookies, so
                        // a later isNotBlank(token) check fails.
                        App.Intent_data.isToMianActivity = true;
                        App.Intent_data.isTan = false;
                        App.Intent_data.token = "";
                        App.Intent_data.currentLoginUser = null;
                        SPUtil.remove("token");

                        App.Intent_data.cookie = "";
                        WebViewUtil.removeCookie();
                        // Replaces whatever h5url was stored with the bundled local home page.
                        SPUtil.put("h5url", "file:////android_asset/YXHealthySpiritNew/Home.html?isOfficial=true");
                        LogUtil.d("HTTP_TAG", "退出登录后的cookie===" + App.Intent_data.cookie);

                        // The screen closes and the login screen opens only after all login state
                        // has been cleared.
                        finish();
                        startActivity(LoginActivity.class);

                    } else {
                        ToastUtil.showShort("" + (baseResponseEntity == null ? "" : baseResponseEntity.msg));
                    }
                }

                @Override
                public void onResponseCallBackError(String error) {
                    // On a request error the dialog is closed and the error shown. Token, user and
                    // cookie stay as they were.
                    dismissDialog();
                    ToastUtil.showShort("" + error);
                }
            });
        } else {
            ToastUtil.showShort("请先登录！");
        }

    }

    /**
     * Follows the logOff flow with the deleteUser request: a blank token skips the request, a
     * success reply clears the same login state and opens the login screen, and any other reply
     * keeps it.
     */
    public void deleteUser() {
        if (StringUtil.isNotBlank(App.Intent_data.token)) {
            showDialog("注销用户.....");
            HttpService.deleteUser(false, App.Intent_data.token, new HttpUtil.ResponseCallBack() {
                @Override
                public void onResponseCallBackSuccess(String json) {
                    dismissDialog();
                    LogUtil.d("HTTP_TAG", "注销用户返回的数据json=====：" + json);
                    BaseResponseEntity baseResponseEntity = JsonUtil.fromJson(json, BaseResponseEntity.class);
                    if (baseResponseEntity != null && baseResponseEntity.isSuccess()) {
                        ToastUtil.showShort("注销用户成功");

                        App.Intent_data.isToMianActivity = true;
                        App.Intent_data.isTan = false;
                        App.Intent_data.token = "";
                        App.Intent_data.currentLoginUser = null;
                        SPUtil.remove("token");

                        App.Intent_data.cookie = "";
                        WebViewUtil.removeCookie();
                        SPUtil.put("h5url", "file:////android_asset/YXHealthySpiritNew/Home.html?isOfficial=true");
                        LogUtil.d("HTTP_TAG", "退出登录后的cookie===" + App.Intent_data.cookie);

                        finish();
                        startActivity(LoginActivity.class);

                    } else {
                        ToastUtil.showShort("" + (baseResponseEntity == null ? "" : baseResponseEntity.msg));
                    }
                }

                @Override
                public void onResponseCallBackError(String error) {
                    // As in logOff, a request error only closes the dialog and shows the error,
                    // keeping token and user.
                    dismissDialog();
                    ToastUtil.showShort("" + error);
                }
            });
        } else {
            ToastUtil.showShort("请先登录！");
        }

    }

    /**
     * Looks up the platform dimen status_bar_height; getIdentifier returns 0 when no such resource
     * exists, and the result then stays 0.
     */
    private int getStatusBarHeight1(Context context) {
        int result = 0;
        int resourceId = context.getResources().getIdentifier(
                "status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = context.getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

    /**
     * Estimates the height as 25 density-independent pixels rounded up: at density 2.75 this gives
     * ceil(68.75) = 69.0.
     */
    private double getStatusBarHeight2(Context context) {
        return Math.ceil(25 * context.getResources()
                .getDisplayMetrics().density);
    }

    /**
     * Deletes the two WebView cache databases by name; any exception is caught and only its stack
     * trace is printed.
     */
    public void clearWebViewCache() {
        //清理Webview缓存数据库
        try {
            deleteDatabase("webview.db");
            deleteDatabase("webviewCache.db");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


}
