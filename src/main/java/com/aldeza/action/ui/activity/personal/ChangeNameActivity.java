/*
 * Edits one profile field (nickname, height or weight), chosen by the integer extra
 * "change_name_type" read in init. That flag drives the title, the keyboard type, the length
 * filter and hint, and the checks run when commit is tapped. A valid value is wrapped by
 * strings2Json under a single key and sent by ChangeInfo. On a successful reply the typed text
 * goes back to the caller as the "result" extra with RESULT_OK, and the screen closes.
 */
package com.aldeza.action.ui.activity.personal;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.aldeza.action.R;
import com.aldeza.action.common.Constant;
import com.aldeza.action.entity.base.BaseResponseEntity;
import com.aldeza.action.ui.base.BaseActivity;
import com.aldeza.action.ui.widget.TopBar;
import com.aldeza.action.util.JsonUtil;
import com.aldeza.action.util.LogUtil;
import com.aldeza.action.util.StringUtil;
import com.aldeza.action.util.ToastUtil;
import com.aldeza.action.util.ViewUtil;
import com.aldeza.action.util.okhttp.HttpService;
import com.aldeza.action.util.okhttp.HttpUtil;

public class ChangeNameActivity extends BaseActivity {

    private EditText edit_change;
    private TextView commit;
    /**
     * Stays 0 when the activity has no intent and becomes -1 when the extra is absent. Both fall
     * outside the three constants below, which gives an empty title.
     */
    private int intentFlag;//-1:非法的；1：用户昵称；2：身高；3：体重
    public static final int INTENT_CHANGE_NAME = 1;//用户昵称
    public static final int INTENT_CHANGE_STATURE = 2;//身高
    public static final int INTENT_CHANGE_WEIGHT = 3;//体重

    private int height;//身高
    private int weight;//体重

    @Override
    protected int layoutId() {
        return R.layout.activity_change_name;
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        if (getIntent() != null) {
            intentFlag = getIntent().getIntExtra("change_name_type", -1);
        }
        {
            TopBar topBar = ViewUtil.$(mActivity, R.id.topBar);
            topBar.setTopBarTitle(
                    intentFlag == INTENT_CHANGE_NAME ? "设置用户名" :
                            intentFlag == INTENT_CHANGE_STATURE ? "设置身高" :
                                    intentFlag == INTENT_CHANGE_WEIGHT ? "设置体重" : "");
        }
        edit_change = ViewUtil.$(mActivity, R.id.edit_change);


        // Any flag other than nickname, including an invalid one, gets the numeric keyboard.
        if (intentFlag == INTENT_CHANGE_NAME) {//用户名
            edit_change.setInputType(InputType.TYPE_CLASS_TEXT);
        } else {//身高/体重
            edit_change.setInputType(InputType.TYPE_CLASS_NUMBER);//限制输入的只能是数字
            edit_change.setRawInputType(InputType.TYPE_CLASS_NUMBER);

        }

        // The length caps pair with the range checks in onClick: three digits is enough for the
        // upper bounds 230 and 250, and a nickname is held to 10 characters.
        if (intentFlag == INTENT_CHANGE_NAME) {
            edit_change.setFilters(new InputFilter[]{
                    new InputFilter.LengthFilter(10)
            });
        } else if (intentFlag == INTENT_CHANGE_STATURE) {
            //身高/cm/设置范围 100~230cm
            edit_change.setHint("身高设置范围100~230cm");

            edit_change.setFilters(new InputFilter[]{
                    new InputFilter.LengthFilter(3)
            });
        } else if (intentFlag == INTENT_CHANGE_WEIGHT) {
            //体重/kg/设置范围 20~250kg
            edit_change.setHint("体重设置范围20~250kg");
            edit_change.setFilters(new InputFilter[]{
                    new InputFilter.LengthFilter(3)
            });
        }

        commit = ViewUtil.$(mActivity, R.id.commit);
        commit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String str = "";
                if (intentFlag == INTENT_CHANGE_NAME) {
                    if (StringUtil.isBlank(edit_change.getText().toString())) {
                        ToastUtil.showShort("没写用户名噢~");
                        return;
                    } else {
                        str = StringUtil.strings2Json("nick", edit_change.getText().toString());
                    }
                } else if (intentFlag == INTENT_CHANGE_STATURE) {//身高/cm/设置范围 100~230cm
                    if (StringUtil.isBlank(edit_change.getText().toString())) {
                        ToastUtil.showShort("没写身高噢~");
                        return;
                    }
                    //身高/cm/设置范围 100~230cm
                    if (Integer.parseInt(edit_change.getText().toString()) < 100 ||
                            Integer.parseInt(edit_change.getText().toString()) > 230) {
                        ToastUtil.showShort("身高设置范围100~230cm");
                        return;
                    } else {
                        str = StringUtil.strings2Json("height", edit_change.getText().toString());
                    }
                } else if (intentFlag == INTENT_CHANGE_WEIGHT) {//体重/kg/设置范围 20~250kg
                    if (StringUtil.isBlank(edit_change.getText().toString())) {
                        ToastUtil.showShort("没写体重噢~");
                        return;
                    }
                    // Same inclusive check for weight: "19" and "251" are refused, and "20"
                    // through "250" are sent under the key "weight".
                    if (Integer.parseInt(edit_change.getText().toString()) < 20 ||
                            Integer.parseInt(edit_change.getText().toString()) > 250) {
                        ToastUtil.showShort("体重设置范围20~250kg");
                        return;
                    } else {
                        str = StringUtil.strings2Json("weight", edit_change.getText().toString());
                    }
                }
                // Each rejection above returns before this point, so the request is sent only
                // after the active branch has accepted the input.
                ChangeInfo(str);
            }
        });
    }

    /**
     * 修改用户信息的接口
     */
    private void ChangeInfo(String strJson) {
        // The progress dialog opened here is closed first thing in both callbacks, before any
        // parsing.
        showDialog();
        HttpService.userInfoEdit1(Constant.Url.userInfoEdit, strJson, new HttpUtil.ResponseCallBack() {
            @Override
            public void onResponseCallBackSuccess(String response) {
                dismissDialog();
                LogUtil.d("HTTP_TAG", "修改用户信息的接口返回数据json==：" + response);
                // A reply that fails to parse gives null, and then nothing more happens: there is
                // no toast and the screen stays open.
                BaseResponseEntity entity = JsonUtil.fromJson(response, BaseResponseEntity.class);
                if (entity != null) {
                    if (entity.isSuccess()) {
                        Intent intent = new Intent();
                        // The text is read from the field when the reply arrives, not when commit
                        // was tapped, so the result is whatever the field holds at that moment.
                        intent.putExtra("result", edit_change.getText().toString());

                        setResult(RESULT_OK, intent);
                        finish();
                    } else {
                        ToastUtil.showShort("输入的格式有误！");
                    }
                }
            }

            @Override
            public void onResponseCallBackError(String errorMsg) {
                // Only the dialog is closed; the screen stays open with the entered value still in
                // the field.
                dismissDialog();
            }
        });
    }
}
