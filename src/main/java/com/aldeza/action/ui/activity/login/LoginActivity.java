/*
 * Drives the login screen, which offers SMS-code or password sign-in with a phone number, plus QQ,
 * WX and WB sign-in. init() finds the views, switches to code mode and wires the listeners; after
 * that, clickListener sends each button to a mode switch, login(), a third-party helper or another
 * screen. A phone login ends in responseCallBack, while a third-party login comes back as a
 * Handler message, goes through thirdLogin() and ends in thirdResponseCallBack. Both success paths
 * store the token in SPUtil and App.Intent_data, call getTokenByUid() and open MainActivity.
 * isCodeLogin and isClickAuthCode are shared state that decide how the text watchers and the login
 * callback behave.
 */
package com.aldeza.action.ui.activity.login;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextPaint;
import android.text.method.HideReturnsTransformationMethod;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.aldeza.action.App;
import com.aldeza.action.MainActivity;
import com.aldeza.action.R;
import com.aldeza.action.common.BaseHandler;
import com.aldeza.action.common.What;
import com.aldeza.action.entity.base.BaseResponseEntity;
import com.aldeza.action.entity.login.QQLoginRequestEntity;
import com.aldeza.action.entity.login.SinaWeiboLoginRequestEntity;
import com.aldeza.action.entity.login.ThirdLoginRequestEntity;
import com.aldeza.action.entity.login.WXLoginRequestEntity;
import com.aldeza.action.entity.user.TokenByUidEntity;
import com.aldeza.action.ui.base.BaseActivity;
import com.aldeza.action.ui.listener.OnNoDoubleClickListener;
import com.aldeza.action.ui.listener.OnTextWatcher;
import com.aldeza.action.ui.widget.InputView;
import com.aldeza.action.util.DialogUtil;
import com.aldeza.action.util.JsonUtil;
import com.aldeza.action.util.LogUtil;
import com.aldeza.action.util.SPUtil;
import com.aldeza.action.util.StringUtil;
import com.aldeza.action.util.ThirdLoginHelper;
import com.aldeza.action.util.ToastUtil;
import com.aldeza.action.util.ViewUtil;
import com.aldeza.action.util.okhttp.HttpService;
import com.aldeza.action.util.okhttp.HttpUtil;
import com.umeng.socialize.UMShareAPI;

/**
 * 登录Activity
 */
public class LoginActivity extends BaseActivity {

    TextView tvShortMessage; // 短信登录
    TextView tvUserPassword ; // 用户密码登录
    InputView etInput_user ; // 输入手机号
    InputView etInput_password ; // 输入验证码或密码
    View topView ; // 顶部的View
    LinearLayout layout_bottom; // 底部的LinearView
    TextView loginButton ; // 登录按钮
    /**
     * The two paints are first fetched in the code-mode branch of shortMessageOrUserPassword; the
     * password-mode branch reuses them without fetching, so code mode must run first, as init()
     * ensures.
     */
    TextPaint tpShortMessage;
    TextPaint tpUserPassword;
    private CheckBox checkBox;
    /**
     * 当前登录方式  短信：true   密码：false
     */
    private boolean isCodeLogin ;
    private String qqAppid; // QQ授权返回的appid

    /**
     * 倒计时60s的计时器对象
     */
    public CountDownTimer timer = new CountDownTimer(60000,1000) {

        // Integer division truncates the remaining milliseconds, so 45300 ms left shows as "45s".
        @SuppressLint("SetTextI18n")
        @Override
        public void onTick(long millisUntilFinished) {
            etInput_password.tvAuthCode.setText(millisUntilFinished/1000+"s");
        }

        // When the countdown ends, the flag is cleared first so the phone text watcher may again
        // control the button, then the label and enabled look are restored.
        @Override
        public void onFinish() {
            isClickAuthCode = false;
            etInput_password.tvAuthCode.setText("验证码");
            setBtnState(true,etInput_password.tvAuthCode);
        }
    };

