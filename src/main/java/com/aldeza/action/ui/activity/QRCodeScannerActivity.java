/*
 * Reads a QR code from live camera frames or from a gallery picture and routes by its content. The
 * camera opens only when permission is granted, the surface exists and nothing has been decoded
 * yet. startCamera is tried on each of those events and on onResume, and whichever arrives last
 * succeeds. Frames are requested one at a time and fed to ZXing until text is found. dispatch then
 * marks the scan decoded, releases the camera, opens the next page and finishes with a result code
 * and the scanned text.
 */
package com.aldeza.action.ui.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.content.ContextCompat;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import com.aldeza.action.App;
import com.aldeza.action.R;
import com.aldeza.action.common.Constant;
import com.aldeza.action.entity.QRCodeResultEntity;
import com.aldeza.action.entity.device.ShareQRsignEntity;
import com.aldeza.action.ui.base.BaseActivity;
import com.aldeza.action.ui.listener.OnNoDoubleClickListener;
import com.aldeza.action.ui.widget.TopBar;
import com.aldeza.action.util.JsonUtil;
import com.aldeza.action.util.LogUtil;
import com.aldeza.action.util.PermissionUtil;
import com.aldeza.action.util.StringUtil;
import com.aldeza.action.util.ToastUtil;
import com.aldeza.action.util.ViewUtil;
import com.aldeza.action.util.okhttp.HttpService;
import com.aldeza.action.util.okhttp.HttpUtil;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.LuminanceSource;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import java.io.InputStream;
import java.util.EnumMap;
import java.util.Map;

/**
 * 二维码扫描页（相机预览 + 相册选图）
 * 产品二维码 Q_R_CODE_BASE_URL…uuid → QRCodeDistributionActivity；
 * 分享设备二维码 {"shareQRsign","type","uuid"}（DeviceShareActivity生成）→ 查询uuid → QRCodeScannerSuccessActivity；
 * 其它 → QRCodeScannerErrorActivity。
 * 结果码为 QR_SCANNER_RESULT_TYPE_CODE 的 30001/30000（云中心扫描），data 带扫描文本，HomeFragment(202) 收到后刷新页面。
 */
public class QRCodeScannerActivity extends BaseActivity implements SurfaceHolder.Callback, Camera.PreviewCallback {

    /**
     * Non-null exactly while the camera is open; startCamera checks it so the camera is never
     * opened twice.
     */
    private Camera camera;
    private SurfaceHolder surfaceHolder;
    /**
     * Set and cleared by the surface callbacks, because setPreviewDisplay needs a created surface.
     */
    private boolean surfaceReady;
    /** 已识别出文本后不再取帧 */
    private boolean decoded;

