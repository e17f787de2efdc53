/*
 * Runs the device-adding flow end to end under Robolectric, against a local server and a simulated
 * Bluetooth device, then checks the bind result, the rename, the failure screens and the low-level
 * protocol helpers. The app only records the activities it asks to start. `next` plays the
 * system's part: it takes each recorded start, builds that activity, and destroys any screen that
 * has finished. `screens` holds every live controller, so the teardown can close them all. `until`
 * is the only way the tests wait, running the app's looper in short slices until a condition holds
 * or 20 seconds pass.
 */
package com.aldeza.action;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGattCharacteristic;
import android.content.Intent;
import android.os.Parcel;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.aldeza.action.common.devcieUtil.ble.BleHelper;
import com.aldeza.action.common.devcieUtil.ble.UartProtocolManger;
import com.aldeza.action.stubs.SleepAidDevice;
import com.aldeza.action.ui.activity.DeviceBindFailureActivity;
import com.aldeza.action.ui.activity.DeviceBindSuccessActivity;
import com.aldeza.action.ui.activity.device.DeviceBluePairingActivity;
import com.aldeza.action.ui.activity.device.DeviceGuideOneActivity;
import com.aldeza.action.ui.activity.device.DeviceGuideTwoActivity;
import com.aldeza.action.ui.activity.device.DeviceKindActivity;
import com.aldeza.action.ui.activity.device.DeviceListActivity;
import com.aldeza.action.ui.activity.device.NewDeviceBluePairingActivity;
import com.aldeza.action.ui.activity.device.NewDeviceBlueScanningActivity;
import com.aldeza.action.ui.activity.device.WifiConfigActivity;
import com.aldeza.action.ui.activity.login.SplashActivity;
import com.aldeza.action.ui.widget.FragmentWithTabView;
import com.aldeza.action.ui.widget.pulltorefresh.PullToRefreshListView;
import com.aldeza.action.util.SPUtil;
import com.aldeza.action.util.StringUtil;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Issue 6: add a device from the app's start, with the device stand-in (SleepAidDevice) and the local server. */
public class AddDeviceTest extends AppTest {

    /**
     * Controllers of every activity a test has built and not yet destroyed, in start order. The
     * last entry is always the screen currently on top.
     */
    private final List<ActivityController<? extends Activity>> screens = new ArrayList<>();

    @Before
    public void loggedInWithBluetoothOn() throws Exception {
        // Bluetooth starts on and location permissions are granted, so scanning and pairing go
        // ahead without a prompt.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        SPUtil.put("IS_FIRST_OPEN_APP", false);
        // Each test logs in fresh through the server's SMS-code flow. The token is stored both in
        // preferences and in `App.Intent_data`, so screens that read either source see the same
        // session.
        String token = login("13800006001");
        SPUtil.put("token", token);
        App.Intent_data.token = token;
        App.Intent_data.isTan = true;
        // Clearing the address keeps one test's device from carrying over into the next.
        App.Intent_data.device_address = null;
    }

    @After
    public void leaveScreens() {
        // Every tracked screen is finished and then driven down to destroyed, so no activity or
        // its callbacks outlive the test.
        for (ActivityController<? extends Activity> c : screens) {
            c.get().finish();
            c.pause().stop().destroy();
        }
    }

    @Test
    public void bindsTheTappedDeviceAndRenamesIt() throws Exception {
        // Registering the DID, serial and address on the server makes the later bind succeed. The
        // other flow tests skip this step.
        server.registerDevice("70001", "1000100001", "A4:C1:38:00:70:01");
        SleepAidDevice device = new SleepAidDevice("ALD-SA01", "A4:C1:38:00:70:01", 70001).powerOn();
        NewDeviceBlueScanningActivity steps = addDevice("HomeWiFi", "12345678");
        until(() -> AppHost.texts(steps.getWindow().getDecorView()).contains("1.手机发送WIFI账号密码成功"));
        screens.get(screens.size() - 1).pause().stop().restart().resume();   // screen off and on while it asks for the DID
        // Waits for the success screen to be started, which only happens after the DID step
        // completes.
        Activity done = next(DeviceBindSuccessActivity.class);
        // The simulated device must have received exactly the SSID and password typed on the Wi-Fi
        // screen.
        assertEquals(Arrays.asList("HomeWiFi", "12345678"), Arrays.asList(device.ssid(), device.password()));
        assertTrue(AppHost.texts(steps.getWindow().getDecorView()).containsAll(Arrays.asList("1.手机发送WIFI账号密码成功", "2.设备验证WIFI账号密码成功", "3.获取设备DID成功")));
        assertTrue(AppHost.texts(done.getWindow().getDecorView()).containsAll(Arrays.asList("睡眠辅助仪", "A4:C1:38:00:70:01")));

        // Tapping `vg` opens the rename dialog that `AppHost.dialog()` returns.
        done.findViewById(R.id.vg).performClick();
        Dialog rename = AppHost.dialog();
        ((EditText) rename.findViewById(R.id.etContent)).setText("卧室");
        rename.findViewById(R.id.tvOK).performClick();
        // Renaming is asynchronous, so the test polls until the toast with the success text
        // appears.
        until(() -> ShadowToast.getLatestToast() != null && AppHost.texts(ShadowToast.getLatestToast().getView()).contains("修改设备名称成功"));
        assertEquals("卧室", ((TextView) done.findViewById(R.id.tvTitle)).getText().toString());
        // Reads the user's device list straight from the server to confirm the rename reached the
        // backend, not just the title view. The first entry must show DID 70001, the new name and
        // bind state 1.
        JsonObject mine = call("GET", "deviceInfoService/devices/getListByUser?state=true&dids=", App.Intent_data.token, null)
                .getAsJsonArray("data").get(0).getAsJsonObject();
        assertEquals("70001 卧室 1", mine.get("did").getAsString() + " " + mine.get("dname").getAsString() + " " + mine.get("bind").getAsString());
    }