    /**
     * True from a valid code request until the timer finishes; while it is true, the phone watcher
     * leaves the code button alone, so typing cannot re-enable it mid-countdown.
     */
    private boolean isClickAuthCode = false;

    @Override
    protected int layoutId() {
        return R.layout.activity_login;
    }

    /**
     * Receives the third-party authorization result; msg.obj is expected to be the JSON String
     * from the sign-in helper, and msg.what says which service it came from.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new BaseHandler(this) {

        @Override
        public void handleMessage(Message msg, int what) {
            // Error and cancel results are dropped here with no message to the user, before any
            // cast of msg.obj to String.
            if (msg.what==What.THIRD_LOGIN.onError||msg.what==What.THIRD_LOGIN.onCancel) return;
            LogUtil.d("HTTP_TAG","handler收到的json-----------------\n"+msg.obj);
            switch (msg.what) {
                case What.THIRD_LOGIN.QQ:
                    QQLoginRequestEntity QQentity =  JsonUtil.fromJson((String) msg.obj, QQLoginRequestEntity.class);
                    if (QQentity!=null)
                    {
                        // qqAppid must be stored before thirdLogin(), because the QQ branch there
                        // reads this field rather than taking it as a parameter.
                        qqAppid = QQentity.appid;
                        thirdLogin("QQ",QQentity.access_token,QQentity.openid);
                    }
                    else
                    {
                        ToastUtil.showShort("QQentity == null");

                    }
                    break;
                case What.THIRD_LOGIN.WeiXin:
                    // WX sends access_token and openid, with no appid, to the same thirdLogin
                    // path.
                    WXLoginRequestEntity WXentity = JsonUtil.fromJson((String) msg.obj, WXLoginRequestEntity.class);
                    if (WXentity!=null)
                    {
                        thirdLogin("WX",WXentity.access_token,WXentity.openid);
                    }
                    else
                    {
                        ToastUtil.showShort("WXentity == null");

                    }
                    break ;
                case What.THIRD_LOGIN.SinaWeiBo:
                    SinaWeiboLoginRequestEntity WBentity = JsonUtil.fromJson((String) msg.obj, SinaWeiboLoginRequestEntity.class);
                    if (WBentity!=null)
                    {
                        // For WB the user id is the uid field, passed where the other services
                        // pass openid.
                        thirdLogin("WB",WBentity.access_token,WBentity.uid);
                    }
                    else
                    {
                        ToastUtil.showShort("WBentity == null");

                    }
                    break ;
            }
        }
    };



    @Override
    protected void init(Bundle savedInstanceState) {
        // All view lookups must come before shortMessageOrUserPassword and initEventListener
        // below, since both use these fields at once.
        tvShortMessage = ViewUtil.$(mActivity, R.id.tvShortMessage);
        tvUserPassword = ViewUtil.$(mActivity, R.id.tvUserPassword);
        etInput_user = ViewUtil.$(mActivity, R.id.etInput_user);
        etInput_password = ViewUtil.$(mActivity, R.id.etInput_password);
        topView=ViewUtil.$(mActivity,R.id.topView);
        layout_bottom=ViewUtil.$(mActivity,R.id.layout_bottom);
        loginButton = ViewUtil.$(mActivity, R.id.loginButton);
        checkBox=ViewUtil.$(mActivity,R.id.checkbox_login);
        ViewGroup.LayoutParams topViewParams=topView.getLayoutParams();
        ViewGroup.LayoutParams layout_bottomParams=layout_bottom.getLayoutParams();
        // The division happens before the multiplication, so a height of 1920 gives 1920/7 = 274,
        // then 548; the bottom gets 1920/8 = 240.
        topViewParams.height=App.getContext().height/7*2;
        layout_bottomParams.height=App.getContext().height/8;
        topView.setLayoutParams(topViewParams);
        // One shared listener serves every listed id, and clickListener tells them apart by view
        // id.
        ViewUtil.setOnClickListener(mActivity,clickListener
                ,R.id.loginButton
                ,R.id.tvShortMessage
                ,R.id.tvUserPassword
                ,R.id.register
                ,R.id.tvAgreement
                ,R.id.privacyAgreement
                ,R.id.ivQQ
                ,R.id.ivWeiChat
                ,R.id.ivWeiBo
                ,R.id.forgetPassword
                ,R.id.ivCloseLogin
                ,R.id.noReceiveCode);
        // Starting in code mode sets isCodeLogin to true and fills both TextPaint fields, which
        // password mode relies on later.
        shortMessageOrUserPassword(true);
        initEventListener();
        // Both inputs share one focus listener that tells them apart by the view they belong to.
        ViewUtil.setOnFocusChangeListener(onFocusChangeListener, etInput_user.etInput, etInput_password.etInput);
        LogUtil.d("logincheckbnt",checkBox.isChecked());
        // The checkbox listener is attached only after its state is logged, so the starting check
        // state is not copied into App.Intent_data.isauthorized until the user toggles it.
        setCheckBox();
    }

    /**
     * Runs the app-wide Umeng setup; login paths call it only once App.Intent_data.isauthorized is
     * true.
     */
    private void initUmengOldConfig() {
        App.getContext().egInitUmengOld();
    }

