/*
 * Fetches a share code for the device passed in the intent, turns it into a QR image with a
 * white-bordered, rounded logo laid on it, and lets the user share that image to one of four
 * platforms. onResume and pull-to-refresh both call request, whose success callback stores the
 * code text in qrCodeContent and the plain QR in qrCodeBitmap. The share button reads
 * qrCodeContent to choose between opening the share dialog and showing a toast. share rebuilds the
 * logo composite from qrCodeBitmap, writes it to a cache file and hands its path to ShareUtil,
 * with the helpers chained as roundByXfermode(whiteEdgeBitmap(logo), 20).
 */
package com.aldeza.action.ui.activity.device;

import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.RequiresApi;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ScrollView;

import com.aldeza.action.R;
import com.aldeza.action.entity.device.ShareQRsignEntity;
import com.aldeza.action.ui.base.BaseActivity;
import com.aldeza.action.ui.listener.OnNoDoubleClickListener;
import com.aldeza.action.ui.widget.TopBar;
import com.aldeza.action.ui.widget.pulltorefresh.PullToRefreshBase;
import com.aldeza.action.ui.widget.pulltorefresh.PullToRefreshScrollView;
import com.aldeza.action.util.BitmapUtil;
import com.aldeza.action.util.FileUtil;
import com.aldeza.action.util.JsonUtil;
import com.aldeza.action.util.LogUtil;
import com.aldeza.action.util.ShareUtil;
import com.aldeza.action.util.StringUtil;
import com.aldeza.action.util.ToastUtil;
import com.aldeza.action.util.ViewUtil;
import com.aldeza.action.util.okhttp.HttpService;
import com.aldeza.action.util.okhttp.HttpUtil;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.io.File;

/**
 * 二维码设置分享页面
 */
public class DeviceShareActivity extends BaseActivity {
    private PullToRefreshScrollView mPullRefreshScrollView;
    private ImageView ivQRCode;
    /**
     * Plain QR code without the logo, replaced on each successful fetch; the logo is added when
     * the image is displayed and again when it is shared, rather than stored here.
     */
    private Bitmap qrCodeBitmap;
    /**
     * Decoded once in init and used as the source of every decorated logo.
     */
    private Bitmap logo;
    /**
     * Code text from the last successful fetch. It is blank until then and reset to empty on a
     * network error, which makes the share button show its error toast instead of the dialog.
     */
    private String qrCodeContent;
    private String deviceDid;
    private String deviceUuid;

