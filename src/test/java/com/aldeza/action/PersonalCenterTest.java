/*
 * Drives the app's personal screens end to end against a local test server and checks what they
 * show and what the server stores. Each test starts from a fresh user logged in by SMS code in
 * logIn, then opens the Self tab through the splash screen. From there it taps through to the
 * screen under test, feeding back activity results, permission answers and picture files the way
 * the system, camera and gallery would. Assertions compare visible text and image sizes with the
 * server's own view of the user. The static helpers here are reused in later steps of the same
 * tests: until polls, http waits for answers, open and giveBack move between screens, and answer
 * handles permission prompts.
 */
package com.aldeza.action;

import android.Manifest;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.aldeza.action.entity.base.BaseResponseEntity;
import com.aldeza.action.entity.user.MyFeedbackEntity;
import com.aldeza.action.entity.user.UserInfoEntity;
import com.aldeza.action.ui.activity.login.SplashActivity;
import com.aldeza.action.ui.activity.personal.*;
import com.aldeza.action.ui.widget.DateSelectWidget.wheelview.WheelView;
import com.aldeza.action.ui.widget.FragmentWithTabView;
import com.aldeza.action.ui.widget.SwitchButton;
import com.aldeza.action.util.FileUtil;
import com.aldeza.action.util.ImageChooseUtil;
import com.aldeza.action.util.JsonUtil;
import com.aldeza.action.util.SPUtil;
import com.aldeza.action.util.okhttp.HttpService;
import com.aldeza.action.util.okhttp.HttpUtil;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMWeb;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.URL;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Issue 4: the Self tab and the personal screens, logged in, on the local server. */
public class PersonalCenterTest extends AppTest {

    /**
     * Counts logins across all tests in the class, so every test gets a phone number no earlier
     * test has registered.
     */
    private static int users;
    /**
     * The current test user's 11-digit phone number, used both as the login and as the expected
     * account text.
     */
    private String phone;

    /** A new user logged in by SMS code, with the token put where LoginActivity puts it. */
    @Before
    public void logIn() {
        // Marks the app as already opened, so the splash screen goes to the main screen and not to
        // the agreement screen.
        SPUtil.put("IS_FIRST_OPEN_APP", false);
        App.Intent_data.currentLoginUser = null;
        App.Intent_data.SelectedDeviceID = "";
        App.Intent_data.EquipmentType = null;
        ShareAction.shared.clear();
        // The prefix has 7 digits and the counter adds 4, giving 11 digits. The first login is
        // 13704201001 and the second 13704201002.
        phone = "1370420" + (1000 + ++users);
        // The code must be requested first so the server has one to report through lastSmsCode on
        // the next line.
        http(cb -> HttpService.sendPhoneCode(phone, cb));
        String json = http(cb -> HttpService.loginByCode(phone, server.lastSmsCode(phone), cb));
        // The token arrives in the response's dataStr. It is stored both in memory and in SPUtil,
        // the two places the app reads it from.
        App.Intent_data.token = JsonUtil.fromJson(json, BaseResponseEntity.class).dataStr;
        SPUtil.put("token", App.Intent_data.token);
    }

    static void until(BooleanSupplier condition) {
        // Runs the app's looper in 100 ms steps for at most 80 rounds, about 8 s, and stops early
        // once the condition holds. The assertion afterwards fails the test if it never did.
        for (int i = 0; i < 80 && !condition.getAsBoolean(); i++) AppHost.run(100);
        assertTrue(condition.getAsBoolean());
    }

    /** Sends a request through the app's HttpService and waits for the answer. */
    static String http(Consumer<HttpUtil.ResponseCallBack> request) {
        // A one-slot array lets the anonymous callback hand back its result. Only the success
        // callback fills it, so an error reply makes until time out and fail.
        final String[] json = new String[1];
        request.accept(new HttpUtil.ResponseCallBack.Null() {
            @Override
            public void onResponseCallBackSuccess(String j) {
                json[0] = j;
            }
        });
        until(() -> json[0] != null);
        return json[0];
    }

    /** The user as the server now holds it. */
    static UserInfoEntity.DataBean serverUser() {
        // Asks the server directly rather than reading the app's screens, so assertions see what
        // was really saved.
        return JsonUtil.fromJson(http(cb -> HttpService.getUserBaseInfo(App.Intent_data.token, cb)), UserInfoEntity.class).data;
    }

