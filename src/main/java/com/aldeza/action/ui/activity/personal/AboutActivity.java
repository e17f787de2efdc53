/*
 * Shows the about screen: a titled top bar, a fixed version label, and rows that call the hotline,
 * share the app or open the service and privacy agreements. init binds one debounced listener to
 * all seven clickable ids. That listener dispatches on the clicked view's id, and the four share
 * rows all go through share with a different target.
 */
package com.aldeza.action.ui.activity.personal;

import android.os.Bundle;
import android.view.View;

import com.aldeza.action.App;
import com.aldeza.action.R;
import com.aldeza.action.ui.base.BaseActivity;
import com.aldeza.action.ui.listener.OnNoDoubleClickListener;
import com.aldeza.action.ui.widget.TopBar;
import com.aldeza.action.util.AppUtil;
import com.aldeza.action.util.DialogUtil;
import com.aldeza.action.util.PermissionUtil;
import com.aldeza.action.util.ShareUtil;
import com.aldeza.action.util.ValueUtil;
import com.aldeza.action.util.ViewUtil;
import com.umeng.socialize.bean.SHARE_MEDIA;

/**
 * 关于我们
 */

public class AboutActivity extends BaseActivity {

    @Override
    protected int layoutId() {
        return R.layout.activity_about;
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        TopBar topBar = ViewUtil.$(mActivity, R.id.topBar);
        topBar.setTopBarTitle("关于我们");
        ViewUtil.setText(mActivity, R.id.tvAppCurrentVersion, "V1.0.9");
        // Each listed id gets the same listener instance. A new clickable row needs its id listed
        // here and a case below; an id with no case falls to default and does nothing.
        ViewUtil.setOnNoDoubleClickListener(mActivity, clickListener,
                R.id.vgCallHotLine,
                R.id.weiXinShare,
                R.id.weiXinMomentsShare,
                R.id.qqShare,
                R.id.sinaWeiBoShare,
                R.id.privacy_agreement,
                R.id.service_agreement);
    }

    /**
     * Created at field initialisation, before init runs, so it already exists when init hands it
     * to the views.
     */
    private OnNoDoubleClickListener clickListener = new OnNoDoubleClickListener() {
        @Override
        public void onNoDoubleClick(View view) {
            switch (view.getId()) {
                case R.id.vgCallHotLine: {
                    // The dial happens only inside the grant callback, so a refused permission
                    // leaves the tap with no effect.
                    PermissionUtil.requestPermissions(mActivity, 0, new PermissionUtil.OnPermissionListener.Null() {
                        @Override
                        public void onPermissionGranted() {
                            AppUtil.call(ValueUtil.getString(R.string.hot_line));//拨打客服电话
                        }
                    });
                    break;
                }
                case R.id.weiXinShare: {
                    share(SHARE_MEDIA.WEIXIN);
                    break;
                }
                case R.id.weiXinMomentsShare: {
                    share(SHARE_MEDIA.WEIXIN_CIRCLE);
                    break;
                }
                case R.id.qqShare: {
                    share(SHARE_MEDIA.QQ);
                    break;
                }
                case R.id.sinaWeiBoShare: {
                    share(SHARE_MEDIA.SINA);
                    break;
                }
                case R.id.service_agreement: {
                    DialogUtil.showServiceAgreement(mActivity, App.Intent_data.service_agreement);
                    break;
                }
                case R.id.privacy_agreement: {
                    DialogUtil.showPrivacyAgreement(mActivity, App.Intent_data.privacy_agreement);
                    break;
                }
                default:
                    break;
            }
        }
    };

    /**
     * @param shareMedia 分享到
     */
    private void share(SHARE_MEDIA shareMedia) {
        // Every target receives the same title, link and description, and the last argument is
        // always an empty string; only the share medium varies.
        ShareUtil.getInstance().shareType(mActivity, shareMedia, "智慧宜居", "http://download.example/app/html/download.html", "畅享生活, 智慧宜居!", "");
    }
}
