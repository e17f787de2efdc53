/*
 * Drives the device screens end to end against LocalServer. Static helpers create users, devices
 * and shares through the same gateway HTTP calls the app makes. They then enter the app through
 * SplashActivity and step through screens with AppHost.follow, each step followed by a short
 * looper run so server replies land. Tests check visible texts, toasts, dialogs and the server's
 * own records. They create fresh users and dids from the shared counter so tests on the one server
 * do not collide.
 */
package com.aldeza.action;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.aldeza.action.ui.activity.device.BindDeviceMemberActivity;
import com.aldeza.action.ui.activity.device.DeviceInfoActivity;
import com.aldeza.action.ui.activity.device.DeviceShareActivity;
import com.aldeza.action.ui.activity.device.FirmwareUpgradeActivity;
import com.aldeza.action.ui.activity.device.MyDeviceActivity;
import com.aldeza.action.ui.activity.device.NewFirmwareUpgradeActivity;
import com.aldeza.action.ui.activity.device.NewNextFirmwareUpgradeActivity;
import com.aldeza.action.ui.activity.login.SplashActivity;
import com.aldeza.action.ui.widget.FragmentWithTabView;
import com.aldeza.action.ui.widget.ProgressView;
import com.aldeza.action.ui.widget.ProgressViewUpgrade;
import com.aldeza.action.ui.widget.pulltorefresh.PullToRefreshListView;
import com.aldeza.action.util.FileUtil;
import com.aldeza.action.util.SPUtil;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.bean.SHARE_MEDIA;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** issue 7: my devices, details, members, sharing and firmware upgrade, from the app's start on the local server. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MyDevicesTest extends AppTest {

    /**
     * Starts at a clock-derived value below 90000 and grows by one per user or device, so users
     * and dids stay apart across tests sharing one server.
     */
    private static int next = (int) (System.nanoTime() % 90000);

    /** A server call as the app makes it (body != null: POST JSON); the reply as JSON. */
    static JsonObject call(String path, String token, String body) throws Exception {
        // A null token sends an empty Authorization header, as a logged-out app does. The reply
        // must be a JSON object, or getAsJsonObject throws.
        Request.Builder b = new Request.Builder().url(server.url() + "/gateway/" + path).header("Authorization", token == null ? "" : token);
        if (body != null) b.post(RequestBody.create(MediaType.get("application/json"), body));
        try (Response r = new OkHttpClient().newCall(b.build()).execute()) {
            return JsonParser.parseString(r.body().string()).getAsJsonObject();
        }
    }

    /** A new user, logged in by SMS code on the server: its token. */
    static String newUser() throws Exception {
        // Phones are 139770 followed by 10000 plus the counter, so a counter of 1234 gives
        // 13977011234.
        String phone = "139770" + (10000 + next++);
        StringBuilder enc = new StringBuilder();
        for (char c : phone.toCharArray()) enc.append((char) (c ^ 't'));   // as HttpService sends it
        call("userEditService/userEdit/sendPhoneCode/" + enc, null, null);
        // sendPhoneCode gets the XOR-encoded phone in its path, while loginByCode takes the plain
        // phone and the code LocalServer holds for it. The reply's data is the token.
        return call("userInfoService/login/loginByCode?phone=" + phone + "&code=" + server.lastSmsCode(phone), null, null).get("data").getAsString();
    }

    /** A new device of this product with the user as its admin: its did. */
    static String bind(String token, String uuid) throws Exception {
        // dids are 700000 plus the counter modulo 100000, so a counter of 1234 gives 701234. The
        // server registers it with the product UUID before bindAdmin makes the user its admin.
        String did = String.valueOf(700000 + next++ % 100000);
        server.registerDevice(did, uuid, mac(did));
        call("deviceInfoService/devices/bindAdmin", token, "{\"did\":\"" + did + "\"}");
        return did;
    }

    static String mac(String did) {
        // The six-digit did fills the last three MAC bytes, so 701234 gives A4:C1:00:70:12:34.
        return "A4:C1:00:" + did.substring(0, 2) + ":" + did.substring(2, 4) + ":" + did.substring(4);
    }

    /** The user joins the device through the admin's share sign. */
    static void join(String adminToken, String did, String token) throws Exception {
        // The admin requests a share sign for the did with an empty uuid, and the member's
        // bindShare with that sign joins them to the device.
        String sign = call("deviceInfoService/devices/adminShareQRsign?did=" + did + "&uuid=", adminToken, "{}").getAsJsonObject("data").get("shareQRsign").getAsString();
        call("deviceInfoService/devices/bindShare?shareQRsign=" + sign, token, "{}");
    }

    /** How many devices the server lists for the user. */
    static int devices(String token) throws Exception {
        return call("deviceInfoService/devices/getListByUser?state=true&dids=", token, null).getAsJsonArray("data").size();
    }

    /** The app from its start, logged in (token as LoginActivity leaves it), on the self tab. */
    static Activity main(String token) throws Exception {
        // The token and the first-open flag are set before SplashActivity is built, so they are in
        // place when it starts. follow returns the activity it forwards to within 5 s, and that
        // activity must carry R.id.tabView.
        App.Intent_data.token = token;
        SPUtil.put("IS_FIRST_OPEN_APP", false);
        Robolectric.buildActivity(SplashActivity.class).setup();
        Activity main = AppHost.follow(5000);
        ((FragmentWithTabView) main.findViewById(R.id.tabView)).setCurrentItem(4);
        AppHost.run(500);
        return main;
    }

    /** "My devices" reached from the self tab. */
    static Activity myDevices(String token) throws Exception {
        main(token).findViewById(R.id.rlMyDevice).performClick();
        Activity list = AppHost.follow(3000);
        // The 600 ms run lets the list's server reply fill the rows before callers read them.
        AppHost.run(600);
        return list;
    }

    /** The details of the device in this row of "my devices". */
    static Activity info(Activity list, int row) throws Exception {
        ListView rows = ((PullToRefreshListView) list.findViewById(R.id.listView)).getRefreshableView();
        // getChildAt counts only laid-out rows, so the row must be on screen. row doubles as
        // position and id.
        rows.performItemClick(rows.getChildAt(row), row, row);
        Activity info = AppHost.follow(3000);
        AppHost.run(600);
        return info;
    }

    static Activity tap(Activity a, int id) throws Exception {
        a.findViewById(id).performClick();
        Activity next = AppHost.follow(3000);
        AppHost.run(600);
        return next;
    }

    static String texts(Activity a) {
        return AppHost.texts(a.getWindow().getDecorView()).toString();
    }

    /** Runs the looper until the condition holds (fails after the time). */
    static void until(long millis, Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + millis;
        while (!condition.call()) {
            // The deadline is checked only before each wait. A condition that already holds
            // returns at once, and the last wait can overrun by one 200 ms step.
            assertTrue("timed out", System.currentTimeMillis() < end);
            AppHost.run(200);
        }
    }

    /** A finger drag on the view from (x, y) by (dx, dy), in ten steps. */
    static void drag(View v, float x, float y, float dx, float dy) {
        long t = SystemClock.uptimeMillis();
        for (int i = 0; i <= 10; i++) {
            // Eleven events 20 ms apart share one down time: DOWN at (x, y), nine MOVEs, then UP
            // at (x + dx, y + dy). A dy of 400 moves 40 px per step.
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == 10 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            MotionEvent e = MotionEvent.obtain(t, t + i * 20, action, x + dx * i / 10, y + dy * i / 10, 0);
            v.dispatchTouchEvent(e);
            e.recycle();
        }
    }

    static String decode(Bitmap bitmap) throws Exception {
        int w = bitmap.getWidth(), h = bitmap.getHeight();
        int[] pixels = new int[w * h];
        // getPixels fills one ARGB int per pixel, row by row with stride w, which is the layout
        // RGBLuminanceSource reads. decode throws when no QR code is found, which fails the test.
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
        return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(w, h, pixels)))).getText();
    }

    /** The text of the last toast (ToastUtil shows its own view). */
    static String toast() {
        // Only the newest toast is read, so an assertion must follow the step that shows it before
        // another toast replaces it.
        return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.message)).getText().toString();
    }

    static void dialogButton(int id) {
        Dialog dialog = AppHost.dialog();
        // dialog() returns null when nothing is showing, so a missing dialog fails here. The 600
        // ms run lets the button's work and any server reply finish.
        dialog.findViewById(id).performClick();
        AppHost.run(600);
    }

    @Test
    public void listRefreshEmptyAndTap() throws Exception {
        String token = newUser();
        Activity list = myDevices(token);
        assertTrue(list instanceof MyDeviceActivity);
        // A fresh user owns no devices, so the empty placeholder is visible.
        assertEquals(View.VISIBLE, list.findViewById(R.id.rlNoMessage).getVisibility());
        assertTrue(texts(list).contains("暂无设备"));

        bind(token, "1000100001");
        // The device is bound after the list loaded, so its row appearing after this click shows
        // that the click reloads from the server.
        list.findViewById(R.id.tvHomePage).performClick();
        AppHost.run(600);
        assertEquals("[我的设备, 睡眠辅助仪, ALD-SA01, ·待机, 添加设备]", texts(list));
        PullToRefreshListView lv = list.findViewById(R.id.listView);
        ImageView picture = lv.getRefreshableView().getChildAt(0).findViewById(R.id.deviceIv);
        assertTrue(picture.getDrawable() instanceof BitmapDrawable);

        String did2 = bind(token, "1000200001");
        drag(lv, 360, 20, 0, 400);                           // pull down to refresh
        AppHost.run(600);
        assertEquals("[我的设备, 睡眠辅助仪, ALD-SA01, ·待机, 睡眠监测带, ALD-SB01, ·待机, 添加设备]", texts(list));
        // The second row opens details, and App.Intent_data.deviceInfo must then be the second
        // device.
        assertTrue(info(list, 1) instanceof DeviceInfoActivity);
        assertEquals(did2, App.Intent_data.deviceInfo.did);
    }

    @Test
    public void detailsRenameAndAdminOnlyShare() throws Exception {
        String admin = newUser(), member = newUser();
        String did = bind(admin, "1000200001");
        join(admin, did, member);
        Activity info = info(myDevices(admin), 0);
        assertEquals("[设备信息, 设备名称, 睡眠监测带, 设备型号, ALD-SB01, 设备状态, 待机, MAC地址, " + mac(did) + ", 设备ID, " + did
                + ", UUID, 1000200001, 绑定成员, 分享设备, 固件升级]", texts(info));

        info.findViewById(R.id.brandName).performClick();   // a name over the 16-character limit is cut
        TextView et = AppHost.dialog().findViewById(R.id.etContent);
        // The 18-character name is cut to its first 16 characters, which must show on screen and
        // in the server's device list.
        et.setText("卧室床头的睡眠监测带一号二号三号四号");
        dialogButton(R.id.tvOK);
        assertEquals("修改设备名称成功", toast());
        assertTrue(texts(info).contains("卧室床头的睡眠监测带一号二号三号"));
        assertTrue(call("deviceInfoService/devices/getListByUser?state=true&dids=", admin, null).toString().contains("\"dname\":\"卧室床头的睡眠监测带一号二号三号\""));
        AppHost.run(1000);                                    // the rows ignore a second tap within 1 s
        assertTrue(tap(info, R.id.shareDevice) instanceof DeviceShareActivity);

        Activity other = info(myDevices(member), 0);         // a member: no upgrade, no share, members open
        assertEquals(View.INVISIBLE, other.findViewById(R.id.butCheck).getVisibility());
        other.findViewById(R.id.shareDevice).performClick();
        assertEquals("你暂无分享该设备权限！ 不具备分享权限", toast());
        // nextStarted is null, so the refused share started no activity.
        assertNull(AppHost.nextStarted());
        AppHost.run(1000);
        assertTrue(tap(other, R.id.bindUser) instanceof BindDeviceMemberActivity);
    }

    @Test
    public void membersAdminSwipeDeletesAndMemberUnbindsSelf() throws Exception {
        String admin = newUser(), b = newUser(), c = newUser();
        String did = bind(admin, "1000100001");
        join(admin, did, b);
        join(admin, did, c);
        Activity members = tap(info(myDevices(admin), 0), R.id.bindUser);
        assertTrue(texts(members).contains("该设备已经共享给3个人"));
        assertTrue(texts(members).contains("管理员"));
        ListView rows = members.findViewById(R.id.listView);
        // Each row holds its content as child 0 and its swipe menu as child 1.
        ViewGroup adminMenu = (ViewGroup) ((ViewGroup) rows.getChildAt(0)).getChildAt(1);
        assertEquals(0, adminMenu.getChildCount());           // the admin's own row has no menu
        View row = rows.getChildAt(1);
        drag(rows, 600, row.getTop() + row.getHeight() / 2f, -300, 0);   // swipe b's row to the left
        assertEquals(-140, ((ViewGroup) row).getChildAt(0).getLeft());   // slid open by the 70 dp menu
        TextView delete = (TextView) ((ViewGroup) ((ViewGroup) row).getChildAt(1)).getChildAt(0);
        assertEquals("删除", delete.getText().toString());
        delete.performClick();
        dialogButton(R.id.tvOK);
        assertEquals("删除成功", toast());
        assertTrue(texts(members).contains("该设备已经共享给2个人"));
        // b's own list on the server is empty, so the delete removed the binding and not just the
        // row.
        assertEquals(0, devices(b));

        Activity info = info(myDevices(c), 0);
        members = tap(info, R.id.bindUser);
        members.findViewById(R.id.cancelBind).performClick();
        dialogButton(R.id.tvOK);
        assertEquals("解绑成功", toast());
        // A member unbinding itself closes the members screen and the details screen behind it,
        // while the admin keeps the device.
        assertTrue(members.isFinishing() && info.isFinishing());
        assertEquals(0, devices(c));
        assertEquals(1, devices(admin));
    }

    @Test
    public void shareQrWithLogoAndToAPlatform() throws Exception {
        String admin = newUser();
        String did = bind(admin, "1000100001");
        Activity share = tap(info(myDevices(admin), 0), R.id.shareDevice);
        ImageView qr = share.findViewById(R.id.ivQRCode);
        // The QR text is JSON read back from the ImageView's bitmap, so the check covers what a
        // scanner would decode.
        JsonObject content = JsonParser.parseString(decode(((BitmapDrawable) qr.getDrawable()).getBitmap())).getAsJsonObject();
        assertEquals("share", content.get("type").getAsString());
        assertEquals("1000100001", content.get("uuid").getAsString());
        String sign = content.get("shareQRsign").getAsString();

        drag(share.findViewById(R.id.pull_refresh_scrollview), 360, 20, 0, 400);   // pull: a new sign
        AppHost.run(600);
        String sign2 = JsonParser.parseString(decode(((BitmapDrawable) qr.getDrawable()).getBitmap())).getAsJsonObject().get("shareQRsign").getAsString();
        // A pull must fetch a new sign from the server, not redraw the old code.
        assertNotEquals(sign, sign2);

        share.findViewById(R.id.btnShare).performClick();
        dialogButton(R.id.weiXinShare);
        List<ShareAction> shared = ShareAction.shared;
        // The last entry of ShareAction.shared is the share this button sent.
        assertEquals(SHARE_MEDIA.WEIXIN, shared.get(shared.size() - 1).getPlatform());
        File file = new File(FileUtil.PATH.CACHE_DIRECTORY, "device_qr_code.png");
        // The QR image written to the cache folder for sharing must carry the refreshed sign.
        assertTrue(decode(android.graphics.BitmapFactory.decodeStream(new java.io.FileInputStream(file))).contains(sign2));
    }

    /** The content line of the dialog on top, or "". */
    static String dialogText() {
        Dialog dialog = AppHost.dialog();
        return dialog == null ? "" : ((TextView) dialog.findViewById(R.id.tvContent)).getText().toString();
    }

    static String flag(String did) throws Exception {
        // The tests compare this flag before and after each upgrade step, and no token is sent.
        return call("otaUpdateService/upgrade/firmwareinfo?did=" + did + "&uuid=", null, null).getAsJsonObject("data").get("upgradeFlag").getAsString();
    }

    @Test
    public void firmwareUpgradeFailsThenRetryPollsAgainToDone() throws Exception {
        String admin = newUser();
        String did = bind(admin, "1000100001");
        Activity list = myDevices(admin);
        Activity info = info(list, 0);
        Activity choose = tap(info, R.id.butCheck);          // flag "0": new and current version
        assertTrue(choose instanceof NewFirmwareUpgradeActivity);
        assertTrue(texts(choose).contains("V1.1.0") && texts(choose).contains("V1.0.0"));
        Activity upgrade = tap(choose, R.id.newLayout);
        assertTrue(upgrade instanceof NewNextFirmwareUpgradeActivity);
        assertTrue(texts(upgrade).contains("版本V1.1.0"));
        TextView button = upgrade.findViewById(R.id.UpdateBtn);

        button.performClick();                               // changing one's mind: nothing starts
        dialogButton(R.id.tvCancel);
        assertEquals("0", flag(did));
        AppHost.run(1000);
        // After failNextUpgrade the first run fails and the retry succeeds, as the following waits
        // show.
        server.failNextUpgrade(did);
        button.performClick();
        dialogButton(R.id.tvOK);
        until(15000, () -> dialogText().equals("固件升级失败"));
        // The failure leaves the button on the last progress shown, 75%, with the failure dialog
        // still offering tvCancel.
        assertEquals("正在下载固件…75%", button.getText().toString());
        assertEquals("取消", ((TextView) AppHost.dialog().findViewById(R.id.tvCancel)).getText().toString());
        dialogButton(R.id.tvOK);                             // 重试
        // A retry polls from the start again, so the button drops back to 25% before reaching
        // 100%.
        until(6000, () -> button.getText().toString().equals("正在下载固件…25%"));
        until(15000, () -> dialogText().equals("固件更新成功"));
        assertEquals("正在下载固件…100%", button.getText().toString());
        dialogButton(R.id.tvOK);
        // Confirming success finishes every screen back to the device list.
        assertTrue(upgrade.isFinishing() && choose.isFinishing() && info.isFinishing() && list.isFinishing());
        assertEquals("2", flag(did));

        Activity current = tap(info(myDevices(admin), 0), R.id.butCheck);   // up to date
        // With the flag now at 2, the same button opens the up-to-date screen showing the new
        // version.
        assertTrue(current instanceof FirmwareUpgradeActivity);
        assertTrue(texts(current).contains("当前版本：V1.1.0"));
    }

    @Test
    public void progressRingsDrawBeforeStartAndReportEachMilestoneOnce() {
        Canvas canvas = new Canvas(Bitmap.createBitmap(400, 600, Bitmap.Config.ARGB_8888));
        int[] done = new int[2];
        ProgressViewUpgrade upgrade = new ProgressViewUpgrade(RuntimeEnvironment.getApplication());
        ProgressView pairing = new ProgressView(RuntimeEnvironment.getApplication());
        for (View ring : new View[]{upgrade, pairing}) {
            ring.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY));
            ring.layout(0, 0, 400, 600);
        }
        upgrade.draw(canvas);                                // no status line yet
        // Each Null listener overrides only onFinish100, counting calls per ring in done.
        upgrade.startDegree(30, "正在更新...", 0xff979797, new ProgressViewUpgrade.OnFinishListener.Null() {
            @Override public void onFinish100() { done[0]++; }
        });
        pairing.start(new ProgressView.OnFinishListener.Null() {
            @Override public void onFinish100() { done[1]++; }
        });
        // stop(360) sends both rings to a full circle, and the 500 ms run lets posted work reach
        // it. Three redraws at 100% must still count one finish per ring, giving [1, 1].
        upgrade.stop(360);
        pairing.stop(360);
        AppHost.run(500);
        for (int i = 0; i < 3; i++) {                        // redrawn at 100%
            upgrade.draw(canvas);
            pairing.draw(canvas);
        }
        assertEquals("[1, 1]", Arrays.toString(done));
    }

    @Test
    public void versionScreenUpgradeButtonConfirmsAndPolls() throws Exception {
        String admin = newUser();
        String did = bind(admin, "1000200001");
        Activity choose = tap(info(myDevices(admin), 0), R.id.butCheck);
        // The version screen's own button confirms first. The flag reads 1 right after confirming
        // and 2 once polling ends in success.
        choose.findViewById(R.id.UpdateBtn).performClick();
        dialogButton(R.id.tvOK);
        assertEquals("1", flag(did));
        until(15000, () -> dialogText().equals("固件更新成功"));
        dialogButton(R.id.tvOK);
        assertTrue(choose.isFinishing());
        assertEquals("2", flag(did));
    }
}