    /** Starts the app and opens the Self tab; waits until the view shows. */
    static MainActivity selfTab(int shows) throws Exception {
        while (AppHost.nextStarted() != null) ;
        // Pending started intents were drained just before, so follow picks up the screen this
        // launch leads to. Index 4 is the Self tab, the fifth of the five tabs.
        Robolectric.buildActivity(SplashActivity.class).setup();
        MainActivity main = (MainActivity) AppHost.follow(5000);
        ((FragmentWithTabView) main.findViewById(R.id.tabView)).setCurrentItem(4);
        // The Self tab loads the user asynchronously; shows names the block that must appear, such
        // as ll_login_no when the token is rejected.
        until(() -> main.findViewById(shows).getVisibility() == View.VISIBLE);
        return main;
    }

    /**
     * The logged-in layout is the default view to wait for.
     */
    static MainActivity selfTab() throws Exception {
        return selfTab(R.id.ll_login_yes);
    }

    /** Taps the view; OnNoDoubleClickListener drops taps less than a second apart. */
    static void tap(Activity a, int id) {
        // Waiting 1100 ms keeps each tap past that one-second window, even when taps come back to
        // back.
        AppHost.sleep(1100);
        a.findViewById(id).performClick();
    }

    /** Taps the view and starts the screen the app asked for. */
    @SuppressWarnings("unchecked")
    static <T extends Activity> T open(Activity from, int id) throws Exception {
        while (AppHost.nextStarted() != null) ;
        // The queue was drained first, so the intent followed is the one this tap caused. The cast
        // is unchecked, and a wrong screen type fails only where the result is used.
        tap(from, id);
        return (T) AppHost.follow(3000);
    }

    /** Hands the finished screen's result back to the screen that started it, as the system does. */
    static void giveBack(Activity caller, Activity callee) {
        // Passes the callee's own starting intent so the caller can match the request code it
        // used.
        shadowOf(caller).receiveResult(callee.getIntent(), shadowOf(callee).getResultCode(), shadowOf(callee).getResultIntent());
    }

    static String text(View root, int id) {
        // Fails with a ClassCastException if the view is not a TextView.
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    static String right(Activity a, int row) {
        // Rows on the personal screens show their current value in a tvRight child, for example
        // "175cm" on the height row.
        return text(a.findViewById(row), R.id.tvRight);
    }

    /** The text of the latest toast (ToastUtil shows its own view). */
    static String toast() {
        // Returns null when no toast has been shown yet, which lets until keep polling instead of
        // throwing.
        return ShadowToast.getLatestToast() == null ? null : AppHost.texts(ShadowToast.getLatestToast().getView()).get(0);
    }

    static View dialog() {
        // Takes the current dialog from AppHost, whose window holds the buttons the tests click by
        // id.
        return AppHost.dialog().getWindow().getDecorView();
    }

    /** The next screen the activity asked for with this request code. */
    static Intent asked(Activity a, int code) {
        // Earlier queued requests with other codes are consumed and dropped. The loop keeps going
        // until the code matches.
        ShadowActivity.IntentForResult next = shadowOf(a).getNextStartedActivityForResult();
        while (next.requestCode != code) next = shadowOf(a).getNextStartedActivityForResult();
        return next.intent;
    }

    /** Answers the permission prompt the screen raised, as the user does on the system dialog. */
    static void answer(Activity a, int code, String permission, boolean grant) {
        // A runtime permission request is queued as a started activity with the screen's request
        // code. The permission is granted before the result goes back, so the app's later
        // permission checks agree with what the result reports.
        Intent prompt = asked(a, code);
        if (grant) shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(permission);
        shadowOf(a).receiveResult(prompt, Activity.RESULT_OK, new Intent()
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", new String[]{permission})
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS",
                        new int[]{grant ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED}));
    }

    /** The phone call the app asked the system for since the last look, or null. */
    static Intent dialed() {
        // Consumes every queued started intent, not only calls, and keeps the last ACTION_CALL. It
        // returns null if there is none.
        Intent started, call = null;
        while ((started = AppHost.nextStarted()) != null) if (Intent.ACTION_CALL.equals(started.getAction())) call = started;
        return call;
    }

