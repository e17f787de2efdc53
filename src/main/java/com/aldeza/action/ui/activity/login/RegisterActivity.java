/*
 * Drives one screen that serves several phone-based account flows: registration, forgotten, reset
 * and first-time login passwords, binding a phone after social login, and changing the bound
 * phone. The mode comes from an int intent extra and decides which widgets showUi and commonView
 * hide, which fields register validates and which HttpService call it makes, and what the shared
 * responseCallBack does on success. Text watchers enable the code and submit buttons as fields
 * fill, while a 60-second CountDownTimer and the isClickAuthCode flag keep the code button locked
 * after a send. Social login icons go through ThirdLoginHelper, a Handler and thirdLogin, and
 * unbound accounts reopen this screen in binding-phone mode.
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
import android.view.View;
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
import com.aldeza.action.ui.activity.RegisterSuccessActivity;
import com.aldeza.action.ui.base.BaseActivity;
import com.aldeza.action.ui.listener.OnNoDoubleClickListener;
import com.aldeza.action.ui.listener.OnTextWatcher;
import com.aldeza.action.ui.widget.InputView;
import com.aldeza.action.ui.widget.TopBar;
import com.aldeza.action.util.DialogUtil;
import com.aldeza.action.util.EventBusUtils;
import com.aldeza.action.util.JsonUtil;
import com.aldeza.action.util.LogUtil;
import com.aldeza.action.util.SPUtil;
import com.aldeza.action.util.StringUtil;
import com.aldeza.action.util.ThirdLoginHelper;
import com.aldeza.action.util.ToastUtil;
import com.aldeza.action.util.UpdateEvent;
import com.aldeza.action.util.ViewUtil;
import com.aldeza.action.util.okhttp.HttpService;
import com.aldeza.action.util.okhttp.HttpUtil;
import com.aldeza.action.util.steepbar.StauBarUtil;
import com.umeng.socialize.UMShareAPI;

/**
 * 注册,忘记密码，修改密码
 *
 */
public class RegisterActivity extends BaseActivity {
    /**
     * 注册
     */
    public final static int INTENT_FLAG_REGISTER = 1001;

    /**
     * 忘记密码
     */
    public final static int INTENT_FLAG_FORGOT_PASSWORD = 1002;

    /**
     * 重置登录密码
     */
    public final static int INTENT_FLAG_RESET_PASSWORD = 1003;

    /**
     * 重置支付密码
     */
    public final static int INTENT_FLAG_RESET_PAY_PASSWORD = 1004;

    /**
     * 第三方登录绑定手机
     */
    public final static int INTENT_FLAG_BINDING_PHONE = 1005;


    /**
     * 更新绑定手机
     */
    public final static int INTENT_FLAG_UPDATA_BINDING_PHONE = 1006;

    /**
     * 设置登录密码
     */
    public final static int INTENT_FLAG_SET_PASSWORD = 1007;

    /**
     * Input widgets are looked up in init and used by every listener below, so none of the
     * callbacks may run before init has assigned them.
     */
    InputView authCode;
    InputView passwordOne;
    InputView passwordTwo;
    TopBar topBar;
    TextView tvToLogin;
    TextView privacyAgreement;
    TextView tvAgreement, tvRegister;
    LinearLayout ll_tvRegister;
    private CheckBox checkBox;
    /**
     * Mode of this screen, one of the INTENT_FLAG_* values, or -1 when the extra is absent; -1
     * matches no branch in showUi, so only the agreement widgets are hidden.
     */
    private int intentFlag;
    /**
     * Set in the handler's QQ branch before thirdLogin runs, because qqLoginApp sends it along
     * with the token and openid.
     */
    private String qqAppid;//QQ授权返回的appid
    TextView hintAuthor;
    InputView userName;


    @Override
    protected int layoutId() {
        return R.layout.activity_register;
    }

    /**
     * 倒计时
     */
    public CountDownTimer timer = new CountDownTimer(60000, 1000) {
        @SuppressLint("SetTextI18n")
        @Override
        public void onTick(long millisUntilFinished) {
            authCode.tvAuthCode.setText((millisUntilFinished / 1000) + "s");
        }

        @Override
        public void onFinish() {
            // Clearing the flag lets the phone watcher drive the code button again, and the button
            // is re-enabled here whatever the phone field holds.
            isClickAuthCode = false;
            authCode.tvAuthCode.setText("验证码");
            setBtnState(true, authCode.tvAuthCode);
        }
    };