    private void setCheckBox() {
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                // Mirrors the agreement checkbox into a global flag that later decides whether the
                // Umeng setup runs at login.
                if (isChecked) {
                    App.Intent_data.isauthorized = true;
                }else {
                    App.Intent_data.isauthorized = false;
                }
                LogUtil.d("login_check","login_check:"+checkBox.isChecked());

            }
        });
    }

    /*
    * 设置按钮是否可用，并切换对应的背景
    * */
    private void setBtnState(boolean enable, TextView tvView) {
        // Focusable, enabled and background are changed together so a disabled button cannot be
        // clicked or focused, and it looks gray.
        tvView.setFocusable(enable); // 设置可以获得焦点
        tvView.setEnabled(enable); // 设置可以点击
        tvView.setBackground(
                enable
                        ? getApplication().getDrawable(R.drawable.shape_corner_blue_fill)
                        : getApplication().getDrawable(R.drawable.shape_corner_gray_fill));
    }


    /**
     * 输入框与验证码按钮的事件监听
     */
    private void initEventListener() {
        /**
         * 获取验证码的按钮点击事件
         */
        etInput_password.setTvAuthCodeClickListener(new OnNoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                // The countdown starts only for a number that passes StringUtil.isTelephoneNumber;
                // otherwise only a toast is shown and no request is sent.
                if (StringUtil.isTelephoneNumber(ViewUtil.getText(etInput_user.etInput))) {
                    // The flag is set before the timer starts so the phone watcher already sees
                    // the countdown as running.
                    isClickAuthCode = true;
                    timer.start();
                    setBtnState(false, etInput_password.tvAuthCode);
                    sendPhoneCode();
                } else {
                    ToastUtil.showShort("请输入正确的手机号码");
                }
            }
        });
        // 获取验证码按钮的 当手机号为空的情况从不可点击的状态，一旦输入号码就让他可以点击了
        if(StringUtil.isBlank(etInput_user.getTextString())){
            setBtnState(false,etInput_password.tvAuthCode);
        }else {
            setBtnState(true,etInput_password.tvAuthCode);
        }
        // The login button always starts disabled; the watchers enable it only when both fields
        // are non-blank.
        setBtnState(false,loginButton);
        /**
         * 当手机号输入框有内容的时候，就要让获取验证码按钮可以点击，登录按钮也可以点击
         */
        etInput_user.etInput.addTextChangedListener(new OnTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                // While a countdown runs, phone edits do not touch the code button; otherwise it
                // follows whether the phone field is blank.
                if (!isClickAuthCode) {
                    setBtnState(StringUtil.isNotBlank(ViewUtil.getText(etInput_user.etInput)), etInput_password.tvAuthCode);
                }
                // The login button is re-evaluated from phone edits only when the code or password
                // field already has text, so an empty second field never enables it from here.
                if (StringUtil.isNotBlank(ViewUtil.getText(etInput_password.etInput))) {
                    setBtnState(StringUtil.isNotBlank(ViewUtil.getText(etInput_user.etInput)), loginButton);
                }
            }
        });

        /**
         * 当验证码有内容的时候，就要让登录按钮可以点击
         */
        etInput_password.etInput.addTextChangedListener(new OnTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                // Mirror of the phone watcher: password edits decide the login button only when a
                // phone number is present.
                if (StringUtil.isNotBlank(ViewUtil.getText(etInput_user.etInput))) {
                    setBtnState(StringUtil.isNotBlank(ViewUtil.getText(etInput_password.etInput)), loginButton);
                }
            }
        });
    }


    /**
     * 切换短信登录与密码登录时，重新设置输入框与相关控件
     *
     */
    private void shortMessageOrUserPassword(boolean isShortMessage) {
        // 左侧的手机号图片
        etInput_user.setLeftImage(R.drawable.login_username);
        // The length filter caps input at 11 characters in both modes, matching a mobile number.
        etInput_user.etInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(11)});
        etInput_user.setEditHint("请输入手机号");
        etInput_user.setEditInputNumber(); // 设置键盘为数字键盘
        etInput_user.setTvAutnCode(false);
        etInput_user.setEditInputDefaultNumber(); // 将字体还原成默认字体（除去了隐藏验证码时更改的样式）
        // 左侧的验证码图片（为了区别是输入验证码还是密码）
        etInput_password.setLeftImage(isShortMessage?R.drawable.login_verification_code:R.drawable.login_password);
        etInput_password.setEditHint(isShortMessage?"请输入验证码":"请输入登录密码");
        //        手机&密码时显示忘记密码
        ViewUtil.$(mActivity,R.id.forgetPassword).setVisibility(isShortMessage?View.GONE:View.VISIBLE);