    /** Writes a side x side PNG and closes the stream. */
    static void png(OutputStream out, int side) throws Exception {
        // try-with-resources closes the stream on success and on failure. The bitmap is blank, and
        // only its size tells pictures apart.
        try (OutputStream o = out) {
            // PNG is lossless, so the quality argument has no effect; the decoded width equals
            // side.
            Bitmap.createBitmap(side, side, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, o);
        }
    }

    /** A side x side picture saved into the album, as a gallery app does through the system's media store. */
    static Uri album(int side) throws Exception {
        ContentValues values = new ContentValues();
        // The file is named after its size, for example "50.png" for a 50-pixel picture.
        values.put(MediaStore.Images.Media.DISPLAY_NAME, side + ".png");
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/png");
        ContentResolver media = RuntimeEnvironment.getApplication().getContentResolver();
        // The row is inserted before the bytes are written, because the output stream is opened
        // from the Uri the insert returns.
        Uri uri = media.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        png(media.openOutputStream(uri), side);
        return uri;
    }

    /** Side of the picture the server serves at this address. */
    static int side(String url) throws Exception {
        // Downloads and decodes the whole picture; its width is how the tests tell which upload
        // the server kept.
        try (InputStream in = new URL(url).openStream()) {
            return BitmapFactory.decodeStream(in).getWidth();
        }
    }

    /**
     * Binds a device as admin and selects it, then checks the Self tab's user and device details
     * and that each entry opens its own screen.
     */
    @Test
    public void selfTabShowsUserDeviceAndFirmwareHintAndOpensEachEntry() throws Exception {
        // Appending the login counter gives every test run its own device id.
        String did = "77001" + users;
        server.registerDevice(did, "1000100001", "AA:BB:CC:00:00:01");
        http(cb -> HttpService.bindAdmin("{\"did\":\"" + did + "\"}", cb));
        App.Intent_data.SelectedDeviceID = did;
        MainActivity main = selfTab();
        // The firmware hint is the last thing to appear, so the text checks below wait for it.
        until(() -> main.findViewById(R.id.upgrade_hint).getVisibility() == View.VISIBLE);
        View root = main.getWindow().getDecorView();
        // The default nickname is a fixed prefix plus the phone's last four digits; substring(7)
        // of 13704201001 is "1001".
        assertEquals("用户" + phone.substring(7), text(root, R.id.nickName));
        assertEquals(phone, text(root, R.id.tvAccount));
        assertEquals("睡眠辅助仪", text(root, R.id.name));
        assertEquals("ALD-SA01", text(root, R.id.model));
        assertEquals("·待机", text(root, R.id.state));
        // The ids and screens arrays run in parallel and must stay the same length and order. Four
        // entries open the same web view screen.
        int[] ids = {R.id.ivHead, R.id.rlMyDevice, R.id.device, R.id.upgrade, R.id.set_common, R.id.set_sleep, R.id.set_like,
                R.id.rlHelp, R.id.rlFeedback, R.id.ivSetting, R.id.ivMessage, R.id.rlAbout};
        String[] screens = {"personal.PersonalDataActivity", "device.MyDeviceActivity", "device.DeviceInfoActivity",
                "device.NewFirmwareUpgradeActivity", "CommonWebViewActivity", "CommonWebViewActivity", "CommonWebViewActivity",
                "CommonWebViewActivity", "personal.FeedbackActivity", "personal.SettingActivity", "personal.MessageActivity",
                "personal.AboutActivity"};
        for (int i = 0; i < ids.length; i++) {
            tap(main, ids[i]);
            // Each tap must start exactly the expected activity, read from the next queued intent.
            assertEquals("com.aldeza.action.ui.activity." + screens[i], AppHost.nextStarted().getComponent().getClassName());
        }
    }

    /**
     * A token the server rejects should be cleared by the app, leaving the logged-out layout with
     * entries that lead to login.
     */
    @Test
    public void selfTabLoggedOutOffersLogin() throws Exception {
        App.Intent_data.token = "expired";
        MainActivity main = selfTab(R.id.ll_login_no);
        // The app replaces a rejected token with the empty string; waiting for that shows the
        // rejection was handled.
        until(() -> "".equals(App.Intent_data.token));
        assertEquals(View.VISIBLE, main.findViewById(R.id.ll_login_no).getVisibility());
        // Feedback and settings need a login too, so both lead to LoginActivity like the login
        // button does.
        for (int id : new int[]{R.id.goToLogin, R.id.rlFeedback, R.id.ivSetting}) {
            tap(main, id);
            assertEquals("com.aldeza.action.ui.activity.login.LoginActivity", AppHost.nextStarted().getComponent().getClassName());
        }
    }