    @Override
    protected int layoutId() {
        return R.layout.activity_qrcode_scanner;
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        TopBar topBar = ViewUtil.$(this, R.id.topBar);
        topBar.setTopBarTitle(R.string.qr_scan_title);
        SurfaceView surfaceView = ViewUtil.$(mActivity, R.id.surfaceView);
        surfaceHolder = surfaceView.getHolder();
        surfaceHolder.addCallback(this);
        ViewUtil.setOnNoDoubleClickListener(mActivity, new OnNoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {//从相册选取二维码图片
                Intent intent = new Intent(Intent.ACTION_PICK);
                intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
                startActivityForResult(intent, Constant.ACTIVITY_REQUEST_CODE.QR_CODE_GET_IMAGE);
            }
        }, R.id.btnAlbum);
        //相机权限
        PermissionUtil.requestPermissions(mActivity, 2, new PermissionUtil.OnPermissionListener.Null() {
            @Override
            public void onPermissionGranted() {
                startCamera();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reopens the camera that onPause released; on the first resume the surface may not exist
        // yet, and surfaceCreated then starts the camera instead.
        startCamera();
    }

    @Override
    protected void onPause() {
        super.onPause();
        releaseCamera();
    }

    /** 有相机权限且预览面已就绪时打开相机并取一帧 */
    private void startCamera() {
        // Each guard blocks one case: already open, no surface, already decoded, or no CAMERA
        // permission. Repeated calls from onResume, surfaceCreated and the permission callback
        // therefore open the camera only once.
        if (camera != null || !surfaceReady || decoded
                || ContextCompat.checkSelfPermission(mActivity, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        try {
            camera = Camera.open();
            Camera.Parameters parameters = camera.getParameters();
            // Continuous focus is applied only when listed as supported, since setParameters
            // rejects unsupported values with an exception.
            if (parameters.getSupportedFocusModes().contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
                parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
                camera.setParameters(parameters);
            }
            // Only the on-screen preview is rotated; the bytes passed to onPreviewFrame keep the
            // sensor's orientation.
            camera.setDisplayOrientation(90);
            camera.setPreviewDisplay(surfaceHolder);
            camera.startPreview();
            // A one-shot callback delivers a single frame; onPreviewFrame re-arms it after each
            // failed decode, so only one frame is decoded at a time.
            camera.setOneShotPreviewCallback(this);
        } catch (Exception e) {
            LogUtil.e("HTTP_TAG", "打开相机失败 " + e);
            releaseCamera();
            ToastUtil.showShort("打开相机失败");
        }
    }

    private void releaseCamera() {
        if (camera != null) {
            // The preview callback is cleared before stopping, so no frame is delivered for a
            // released camera.
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera cam) {
        // A frame can still arrive after dispatch or release, and these checks drop it.
        if (camera == null || decoded) {
            return;
        }
        Camera.Size size = cam.getParameters().getPreviewSize();
        // Default preview frames are NV21, whose first width*height bytes are the luminance plane
        // read by PlanarYUVLuminanceSource. The whole frame is the crop: a 1280x720 preview passes
        // 1280, 720, offsets 0 and 0, then 1280, 720 again.
        String text = decode(new PlanarYUVLuminanceSource(data, size.width, size.height, 0, 0, size.width, size.height, false));
        if (text == null) {//未识别,取下一帧
            camera.setOneShotPreviewCallback(this);
        } else {
            dispatch(text);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == Constant.ACTIVITY_REQUEST_CODE.QR_CODE_GET_IMAGE && resultCode == RESULT_OK
                && data != null && data.getData() != null) {
            // decodePicture returns null on any failure, and dispatch sends null text to the error
            // page.
            dispatch(decodePicture(data.getData()));
        }
    }

    /** 相册图片缩小到长边不超过1024后识别；读不出图片或二维码时返回null */
    private String decodePicture(Uri uri) {
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // The first pass fills outWidth and outHeight without allocating pixels; it consumes
            // the stream, so a second stream is opened for the real decode.
            options.inJustDecodeBounds = true;
            InputStream in = getContentResolver().openInputStream(uri);
            BitmapFactory.decodeStream(in, null, options);
            in.close();
            options.inSampleSize = 1;
            // The sample size doubles until the long side fits. For a 4000x3000 picture, 4000/1
            // and 4000/2 exceed 1024 but 4000/4 = 1000 does not, so inSampleSize is 4 and the
            // bitmap is about 1000x750.
            while (Math.max(options.outWidth, options.outHeight) / options.inSampleSize > 1024) {
                options.inSampleSize *= 2;
            }
            options.inJustDecodeBounds = false;
            in = getContentResolver().openInputStream(uri);
            Bitmap bitmap = BitmapFactory.decodeStream(in, null, options);
            in.close();
            if (bitmap == null) {
                return null;
            }
            int width = bitmap.getWidth();
            int height = bitmap.getHeight();
            int[] pixels = new int[width * height];
            bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
            // The pixels are already copied into the array, so the bitmap memory can be freed
            // before decoding.
            bitmap.recycle();
            return decode(new RGBLuminanceSource(width, height, pixels));
        } catch (Exception e) {
            LogUtil.e("HTTP_TAG", "读取相册图片失败 " + e);
            return null;
        }
    }

    private String decode(LuminanceSource source) {
        Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
        // TRY_HARDER makes ZXing spend more time per image; a miss still ends in the catch below
        // and returns null.
        hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
        try {
            return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(source)), hints).getText();
        } catch (Exception e) {//NotFound/Checksum/Format
            return null;
        }
    }

    /** 按二维码内容跳转,并把结果带回上级页面 */
    private void dispatch(final String text) {
        // decoded is set first, so frames already in flight and later startCamera calls do
        // nothing.
        decoded = true;
        releaseCamera();
        LogUtil.d("HTTP_TAG", "二维码扫描结果--------------" + text);
        if (text != null && text.startsWith(Constant.Url.Q_R_CODE_BASE_URL)) {//产品二维码 → 二维码配网
            Uri uri = Uri.parse(text);
            // Product codes carry the uuid as a query parameter or, failing that, as the last path
            // segment.
            String uuid = uri.getQueryParameter("uuid");
            if (StringUtil.isBlank(uuid)) {
                uuid = uri.getLastPathSegment();
            }
            startActivity(new Intent(mActivity, QRCodeDistributionActivity.class)
                    .putExtra(Constant.EXTRA_KEY.QR_CODE_RESULT_FROM_UUID, uuid));
            // The scanner finishes right after starting the next page, so backing out of that page
            // skips the scanner.
            finishWithResult(Constant.QR_SCANNER_RESULT_TYPE_CODE.TYPE_30001, text);
            return;
        }
        // Anything that is not a product URL is parsed as JSON; a null parse result or a blank
        // shareQRsign counts as unrecognised.
        final ShareQRsignEntity.DataBean share = text == null ? null : JsonUtil.fromJson(text, ShareQRsignEntity.DataBean.class);
        if (share == null || StringUtil.isBlank(share.shareQRsign)) {//不能识别的二维码
            toError(text);
            return;
        }
        //分享设备二维码 → 查询设备信息 → 添加设备页
        showDialog();
        // The scanner stays open behind a dialog until the lookup answers; both the success and
        // error paths finish it.
        HttpService.uuid(share.uuid, new HttpUtil.ResponseCallBack() {
            @Override
            public void onResponseCallBackSuccess(String json) {
                dismissDialog();
                LogUtil.d("HTTP_TAG", "扫描分享码请求设备信息--------------" + json);
                QRCodeResultEntity entity = JsonUtil.fromJson(json, QRCodeResultEntity.class);
                if (entity != null && entity.isSuccess() && entity.data != null) {
                    // The device data goes through App.Intent_data rather than the intent; only
                    // shareQRsign travels as an extra.
                    App.Intent_data.qrCodeResultEntity = entity.data;
                    startActivity(new Intent(mActivity, QRCodeScannerSuccessActivity.class)
                            .putExtra(Constant.EXTRA_KEY.SHARE_DEVICE_QR_CODE_SHAREQRSIGN, share.shareQRsign));
                    finishWithResult(Constant.QR_SCANNER_RESULT_TYPE_CODE.TYPE_30001, text);
                } else {
                    toError(text);
                }
            }

            @Override
            public void onResponseCallBackError(String error) {
                dismissDialog();
                LogUtil.d("HTTP_TAG", "--------------" + error);
                toError(text);
            }
        });
    }

    private void toError(String text) {
        startActivity(QRCodeScannerErrorActivity.class);
        finishWithResult(Constant.QR_SCANNER_RESULT_TYPE_CODE.TYPE_30000, text);
    }

    private void finishWithResult(int typeCode, String text) {
        // Every outcome sends the scanned text back under QR_CODE_RESULT_FROM_CLOUD, including
        // null for an unreadable album picture.
        setResult(typeCode, new Intent().putExtra(Constant.EXTRA_KEY.QR_CODE_RESULT_FROM_CLOUD, text));
        finish();
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        surfaceReady = true;
        startCamera();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        surfaceReady = false;
        // The camera is released together with the surface, since preview cannot run without it;
        // surfaceCreated opens it again when a new surface appears.
        releaseCamera();
    }
}