//        短信登录时显示收不到验证码
        ViewUtil.$(mActivity,R.id.noReceiveCode).setVisibility(isShortMessage?View.VISIBLE:View.GONE);
        // Both branches reload the last saved account into the phone field and clear the second
        // field, so switching modes never carries a typed code or password across.
        if (isShortMessage) { // 短信验证登录
            isCodeLogin = true;
            // SPUtil.get with a default of "" means a first login shows an empty phone field
            // rather than null.
            etInput_user.etInput.setText(SPUtil.get("LAST_LOGON_IN_ACCOUNT","").toString());
            etInput_password.etInput.setText("");
            etInput_password.setCheckboxVisibility(View.GONE);
            etInput_password.setTvAutnCode(true);
            etInput_password.setEditInputDefaultNumber();
            etInput_password.setEditInputNumber();
            tvShortMessage.setTextSize(20);
            tvShortMessage.setTextColor(getResources().getColor(R.color.blank));
            // Fake bold is applied through the TextPaint because setTextSize and setTextColor
            // cannot make text bold; the paint is kept for the other branch.
            tpShortMessage = tvShortMessage.getPaint();
            tpShortMessage.setFakeBoldText(true);

            tvUserPassword.setTextSize(15);
            tvUserPassword.setTextColor(getResources().getColor(R.color.unBlank));
            tpUserPassword = tvUserPassword.getPaint();
            tpUserPassword.setFakeBoldText(false);
            // 设置验证码输入的明文样式
            etInput_password.etInput.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
            // 错误警告隐藏
            ViewUtil.setVisibility(mActivity,R.id.warnPhone,View.INVISIBLE);
            // Both warnings are hidden on every switch so a message from the other mode does not
            // linger.
            ViewUtil.setVisibility(mActivity,R.id.warnCode,View.INVISIBLE);
            // 用户协议与隐私协议
            ViewUtil.setVisibility(mActivity,R.id.tvAgreement,View.VISIBLE);
            ViewUtil.setVisibility(mActivity,R.id.privacyAgreement,View.VISIBLE);

        } else { // 用户密码登录
            // The login callback reads this flag to choose between the wrong-code and
            // wrong-password toasts.
            isCodeLogin = false;
            etInput_user.etInput.setText(SPUtil.get("LAST_LOGON_IN_ACCOUNT","").toString());
            etInput_password.etInput.setText("");
            etInput_password.setCheckboxVisibility(View.VISIBLE);
            etInput_password.setTvAutnCode(false); // 隐藏ui上的验证码
            tvUserPassword.setTextSize(20);
            tvUserPassword.setTextColor(getResources().getColor(R.color.blank));
            // This uses the paint fetched in the code-mode branch, so it depends on init() having
            // called code mode first.
            tpUserPassword.setFakeBoldText(true);

            tvShortMessage.setTextSize(15);
            tvShortMessage.setTextColor(getResources().getColor(R.color.unBlank));
            tpShortMessage.setFakeBoldText(false);
            // 设置密码与明文的样式可来回切换
            etInput_password.setEditInputTypePassword();
            // 错误警告隐藏
            ViewUtil.setVisibility(mActivity,R.id.warnPhone,View.INVISIBLE);
            ViewUtil.setVisibility(mActivity,R.id.warnCode,View.INVISIBLE);
            // 用户协议与隐私协议
            ViewUtil.setVisibility(mActivity,R.id.tvAgreement,View.VISIBLE);
            ViewUtil.setVisibility(mActivity,R.id.privacyAgreement,View.VISIBLE);
        }
    }

    /**
     * 发送验证码
     */
    private void sendPhoneCode() {
        // Sends the code request for the current phone text; the toast reports the server result,
        // but the countdown that is already running is not cancelled on failure.
        HttpService.sendPhoneCode(
                etInput_user.getTextString(),//用户输入的手机号
                new HttpUtil.ResponseCallBack() {
                    @Override
                    public void onResponseCallBackSuccess(String json) {
                        LogUtil.d("HTTP_TAG","返回的json数据----------------------\n"+json);
                        BaseResponseEntity entity = JsonUtil.fromJson(json, BaseResponseEntity.class);
                        // An unparseable reply is ignored silently, with no toast.
                        if (entity == null) return;
                        if (entity.isSuccess()){
                            ToastUtil.showShort("发送成功");
                        }
                        else
                        {
                            ToastUtil.showShort(""+entity.msg);
                        }
                    }

                    @Override
                    public void onResponseCallBackError(String error) {
                        ToastUtil.showShort(""+error);
                    }
                });
    }



    /**
     * 登录
     * @param isCode true 验证码登录，false 密码登录
     */
    private void login(boolean isCode) {
        // The agreement checkbox gates every login path; nothing is sent while it is unchecked.
        if(!checkBox.isChecked()){
            ToastUtil.showShort("请阅读并同意用户协议！");
        }else {
            // The Umeng setup runs only after the user has ticked the checkbox in this session,
            // because App.Intent_data.isauthorized is set by the checkbox listener.
            if (App.Intent_data.isauthorized){
                initUmengOldConfig();
            }
            // 判断号码是否有效
            if (!StringUtil.isTelephoneNumber(ViewUtil.getText(etInput_user.etInput))) {
                // The number is checked again at submit time, because the focus-loss warning does
                // not block the button.
                ToastUtil.showShort("请输入正确的手机号码"); return;
            }
            if (isCode) { // true 验证码登录，false 密码登录
                // Code login needs exactly 6 characters, so "12345" or "1234567" is rejected
                // without a network call.
                if (etInput_password.getTextString().length()!=6)
                {
                    ToastUtil.showShort("验证码错误");return;
                }
                // The progress dialog is shown just before the request; responseCallBack dismisses
                // it on both success and error.
                showDialog("正在登录....");
                HttpService.loginByCode(
                        etInput_user.getTextString(),
                        etInput_password.getTextString(),
                        responseCallBack);
            }
            else { // 密码登录
                showDialog("正在登录....");
                HttpService.login(
                        etInput_user.getTextString(),
                        etInput_password.getTextString(),
                        responseCallBack);
            }
        }
    }