    /**
     * The same ChangeNameActivity edits both the nickname and the height, each with its own limits
     * and its own server field.
     */
    @Test
    public void changeNicknameAndHeightWithinTheirLimits() throws Exception {
        PersonalDataActivity data = open(selfTab(), R.id.ivHead);
        ChangeNameActivity name = open(data, R.id.rlUserName);
        EditText edit = name.findViewById(R.id.edit_change);
        // The input has eleven characters and the field keeps only the first ten.
        edit.setText("一二三四五六七八九十十一");
        assertEquals("一二三四五六七八九十", edit.getText().toString());
        edit.setText("小明");
        tap(name, R.id.commit);
        until(name::isFinishing);
        // The edit screen finishes with a result that the personal screen uses to refresh its row.
        giveBack(data, name);
        assertEquals("小明", right(data, R.id.rlUserName));
        assertEquals("小明", serverUser().nick);

        ChangeNameActivity height = open(data, R.id.rlStature);
        edit = height.findViewById(R.id.edit_change);
        edit.setText("99");
        tap(height, R.id.commit);
        // 99 is below the range, so the screen shows a toast and stays open without saving.
        assertEquals("身高设置范围100~230cm", toast());
        assertFalse(height.isFinishing());
        edit.setText("175");
        tap(height, R.id.commit);
        until(height::isFinishing);
        giveBack(data, height);
        // The row adds the "cm" unit for display, while the server keeps the bare number "175".
        assertEquals("175cm", right(data, R.id.rlStature));
        assertEquals("175", serverUser().height);
    }