    /**
     * True from a code send until the countdown ends; while it is set, the phone watcher leaves
     * the code button disabled.
     */
    private boolean isClickAuthCode = false;//是否点击了验证码

    /**
     * 初始化
     */
    @Override
    protected void init(Bundle savedInstanceState) {
        if (getIntent() != null) {
            // Absent extras fall back to -1.
            intentFlag = getIntent().getIntExtra("INTENT_FLAG_INTO_REGISTER", -1);
        }
        topBar = ViewUtil.$(mActivity, R.id.topBar);
        // A colour of 0 is fully transparent in Android's ARGB ints.
        topBar.setTopBarBackgroundColor(0);
        topBar.setTopBarLeftIcon(R.drawable.nav_back_black);

        userName = ViewUtil.$(mActivity, R.id.userName);
        userName.setEditHint("仅限中国大陆手机号");

        authCode = ViewUtil.$(mActivity, R.id.authCode);
        authCode.setEditHint("请输入验证码");

        passwordOne = ViewUtil.$(mActivity, R.id.passwordOne);
        // Only registration shows the "login password" wording; every other mode speaks of a new
        // password.
        if (INTENT_FLAG_REGISTER == intentFlag) {
            passwordOne.setEditHint("登录密码为8-16位的字母+数字组成");
        } else {
            passwordOne.setEditHint("新密码为8-16位的字母+数字组成");
        }
        passwordTwo = ViewUtil.$(mActivity, R.id.passwordTwo);
        passwordTwo.setEditHint("请再次输入登录密码");


        tvToLogin = ViewUtil.$(mActivity, R.id.tvToLogin);
        hintAuthor = ViewUtil.$(mActivity, R.id.hintText);
        checkBox = ViewUtil.$(mActivity, R.id.checkbox_register);
        tvAgreement = ViewUtil.$(mActivity, R.id.tvAgreement);
        privacyAgreement = ViewUtil.$(mActivity, R.id.privacyAgreement);
        tvRegister = ViewUtil.$(mActivity, R.id.tvRegister);
        ll_tvRegister = ViewUtil.$(mActivity, R.id.ll_tvRegister);

        // One listener handles all these ids and switches on the clicked view's id; the
        // no-double-click wrapper drops rapid repeat taps.
        ViewUtil.setOnNoDoubleClickListener(mActivity, clickListener, R.id.tvRegister, R.id.tvToLogin, R.id.tvAgreement, R.id.privacyAgreement, R.id.ivQQ, R.id.ivWeiChat, R.id.ivWeiBo);


        userName.setLeftImage(R.drawable.login_username);

        authCode.setLeftImage(R.drawable.login_verification_code);
        // Turns on the send-code text button inside the code input, which is the
        // authCode.tvAuthCode used by the timer and setBtnState.
        authCode.setTvAutnCode(true);

        passwordOne.setLeftImage(R.drawable.login_password);
        passwordOne.setCheckboxVisibility(View.VISIBLE);

        passwordTwo.setLeftImage(R.drawable.login_password);
        passwordTwo.setCheckboxVisibility(View.VISIBLE);

        // showUi must run before initEventListener: the phone text it fills in for reset and
        // set-password modes is set while no watcher is attached, so it does not toggle any
        // button.
        showUi();
        initEventListener();
        ViewUtil.setOnFocusChangeListener(onFocusChangeListener, userName.etInput, passwordOne.etInput, passwordTwo.etInput, authCode.etInput);

        // 设置透明沉浸状态栏
        StauBarUtil.setRootViewFitsSystemWindows(this, true);
        StauBarUtil.setTranslucentStatus(this);
        // When setStatusBarDarkTheme returns false, the status bar is painted opaque white
        // instead.
        if (!StauBarUtil.setStatusBarDarkTheme(this, true)) {
            StauBarUtil.setStatusBarColor(this, 0xffffffff);
        }
        setCheckBox();
    }

