/*
 * Shows a device that has just been bound, with its name, MAC and image taken from the
 * "binded_device_info" extra, and lets the user rename it before leaving. Tapping the name area
 * opens editDeviceName's dialog, whose OK button passes the typed text to doEdit; doEdit either
 * answers locally or sends the new name with the device did through HttpService.editExtendInfo.
 * defaultDeviceName is the state these steps share: it fills the dialog, decides whether a request
 * is needed, and changes only after the server accepts a rename. The final OK finishes each
 * earlier pairing and listing screen held in App.Intent_data, then this one.
 */
package com.aldeza.action.ui.activity;

import android.app.AlertDialog;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import com.aldeza.action.App;
import com.aldeza.action.R;
import com.aldeza.action.entity.base.ResponseCodeEntity;
import com.aldeza.action.entity.device.MyDeviceEntity;
import com.aldeza.action.ui.base.BaseActivity;
import com.aldeza.action.ui.listener.OnNoDoubleClickListener;
import com.aldeza.action.ui.listener.OnTextWatcher;
import com.aldeza.action.util.JsonUtil;
import com.aldeza.action.util.LogUtil;
import com.aldeza.action.util.StringUtil;
import com.aldeza.action.util.ToastUtil;
import com.aldeza.action.util.ViewUtil;
import com.aldeza.action.util.okhttp.HttpService;
import com.aldeza.action.util.okhttp.HttpUtil;
import com.aldeza.action.util.steepbar.StauBarUtil;

/**设备配网功能
 * 设备绑定成功
 */
public class DeviceBindSuccessActivity extends BaseActivity {
/**
 * Starts as an empty DataBean so init can read its fields without a null check when the extra is
 * missing; otherwise it is replaced by the deserialized extra.
 */
private MyDeviceEntity.DataBean data=new MyDeviceEntity.DataBean();//上级页面带过来的需要绑定的设备信息
    private TextView tvDeviceName;
    /**
     * Name last known to be saved on the server: it prefills the rename dialog, lets doEdit skip
     * the request when nothing changed, and is replaced only in the success callback.
     */
    private String defaultDeviceName="";
    @Override
    protected int layoutId() {
        return R.layout.activity_device_bind_success;
    }

    @Override
    protected void init(Bundle savedInstanceState) {

        // Set at the start of init, so the device list reloads however the user leaves this
        // screen, including with the back key.
        App.Intent_data.isToRefresh = true;//设备绑定成功,通知设备列表刷新

        tvDeviceName = ViewUtil.$(mActivity,R.id.tvTitle);//设备名称

        if (getIntent()!=null&&getIntent().hasExtra("binded_device_info")){
            data =(MyDeviceEntity.DataBean)getIntent().getSerializableExtra("binded_device_info");
                   }
        defaultDeviceName = data.pname;//默认设备名称
        tvDeviceName.setText(defaultDeviceName);
        ViewUtil.setText(mActivity,R.id.tvContent,data.mac);//设备Mac地址
        ViewUtil.picassoLoadEmptyUrl(data.imageUrl,R.drawable.no_icon_loding,R.drawable.no_icon_loding, false ,ViewUtil.$(mActivity, R.id.imageViewLeft));


        // The rename area and the OK button share one listener, and onNoDoubleClick tells them
        // apart by view id.
        ViewUtil.setOnNoDoubleClickListener(mActivity, clickListener, R.id.vg,R.id.tvOK);
        StauBarUtil.setRootViewFitsSystemWindows(this, true);//设置顶部状态栏
        StauBarUtil.setTranslucentStatus(this);
        // When setStatusBarDarkTheme returns false, the status bar gets a white background
        // instead.
        if (!StauBarUtil.setStatusBarDarkTheme(this, true)) {
            StauBarUtil.setStatusBarColor(this, Color.WHITE);
        }
    }