    @Test
    public void genderAndBirthdayAndCancelKeepsTheDate() throws Exception {
        PersonalDataActivity data = open(selfTab(), R.id.ivHead);
        tap(data, R.id.rlGender);
        // Item 1 of the gender list is stored on the server as sex 2.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        until(() -> serverUser().sex == 2);
        assertEquals("女", right(data, R.id.rlGender));

        tap(data, R.id.rlBirthday);
        ViewGroup picker = dialog().findViewById(R.id.datePickerView);
        ((WheelView) picker.getChildAt(0)).setCurrentItem(90);   // 1990
        // Only the year wheel was moved, so month and day keep their first entries, which gives
        // 1990-01-01.
        dialog().findViewById(R.id.tvOK).performClick();
        until(() -> "1990-01-01".equals(serverUser().birthDay));
        assertEquals("1990-01-01", right(data, R.id.rlBirthday));

        tap(data, R.id.rlBirthday);
        // Cancelling must not reset the picker; reopening it shows the year wheel still at item
        // 90.
        dialog().findViewById(R.id.tvCancel).performClick();
        tap(data, R.id.rlBirthday);
        picker = dialog().findViewById(R.id.datePickerView);
        assertEquals(90, ((WheelView) picker.getChildAt(0)).getCurrentItem());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void avatarFromTheCameraAndTheAlbumIsUploadedAndShown() throws Exception {
        // The camera path and then the album path should each upload the new avatar and show it on
        // the personal screen and the Self tab.
        PersonalDataActivity data = open(selfTab(), R.id.ivHead);
        // Two cameras are registered so the app's camera check sees a working camera to launch.
        ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());   // a phone with a back and a front camera
        ShadowCamera.addCameraInfo(1, new Camera.CameraInfo());
        tap(data, R.id.rlHead);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        // Request code 2 is the camera permission prompt; the capture intent is started only after
        // it is granted.
        answer(data, 2, Manifest.permission.CAMERA, true);
        Intent camera = shadowOf(data).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        Uri out = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The photo must go through the app's FileProvider authority, not a plain file Uri.
        assertEquals("com.aldeza.action.fileprovider", out.getAuthority());
        // The Uri's last path segment is the file name under the external cache dir, where the
        // test writes a 40-pixel picture in the camera's place.
        png(new FileOutputStream(new File(data.getExternalCacheDir(), out.getLastPathSegment())), 40);   // the camera app
        // A capture returns no data, because the picture is already in the file named by
        // EXTRA_OUTPUT.
        shadowOf(data).receiveResult(camera, Activity.RESULT_OK, null);
        until(() -> serverUser().photo != null);
        assertEquals(40, side(serverUser().photo));
        until(() -> ((ImageView) data.findViewById(R.id.ivHead)).getDrawable().getIntrinsicWidth() == 40);
        assertEquals(40, ((ImageView) data.findViewById(R.id.ivHead)).getDrawable().getIntrinsicWidth());

        // The first photo URL is kept so the album upload can be told apart by a changed URL.
        String first = serverUser().photo;
        answer(data, 3, Manifest.permission.READ_EXTERNAL_STORAGE, true);   // asked for after the picture
        tap(data, R.id.rlHead);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        answer(data, 3, Manifest.permission.WRITE_EXTERNAL_STORAGE, true);
        // Only the album request is taken from the queue; earlier requests with other codes are
        // skipped by asked.
        Intent pick = asked(data, ImageChooseUtil.ALBUM);
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        shadowOf(data).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(album(50)));
        until(() -> !first.equals(serverUser().photo));
        assertEquals(50, side(serverUser().photo));
        until(() -> ((ImageView) data.findViewById(R.id.ivHead)).getDrawable().getIntrinsicWidth() == 50);
        assertEquals(50, ((ImageView) data.findViewById(R.id.ivHead)).getDrawable().getIntrinsicWidth());
        // A fresh Self tab must load the new avatar from the server, which shows the upload
        // reached the user's profile.
        ImageView self = selfTab().findViewById(R.id.ivHead);
        until(() -> self.getDrawable().getIntrinsicWidth() == 50);
        assertEquals(50, self.getDrawable().getIntrinsicWidth());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void avatarWithoutAPictureOrAFilePathDoesNotHang() throws Exception {
        // Three empty or unusual picture results must not leave a progress dialog up, and a
        // picture with no file path must still upload.
        PersonalDataActivity data = open(selfTab(), R.id.ivHead);
        ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
        ShadowCamera.addCameraInfo(1, new Camera.CameraInfo());
        // Granting all permissions up front means no prompts are queued between the taps and the
        // picker requests.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Deleting the capture file means the camera result below has no picture to read.
        new File(FileUtil.PATH.CACHE_DIRECTORY, "user_avatar.png").delete();
        tap(data, R.id.rlHead);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        shadowOf(data).receiveResult(asked(data, ImageChooseUtil.CAPTURE), Activity.RESULT_OK, null);   // the camera took none
        AppHost.run(200);
        // No dialog may remain after a capture that produced no file.
        assertNull(AppHost.dialog());

        tap(data, R.id.rlHead);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        // An album result with no data Uri must be ignored without blocking the next pick.
        shadowOf(data).receiveResult(asked(data, ImageChooseUtil.ALBUM), Activity.RESULT_OK, new Intent());   // picked none
        File picked = new File(data.getExternalCacheDir(), "picked.png");   // a file app's picture, with no file path column
        png(new FileOutputStream(picked), 30);
        tap(data, R.id.rlHead);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        shadowOf(data).receiveResult(asked(data, ImageChooseUtil.ALBUM), Activity.RESULT_OK,
                new Intent().setData(FileProvider.getUriForFile(data, "com.aldeza.action.fileprovider", picked)));
        until(() -> serverUser().photo != null);
        assertEquals(30, side(serverUser().photo));
    }

    @Test
    public void failedPostIsReported() throws Exception {
        // A port taken from a socket that is then closed has nothing listening on it, so the post
        // fails to connect.
        int port;
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        final String[] error = new String[1];
        // The regex swaps only the trailing port, for example turning "…:8080" into "…:54321"
        // while keeping the host.
        HttpUtil.getInstance().post(server.url().replaceAll(":\\d+$", ":" + port), "{}", new HttpUtil.ResponseCallBack.Null() {
            @Override
            public void onResponseCallBackError(String e) {
                // String.valueOf turns a null message into "null", so a failure without a message
                // is still noticed.
                error[0] = String.valueOf(e);
            }
        });
        until(() -> error[0] != null);
    }

