/*
 * Verifies the user's bound phone number by SMS code before opening RegisterActivity. init reads
 * the phone from the BINDING extra, shows it masked, and sets up an InputView for a numeric code.
 * Tapping the code button starts a 60-second countdown that disables that button and requests an
 * SMS for mPhone. Tapping next requires a non-blank, six-character code and then calls
 * checkSelfByCode. A successful reply starts RegisterActivity and finishes this screen.
 * setBtnState is shared by the next button and the code button to toggle their enabled state and
 * background.
 */
package com.aldeza.action.ui.activity.login;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.view.View;
import android.widget.TextView;

import com.aldeza.action.R;
import com.aldeza.action.entity.base.BaseResponseEntity;
import com.aldeza.action.ui.base.BaseActivity;
import com.aldeza.action.ui.listener.OnNoDoubleClickListener;
import com.aldeza.action.ui.listener.OnTextWatcher;
import com.aldeza.action.ui.widget.InputView;
import com.aldeza.action.util.JsonUtil;
import com.aldeza.action.util.LogUtil;
import com.aldeza.action.util.SPUtil;
import com.aldeza.action.util.StringUtil;
import com.aldeza.action.util.ToastUtil;
import com.aldeza.action.util.ViewUtil;
import com.aldeza.action.util.okhttp.HttpService;
import com.aldeza.action.util.okhttp.HttpUtil;

/**
 * description: 手机号短信验证码校验
 */
public class VerifyLoginPasswordActivity extends BaseActivity {

    /**
     * This class drives two parts of it directly: the code field etInput and the send-code view
     * tvAuthCode.
     */
    InputView authCode;
    TextView nextBtn;
    TextView smallTitle;
    /**
     * Null when no BINDING extra was passed; it is still handed to phoneHidden and sendPhoneCode.
     */
    String mPhone;

    @Override
    protected int layoutId() {
        return R.layout.activity_verify_login_password;
    }

    @SuppressLint("SetTextI18n")
    @Override
    protected void init(Bundle savedInstanceState) {
        authCode = ViewUtil.$(mActivity, R.id.passwordOne);
        nextBtn = ViewUtil.$(mActivity, R.id.tvRegister);
        smallTitle = ViewUtil.$(mActivity, R.id.smallTitle);

        authCode.setLeftImage(R.drawable.login_verification_code);
        authCode.setCheckboxVisibility(View.GONE);
        authCode.setTvAutnCode(true);
        authCode.setEditInputDefaultNumber();
        authCode.setEditInputNumber();
        if (getIntent() != null) {
            mPhone = getIntent().getStringExtra("BINDING");
        }

        // The number is shown masked by StringUtil.phoneHidden, not in full.
        smallTitle.setText("当前绑定手机号" + StringUtil.phoneHidden(mPhone));

        nextBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Blank input is rejected before the length check, so the toasts differ: an empty
                // field says the code cannot be empty, while five digits reports a wrong code.
                if (StringUtil.isBlank(authCode.getTextString())) {
                    ToastUtil.showShort("验证码不能为空");
                    return;
                }
                LogUtil.d("存储的密码为：==" + "******");
                if (authCode.getTextString().length() != 6) {
                    ToastUtil.showShort("验证码错误");
                    return;
                }
                checkSelfByCode();
            }
        });

        // Next is enabled whenever the field is non-blank and greyed out when it is emptied; the
        // six-character rule is checked only on click.
        authCode.etInput.addTextChangedListener(new OnTextWatcher() {
            @Override
            public void afterTextChanged(Editable editable) {

                setBtnState(StringUtil.isNotBlank(ViewUtil.getText(authCode.etInput)), nextBtn);
            }
        });

        initEventListener();
    }

    private void initEventListener() {
        authCode.setTvAuthCodeClickListener(new OnNoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View view) {
                // The countdown starts and the button is disabled before the request goes out, so
                // taps during the 60 seconds are blocked whatever the server replies.
                timer.start();
                setBtnState(false, authCode.tvAuthCode);
                sendPhoneCode();
            }
        });
    }

    /**
     * 短信验证码
     */
    private void sendPhoneCode() {
        HttpService.sendPhoneCode(mPhone, new HttpUtil.ResponseCallBack() {
            @Override
            public void onResponseCallBackSuccess(String jsonStr) {
                LogUtil.d("HTTP_TAG", "返回的json数据----------------------\n" + jsonStr);
                // A null parse result shows nothing; otherwise isSuccess picks between a success
                // toast and the server's msg.
                BaseResponseEntity responseEntity = JsonUtil.fromJson(jsonStr, BaseResponseEntity.class);

                if (responseEntity != null) {
                    if (responseEntity.isSuccess()) {
                        ToastUtil.showShort("发送成功");
                    } else {
                        // The empty-string prefix turns a null msg into the text null instead of
                        // throwing.
                        ToastUtil.showShort("" + responseEntity.msg);
                    }
                }
            }

            @Override
            public void onResponseCallBackError(String errorMsg) {
                ToastUtil.showShort("" + errorMsg);
            }
        });
    }


    /**
     * 校验验证码，成功后进入注册页
     */
    private void checkSelfByCode() {
        // Only the typed code is sent here; mPhone is not passed with it.
        HttpService.checkSelfByCode(authCode.getTextString(), new HttpUtil.ResponseCallBack() {
            @Override
            public void onResponseCallBackSuccess(String jsonStr) {
                LogUtil.d("HTTP_TAG", "返回的json数据----------------------\n" + jsonStr);
                BaseResponseEntity responseEntity = JsonUtil.fromJson(jsonStr, BaseResponseEntity.class);
                if (responseEntity != null) {
                    if (responseEntity.isSuccess()) {
                        Intent intent = new Intent();
                        intent.setClass(mActivity, RegisterActivity.class);
                        // The flag RegisterActivity.INTENT_FLAG_UPDATA_BINDING_PHONE goes under
                        // the key INTENT_FLAG_INTO_REGISTER, and finish keeps this step out of the
                        // back stack.
                        intent.putExtra("INTENT_FLAG_INTO_REGISTER", RegisterActivity.INTENT_FLAG_UPDATA_BINDING_PHONE);
                        startActivity(intent);
                        finish();
                    } else {
                        ToastUtil.showShort("" + responseEntity.msg);
                    }
                }
            }

            @Override
            public void onResponseCallBackError(String errorMsg) {

            }
        });

    }

    /**
     * Counts down 60000 ms in 1000 ms ticks. onTick shows whole seconds left, so 42500 ms becomes
     * 42s. onFinish restores the label and re-enables the code button.
     */
    public CountDownTimer timer = new CountDownTimer(60000, 1000) {
        @SuppressLint("SetTextI18n")
        @Override
        public void onTick(long millisUntilFinished) {
            authCode.tvAuthCode.setText(millisUntilFinished / 1000 + "s");
        }

        @Override
        public void onFinish() {
            authCode.tvAuthCode.setText("验证码");
            setBtnState(true, authCode.tvAuthCode);
        }
    };

    /**
     * Focusable and enabled change together, so a disabled view takes neither clicks nor focus.
     * The background is blue fill when enabled and gray fill when disabled.
     * Context.getDrawable(int) needs API 21.
     */
    private void setBtnState(boolean enable, TextView tvView) {
        tvView.setFocusable(enable);
        tvView.setEnabled(enable);
        tvView.setBackground(enable ? getApplication().getDrawable(R.drawable.shape_corner_blue_fill) : getApplication().getDrawable(R.drawable.shape_corner_gray_fill));
    }
}
