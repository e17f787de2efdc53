/*
 * Shows a scanned shared device and, on confirmation, binds it to the account by sending the share
 * code from the intent to HttpService.bindShare. The device details come from
 * App.Intent_data.qrCodeResultEntity, which the caller must fill before starting this screen,
 * since init reads its fields directly. Cancel just closes the screen; confirming without a token
 * opens login and leaves this screen open so the user can come back and confirm again.
 */
package com.aldeza.action.ui.activity;

import android.os.Bundle;
import android.view.View;

import com.aldeza.action.App;
import com.aldeza.action.R;
import com.aldeza.action.entity.QRCodeResultEntity;
import com.aldeza.action.entity.base.ResponseCodeEntity;
import com.aldeza.action.ui.activity.login.LoginActivity;
import com.aldeza.action.ui.base.BaseActivity;
import com.aldeza.action.ui.listener.OnNoDoubleClickListener;
import com.aldeza.action.ui.widget.TopBar;
import com.aldeza.action.util.DrawableUtil;
import com.aldeza.action.util.JsonUtil;
import com.aldeza.action.util.LogUtil;
import com.aldeza.action.util.StringUtil;
import com.aldeza.action.util.ToastUtil;
import com.aldeza.action.util.ViewUtil;
import com.aldeza.action.util.okhttp.HttpService;
import com.aldeza.action.util.okhttp.HttpUtil;

/**扫码 添加设备     二维码扫描成功后的页面
 *
 */
public class QRCodeScannerSuccessActivity extends BaseActivity {

    private QRCodeResultEntity.DataBean qrCodeResult;//二维码扫描后的返回结果
    /**
     * The only value sent to the bind request; the displayed device details are not part of it.
     */
    private String shareQRsign;//上级页面通过Intent传过来的分享二维码/分享口令

    @Override
    protected int layoutId() {
        return R.layout.activity_qrcode_scanner_success;
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        TopBar topBar = ViewUtil.$(this, R.id.topBar);
        topBar.setTopBarTitle("添加设备");


        if (getIntent()!=null){//取出分享二维码,然后在点击"添加设备"按钮的时候调用绑定分享设备接口
            shareQRsign = getIntent().getStringExtra("SHARE_DEVICE_QR_CODE_SHAREQRSIGN");
        }
        ViewUtil.setOnNoDoubleClickListener(mActivity,clickListener,R.id.btnCancel,R.id.btn);
        ViewUtil.$(mActivity,R.id.btn).setBackground(DrawableUtil.blueStroke());
        // Must be non-null here; its name, modelName and imageUrl are read immediately below.
        qrCodeResult = App.Intent_data.qrCodeResultEntity;
        ViewUtil.setText(mActivity,R.id.tv,qrCodeResult.name+"-"+qrCodeResult.modelName);
        ViewUtil.picassoLoadEmptyUrl(qrCodeResult.imageUrl,R.drawable.no_icon_loding,R.drawable.no_icon_loding,false,ViewUtil.$(mActivity,R.id.iv));
    }

    private OnNoDoubleClickListener clickListener = new OnNoDoubleClickListener() {
        @Override
        public void onNoDoubleClick(View v) {

            switch (v.getId()){
                case R.id.btnCancel:
                finish();
                break;
                case R.id.btn:
                    if (StringUtil.isBlank(App.Intent_data.token)){//用户未登录,登录后可以添加设备
                        startActivity(LoginActivity.class);
                        // Returning keeps this screen on the stack, so after logging in the user
                        // can press the button again.
                        return;
                    }

                    bindDevice();//添加设备按钮
                    break;
            }
        }
    };

    //绑定设备接口-------------------------------参数是Intent传过来的分享二维码
    private void bindDevice(){
        HttpService.bindShare(shareQRsign, new HttpUtil.ResponseCallBack() {
            @Override
            public void onResponseCallBackSuccess(String json) {
                LogUtil.d("HTTP_TAG","分享绑定设备接口返回的json数据===\n"+json);

                ResponseCodeEntity entity = JsonUtil.fromJson(json, ResponseCodeEntity.class);
                if (entity!=null && entity.isSuccess()){//绑定成功
                    // The refresh flag is set only on success, so a failed bind leaves the device
                    // list unchanged.
                    App.Intent_data.isToRefresh = true;//绑定设备成功,通知设备列表刷新

                    // The server descript doubles as the success message before the screen closes.
                    ToastUtil.showShort(""+entity.descript);
                    finish();


                }else{//绑定失败,提示用户


                    // A null entity means the reply could not be parsed, so a fixed message is
                    // shown; otherwise the server descript explains the failure.
                    ToastUtil.showShort(null==entity?"解析错误":""+entity.descript);
                }
            }

            @Override
            public void onResponseCallBackError(String error) {
                ToastUtil.showShort(""+error);
            }
        });
    }
}