    @Override
    protected int layoutId() {
        return R.layout.activity_device_share;
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        // Both ids default to empty when missing, and a blank did makes request show the
        // placeholder image without any network call.
        if (getIntent() != null && getIntent().getExtras() != null) {
            deviceDid = getIntent().getExtras().getString("SHARE_DEVICE_QR_CODE_DID", "");
            deviceUuid = getIntent().getExtras().getString("SHARE_DEVICE_QR_CODE_UUID", "");
        }
        TopBar topBar = ViewUtil.$(this, R.id.topBar);
        topBar.setTopBarTitle("分享设备");
        mPullRefreshScrollView = ViewUtil.$(mActivity, R.id.pull_refresh_scrollview);
        // Pulling down runs the same request as onResume, replacing the code and the image with
        // fresh ones.
        mPullRefreshScrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
                request();
            }
        });

        ivQRCode = ViewUtil.$(mActivity, R.id.ivQRCode);

        ViewUtil.setOnNoDoubleClickListener(mActivity, new OnNoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                // Sharing needs both the fetched code and the device did, as checked by
                // StringUtil.isNotBlank; otherwise only a toast appears.
                if (StringUtil.isNotBlank(qrCodeContent, deviceDid)) {
                    shareDialog();
                } else {
                    ToastUtil.showShort("二维码错误,无法分享");
                }
            }
        }, R.id.btnShare);
        logo = BitmapFactory.decodeResource(getResources(), R.drawable.icon_yixiu_small);
    }

    private void shareDialog() {
        // show() runs before the window is changed because AlertDialog installs its own layout
        // when first shown, so setting the content afterwards is what lets the custom share layout
        // replace it.
        final AlertDialog dialog = new AlertDialog.Builder(mActivity).create();
        dialog.show();
        Window window = dialog.getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.setContentView(R.layout.dialog_share_device);
        window.setBackgroundDrawableResource(R.color.transparent);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.CUPCAKE) {
            window.setWindowAnimations(R.style.umeng_socialize_share_dialog);
        }

        // Each of the four buttons shares to its platform and then closes the dialog; they differ
        // only in the SHARE_MEDIA value.
        ViewUtil.$(window, R.id.weiXinShare).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                share(SHARE_MEDIA.WEIXIN);
                dialog.dismiss();
            }
        });

        ViewUtil.$(window, R.id.weiXinMomentsShare).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                share(SHARE_MEDIA.WEIXIN_CIRCLE);
                dialog.dismiss();
            }
        });

        ViewUtil.$(window, R.id.sinaWeiBoShare).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                share(SHARE_MEDIA.SINA);
                dialog.dismiss();
            }
        });

        ViewUtil.$(window, R.id.qqShare).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                share(SHARE_MEDIA.QQ);
                dialog.dismiss();
            }
        });
    }

    private void share(SHARE_MEDIA type) {
        if (!StringUtil.isBlank(qrCodeContent)) {
            // The file name is fixed, so the image from an earlier share is deleted first and
            // every share writes the same cache file.
            File file = new File(FileUtil.PATH.CACHE_DIRECTORY, "device_qr_code.png");
            if (file.exists()) {
                file.delete();
            }
            // Same composite as shown on screen: the logo gets a white border, then corners of
            // radius 20, and is laid over qrCodeBitmap before being written.
            BitmapUtil.bitmap2File(BitmapUtil.addLogo(qrCodeBitmap, roundByXfermode(whiteEdgeBitmap(logo), 20)), file);
            // Title, text and link are passed as empty strings, so only the image at this path is
            // shared.
            ShareUtil.getInstance().shareType(mActivity, type, "", "", "", file.getAbsolutePath());
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A new code is requested each time the screen comes back to the foreground.
        request();
    }

    private void request() {
        LogUtil.d("HTTP_TAG", StringUtil.formatKeyValue("share did", deviceDid));
        if (StringUtil.isBlank(deviceDid)) {
            ivQRCode.setImageResource(R.drawable.no_icon_loding);
        } else {
            // The refresh spinner is started here and stopped in both the success and the error
            // callback.
            mPullRefreshScrollView.setRefreshing();
            HttpService.adminShareQRsign(deviceDid, deviceUuid, new HttpUtil.ResponseCallBack() {
                @Override
                public void onResponseCallBackSuccess(String json) {
                    mPullRefreshScrollView.onRefreshComplete();
                    LogUtil.d("HTTP_TAG", "(管理员)分享设备二维码标识接口返回数据json === ：\n" + json);
                    ShareQRsignEntity entity = JsonUtil.fromJson(json, ShareQRsignEntity.class);
                    if (entity != null && entity.isSuccess()) {
                        qrCodeContent = entity.data.shareQRsign;
                        // The QR encodes a small JSON object with the keys shareQRsign, type and
                        // uuid taken from the reply, not the bare code, so a scanner gets all
                        // three values.
                        String jsonContent = StringUtil.strings2Json("shareQRsign", qrCodeContent, "type", entity.data.type, "uuid", entity.data.uuid);
                        qrCodeBitmap = BitmapUtil.url2Bitmap(jsonContent);
                        ivQRCode.setImageBitmap(BitmapUtil.addLogo(qrCodeBitmap, roundByXfermode(whiteEdgeBitmap(logo), 20)));
                    } else {
                        // For an unparseable reply the toast text is empty; otherwise it carries
                        // the server's descript. The previous image and qrCodeContent are left as
                        // they were.
                        ToastUtil.showShort(entity == null ? "" : "" + entity.descript);
                    }
                }

                @Override
                public void onResponseCallBackError(String error) {
                    mPullRefreshScrollView.onRefreshComplete();
                    // Clearing the code turns the share button into the error toast until a later
                    // fetch succeeds.
                    qrCodeContent = "";
                    ivQRCode.setImageResource(R.drawable.no_icon_loding);
                }
            });
        }
    }

    /**
     * Puts the logo on an opaque white square whose side is the logo height plus 40, so the input
     * width plays no part in the size. Example: a 60x60 logo gives a 100x100 square with the logo
     * drawn at (25, 10), leaving 15 px to its right and 30 px below. DST_ATOP with a white source
     * keeps the logo's pixels, fills transparent ones with white and blends partly transparent
     * ones onto white.
     */
    public Bitmap whiteEdgeBitmap(Bitmap b) {
        int size = b.getWidth() < b.getHeight() ? b.getWidth() : b.getHeight();
        int sizebig = size + 14;
        Bitmap.createBitmap(b, 0, 0, b.getWidth(), b.getHeight());
        Bitmap output = Bitmap.createBitmap(b.getHeight() + 40, b
                .getHeight() + 40, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);

        Paint paint = new Paint();
        paint.setAntiAlias(true);

        canvas.drawARGB(0, 0, 0, 0);
        paint.setColor(Color.WHITE);

        canvas.drawBitmap(b, (b.getHeight() - 10) / 2,
                (b.getHeight() - 40) / 2, paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_ATOP));

        canvas.drawRect(0, 0, b.getHeight() + 40, b.getHeight() + 40,
                paint);
        return output;
    }

    // 背景图变白
    public static Bitmap bg2WhiteBitmap(Bitmap b) {
        // Same white-fill technique on a square whose side is the shorter input side plus 14, with
        // the image drawn at (7, 7). Example: a 50x80 image gives a 64x64 square with 7 px of
        // white on the left, top and right, while the lower 23 px of the image fall outside and
        // are cut off.
        int size = b.getWidth() < b.getHeight() ? b.getWidth() : b.getHeight();
        int sizebig = size + 14;
        Bitmap output = Bitmap.createBitmap(sizebig, sizebig,
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);

        Paint paint = new Paint();
        paint.setAntiAlias(true);

        canvas.drawARGB(0, 0, 0, 0);
        paint.setColor(Color.WHITE);

        canvas.drawBitmap(b, 7, 7, paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_ATOP));

        canvas.drawRect(0, 0, sizebig, sizebig, paint);

        return output;
    }

    /**
     * 圆角图片
     */
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public static Bitmap roundByXfermode(Bitmap bitmap, int pixels) {
        // A null input returns null. Otherwise an anti-aliased rounded rectangle the size of the
        // input is drawn first, and SRC_IN then keeps the bitmap only inside it. Example: a
        // 100x100 input with pixels 20 stays 100x100 with each corner cut on a 20 px radius.
        // drawRoundRect with float bounds exists from API 21, which the annotation reflects.
        if (bitmap == null) {
            return null;
        }
        Bitmap output;
        int height = bitmap.getHeight();
        int width = bitmap.getWidth();
        output = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        canvas.drawRoundRect(0, 0, width, height, pixels, pixels, paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, 0, 0, paint);
        return output;
    }
}
