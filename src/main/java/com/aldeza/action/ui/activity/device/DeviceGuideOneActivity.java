/*
 * Shows the first connection-guide step, with an image and texts fetched from the server for the
 * device uuid held in App.Intent_data. The Next button stays disabled and gray until the user
 * ticks the confirmation checkbox, either through the row or through the box itself. Next then
 * opens NewDeviceBluePairingActivity and closes this screen. A failed or unsuccessful request
 * leaves the layout's default image and texts in place.
 */
package com.aldeza.action.ui.activity.device;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.aldeza.action.App;
import com.aldeza.action.R;
import com.aldeza.action.entity.device.NetworkTypeEntity;
import com.aldeza.action.ui.base.BaseActivity;
import com.aldeza.action.ui.widget.TopBar;
import com.aldeza.action.util.CollectionUtil;
import com.aldeza.action.util.JsonUtil;
import com.aldeza.action.util.LogUtil;
import com.aldeza.action.util.StringUtil;
import com.aldeza.action.util.ViewUtil;
import com.aldeza.action.util.okhttp.HttpService;
import com.aldeza.action.util.okhttp.HttpUtil;

public class DeviceGuideOneActivity extends BaseActivity {
    private LinearLayout rootView;
    private ImageView image;
    private CheckBox checkBox;
    private TextView btnNext;
    private LinearLayout checkboxLayout;
    private TextView tvIntroduce;
    private TextView checkTv;
    /**
     * Toggled only by taps on the checkbox row; true means the next row tap checks the box. A
     * direct tap on the box changes the box but not this flag.
     */
    boolean isClick = true;

    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btnNext:
                    // Next is only reachable once the checkbox has enabled it, and finishing
                    // removes this step from the back stack.
                    startActivity(NewDeviceBluePairingActivity.class);
                    finish();
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected int layoutId() {
        return R.layout.activity_device_guide_one;
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        TopBar topBar = ViewUtil.$(mActivity, R.id.topBar);
        topBar.setTopBarTitle("连接向导");
        this.rootView = ViewUtil.$(mActivity, R.id.rootView);
        this.image = ViewUtil.$(mActivity, R.id.image);
        this.checkBox = ViewUtil.$(mActivity, R.id.checkbox);
        this.btnNext = ViewUtil.$(mActivity, R.id.btnNext);
        this.checkboxLayout = ViewUtil.$(mActivity, R.id.checkboxLayout);
        // Next starts disabled so the user must confirm the checkbox first.
        this.btnNext.setClickable(false);
        this.tvIntroduce = ViewUtil.$(mActivity, R.id.tvIntroduce);
        this.checkTv = ViewUtil.$(mActivity, R.id.checkTv);
        ViewUtil.setOnClickListener(mActivity, onClickListener, R.id.btnNext);
        setCheckBox();

        // Disabled again after the listener is attached, because if ViewUtil attaches it with
        // View.setOnClickListener, that call marks the view clickable.
        this.btnNext.setClickable(false);
        request();
    }

    private void setCheckBox() {
        this.checkboxLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isClick) {
                    isClick = !isClick;
                    btnNext.setClickable(true);
                    // setChecked also fires the checkbox listener below, which applies the same
                    // enabled styling a second time.
                    checkBox.setChecked(true);
                    btnNext.setBackgroundResource(R.drawable.shape_corner_blue_fill);
                    btnNext.setTextColor(getResources().getColor(R.color.white));
                } else {
                    isClick = !isClick;
                    btnNext.setClickable(false);
                    checkBox.setChecked(false);
                    btnNext.setBackgroundResource(R.drawable.shape_corner_gray_fill_white);
                    btnNext.setTextColor(getResources().getColor(R.color.colorGaryBg));
                }
            }
        });

        // Keeps Next's clickability and colours in step with the box, whether the change comes
        // from the row or from a direct tap.
        this.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    btnNext.setClickable(true);
                    btnNext.setBackgroundResource(R.drawable.shape_corner_blue_fill);
                    btnNext.setTextColor(getResources().getColor(R.color.white));
                } else {
                    btnNext.setClickable(false);
                    btnNext.setBackgroundResource(R.drawable.shape_corner_gray_fill_white);
                    btnNext.setTextColor(getResources().getColor(R.color.colorGaryBg));
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
    }



    /**
     * Starts as an empty bean so refreshUi can run before or without server data; a null image URL
     * falls back to the placeholder drawable.
     */
    private NetworkTypeEntity.DataBean mData = new NetworkTypeEntity.DataBean();
    @SuppressLint("SetTextI18n")
    private void refreshUi() {
        ViewUtil.picassoLoadEmptyUrl(mData.image, R.drawable.no_icon_loding, R.drawable.no_icon_loding, false, image);
        // The introduction is rendered as HTML. Blank texts are skipped so the layout's default
        // text stays.
        if (StringUtil.isNotBlank(mData.introduceMessage)) tvIntroduce.setText(Html.fromHtml(mData.introduceMessage + ""));
        if (StringUtil.isNotBlank(mData.nextMessage)) checkTv.setText(mData.nextMessage + "");
    }

    private void request() {
        // The guide content depends on the device uuid chosen earlier in the flow.
        HttpService.networkType(App.Intent_data.uuid, new HttpUtil.ResponseCallBack() {
            @Override
            public void onResponseCallBackSuccess(String out) {
                LogUtil.d("HTTP_TAG", "获取配网方式返回的json数据" + out);
                NetworkTypeEntity responseEntity = JsonUtil.fromJson(out, NetworkTypeEntity.class);
                if (responseEntity != null && responseEntity.isSuccess()) {
                    // The last non-null entry wins. A missing or empty list keeps the empty bean,
                    // and the screen still refreshes with placeholders.
                    if (responseEntity.data != null) for (NetworkTypeEntity.DataBean data : responseEntity.data) {
                        if (data != null && CollectionUtil.isNotEmpty(responseEntity.data)) {
                            DeviceGuideOneActivity.this.mData = data;
                        }
                    }
                    if (mData != null) refreshUi();
                }
            }

            // Errors are ignored, which leaves the default content on screen and the checkbox gate
            // in place.
            @Override
            public void onResponseCallBackError(String error) {

            }
        });
    }

}
