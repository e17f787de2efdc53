/*
 * Looks up the device behind a scanned code by sending the intent's uuid to HttpService.uuid, then
 * shows its image and "name-modelName", or a placeholder and a not-found text. A successful lookup
 * stores the result in dataEntity, which gates the new-device button. A logged-in user with a
 * loaded result is sent to DeviceGuideOneActivity, and the uuid and model are also left in
 * App.Intent_data for the next steps. Without a token a warning dialog offers login instead; the
 * second button only shows a toast.
 */
package com.aldeza.action.ui.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.aldeza.action.App;
import com.aldeza.action.R;
import com.aldeza.action.entity.QRCodeResultEntity;
import com.aldeza.action.ui.activity.device.DeviceGuideOneActivity;
import com.aldeza.action.ui.activity.login.LoginActivity;
import com.aldeza.action.ui.base.BaseActivity;
import com.aldeza.action.ui.listener.OnNoDoubleClickListener;
import com.aldeza.action.ui.widget.TopBar;
import com.aldeza.action.util.DialogUtil;
import com.aldeza.action.util.DrawableUtil;
import com.aldeza.action.util.JsonUtil;
import com.aldeza.action.util.LogUtil;
import com.aldeza.action.util.StringUtil;
import com.aldeza.action.util.ToastUtil;
import com.aldeza.action.util.ViewUtil;
import com.aldeza.action.util.okhttp.HttpService;
import com.aldeza.action.util.okhttp.HttpUtil;

//这里是二维码配网

public class QRCodeDistributionActivity extends BaseActivity {

    private String uuid;
    /**
     * Null until a lookup succeeds; while null, btnAdd does nothing after the login check.
     */
    QRCodeResultEntity.DataBean dataEntity;//二维码返回的扫码结果,对应data对象
    private TextView textView;
    private ImageView imageView;
    @Override
    protected int layoutId() {
        return R.layout.activity_qrcode_distribution;
    }
    @Override
    protected void init(Bundle savedInstanceState) {
        imageView = ViewUtil.$(mActivity, R.id.iv);
        textView = ViewUtil.$(mActivity, R.id.tv);
        TopBar topBar = ViewUtil.$(mActivity, R.id.topBar);
        topBar.setTopBarTitle("二维码配网");
        ViewUtil.$(mActivity,R.id.btnAdd).setBackground(DrawableUtil.blueStroke());//新设备配网
        ViewUtil.$(mActivity,R.id.btnStart).setBackground(DrawableUtil.blueStroke());//添加到账户
        ViewUtil.setOnNoDoubleClickListener(mActivity,clickListener,R.id.btnAdd,R.id.btnStart);

        if (getIntent()!=null){
            uuid = getIntent().getStringExtra("QR_CODE_RESULT_FROM_UUID");
            // The loading dialog is dismissed in both callbacks.
            showDialog();
            HttpService.uuid(uuid,new HttpUtil.ResponseCallBack() {
                @SuppressLint("SetTextI18n")
                @Override
                public void onResponseCallBackSuccess(String json) {
                    dismissDialog();
                    LogUtil.d("HTTP_TAG","扫码配网请求设备信息--------------"+ json);
                    QRCodeResultEntity resultEntity = JsonUtil.fromJson(json, QRCodeResultEntity.class);

                    // All three checks must pass; a reply that cannot be parsed, a failure code or
                    // a missing data object all fall into the error path.
                    if (resultEntity!=null&&resultEntity.isSuccess()&&resultEntity.data!=null){//请求成功
                        ViewUtil.picassoLoadEmptyUrl(resultEntity.data.imageUrl,R.drawable.no_icon_loding,R.drawable.no_icon_loding,false,imageView);
                        textView.setText(resultEntity.data.name+"-"+ resultEntity.data.modelName);
                        dataEntity = resultEntity.data;

                    }else {//获取失败
                        // Failures reuse the error callback so the screen shows the same not-found
                        // state; the message is the server descript, or empty when parsing failed.
                        onResponseCallBackError(null == resultEntity ? "" :resultEntity.descript);
                    }

                }

                @Override
                public void onResponseCallBackError(String error) {
                    dismissDialog();
                    LogUtil.d("HTTP_TAG","--------------" + error);

                    // A null URL makes the placeholder image show in place of a device picture.
                    ViewUtil.picassoLoadEmptyUrl(null,R.drawable.no_icon_loding,R.drawable.no_icon_loding,false,imageView);
                    textView.setText("没有找到相关信息");
                }
            });



        }
    }

    private OnNoDoubleClickListener clickListener = new OnNoDoubleClickListener() {
        @Override
        public void onNoDoubleClick(View v) {

            switch (v.getId()){
                case R.id.btnAdd://新设备配网

                    // A blank token is taken as not logged in.
                    if (StringUtil.isBlank(App.Intent_data.token)){//用户未登录,先登录
                        DialogUtil.warning(mActivity, "请先登录", new DialogUtil.ConfirmCancelInterface.Null() {
                            @Override
                            public void confirm() {
                                startActivity(LoginActivity.class);
                            }
                        });
                        // Returning here skips the dataEntity check, so no pairing starts until
                        // after login.
                        return;
                    }
                    if (dataEntity!=null){//二维码扫码数据请求成功时可以前往配网
                        // The uuid goes both as the "uuid" extra and into App.Intent_data; the
                        // model name goes only into App.Intent_data.
                        startActivity(new Intent(mActivity, DeviceGuideOneActivity.class).putExtra("uuid",uuid));
                        App.Intent_data.uuid = uuid;//传设备uuid
                        App.Intent_data.modle = dataEntity.modelName;//传设备型号
                    }

                    break;
                case R.id.btnStart://添加到账户
                    ToastUtil.showShort("btnStart");
                    break;


            }
        }
    };
}
