/*
 * Confirmation screen reached after registration, phone binding or new-phone verification, told
 * apart by the INTENT_FLAG_INTO_REGISTER_SUCCESS extra. init chooses the texts, the visibility of
 * the three text views and the button label from that flag. The button closes the screen for the
 * new-phone flag; for any other flag it opens MainActivity, saves the intent's token to
 * preferences and App.Intent_data.token, then finishes.
 */
package com.aldeza.action.ui.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.aldeza.action.App;
import com.aldeza.action.MainActivity;
import com.aldeza.action.R;
import com.aldeza.action.ui.base.BaseActivity;
import com.aldeza.action.util.SPUtil;
import com.aldeza.action.util.ViewUtil;

/**
 * 注册成功
 */
public class RegisterSuccessActivity extends BaseActivity {

    /**
     * The flags are compared with equals against the extra; a missing or unknown flag leaves the
     * layout's default texts, while the button still takes its non-new-phone branch.
     */
    public static final String INTENT_FLAG_REGISTER = "01";//从"注册"页面跳进来时的Intent_Flag
    public static final String INTENT_FLAG_BIND_PHONE = "02";//从"绑定手机号"页面跳进来时的Intent_Flag
    public static final String INTENT_FLAG_UPDATA_BIND_PHONE="03";//从"验证新手机"页面跳进来时的Intent_Flag

    private String intentFlag;//Intent带过来的Flag
    private TextView tvOne, tvTwo,tvThree,complete;
    private String token,phoneNumber;//登录成功的token


    @Override
    protected int layoutId() {
        return R.layout.activity_register_success;
    }

    @SuppressLint("SetTextI18n")
    @Override
    protected void init(Bundle savedInstanceState) {

        if (getIntent()!=null){
            intentFlag = getIntent().getStringExtra("INTENT_FLAG_INTO_REGISTER_SUCCESS");//进入该页面的来源Flag
            phoneNumber = getIntent().getStringExtra("phoneNumber");//设置成功的手机号码
            token = getIntent().getStringExtra("token");//登录成功的token
        }

        tvOne = ViewUtil.$(mActivity,R.id.tvOne);//第一个TextView
        tvTwo = ViewUtil.$(mActivity,R.id.tvTwo);//第二个TextView
        tvThree = ViewUtil.$(mActivity,R.id.tvThree);//第三个TextView
        complete = ViewUtil.$(mActivity,R.id.complete);//完成按钮
        if (INTENT_FLAG_REGISTER.equals(intentFlag)){//如果从"注册界面"点击"注册"进入该页面

            tvOne.setText("恭喜您注册成功");
            tvTwo.setVisibility(View.GONE);
            complete.setText("立即登录");
            tvThree.setVisibility(View.GONE);

        }else if(INTENT_FLAG_BIND_PHONE.equals(intentFlag)){//如果从"绑定手机号界面"跳进来
            tvOne.setText("手机登录名设置成功");
            tvTwo.setVisibility(View.VISIBLE);

            tvTwo.setText("下次请使用"+phoneNumber+"登录");

            complete.setText("完成");
            tvThree.setVisibility(View.GONE);

        }else if(INTENT_FLAG_UPDATA_BIND_PHONE.equals(intentFlag)){//如果从"验证新手机"跳进来

            tvOne.setText("新手机登录名设置成功");
            tvTwo.setVisibility(View.VISIBLE);

            tvTwo.setText("下次请使用"+phoneNumber+"登录");

            complete.setText("完成");
            // Only the new-phone branch shows tvThree; the other two hide it.
            tvThree.setVisibility(View.VISIBLE);
        }

        ViewUtil.$(mActivity,R.id.complete).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (INTENT_FLAG_UPDATA_BIND_PHONE.equals(intentFlag)){//更改手机号码成功,点击完成
                    finish();
                }else{
                    // Every flag except new-phone ends here: the token from the intent is kept
                    // both in preferences and in memory, so screens that check
                    // App.Intent_data.token for blankness see the user as logged in.
                    startActivity(MainActivity.class);

                    SPUtil.put("token",""+token);
                    App.Intent_data.token = token;

                    finish();
                }

            }
        });

    }
}