//    页面按钮的点击事件
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // One Intent is built per click but used only by the register and forgot-password
            // branches.
            Intent intent = new Intent();

            switch (v.getId()){
                case R.id.tvAgreement:
                    DialogUtil.showServiceAgreement(mActivity, App.Intent_data.service_agreement);
                    break;
                case R.id.privacyAgreement:
                    DialogUtil.showPrivacyAgreement(mActivity, App.Intent_data.privacy_agreement);
                    break;
                case R.id.ivCloseLogin:
                    // The default true means a missing key counts as a first launch; onDestroy
                    // writes false, so only the first close of this screen goes straight to
                    // MainActivity.
                    Boolean First_openapp = (Boolean) SPUtil.get("IS_FIRST_OPEN_APP", true);
                    if (First_openapp) {
                        startActivity(MainActivity.class);
                    } else {
                        // After the first launch, closing opens MainActivity only when the caller
                        // set the one-shot flag, which is cleared here so it is used only once.
                        if (App.Intent_data.isToMianActivity) {
                            startActivity(MainActivity.class);
                            App.Intent_data.isToMianActivity = false;
                        }
                    }
                    // The activity finishes in every close case, whether or not MainActivity was
                    // started.
                    finish();
                    break;
                case R.id.tvShortMessage: // 短信登录
                    shortMessageOrUserPassword(true);
                    break;

                case R.id.tvUserPassword: // 用户密码登录
                    shortMessageOrUserPassword(false);
                    break;
                case R.id.register: // 注册
                    intent.setClass(mActivity,RegisterActivity.class);
                    intent.putExtra("INTENT_FLAG_INTO_REGISTER", RegisterActivity.INTENT_FLAG_REGISTER);
                    startActivity(intent);
                    break;
                case R.id.forgetPassword: // 忘记密码
                    intent.setClass(mActivity,RegisterActivity.class);
                    intent.putExtra("INTENT_FLAG_INTO_REGISTER", RegisterActivity.INTENT_FLAG_FORGOT_PASSWORD);
                    startActivity(intent);
                    break;
                case R.id.noReceiveCode:
                    DialogUtil.warningTwoLine(mActivity,
                            "1、检查短信是否被安全软件拦截",
                            "2、运营商网络原因，短信可能延迟到达");
                    break;
                case R.id.loginButton:
                    // Uses the mode last picked through shortMessageOrUserPassword, not the
                    // current field contents.
                    login(isCodeLogin);
                    break;
                case R.id.ivWeiChat:
                    // The third-party branches repeat login()'s agreement gate and Umeng setup,
                    // because they do not go through login().
                    if(!checkBox.isChecked()){
                        ToastUtil.showShort("请阅读并同意用户协议！");
                    }else {
                        if (App.Intent_data.isauthorized){
                            initUmengOldConfig();
                        }
                        // The helper gets the handler, so the result comes back asynchronously as
                        // a message with What.THIRD_LOGIN.WeiXin.
                        ThirdLoginHelper.getInstance().weixin(LoginActivity.this,handler);
                    }
                    break;
                case R.id.ivQQ:
                    if(!checkBox.isChecked()){
                        ToastUtil.showShort("请阅读并同意用户协议！");
                    }else {
                        if (App.Intent_data.isauthorized){
                            initUmengOldConfig();
                        }
                        ThirdLoginHelper.getInstance().qq(LoginActivity.this,handler);
                    }
                    break;
                case R.id.ivWeiBo:
                    if(!checkBox.isChecked()){
                        ToastUtil.showShort("请阅读并同意用户协议！");
                    }else {
                        if (App.Intent_data.isauthorized){
                            initUmengOldConfig();
                        }
                        ThirdLoginHelper.getInstance().sinaWeiBo(LoginActivity.this,handler);
                    }
                    break;
                default:
                    break;

            }

        }
    };

    private View.OnFocusChangeListener onFocusChangeListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            // Focus is matched by comparing view identity with the inner EditText fields of the
            // two InputViews.
            if (v == etInput_user.etInput) { // 手机号码获取焦点
                if (!hasFocus) { // 失去焦点
                    // On losing focus, a blank field gets the empty warning and any other invalid
                    // number gets the wrong-number warning; a valid number leaves the current
                    // warning as it is.
                    if (StringUtil.isBlank(etInput_user.getTextString())) {
                        ViewUtil.setVisibility(mActivity,R.id.warnPhone,View.VISIBLE);
                        ViewUtil.setText(mActivity,R.id.warnPhone,"手机号码不能为空");
                    } else if (!StringUtil.isTelephoneNumber(etInput_user.getTextString())){
                        ViewUtil.setVisibility(mActivity,R.id.warnPhone,View.VISIBLE);
                        ViewUtil.setText(mActivity,R.id.warnPhone,"手机号错误");
                    }
                } else { // 获取焦点
                    ViewUtil.setVisibility(mActivity,R.id.warnPhone,View.INVISIBLE);
                }
            } else if (v== etInput_password.etInput) { // 验证码获取焦点
                // The code warning is only ever hidden here; nothing in this listener shows it.
                if (hasFocus) {
                    ViewUtil.setVisibility(mActivity,R.id.warnCode,View.INVISIBLE);
                }
            }
        }
    };

    /**
     * 第三方登录的回调接口
     */
    private HttpUtil.ResponseCallBack thirdResponseCallBack = new HttpUtil.ResponseCallBack() {
        @Override
        public void onResponseCallBackSuccess(String json) {
            dismissDialog();
            LogUtil.d("HTTP_TAG","第三方登录接口返回的json数据----------------------\n"+json);
            // This callback serves QQ, WX and WB alike, since thirdLogin passes it to all three
            // services.
            ThirdLoginRequestEntity entity = JsonUtil.fromJson(json,ThirdLoginRequestEntity.class);
            if (entity == null||!entity.isSuccess()) {
                ToastUtil.showShort(entity == null ? "解析错误" : ""+entity.msg);
                return;
            }
            // Prefixing with "" turns isBind into a String, so the bound account is detected the
            // same way whether it arrives as a number or as text.
            if ("1".equals(""+entity.data.isBind)) {
                // 保存登录信息
                SPUtil.put("time",App.Intent_data.time);
                SPUtil.put("token",""+entity.data.token);
                App.Intent_data.token=entity.data.token;
                getTokenByUid();
                startActivity(MainActivity.class);
                finish();
            }
            else
            {
                // An unbound account keeps its token as tokenPhone and opens the binding screen;
                // this activity stays open underneath.
                App.Intent_data.tokenPhone=entity.data.token;
                Intent intent2 = new Intent(LoginActivity.this,RegisterActivity.class);
                intent2.putExtra("INTENT_FLAG_INTO_REGISTER", RegisterActivity.INTENT_FLAG_BINDING_PHONE);
                LoginActivity.this.startActivity(intent2);
            }
        }

        @Override
        public void onResponseCallBackError(String error) {
            // The dialog shown in thirdLogin is dismissed on both outcomes so it never stays on
            // screen.
            dismissDialog();
            ToastUtil.showShort(""+error);
        }
    };

    /**
     *  登录的回调接口
     */
    private HttpUtil.ResponseCallBack responseCallBack= new HttpUtil.ResponseCallBack() {
        @Override
        public void onResponseCallBackSuccess(String json) {
            // The dialog shown in login() is closed before parsing, so it also goes away when the
            // reply cannot be parsed.
            dismissDialog();
            LogUtil.d("HTTP_TAG","登录接口返回的json数据----------------------\n"+json);
            BaseResponseEntity entity = JsonUtil.fromJson(json, BaseResponseEntity.class);
            // An unparseable login reply returns with no toast, leaving the user on this screen.
            if (entity == null) return;
            if (entity.isSuccess()) {
                // 保存登录信息

                SPUtil.put("LOGON_USER_NAME",etInput_user.getTextString());
                // After a password login any earlier stored password is removed, so it is not kept
                // on the device.
                if (!isCodeLogin) {
                    SPUtil.remove("LOGON_PASSWORD"); // 密码不保存在本地（去掉以前保存的明文）
                    LogUtil.d("存储的账号为：=="+SPUtil.get("LOGON_USER_NAME",""));
                }
                // The token comes from dataStr here, unlike third-party login, which reads
                // data.token.
                SPUtil.put("token",""+entity.dataStr);
                SPUtil.put("h5url","file:////android_asset/YXHealthySpiritNew/Home.html?isOfficial=true");
                SPUtil.put("time",App.Intent_data.time);
                App.Intent_data.token=entity.dataStr;
                SPUtil.put("LAST_LOGON_IN_ACCOUNT",etInput_user.getTextString());
                // getTokenByUid runs asynchronously and is not awaited, so MainActivity may start
                // before the cookie and uid are filled in.
                getTokenByUid();
                startActivity(MainActivity.class);
                App.Intent_data.isTan=true;
                finish();
            } else {
                // A failure reply is reported by mode alone; the server message is not shown.
                if (isCodeLogin) {
                    ToastUtil.showShort("验证码无效");
                } else {
                    ToastUtil.showShort("用户名或密码错误");
                }
            }
        }

        @Override
        public void onResponseCallBackError(String error) {
            // Network errors are only logged, so apart from the dialog closing the user gets no
            // feedback.
            dismissDialog();
            LogUtil.d("HTTP_TAG",""+error);
        }
    };

    /**
     * Unknown type strings fall through every branch, leaving the progress dialog shown with no
     * request to close it.
     */
    private void thirdLogin(String thirdType, String token, String id) {
        showDialog("正在登录....");
        // Only QQ sends an app id, taken from the field the handler set just before this call.
        if ("QQ".equals(thirdType)) {
            HttpService.qqLoginApp(token, id,
                    qqAppid,
                    thirdResponseCallBack);
        }else if ("WX".equals(thirdType)) {
            HttpService.wxLoginApp(token, id,thirdResponseCallBack);
        }else if ("WB".equals(thirdType)) {
            HttpService.weiboLoginApp(token, id,thirdResponseCallBack);
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling stops onTick and onFinish from touching the views after the activity is
        // destroyed.
        timer.cancel();
        // Written on every destroy, so the first-launch close path in clickListener happens only
        // once per install.
        SPUtil.put("IS_FIRST_OPEN_APP", false);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 第三方登录的授权结果需交给友盟处理
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }

    /**
     * 通过用户token获取商铺token UID
     */
    public static void getTokenByUid() {
        // Static so it can be called without this activity; it only writes App.Intent_data and
        // needs no views.
        HttpService.getTokenByUid(new HttpUtil.ResponseCallBack() {
            @Override
            public void onResponseCallBackSuccess(String json) {
                LogUtil.d("HTTP_TAG","用户token转旧商城token返回的json数据--------"+json);
                TokenByUidEntity entity = JsonUtil.fromJson(  json, TokenByUidEntity.class);
                // cookie and uid are updated only on success; a failure reply is just logged and
                // keeps any earlier values.
                if (entity != null && entity.isSuccess()){
                    LogUtil.d("HTTP_TAG",""+entity.msg);
                    // The returned token is kept as the cookie, separate from the login token
                    // already saved in App.Intent_data.token.
                    App.Intent_data.cookie=entity.data.token;
                    App.Intent_data.uid=entity.data.uid;
                }
                else if (entity != null){
                    LogUtil.d("HTTP_TAG",""+entity.msg);
                }
            }

            @Override
            public void onResponseCallBackError(String error) {
                LogUtil.d("HTTP_TAG",""+error);
            }
        });
    }

}