    @Test
    public void aRefusedPasswordFailsAndRetryRunsTheStepsAgain() throws Exception {
        // This device rejects "wrongpass", so the flow stops at step 2 with the password-error
        // text.
        SleepAidDevice device = new SleepAidDevice("ALD-SA01", "A4:C1:38:00:70:02", 70002).refusePassword("wrongpass").powerOn();
        NewDeviceBlueScanningActivity steps = addDevice("HomeWiFi", "wrongpass");
        until(() -> AppHost.texts(steps.getWindow().getDecorView()).contains("2.您输入WIFI密码有误，请重新输入"));
        // The bottom button bar, which holds the reconnect button, becomes visible only after the
        // failure.
        assertEquals(View.VISIBLE, steps.findViewById(R.id.bottomBtn).getVisibility());

        // Counts the frames received before the retry, so the check below only counts frames
        // written by the new attempt.
        int frames = device.frames().size();
        steps.findViewById(R.id.reConnect).performClick();
        NewDeviceBlueScanningActivity again = next(NewDeviceBlueScanningActivity.class);
        until(() -> AppHost.texts(again.getWindow().getDecorView()).contains("2.您输入WIFI密码有误，请重新输入"));
        // A retry must finish the old steps screen and write at least two new frames to the
        // device, which shows that the steps ran again.
        assertTrue(steps.isFinishing() && device.frames().size() >= frames + 2);
    }

    @Test
    public void aDeviceBoundToSomeoneElseEndsOnTheFailureScreen() throws Exception {
        // Another account binds DID 70003 first, so this user's attempt has to end on the failure
        // screen.
        call("POST", "deviceInfoService/devices/bindAdmin", login("13800006002"), "{\"did\":\"70003\"}");
        new SleepAidDevice("ALD-SA01", "A4:C1:38:00:70:03", 70003).powerOn();
        addDevice("HomeWiFi", "12345678");
        Activity failure = next(DeviceBindFailureActivity.class);
        assertTrue(AppHost.texts(failure.getWindow().getDecorView()).containsAll(Arrays.asList("睡眠辅助仪-ALD-SA01", "你已经绑定该设备，现在可去体验咯~")));
    }

    @Test
    public void severalPacketsReachAWriteCharacteristicThatIsAlsoReadableWholeAndInOrder() {
        // The write characteristic is also readable here, to check that the helper still sends its
        // data in full through a characteristic that has both properties.
        SleepAidDevice device = new SleepAidDevice("ALD-SA01", "A4:C1:38:00:70:04", 70004,
                BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_READ);
        // Any live activity is enough as a context. The test then drives `BleHelper` directly,
        // without the app flow.
        ActivityController<DeviceGuideTwoActivity> screen = Robolectric.buildActivity(DeviceGuideTwoActivity.class).setup();
        screens.add(screen);
        BleHelper ble = BleHelper.getInstance();
        ble.initBleOnCreate(screen.get());
        ble.openBtOnCreate(screen.get(), null);
        ble.connectDevice("A4:C1:38:00:70:04");
        until(ble::isConnected);
        // Gives the connection half a second to settle (for example, service discovery) before
        // writing.
        AppHost.run(500);
        byte[] route = UartProtocolManger.routeInfoSend("HomeWiFi", "12345678"), did = UartProtocolManger.didSend();
        ble.sendData(route, did);   // 30 bytes go out in two writes, then the 10 of did
        until(() -> device.frames().size() >= 2);
        // The helper is a singleton, so it is disconnected and closed before the assertion can
        // fail and leave a link open.
        ble.disConnectDevice();
        ble.close();
        List<String> frames = new ArrayList<>();
        for (byte[] f : device.frames()) frames.add(Arrays.toString(f));
        // The device must see exactly two frames: the whole route packet, rebuilt from its writes,
        // and then the DID packet.
        assertEquals(Arrays.asList(Arrays.toString(route), Arrays.toString(did)), frames);
    }