    @Test
    public void settingsClearCacheCheckUpdateAndKeepReminders() throws Exception {
        // A 300 KB file makes the cache size large enough to be shown in KB before clearing.
        try (FileOutputStream o = new FileOutputStream(new File(RuntimeEnvironment.getApplication().getCacheDir(), "old.bin"))) {
            o.write(new byte[300 * 1024]);
        }
        SettingActivity setting = open(selfTab(), R.id.ivSetting);
        assertTrue(right(setting, R.id.rlClearCache).endsWith("KB"));
        tap(setting, R.id.rlClearCache);
        dialog().findViewById(R.id.tvOK).performClick();
        // After confirming, the cache is empty and the size shows "0B".
        assertEquals("0B", right(setting, R.id.rlClearCache));

        tap(setting, R.id.rlUpdateAppVersion);
        // No newer version is published yet, so the check must report that the app is current.
        until(() -> "您当前已是最新版本".equals(toast()));
        server.publishAppVersion("1.1.0", server.url() + "/app/aldeza-1.1.0.apk");
        tap(setting, R.id.rlUpdateAppVersion);
        // Once version 1.1.0 is published, the check offers it in a dialog naming that version.
        until(() -> AppHost.dialog() != null && AppHost.texts(dialog()).contains("有可用的新版本V1.1.0"));
        dialog().findViewById(R.id.tvOK).performClick();
        Intent web = AppHost.nextStarted();
        assertEquals("com.aldeza.action.ui.activity.CommonWebViewActivity", web.getComponent().getClassName());
        // Accepting the update opens the download address in the web view screen, passed as
        // COMMON_URL.
        assertEquals(server.url() + "/app/aldeza-1.1.0.apk", web.getStringExtra("COMMON_URL"));

        NewMessageAlertsSetActivity alerts = open(setting, R.id.rlNewMessageReminding);
        alerts.findViewById(R.id.rlSound).findViewById(R.id.switchButton).performClick();
        alerts.findViewById(R.id.rlUnDisturb).findViewById(R.id.switchButton).performClick();
        // The screen is finished and reopened so the switches are read back from what was saved.
        alerts.finish();
        alerts = open(setting, R.id.rlNewMessageReminding);
        int[] rows = {R.id.rlShowDetail, R.id.rlUnDisturb, R.id.rlSound, R.id.rlVibration};
        // Sound and do-not-disturb were each flipped once. The expected values therefore imply
        // defaults of details on, do-not-disturb off, sound on and vibration on.
        boolean[] on = {true, true, false, true};
        for (int i = 0; i < rows.length; i++)
            assertEquals(on[i], ((SwitchButton) alerts.findViewById(rows[i]).findViewById(R.id.switchButton)).isChecked());
    }

    @Test
    public void aboutShowsVersionCallsHotlineSharesAndShowsAgreements() throws Exception {
        AboutActivity about = open(selfTab(), R.id.rlAbout);
        assertEquals("V1.0.9", text(about.getWindow().getDecorView(), R.id.tvAppCurrentVersion));
        // The first press is clicked directly, since opening the screen already waited past the
        // tap guard. Its denied prompt must leave no call.
        about.findViewById(R.id.vgCallHotLine).performClick();
        answer(about, 0, Manifest.permission.CALL_PHONE, false);
        assertNull(dialed());
        tap(about, R.id.vgCallHotLine);
        // The second press goes through tap to clear the one-second guard. With the permission
        // granted, it dials the hotline.
        answer(about, 0, Manifest.permission.CALL_PHONE, true);
        assertEquals("tel:400-000-0000", dialed().getDataString());

        int[] ids = {R.id.qqShare, R.id.weiXinShare, R.id.weiXinMomentsShare, R.id.sinaWeiBoShare};
        SHARE_MEDIA[] to = {SHARE_MEDIA.QQ, SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE, SHARE_MEDIA.SINA};
        String link = "http://download.example/app/html/download.html";
        for (int i = 0; i < ids.length; i++) {
            tap(about, ids[i]);
            // logIn cleared ShareAction.shared, so entry i is the share made by the i-th tap.
            ShareAction shared = ShareAction.shared.get(i);
            assertEquals(to[i], shared.getPlatform());
            assertEquals("畅享生活, 智慧宜居!" + link, shared.getText());
            // Only the first three platforms carry a web link as media; the Sina share is checked
            // by its text alone.
            if (i < 3) assertEquals(link, ((UMWeb) shared.getMedia()).getUrl());
        }
        // The share result toast is posted later, so the looper runs first.
        AppHost.run(200);
        assertEquals("分享成功", toast());
        tap(about, R.id.privacy_agreement);
        assertTrue(AppHost.texts(dialog()).contains("隐私政策"));
    }

