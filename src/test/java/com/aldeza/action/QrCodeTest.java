/*
 * Checks the home page's QR scan from the web bridge call through the album picker to the screen
 * each kind of code leads to. scan drives that path for a given user and picture. The tests build
 * their pictures from a share screen's QR image or from URLs and text encoded with BitmapUtil.
 * They use MyDevicesTest's helpers for users, binding, taps and server calls.
 */
package com.aldeza.action;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.webkit.WebView;
import android.widget.ImageView;

import com.aldeza.action.common.Constant;
import com.aldeza.action.ui.activity.QRCodeDistributionActivity;
import com.aldeza.action.ui.activity.QRCodeScannerActivity;
import com.aldeza.action.ui.activity.QRCodeScannerErrorActivity;
import com.aldeza.action.ui.activity.QRCodeScannerSuccessActivity;
import com.aldeza.action.ui.activity.device.DeviceGuideOneActivity;
import com.aldeza.action.ui.widget.FragmentWithTabView;
import com.aldeza.action.util.BitmapUtil;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import static com.aldeza.action.MyDevicesTest.bind;
import static com.aldeza.action.MyDevicesTest.devices;
import static com.aldeza.action.MyDevicesTest.info;
import static com.aldeza.action.MyDevicesTest.myDevices;
import static com.aldeza.action.MyDevicesTest.newUser;
import static com.aldeza.action.MyDevicesTest.tap;
import static com.aldeza.action.MyDevicesTest.texts;
import static com.aldeza.action.MyDevicesTest.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** issue 8: the home page's scan reads a picture and leads to the product, the shared device or the error screen. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class QrCodeTest extends AppTest {

    /**
     * Writes the bitmap as a PNG temp file, so the album result can point at it with a file Uri.
     */
    static File png(Bitmap bitmap) throws Exception {
        File file = File.createTempFile("qrcode", ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /** From the app's start, logged in: the home page asks for a scan, the album hands over the picture; the screen it leads to. */
    static Activity scan(String token, File picture) throws Exception {
        // The home tab's WebView exposes the "EG_IOT" JavaScript bridge, and the test calls it the
        // way the page's script would.
        MainActivity main = (MainActivity) MyDevicesTest.main(token);
        ((FragmentWithTabView) main.findViewById(R.id.tabView)).setCurrentItem(0);
        WebView web = main.getSupportFragmentManager().getFragments().get(0).getView().findViewById(R.id.webView);
        Object bridge = shadowOf(web).getJavascriptInterface("EG_IOT");
        // The bridge is reached by reflection because its class is only known at run time through
        // the shadow.
        bridge.getClass().getMethod("nativeQRCoderScan", String.class).invoke(bridge, "{\"funName\":\"scan\"}");
        Intent asked = AppHost.nextStarted();
        assertEquals(QRCodeScannerActivity.class.getName(), asked.getComponent().getClassName());
        // The scanner is started from the queued intent so the test holds its instance for
        // results.
        Activity scanner = AppHost.start(asked);
        while (AppHost.nextStarted() != null) ;            // the system's camera permission request: not granted
        // With the camera refused, the picture comes from the album button instead.
        scanner.findViewById(R.id.btnAlbum).performClick();
        Intent pick = AppHost.nextStarted();
        shadowOf(scanner).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        Activity next = AppHost.follow(3000);
        // The scanner finishes itself after handing over to the next screen.
        assertTrue(scanner.isFinishing());
        // Runs the looper so the next screen can load its product or device details.
        AppHost.run(600);
        return next;
    }

    @Test
    public void sharedDeviceQrScannedBySecondUserJoinsIt() throws Exception {
        String admin = newUser(), other = newUser();
        String did = bind(admin, "1000200001");
        // The admin's device info screen opens the share screen, whose QR image is saved as the
        // picture to scan.
        Activity share = tap(info(myDevices(admin), 0), R.id.shareDevice);
        File qr = png(((BitmapDrawable) ((ImageView) share.findViewById(R.id.ivQRCode)).getDrawable()).getBitmap());

        Activity success = scan(other, qr);
        assertTrue(success instanceof QRCodeScannerSuccessActivity);
        assertTrue(texts(success).contains("睡眠监测带-ALD-SB01"));
        // Confirming on the success screen binds the shared device to the second user.
        success.findViewById(R.id.btn).performClick();
        AppHost.run(600);
        assertEquals("绑定成功", toast());
        assertTrue(success.isFinishing());
        assertEquals(1, devices(other));
        // The server's device list for the second user must name the same did the admin bound.
        assertEquals(did, MyDevicesTest.call("deviceInfoService/devices/getListByUser?state=true&dids=", other, null)
                .getAsJsonArray("data").get(0).getAsJsonObject().get("did").getAsString());
    }

    @Test
    public void productQrOpensProductPageThenSetup() throws Exception {
        // A product code is the base QR URL with the product's uuid as a query parameter.
        Activity product = scan(newUser(), png(BitmapUtil.url2Bitmap(Constant.Url.Q_R_CODE_BASE_URL + "?uuid=1000200001")));
        assertTrue(product instanceof QRCodeDistributionActivity);
        assertTrue(texts(product).contains("睡眠监测带-ALD-SB01"));
        assertTrue(tap(product, R.id.btnAdd) instanceof DeviceGuideOneActivity);
        // Pressing add stores the product's uuid and model in App.Intent_data for the setup guide
        // that follows.
        assertEquals("1000200001", App.Intent_data.uuid);
        assertEquals("ALD-SB01", App.Intent_data.modle);

        Activity unknown = scan(newUser(), png(BitmapUtil.url2Bitmap(Constant.Url.Q_R_CODE_BASE_URL + "?uuid=999")));
        assertTrue(texts(unknown).contains("没有找到相关信息"));   // a product the server does not know
    }

    @Test
    public void otherTextShowsTheErrorScreen() throws Exception {
        // Text that is not one of the app's QR URLs leads to the error screen.
        Activity error = scan(newUser(), png(BitmapUtil.url2Bitmap("今晚早点睡")));
        assertTrue(error instanceof QRCodeScannerErrorActivity);
        assertTrue(texts(error).contains("无法识别该二维码"));
    }
}