    /**
     * The checkbox state is mirrored into the app-wide App.Intent_data.isauthorized, which the
     * click listener reads to decide whether to call egInitUmengOld.
     */
    private void setCheckBox() {
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                if (isChecked) {
                    App.Intent_data.isauthorized = true;//是否已经点击复选框
                } else {
                    App.Intent_data.isauthorized = false;//是否已经点击复选框
                }
                LogUtil.d("login_check", "login_check:" + checkBox.isChecked());
            }
        });
    }

    /**
     * 显示界面
     */
    @SuppressLint("SetTextI18n")
    private void showUi() {
        // The agreement hint, checkbox and links belong to registration only; in any other mode
        // the checkbox stays hidden and unchecked, so the agreement gate in the click listener
        // never triggers.
        if (this.intentFlag != INTENT_FLAG_REGISTER) {
            hintAuthor.setVisibility(View.GONE);
            checkBox.setVisibility(View.GONE);
            privacyAgreement.setVisibility(View.GONE);
            tvAgreement.setVisibility(View.GONE);
        }

        userName.setEditInputDefaultNumber();
        userName.setEditInputNumber();

        authCode.setEditInputDefaultNumber();
        authCode.setEditInputNumber();

        // Caps the phone input at 11 characters.
        userName.etInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(11)});

        // Both buttons start disabled; the text watchers enable them as fields are filled.
        setBtnState(false, authCode.tvAuthCode);
        setBtnState(false, tvRegister);
        if (intentFlag == INTENT_FLAG_FORGOT_PASSWORD) {
            // Forgot password keeps the phone input visible and only swaps titles and hides the
            // registration extras.
            commonView(200, "忘记密码", "输入手机号进行找回密码");
        } else if (intentFlag == INTENT_FLAG_RESET_PASSWORD) {
            commonView(400, "重置登录密码", "");
            // Reset mode takes the phone from the logged-in user and hides the field; INVISIBLE
            // rather than GONE keeps its space in the layout, and the masked number is shown as
            // text instead.
            userName.etInput.setText(App.Intent_data.currentLoginUser.cellPhone);
            userName.setVisibility(View.INVISIBLE);
            ViewUtil.$(mActivity, R.id.userNameline).setVisibility(View.INVISIBLE);

            ViewUtil.$(mActivity, R.id.phoneText).setVisibility(View.VISIBLE);
            ((TextView) ViewUtil.$(mActivity, R.id.phoneText)).setText("通过手机" + StringUtil.phoneHidden(App.Intent_data.currentLoginUser.cellPhone) + "验证");
            // The code button has to be enabled here by hand, since filling the phone above
            // happens before any watcher exists.
            setBtnState(true, authCode.tvAuthCode);
        } else if (intentFlag == INTENT_FLAG_BINDING_PHONE) {
            tvRegister.setText("确认绑定");
            // Binding modes hide the ll_bottom_input section and show the binding hint; the
            // watchers enable the submit button on phone and code alone in these modes.
            ViewUtil.$(mActivity, R.id.ll_bottom_input).setVisibility(View.GONE);
            ViewUtil.$(mActivity, R.id.bingPhoneHint).setVisibility(View.VISIBLE);
            commonView(400, "绑定手机号", "输入手机号进行绑定");
        } else if (intentFlag == INTENT_FLAG_RESET_PAY_PASSWORD) {

        } else if (intentFlag == INTENT_FLAG_REGISTER) {

        } else if (intentFlag == INTENT_FLAG_UPDATA_BINDING_PHONE) {
            ViewUtil.$(mActivity, R.id.ll_bottom_input).setVisibility(View.GONE);
            ViewUtil.$(mActivity, R.id.bingPhoneHint).setVisibility(View.VISIBLE);
            tvRegister.setText("确认绑定");
            commonView(400, "验证新手机号码", "输入新手机号码进行绑定");
            ((TextView) ViewUtil.$(mActivity, R.id.bingPhoneHint)).setText("更换手机号后，可以使用新的手机号登录");
        } else if (intentFlag == INTENT_FLAG_SET_PASSWORD) {
            commonView(400, "设置登录密码", "");
            // Same pre-filled, hidden-phone layout as reset mode, with a different title.
            userName.etInput.setText(App.Intent_data.currentLoginUser.cellPhone);
            userName.setVisibility(View.INVISIBLE);
            ViewUtil.$(mActivity, R.id.userNameline).setVisibility(View.INVISIBLE);

            ViewUtil.$(mActivity, R.id.phoneText).setVisibility(View.VISIBLE);
            ((TextView) ViewUtil.$(mActivity, R.id.phoneText)).setText("通过手机" + StringUtil.phoneHidden(App.Intent_data.currentLoginUser.cellPhone) + "验证");
            setBtnState(true, authCode.tvAuthCode);
        }
    }


    /**
     * 隐藏注册相关控件并设置标题
     */
    private void commonView(int topMargin, String bigTitle, String smallTitle) {
        // Hides the bottom llBottom block, the back-to-login link and both agreement links, then
        // moves the submit button row down by topMargin. LayoutParams margins are raw pixels, so
        // 200 or 400 is not scaled by screen density.
        ViewUtil.$(mActivity, R.id.llBottom).setVisibility(View.GONE);
        tvToLogin.setVisibility(View.GONE);
        tvAgreement.setVisibility(View.GONE);
        privacyAgreement.setVisibility(View.GONE);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        params.topMargin = topMargin;
        ll_tvRegister.setLayoutParams(params);
        ((TextView) ViewUtil.$(mActivity, R.id.bigTitle)).setText(bigTitle);
        ((TextView) ViewUtil.$(mActivity, R.id.smallTitle)).setText(smallTitle);
    }

    /**
     * 设置按钮的点击状态
     *
     * @param enable 是否可点击
     * @param tvView 按钮
     */
    private void setBtnState(boolean enable, TextView tvView) {
        // Focusable, enabled and background colour always change together, so a gray button is
        // never clickable and a blue one always is.
        tvView.setFocusable(enable);
        tvView.setEnabled(enable);
        tvView.setBackground(enable ? getApplication().getDrawable(R.drawable.shape_corner_blue_fill) : getApplication().getDrawable(R.drawable.shape_corner_gray_fill));
    }

    /**
     * 事件监听
     */
    private void initEventListener() {
        //验证码点击
        this.authCode.setTvAuthCodeClickListener(new OnNoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                // The button is locked before the request is sent and stays locked for the full
                // countdown, whether or not the send succeeds.
                if (StringUtil.isTelephoneNumber(ViewUtil.getText(userName.etInput))) {
                    isClickAuthCode = true;
                    timer.start();
                    setBtnState(false, authCode.tvAuthCode);
                    sendPhoneCode();
                } else {
                    ToastUtil.showShort("请输入正确的手机号码");
                }
            }
        });

        //账号监听
        this.userName.etInput.addTextChangedListener(new OnTextWatcher() {
            @Override
            public void afterTextChanged(Editable editable) {
                // While a countdown runs, phone edits must not re-enable the code button;
                // otherwise it just tracks whether the phone field is non-blank.
                if (!isClickAuthCode) {
                    setBtnState(StringUtil.isNotBlank(ViewUtil.getText(userName.etInput)), authCode.tvAuthCode);
                }

                // In binding modes the submit button depends only on phone and code, so it is
                // updated as soon as a code is present.
                if ((intentFlag == INTENT_FLAG_BINDING_PHONE || intentFlag == INTENT_FLAG_UPDATA_BINDING_PHONE) && StringUtil.isNotBlank(ViewUtil.getText(authCode.etInput))) {
                    setBtnState(StringUtil.isNotBlank(ViewUtil.getText(userName.etInput)), tvRegister);
                }

                // In every mode, once code and both passwords are filled, the submit button
                // follows whether the phone is non-blank.
                if (StringUtil.isNotBlank(ViewUtil.getText(authCode.etInput)) &&
                        StringUtil.isNotBlank(ViewUtil.getText(passwordOne.etInput)) &&
                        StringUtil.isNotBlank(ViewUtil.getText(passwordTwo.etInput))) {
                    setBtnState(StringUtil.isNotBlank(ViewUtil.getText(userName.etInput)), tvRegister);
                }
            }
        });

        //验证码输入监听
        this.authCode.etInput.addTextChangedListener(new OnTextWatcher() {
            @Override
            public void afterTextChanged(Editable editable) {
                // Mirrors the phone watcher: each watcher updates the submit button only when the
                // other fields are already filled, so its state follows the field being edited.
                if ((intentFlag == INTENT_FLAG_BINDING_PHONE || intentFlag == INTENT_FLAG_UPDATA_BINDING_PHONE) && StringUtil.isNotBlank(ViewUtil.getText(userName.etInput))) {
                    setBtnState(StringUtil.isNotBlank(ViewUtil.getText(authCode.etInput)), tvRegister);
                }

                if (StringUtil.isNotBlank(ViewUtil.getText(userName.etInput)) &&
                        StringUtil.isNotBlank(ViewUtil.getText(passwordOne.etInput)) &&
                        StringUtil.isNotBlank(ViewUtil.getText(passwordTwo.etInput))) {
                    setBtnState(StringUtil.isNotBlank(ViewUtil.getText(authCode.etInput)), tvRegister);
                }
            }
        });

        //密码
        this.passwordOne.etInput.addTextChangedListener(new OnTextWatcher() {
            @Override
            public void afterTextChanged(Editable editable) {
                // Password fields only count when all three other fields are non-blank; in binding
                // modes the other watchers have already enabled the button without them.
                if (StringUtil.isNotBlank(ViewUtil.getText(userName.etInput)) && StringUtil.isNotBlank(ViewUtil.getText(authCode.etInput)) && StringUtil.isNotBlank(ViewUtil.getText(passwordTwo.etInput))) {
                    setBtnState(StringUtil.isNotBlank(ViewUtil.getText(passwordOne.etInput)), tvRegister);
                }

            }
        });

        //重复输入密码
        this.passwordTwo.etInput.addTextChangedListener(new OnTextWatcher() {
            @Override
            public void afterTextChanged(Editable editable) {
                if (StringUtil.isNotBlank(ViewUtil.getText(userName.etInput)) && StringUtil.isNotBlank(ViewUtil.getText(passwordOne.etInput)) && StringUtil.isNotBlank(ViewUtil.getText(authCode.etInput))) {
                    setBtnState(StringUtil.isNotBlank(ViewUtil.getText(passwordTwo.etInput)), tvRegister);
                }
            }
        });
    }

    /**
     * 注册
     */
    private void register(int registerType) {
        // Checks run in order and stop at the first failure with a toast: phone format, a
        // six-character code, then password format and match.
        if (!StringUtil.isTelephoneNumber(ViewUtil.getText(userName.etInput))) {
            ToastUtil.showShort("请输入正确的手机号码");
            return;
        }

        if (authCode.getTextString().length() != 6) {
            ToastUtil.showShort("验证码错误");
            return;
        }


        // Password rules apply only to modes that send a password; binding modes and pay-password
        // mode skip them.
        if (registerType == INTENT_FLAG_FORGOT_PASSWORD || registerType == INTENT_FLAG_RESET_PASSWORD
                || registerType == INTENT_FLAG_SET_PASSWORD || registerType == INTENT_FLAG_REGISTER) {
            if (!StringUtil.isContainNumberoRChar(passwordOne.getTextString())) {
                ToastUtil.showShort("密码格式错误");
                return;
            }
            if (!passwordOne.getTextString().equals(passwordTwo.getTextString())) {
                ToastUtil.showShort("两次输入的密码不一样");
                return;
            }
        }

        // The loading dialog is shown before choosing a request, which is why the last else branch
        // must dismiss it again.
        showDialog();
        if (registerType == INTENT_FLAG_FORGOT_PASSWORD || registerType == INTENT_FLAG_RESET_PASSWORD
                || registerType == INTENT_FLAG_SET_PASSWORD) {
            // Forgot, reset and set password all use editPasswordByCode with code, new password
            // and phone.
            HttpService.editPasswordByCode(authCode.getTextString(), passwordOne.getTextString(), userName.getTextString(), responseCallBack);
        } else if (registerType == INTENT_FLAG_BINDING_PHONE) {
            HttpService.bindPhone(userName.getTextString(), authCode.getTextString(), responseCallBack);
        } else if (registerType == INTENT_FLAG_REGISTER) {
            HttpService.registerPhone(userName.getTextString(), passwordOne.getTextString(), authCode.getTextString(), responseCallBack);
        } else if (registerType == INTENT_FLAG_UPDATA_BINDING_PHONE) {
            HttpService.updateBindPhone(userName.getTextString(), authCode.getTextString(), responseCallBack);
        } else { // 没有请求要发（如重置支付密码），不留下加载框
            dismissDialog();
        }
    }


    /**
     * 注册、绑定手机、修改密码的回调
     */
    private HttpUtil.ResponseCallBack responseCallBack = new HttpUtil.ResponseCallBack() {
        @Override
        public void onResponseCallBackSuccess(String json) {
            dismissDialog();
            LogUtil.d("HTTP_TAG", "返回的json数据----------------------\n");
            BaseResponseEntity entity = JsonUtil.fromJson(json, BaseResponseEntity.class);
            if (entity != null) {
                if (entity.isSuccess()) {
                    if (intentFlag == INTENT_FLAG_BINDING_PHONE) {//第三方登录进入绑定手机
                        // After binding, dataStr is taken as the login token and stored both in
                        // SPUtil and in App.Intent_data before opening the main screen.
                        SPUtil.put("token", "" + entity.dataStr);
                        App.Intent_data.token = entity.dataStr;
                        startActivity(MainActivity.class);
                    } else if (intentFlag == INTENT_FLAG_REGISTER) {
                        // Registration does not store the token here; it passes phone and token as
                        // extras to RegisterSuccessActivity.
                        startActivity(RegisterSuccessActivity.class, "INTENT_FLAG_INTO_REGISTER_SUCCESS", RegisterSuccessActivity.INTENT_FLAG_REGISTER, "phoneNumber", userName.getTextString(), "token", "" + entity.dataStr);
                    } else if (intentFlag == INTENT_FLAG_UPDATA_BINDING_PHONE) {

                        // Event 1 is posted on the event bus before the success screen opens.
                        EventBusUtils.sendEvent(new UpdateEvent(1));
                        startActivity(RegisterSuccessActivity.class, "INTENT_FLAG_INTO_REGISTER_SUCCESS", RegisterSuccessActivity.INTENT_FLAG_UPDATA_BIND_PHONE, "phoneNumber", userName.getTextString());
                    } else {
                        // Any remaining password-mode success lands here, including a response
                        // that does not match the other branches.
                        SPUtil.remove("LOGON_PASSWORD"); // 密码不保存在本地（去掉以前保存的明文）
                        ToastUtil.showShort("密码修改成功");
                    }

                    // Every successful mode closes this screen, so the back stack no longer
                    // returns to it.
                    finish();
                } else {
                    // Server refusals show entity.msg; the "" prefix turns a null message into the
                    // text "null" instead of passing null.
                    ToastUtil.showShort("" + entity.msg);
                }
            }
        }

        @Override
        public void onResponseCallBackError(String error) {
            dismissDialog();
            ToastUtil.showShort("" + error);
        }
    };

    /**
     * 点击事件
     */
    private OnNoDoubleClickListener clickListener = new OnNoDoubleClickListener() {
        @Override
        public void onNoDoubleClick(View v) {
            // The three social icons and the submit button share one agreement gate that applies
            // only in registration mode and only while the checkbox is unchecked.
            switch (v.getId()) {
                case R.id.tvAgreement:
                    DialogUtil.showServiceAgreement(mActivity, App.Intent_data.service_agreement);
                    break;
                case R.id.privacyAgreement:
                    DialogUtil.showPrivacyAgreement(mActivity, App.Intent_data.privacy_agreement);
                    break;
                case R.id.ivWeiChat:
                    if (!checkBox.isChecked() && intentFlag == INTENT_FLAG_REGISTER) {
                        ToastUtil.showShort("请阅读并同意用户协议！");
                    } else {
                        if (App.Intent_data.isauthorized) {
                            // egInitUmengOld is called only when the agreement flag is set; the
                            // social login is started either way.
                            App.getContext().egInitUmengOld();//初始化友盟
                        }
                        // The handler below receives the authorization result as a message whose
                        // obj is a JSON string.
                        ThirdLoginHelper.getInstance().weixin(RegisterActivity.this, handler);
                    }
                    break;
                case R.id.ivQQ:
                    if (!checkBox.isChecked() && intentFlag == INTENT_FLAG_REGISTER) {
                        ToastUtil.showShort("请阅读并同意用户协议！");
                    } else {
                        if (App.Intent_data.isauthorized) {
                            App.getContext().egInitUmengOld();//初始化友盟
                        }
                        ThirdLoginHelper.getInstance().qq(RegisterActivity.this, handler);
                    }
                    break;
                case R.id.ivWeiBo:
                    if (!checkBox.isChecked() && intentFlag == INTENT_FLAG_REGISTER) {
                        ToastUtil.showShort("请阅读并同意用户协议！");
                    } else {
                        if (App.Intent_data.isauthorized) {
                            App.getContext().egInitUmengOld();//初始化友盟
                        }
                        ThirdLoginHelper.getInstance().sinaWeiBo(RegisterActivity.this, handler);
                    }
                    break;
                case R.id.tvToLogin:
                    // The link back to login just closes this screen.
                    finish();
                    break;
                case R.id.tvRegister:
                    //判断checkbox是否为选中的
                    if (!checkBox.isChecked() && intentFlag == INTENT_FLAG_REGISTER) {
                        ToastUtil.showShort("请阅读并同意用户协议！");
                    } else {
                        if (App.Intent_data.isauthorized) {
                            App.getContext().egInitUmengOld();//初始化友盟
                        }
                        // intentFlag is passed as the register type, so validation and the request
                        // follow the mode the screen was opened in.
                        register(intentFlag);
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * 输入框焦点变化时显示或隐藏提示
     */
    private View.OnFocusChangeListener onFocusChangeListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View view, boolean hasFocus) {
            if (view == userName.etInput) {
                if (!hasFocus) {
                    // A blank phone and a wrongly formatted one get different messages; a valid
                    // phone leaves any earlier warning on screen until the field is focused again.
                    if (StringUtil.isBlank(userName.getTextString())) {
                        ViewUtil.setVisibility(mActivity, R.id.warnUsername, View.VISIBLE);
                        ViewUtil.setText(mActivity, R.id.warnUsername, "手机号码不能为空");
                    } else if (!StringUtil.isTelephoneNumber(userName.getTextString())) {
                        ViewUtil.setVisibility(mActivity, R.id.warnUsername, View.VISIBLE);
                        ViewUtil.setText(mActivity, R.id.warnUsername, "手机号码错误");
                    }
                } else {
                    ViewUtil.setVisibility(mActivity, R.id.warnUsername, View.INVISIBLE);
                }
            }

            if (view == passwordOne.etInput) {
                if (!hasFocus) {
                    if (StringUtil.isBlank(passwordOne.getTextString())) {
                        ViewUtil.setVisibility(mActivity, R.id.tvHintOne, View.VISIBLE);
                        ViewUtil.setText(mActivity, R.id.tvHintOne, "密码不能为空");
                    } else if (passwordOne.getTextString().length() < 8 || passwordOne.getTextString().length() > 16 || !StringUtil.isContainNumberAndChar(passwordOne.getTextString())) {
                        ViewUtil.setVisibility(mActivity, R.id.tvHintOne, View.VISIBLE);
                        ViewUtil.setText(mActivity, R.id.tvHintOne, "密码为8-16位的字母+数字组合");
                    }
                } else {
                    ViewUtil.setVisibility(mActivity, R.id.tvHintOne, View.INVISIBLE);
                }
            }

            // The repeated password and the code only clear their warnings here; nothing in this
            // listener sets them.
            if (view == passwordTwo.etInput) {
                if (hasFocus) {
                    ViewUtil.setVisibility(mActivity, R.id.tvHintTwo, View.INVISIBLE);
                }
            }

            if (view == authCode.etInput) {
                if (hasFocus) {
                    ViewUtil.setVisibility(mActivity, R.id.warnAuthCode, View.INVISIBLE);
                }
            }

        }
    };

    //发送手机验证码
    private void sendPhoneCode() {
        // The code goes to the number currently typed; this callback never touches the timer or
        // the button, so they keep counting even on failure.
        HttpService.sendPhoneCode(userName.getTextString(), new HttpUtil.ResponseCallBack() {
            @Override
            public void onResponseCallBackSuccess(String json) {
                LogUtil.d("HTTP_TAG", "返回的json数据----------------------\n" + json);
                BaseResponseEntity entity = JsonUtil.fromJson(json, BaseResponseEntity.class);
                if (entity != null) {
                    if (entity.isSuccess()) {
                        ToastUtil.showShort("发送成功");
                    } else {
                        ToastUtil.showShort("" + entity.msg);
                    }
                }
            }

            @Override
            public void onResponseCallBackError(String error) {
                // Network errors are only shown as a toast; the countdown keeps running.
                ToastUtil.showShort("" + error);
            }
        });
    }

    //第三方登录的回调

    @SuppressLint("HandlerLeak")
    private Handler handler = new BaseHandler(this) {
        @Override
        public void handleMessage(Message msg, int what) {
            if (msg.what == What.THIRD_LOGIN.onError) {
                LogUtil.d("HTTP_TAG", "三方登录报错");
            } else if (msg.what == What.THIRD_LOGIN.onCancel) {
                LogUtil.d("HTTP_TAG", "三方登录取消");
            } else {
                LogUtil.d("HTTP_TAG", "handler收到的json-----------------\n");
                switch (msg.what) {
                    case What.THIRD_LOGIN.QQ:
                        QQLoginRequestEntity QQentity = JsonUtil.fromJson((String) msg.obj, QQLoginRequestEntity.class);
                        if (QQentity != null) {
                            // The QQ appid has to be kept because thirdLogin reads it from the
                            // field, not from its arguments.
                            qqAppid = QQentity.appid;
                            thirdLogin("QQ", QQentity.access_token, QQentity.openid);//openid
                        } else {
                            ToastUtil.showShort("QQentity == null");
                        }
                        break;

                    // Weibo identifies the user by uid, whereas QQ and WeChat use openid.
                    case What.THIRD_LOGIN.SinaWeiBo://新浪登录
                        SinaWeiboLoginRequestEntity WBentity = JsonUtil.fromJson((String) msg.obj, SinaWeiboLoginRequestEntity.class);
                        if (WBentity != null) {
                            thirdLogin("WB", WBentity.access_token, WBentity.uid);//uid
                        } else {
                            ToastUtil.showShort("WBentity == null");
                        }
                        break;
                    case What.THIRD_LOGIN.WeiXin://微信登录
                        WXLoginRequestEntity WXentity = JsonUtil.fromJson((String) msg.obj, WXLoginRequestEntity.class);
                        if (WXentity != null) {
                            thirdLogin("WX", WXentity.access_token, WXentity.openid);//openid
                        } else {
                            ToastUtil.showShort("WXentity == null");
                        }
                        break;

                }
            }

        }
    };


    //第三方登录

    /**
     * @param thirdType 第三方登录的类型
     * @param token     拿到的token
     * @param id        新浪是uid,qq和微信是openid
     */
    private void thirdLogin(String thirdType, String token, String id) {
        // The dialog is shown before the type is matched; the callback dismisses it when the
        // request finishes.
        showDialog("正在登录....");
        // Type strings come only from the handler above: "QQ", "WX" or "WB".
        if ("QQ".equals(thirdType)) {
            HttpService.qqLoginApp(token, id, qqAppid, thirdResponseCallBack);
        } else if ("WX".equals(thirdType)) {
            HttpService.wxLoginApp(token, id, thirdResponseCallBack);
        } else if ("WB".equals(thirdType)) {
            HttpService.weiboLoginApp(token, id, thirdResponseCallBack);
        }
    }


    /**
     * 第三方登录回调
     */
    private HttpUtil.ResponseCallBack thirdResponseCallBack = new HttpUtil.ResponseCallBack() {
        @Override
        public void onResponseCallBackSuccess(String json) {
            dismissDialog();
            LogUtil.d("HTTP_TAG", "第三方登录接口返回的json数据----------------------\n");

            ThirdLoginRequestEntity entity = JsonUtil.fromJson(json, ThirdLoginRequestEntity.class);
            if (entity != null) {
                if (entity.isSuccess()) {
                    //1：已绑定
                    if ("1".equals(entity.data.isBind + "")) {
                        SPUtil.put("token", entity.data.token + "");
                        App.Intent_data.token = entity.data.token;
                        startActivity(MainActivity.class);
                        finish();
                    } else {//进入绑定手机页面
                        // The token of an unbound account is kept in tokenPhone, not stored as the
                        // login token, and this screen reopens in binding-phone mode.
                        App.Intent_data.tokenPhone = entity.data.token;
                        Intent intent = new Intent(RegisterActivity.this, RegisterActivity.class);
                        intent.putExtra("INTENT_FLAG_INTO_REGISTER", RegisterActivity.INTENT_FLAG_BINDING_PHONE);
                        startActivity(intent);
                        // The new instance replaces this one, so back does not return to the
                        // registration form.
                        finish();
                    }
                } else {
                    ToastUtil.showShort("" + entity.msg);
                }
            } else {
                ToastUtil.showShort("解析错误");
            }
        }

        @Override
        public void onResponseCallBackError(String error) {
            dismissDialog();
            ToastUtil.showShort("" + error);
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }
}