    @Test
    public void statusFramesGiveEveryFieldAndShortOnesNothing() {
        // All-zero status frames of these lengths produce JSON that runs through to its last
        // field, each value being "0".
        assertTrue(UartProtocolManger.uart2JsonM(new byte[35]).endsWith(",\"keepwarmSign\":\"0\"}"));
        assertTrue(UartProtocolManger.uart2JsonN(new byte[47]).endsWith(",\"downRemainTimeSecond\":\"0\"}"));
        // The concatenation is empty only if both calls return "" for frames shorter than they
        // need.
        assertEquals("", UartProtocolManger.uart2JsonM(new byte[12]) + UartProtocolManger.uart2JsonN(new byte[9]));
    }

    @Test
    public void aTapWhileBluetoothComesOnSlowlyLeavesLaterTapsWorking() throws Exception {
        new SleepAidDevice("ALD-SA01", "A4:C1:38:00:70:06", 70006).powerOn();
        // The pairing screen reads the model from here instead of getting it from an earlier
        // screen.
        App.Intent_data.modle = "ALD-SA01";
        ActivityController<DeviceBluePairingActivity> pairing = Robolectric.buildActivity(DeviceBluePairingActivity.class).setup();
        screens.add(pairing);
        // Bluetooth is off when the device row is tapped, so the app asks to turn it on.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
        pick(pairing.get(), R.id.listViewing, "ALD-SA01");
        AppHost.dialog().findViewById(R.id.tvOK).performClick();              // yes, turn Bluetooth on
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);      // ... but it takes over 2 s
        // Advances the app 2.5 seconds while Bluetooth stays off, letting any timer the app set
        // for turning it on run out.
        AppHost.run(2500);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        // A second tap after Bluetooth comes on must still reach the next guide screen.
        pick(pairing.get(), R.id.listViewing, "ALD-SA01");
        next(DeviceGuideTwoActivity.class);
        BleHelper.getInstance().disConnectDevice();      // the helper outlives the test: leave no link behind
        BleHelper.getInstance().close();
    }

    @Test
    public void theSuccessPageOpensWithoutDeviceInfo() {
        // Only the DID extra is given. The page must still set itself up and show its heading and
        // confirm button.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DeviceBindSuccessActivity.class).putExtra("DEVICE_DID", "70005");
        ActivityController<DeviceBindSuccessActivity> page = Robolectric.buildActivity(DeviceBindSuccessActivity.class, intent).setup();
        screens.add(page);
        assertTrue(AppHost.texts(page.get().getWindow().getDecorView()).containsAll(Arrays.asList("设备绑定成功", "确定")));
    }

    /** From the app's start to the steps screen: kind, model, guide (tick), scan and tap, guide two, Wi-Fi. */
    private NewDeviceBlueScanningActivity addDevice(String ssid, String password) throws Exception {
        // Starts from the splash screen. Each later step waits for the activity the previous tap
        // requested.
        screens.add(Robolectric.buildActivity(SplashActivity.class).setup());
        MainActivity main = next(MainActivity.class);
        ((FragmentWithTabView) main.findViewById(R.id.tabView)).setCurrentItem(4);
        // Lets the tab switch settle before tapping the add button on that tab.
        AppHost.run(200);
        main.findViewById(R.id.addDeviceBtn).performClick();
        pick(next(DeviceKindActivity.class), R.id.listView, "睡眠辅助仪");
        pick(next(DeviceListActivity.class), R.id.listView, "ALD-SA01");
        DeviceGuideOneActivity guide = next(DeviceGuideOneActivity.class);
        // The guide's Next button takes effect only after the checkbox row is ticked.
        guide.findViewById(R.id.checkboxLayout).performClick();
        guide.findViewById(R.id.btnNext).performClick();
        pick(next(NewDeviceBluePairingActivity.class), R.id.listViewing, "ALD-SA01");
        screens.get(screens.size() - 1).pause().stop().restart().resume();   // away and back while it connects
        next(DeviceGuideTwoActivity.class).findViewById(R.id.btnNext).performClick();
        WifiConfigActivity wifi = next(WifiConfigActivity.class);
        ((EditText) wifi.findViewById(R.id.tvSSID)).setText(ssid);
        ((EditText) wifi.findViewById(R.id.etPassword)).setText("1234567");
        screens.get(screens.size() - 1).windowFocusChanged(true);   // back from the system Wi-Fi settings
        assertFalse(wifi.findViewById(R.id.btnNext).isClickable());    // fewer than 8 characters
        ((EditText) wifi.findViewById(R.id.etPassword)).setText(password);
        wifi.findViewById(R.id.btnNext).performClick();
        return next(NewDeviceBlueScanningActivity.class);
    }

    /** Taps the first row of a screen's list that shows this text, once it is there. */
    private static void pick(Activity screen, int listId, String text) {
        // Matching uses the text of fresh row views built from the adapter, so rows need not be
        // laid out on screen.
        ListView list = ((PullToRefreshListView) screen.findViewById(listId)).getRefreshableView();
        // A one-element array holds the match, because the lambda can only write to an effectively
        // final reference.
        int[] at = {-1};
        until(() -> {
            // Stops at the first matching row, so duplicates resolve to the lowest position.
            for (int i = 0; i < list.getAdapter().getCount() && at[0] < 0; i++) {
                if (AppHost.texts(list.getAdapter().getView(i, null, list)).contains(text)) at[0] = i;
            }
            return at[0] >= 0;
        });
        assertTrue(text, at[0] >= 0);
        View row = list.getAdapter().getView(at[0], null, list);
        // Lists with an item-click listener get a normal item click. Otherwise the click goes to
        // the `rootView` inside a freshly built row view.
        if (list.getOnItemClickListener() != null) list.performItemClick(row, at[0], at[0]);
        else row.findViewById(R.id.rootView).performClick();
    }

    /** Plays the system: starts the activity the app asked for and destroys the ones that finished. */
    private <T extends Activity> T next(Class<T> expected) {
        // A one-element array lets the lambda hand back the intent it polled.
        Intent[] intent = {null};
        until(() -> (intent[0] = AppHost.nextStarted()) != null);
        // On timeout the intent is null, so this assertion fails with the expected class name
        // instead of throwing a NullPointerException on the lines below.
        assertEquals(expected.getName(), intent[0] == null ? null : intent[0].getComponent().getClassName());
        Parcel parcel = Parcel.obtain();
        // Writing the intent to a parcel throws if an extra cannot be parcelled, a failure a
        // direct build would hide.
        intent[0].writeToParcel(parcel, 0);   // the system parcels every intent it starts
        parcel.recycle();
        // The new activity is built and resumed before the finished ones are destroyed, which
        // keeps the platform's order of resuming the new screen before tearing down the old.
        ActivityController<T> started = Robolectric.buildActivity(expected, intent[0]).setup();
        for (Iterator<ActivityController<? extends Activity>> it = screens.iterator(); it.hasNext(); ) {
            ActivityController<? extends Activity> c = it.next();
            if (c.get().isFinishing()) {
                c.pause().stop().destroy();
                it.remove();
            }
        }
        screens.add(started);
        return started.get();
    }

    private static void until(BooleanSupplier done) {
        // Uses the wall clock: each loop lets the app run 100 ms. On timeout it returns quietly,
        // so callers must assert the condition themselves.
        for (long end = System.currentTimeMillis() + 20000; !done.getAsBoolean() && System.currentTimeMillis() < end; ) AppHost.run(100);
    }

    private static String login(String phone) throws Exception {
        // Requests a code with the `convertMD5` form of the phone, then logs in with the plain
        // phone and the code the server last recorded for it.
        call("GET", "userEditService/userEdit/sendPhoneCode/" + StringUtil.convertMD5(phone), null, null);
        // The token returned is the `data` string of the login response.
        return call("GET", "userInfoService/login/loginByCode?phone=" + phone + "&code=" + server.lastSmsCode(phone), null, null).get("data").getAsString();
    }

    private static JsonObject call(String method, String path, String token, String json) throws Exception {
        // Every path is sent under the server's `/gateway/` prefix.
        HttpURLConnection c = (HttpURLConnection) new URL(server.url() + "/gateway/" + path).openConnection();
        c.setRequestMethod(method);
        // The token is sent as the bare Authorization header value.
        if (token != null) c.setRequestProperty("Authorization", token);
        if (json != null) {
            // A body is written only when JSON is given, and writing it makes the connection send
            // the request with that body.
            c.setDoOutput(true);
            c.getOutputStream().write(json.getBytes(StandardCharsets.UTF_8));
        }
        // `HttpURLConnection` throws an IOException here for an error status, so a failed call
        // fails the test instead of returning a JSON object.
        try (InputStream in = c.getInputStream()) {
            return JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        }
    }
}