    /** Adds a side x side picture into the first free slot: from the camera, which writes the file the app's Uri names, or from the album. */
    static void addPicture(FeedbackActivity feedback, int side, boolean camera) throws Exception {
        // The camera is item 0 of the chooser and the album item 1. The feedback screen fills its
        // first empty picture slot.
        tap(feedback, R.id.ivAdd);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(camera ? 0 : 1);
        Intent asked = shadowOf(feedback).getNextStartedActivityForResult().intent;
        assertEquals(camera ? MediaStore.ACTION_IMAGE_CAPTURE : Intent.ACTION_PICK, asked.getAction());
        Uri picture = camera ? asked.getParcelableExtra(MediaStore.EXTRA_OUTPUT) : album(side);
        // For the camera the test writes the file that the capture Uri points to, as the camera
        // app would; for the album the picture is already in the media store.
        if (camera) png(new FileOutputStream(new File(feedback.getExternalCacheDir(), picture.getLastPathSegment())), side);
        shadowOf(feedback).receiveResult(asked, Activity.RESULT_OK, camera ? null : new Intent().setData(picture));
    }

    /**
     * Submits feedback with two pictures after a rejected short description, then checks that
     * replies added by the server appear under their own questions.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void feedbackWithImagesThenMyFeedbackShowsEachQuestionsOwnReply() throws Exception {
        FeedbackActivity feedback = open(selfTab(), R.id.rlFeedback);
        // Slots fill in order with 30, 40 and 50 pixels. Deleting slot 0 and adding 60 puts 60
        // there, and deleting slot 2 drops the 50, leaving 60 and 40.
        addPicture(feedback, 30, false);
        addPicture(feedback, 40, true);
        addPicture(feedback, 50, false);
        tap(feedback, R.id.delete0);
        addPicture(feedback, 60, false);   // into the free slot 0
        tap(feedback, R.id.delete2);
        assertEquals(View.GONE, feedback.findViewById(R.id.iv2).getVisibility());
        ((EditText) feedback.findViewById(R.id.etText)).setText("连不上网");
        ((EditText) feedback.findViewById(R.id.etContact)).setText(phone);
        tap(feedback, R.id.commit);
        // The first description has only four characters, under the ten-character minimum, so
        // submitting is refused.
        until(() -> "问题描述不能少于10个字符！".equals(toast()));
        ((EditText) feedback.findViewById(R.id.etText)).setText("设备连不上家里的网络，请帮忙看看");
        tap(feedback, R.id.commit);
        until(feedback::isFinishing);
        assertEquals("反馈提交成功", toast());

        // A second question is posted straight to the server so the list has two entries that each
        // need their own reply.
        http(cb -> HttpService.app_feedback("{\"description\":\"定时关机不起作用，请看看\"}", cb));
        // Page 1 with size 20 covers both questions.
        MyFeedbackEntity mine = JsonUtil.fromJson(http(cb -> HttpService.app_replyQuestion("1", "20", cb)), MyFeedbackEntity.class);
        MyFeedbackEntity.DataBean.IssuesListBean first = mine.data.issuesList.get(0);
        assertEquals(phone, first.contactway);
        String[] urls = first.imageList.split(", ");
        // Only the two pictures still shown were uploaded; the server lists them as 40 then 60.
        assertEquals(2, urls.length);
        assertEquals(40, side(urls[0]));
        assertEquals(60, side(urls[1]));
        server.reply(String.valueOf(first.id), "请重启路由器");
        server.reply(String.valueOf(mine.data.issuesList.get(1).id), "请升级固件");

        // My Feedback is reached from the feedback screen's top bar on a fresh Self tab.
        MyFeedbackActivity list = open(open(selfTab(), R.id.rlFeedback), R.id.tv_topBar_right);
        LinearLayout rows = list.findViewById(R.id.rootView1);
        // The list loads asynchronously and must end with one row per question, each showing its
        // own reply.
        until(() -> rows.getChildCount() == 2);
        assertEquals("请重启路由器", text(rows.getChildAt(0), R.id.tv_answer));
        assertEquals("请升级固件", text(rows.getChildAt(1), R.id.tv_answer));
    }
}