    private OnNoDoubleClickListener clickListener = new OnNoDoubleClickListener()
    {
        @Override
        public void onNoDoubleClick(View v) {

            switch (v.getId()){


                case R.id.vg:////点击修改设备名称

                    editDeviceName();
                    break;

                case R.id.tvOK://点击确定,完成配网流程
                    //关闭所有无用页面
                    if (App.Intent_data.wifiConfigActivity!=null){
                        App.Intent_data.wifiConfigActivity.finish();
                    }if (App.Intent_data.deviceBluePairingActivity!=null){
                        App.Intent_data.deviceBluePairingActivity.finish();
                    }if (App.Intent_data.newDeviceBluePairingActivity!=null){
                        App.Intent_data.newDeviceBluePairingActivity.finish();
                    } if (App.Intent_data.deviceListActivity!=null){
                        App.Intent_data.deviceListActivity.finish();
                    }if (App.Intent_data.deviceKindActivity!=null){
                        App.Intent_data.deviceKindActivity.finish();
                    }
                    finish();

                    break;
            }
        }
    };
    //修改设备名dialog
    private void editDeviceName() {
        // The dialog is shown first so its window exists before the custom layout replaces the
        // default content.
        final AlertDialog dialog = new AlertDialog.Builder(mActivity).create();
        dialog.show();
        Window window = dialog.getWindow();
        window.setContentView(R.layout.dialog_edit_text);
        window.setBackgroundDrawableResource(R.color.transparent); // 去掉dialog白色外框
        // software keyboard automatically popup
        window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        window.setBackgroundDrawableResource(R.color.transparent);

        ViewUtil.setText(window, R.id.tvTitle, "设备名称");
        final EditText et = ViewUtil.$(window, R.id.etContent);
        ViewUtil.setTextAndSelection(et,defaultDeviceName);
        et.setHint("设置设备名称");
        // LengthFilter keeps the name at 32 characters at most; longer typing or pasting is cut at
        // 32.
        et.setFilters(new InputFilter[]{new InputFilter.LengthFilter(32)});


        ViewUtil.$(window, R.id.tvCancel).setOnClickListener(
                new View.OnClickListener() {
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
        final TextView tvOK = ViewUtil.$(window, R.id.tvOK);
        tvOK.setOnClickListener(
                new View.OnClickListener() {
                    public void onClick(View v) {
                        // The dialog is dismissed right after doEdit starts, whatever the request
                        // result; the outcome is reported only by toast.
                        doEdit(ViewUtil.getText(et));
                        dialog.dismiss();
                    }
                });
        // The OK state is recomputed only after an edit, so before the first change the button
        // keeps the state the layout gives it.
        et.addTextChangedListener(new OnTextWatcher() {// 监听EditText
            @Override
            public void afterTextChanged(Editable s) {
                String name = ViewUtil.getText(et);

                boolean hasName = StringUtil.isNotEmpty(name);
                tvOK.setFocusable(hasName);
                tvOK.setEnabled(hasName);
                // With text the button gets the opaque accent colour; with empty text it is
                // disabled and light grey, so an empty name cannot be submitted once the field has
                // been edited.
                tvOK.setTextColor(hasName?0xff3cadff:Color.LTGRAY);
            }
        });

    }
    /**
     * Three outcomes: unchanged name, missing device id, or a server request; only the last
     * changes state.
     */
    final private void doEdit(final String currentName){

        // Unchanged name is reported as a success with no request, e.g. default "Lamp" submitted
        // as "Lamp" only shows the toast.
        if (currentName.equals(defaultDeviceName)) {
            ToastUtil.showShort("修改设备名称成功");
        }else if(StringUtil.isBlank(data.did)){
            ToastUtil.showShort("修改设备名称失败.设备id为空");
        }else{
            // The loading dialog shown here is dismissed in both callbacks.
            showDialog();
            // The body is built from the key/value pairs cname and did.
            HttpService.editExtendInfo(StringUtil.strings2Json("cname",currentName,"did",data.did), new HttpUtil.ResponseCallBack() {
                @Override
                public void onResponseCallBackSuccess(String json) {
                    dismissDialog();
                    LogUtil.d("HTTP_TAG", "修改设备名称返回的数据json===："+json);
                    ResponseCodeEntity result = JsonUtil.fromJson(json, ResponseCodeEntity.class);
                    if(result!=null&&result.isSuccess()){
                        ToastUtil.showShort("修改设备名称成功");
                        // Stored only after success, so the next dialog prefill and unchanged-name
                        // check use the new name.
                        defaultDeviceName = currentName;// 设置成功
                        tvDeviceName.setText(currentName);
                    }else {
                        // A parsed failure, or a reply that cannot be parsed, opens
                        // DeviceBindFailureActivity; a transport error in onResponseCallBackError
                        // only shows its message.
                        startActivity(DeviceBindFailureActivity.class);
                        ToastUtil.showShort("修改设备名称失败");
                    }
                }

                @Override
                public void onResponseCallBackError(String error) {
                    ToastUtil.showShort("" + error);
                    dismissDialog();
                }
            });
        }
    }
}
