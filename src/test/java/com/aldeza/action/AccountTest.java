/*
 * Drives the account flows end to end through the app's activities against the test server from
 * AppTest: each test starts at the splash screen through main(), walks from screen to screen with
 * next(), types into InputView fields and waits on the main looper with until(). Helpers return
 * the activity they end on so steps chain; SMS codes are read back from the server rather than
 * guessed, and intercept swaps the shared HTTP client, which restoreClient puts back after every
 * test.
 */
package com.aldeza.action;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.Toast;

import com.aldeza.action.entity.base.BaseResponseEntity;
import com.aldeza.action.ui.activity.RegisterSuccessActivity;
import com.aldeza.action.ui.activity.login.LoginActivity;
import com.aldeza.action.ui.activity.login.RegisterActivity;
import com.aldeza.action.ui.activity.login.SplashActivity;
import com.aldeza.action.ui.widget.FragmentWithTabView;
import com.aldeza.action.ui.widget.InputView;
import com.aldeza.action.util.JsonUtil;
import com.aldeza.action.util.SPUtil;
import com.aldeza.action.util.StringUtil;
import com.aldeza.action.util.ToastUtil;
import com.aldeza.action.util.okhttp.HttpService;
import com.aldeza.action.util.okhttp.HttpUtil;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The account jobs (issue 3), each driven through the app's screens and the local server. */
public class AccountTest extends AppTest {

    static Activity main() throws Exception {
        // Set before the splash screen is built so the screen sees it on start; the activity it
        // then moves on to is returned.
        SPUtil.put("IS_FIRST_OPEN_APP", false);
        Robolectric.buildActivity(SplashActivity.class).setup();
        return next();
    }

    static Activity next() throws Exception {
        // Returns whatever AppHost.follow yields within its 5000 ms limit.
        return AppHost.follow(5000);
    }

    /** Runs the looper until the condition holds (HTTP answers arrive on it), at most 5 s. */
    static boolean until(BooleanSupplier condition) {
        // Checks first, so a condition already true costs no looper time.
        for (long end = System.currentTimeMillis() + 5000; !condition.getAsBoolean() && System.currentTimeMillis() < end; ) {
            AppHost.run(100);
        }
        // The final check counts a condition that turned true in the last slice; a timeout returns
        // false instead of failing, so each caller decides what to assert.
        return condition.getAsBoolean();
    }

    /** The personal tab, shown anew so that it asks the server for the user again. */
    static Activity self(Activity main) {
        FragmentWithTabView tabs = main.findViewById(R.id.tabView);
        // Switching away first makes selecting tab 4 a real change even when it is already
        // current.
        tabs.setCurrentItem(0);
        tabs.setCurrentItem(4);
        // Gives the user request the tab sends time to be answered.
        AppHost.run(300);
        return main;
    }

    static Activity loginScreen() throws Exception {
        // Starts from a fresh main screen, so the login button is only reached while no token is
        // held; tests that already logged in clear App.Intent_data.token first.
        self(main()).findViewById(R.id.goToLogin).performClick();
        return next();
    }

    static Activity smsLogin(String phone) throws Exception {
        Activity login = loginScreen();
        type(login, R.id.etInput_user, phone);
        // The code goes into the password field because on this screen that InputView holds the
        // send-code button.
        type(login, R.id.etInput_password, sendCode(login, R.id.etInput_password, phone));
        ((CheckBox) login.findViewById(R.id.checkbox_login)).setChecked(true);
        // The agreement box was ticked just before; without it the login is refused, as
        // inputRulesAreCheckedOnTheScreens shows.
        login.findViewById(R.id.loginButton).performClick();
        return next();
    }

    /**
     * Writes straight into the InputView's EditText: text watchers still fire, but focus does not
     * move, which is why focus-based checks request focus themselves.
     */
    static void type(Activity a, int id, String text) {
        ((InputView) a.findViewById(id)).etInput.setText(text);
    }

    /**
     * Taps the send-code button of the given field and returns the code the server recorded for
     * the phone, or null after 5 s.
     */
    static String sendCode(Activity a, int id, String phone) {
        ((InputView) a.findViewById(id)).tvAuthCode.performClick();
        until(() -> server.lastSmsCode(phone) != null);
        return server.lastSmsCode(phone);
    }

    /** Taps a view whose listener drops taps within a second of the last one. */
    static void tap(Activity a, int id) {
        // 1100 ms is just past the one-second guard, so this tap is never dropped; the 300 ms
        // afterwards lets its handler's work run.
        AppHost.run(1100);
        a.findViewById(id).performClick();
        AppHost.run(300);
    }

    /**
     * Every caller types the phone into userName first; the code comes from the authCode field's
     * button, and both password fields get the same value.
     */
    static void fillPasswords(Activity reg, String phone, String password) {
        type(reg, R.id.authCode, sendCode(reg, R.id.authCode, phone));
        type(reg, R.id.passwordOne, password);
        type(reg, R.id.passwordTwo, password);
    }

    static void dialogButton(int id) {
        // AppHost.dialog() can be null, as forcedOfflineOffersToLogInAgain asserts, so calling
        // this with no dialog showing throws a NullPointerException.
        AppHost.dialog().findViewById(id).performClick();
    }

    static String toast() {
        Toast toast = ShadowToast.getLatestToast();
        // Reads the message view of the toast's own layout and gives "" when no toast has been
        // shown, so equals checks never meet null.
        return toast == null ? "" : ((TextView) toast.getView().findViewById(R.id.message)).getText().toString();
    }

    static void assertToast(String text) {
        // Waits first, then asserts, so a timeout fails showing both the expected and the actual
        // text.
        until(() -> text.equals(toast()));
        assertEquals(text, toast());
    }

    static void assertShows(Activity a, String text) {
        // The missing text becomes the failure message.
        assertTrue(text, until(() -> texts(a).contains(text)));
    }

    static List<String> texts(Activity a) {
        // Only the activity's own decor view is searched, so texts in dialogs are not included.
        return AppHost.texts(a.getWindow().getDecorView());
    }

    /**
     * The client in use before intercept, or null when the test never intercepted.
     */
    private OkHttpClient client;

    /** Puts the interceptor in front of the app's HTTP client until the test ends. */
    void intercept(Interceptor interceptor) {
        // Read and replaced by reflection on HttpUtil's okHttpClient field; a second call in one
        // test would save the already-wrapped client, so each test calls it at most once.
        client = ReflectionHelpers.getField(HttpUtil.getInstance(), "okHttpClient");
        // newBuilder keeps the original client's settings and appends the interceptor, leaving the
        // saved client unchanged.
        ReflectionHelpers.setField(HttpUtil.getInstance(), "okHttpClient", client.newBuilder().addInterceptor(interceptor).build());
    }

    @After
    public void restoreClient() {
        // Skipped when intercept was not used, so other tests' clients stay as they are.
        if (client != null) ReflectionHelpers.setField(HttpUtil.getInstance(), "okHttpClient", client);
    }

    static String code(String phone) {
        // Requests a code through HttpService directly, with no screen, for tests that call the
        // service themselves.
        HttpService.sendPhoneCode(phone, new HttpUtil.ResponseCallBack.Null());
        until(() -> server.lastSmsCode(phone) != null);
        return server.lastSmsCode(phone);
    }

    @Test
    public void smsLoginCountsDownAndKeepsTheTokenAfterARestart() throws Exception {
        Activity login = loginScreen();
        InputView code = login.findViewById(R.id.etInput_password);
        type(login, R.id.etInput_user, "13760001001");
        String sms = sendCode(login, R.id.etInput_password, "13760001001");
        assertToast("发送成功");
        // While counting down, the button shows seconds such as "59s" and is disabled.
        assertTrue(code.tvAuthCode.getText().toString().matches("\\d+s") && !code.tvAuthCode.isEnabled());
        // Advancing the main looper by 61 s runs out the countdown, after which the label and the
        // enabled state come back.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        assertEquals("验证码", code.tvAuthCode.getText().toString());
        assertTrue(code.tvAuthCode.isEnabled());

        ((CheckBox) login.findViewById(R.id.checkbox_login)).setChecked(true);
        // Dropping the first digit makes a wrong code for the same phone.
        type(login, R.id.etInput_password, sms.substring(1));
        login.findViewById(R.id.loginButton).performClick();
        assertToast("验证码错误");
        type(login, R.id.etInput_password, sms);
        login.findViewById(R.id.loginButton).performClick();
        assertTrue(next() instanceof MainActivity);
        // The in-memory token must equal the stored one for the restart below to prove anything.
        String token = App.Intent_data.token;
        assertEquals(token, SPUtil.get("token", ""));

        App.Intent_data.token = null;          // the app is started again
        App.Intent_data.cookie = null;
        ((App) RuntimeEnvironment.getApplication()).onCreate();
        // Memory was cleared, so onCreate must restore the token from storage alone.
        assertEquals(token, App.Intent_data.token);
        // Cookie and uid arrive only after a request, hence the wait before checking them.
        AppHost.run(1000);
        assertTrue(StringUtil.isNotBlank(App.Intent_data.cookie, App.Intent_data.uid));
        // The personal tab showing the phone proves the restored token still works with the
        // server.
        assertShows(self(main()), "13760001001");
    }

    @Test
    public void registerGoesOnThroughSuccessToMain() throws Exception {
        loginScreen().findViewById(R.id.register).performClick();
        Activity reg = next();
        type(reg, R.id.userName, "13760002001");
        fillPasswords(reg, "13760002001", "abc12345");
        // This first tap is refused because the agreement box is still clear.
        tap(reg, R.id.tvRegister);
        assertToast("请阅读并同意用户协议！");
        ((CheckBox) reg.findViewById(R.id.checkbox_register)).setChecked(true);
        tap(reg, R.id.tvRegister);
        Activity success = next();
        assertTrue(success instanceof RegisterSuccessActivity);
        assertTrue(texts(success).contains("恭喜您注册成功"));
        // Leaving the success screen must land on main with the token stored.
        success.findViewById(R.id.complete).performClick();
        Activity main = next();
        assertTrue(main instanceof MainActivity);
        assertEquals(App.Intent_data.token, SPUtil.get("token", ""));
        assertShows(self(main), "13760002001");
    }

    @Test
    public void forgotPasswordSetsANewOneToLogInWith() throws Exception {
        // Creates the account by SMS login, so there is one whose password can be reset.
        smsLogin("13760003001");
        // Clearing the token makes the personal tab offer login again.
        App.Intent_data.token = null;
        Activity login = loginScreen();
        // tvUserPassword is tapped first so that the forgetPassword link can then be reached.
        login.findViewById(R.id.tvUserPassword).performClick();
        login.findViewById(R.id.forgetPassword).performClick();
        Activity reg = next();
        assertTrue(texts(reg).contains("忘记密码"));
        type(reg, R.id.userName, "13760003001");
        fillPasswords(reg, "13760003001", "newpass12");
        tap(reg, R.id.tvRegister);
        assertToast("密码修改成功");
        assertTrue(reg.isFinishing());
        // The new password must not be kept in preferences, here or after the login below.
        assertNull(SPUtil.get("LOGON_PASSWORD", null));

        ((CheckBox) login.findViewById(R.id.checkbox_login)).setChecked(true);
        type(login, R.id.etInput_user, "13760003001");
        // A password other than the new one must be refused with the wrong-credentials text.
        type(login, R.id.etInput_password, "oldpass12");
        login.findViewById(R.id.loginButton).performClick();
        assertToast("用户名或密码错误");
        type(login, R.id.etInput_password, "newpass12");
        login.findViewById(R.id.loginButton).performClick();
        assertTrue(next() instanceof MainActivity);
        assertNull(SPUtil.get("LOGON_PASSWORD", null));
    }

    @Test
    public void passwordsTravelInTheRequestBodyNotTheAddress() throws Exception {
        List<Request> sent = new ArrayList<>();
        // Records every request the app's client sends and passes each one on unchanged.
        intercept(chain -> { sent.add(chain.request()); return chain.proceed(chain.request()); });
        List<String> answers = new ArrayList<>();
        // Keeps only the msg of each answer; because every call below waits for its answer before
        // the next starts, the list order is fixed.
        HttpUtil.ResponseCallBack keep = new HttpUtil.ResponseCallBack.Null() {
            @Override
            public void onResponseCallBackSuccess(String json) {
                answers.add(JsonUtil.fromJson(json, BaseResponseEntity.class).msg);
            }
        };
        String phone = "13760012001";
        // Each step uses a fresh code from code(phone).
        HttpService.registerPhone(phone, "abc12345", code(phone), keep);
        until(() -> answers.size() == 1);
        HttpService.editPasswordByCode(code(phone), "abc67890", phone, keep);
        until(() -> answers.size() == 2);
        HttpService.login(phone, "abc67890", keep);
        until(() -> answers.size() == 3);
        // Only the arrival of this answer is awaited; its msg is not checked.
        HttpService.editPassword("abc67890", "abc13579", keep);
        until(() -> answers.size() == 4);
        assertEquals(Arrays.asList("注册成功", "密码修改成功", "登录成功"), answers.subList(0, 3));
        // Matching "assword" catches both Password and password parameter names; a request without
        // a query yields "null", which passes.
        for (Request r : sent) assertFalse(r.url().toString(), String.valueOf(r.url().query()).contains("assword"));
    }

    @Test
    public void settingsSetThenResetThePasswordByCode() throws Exception {
        Activity main = self(smsLogin("13760004001"));
        // Each row holds the settings entry's text, the title of the screen it opens and the
        // password to set; the first pass sets a password, the second changes it.
        String[][] steps = {{"设置密码", "设置登录密码", "pass1234"}, {"修改密码", "重置登录密码", "pass5678"}};
        for (String[] step : steps) {
            tap(self(main), R.id.ivSetting);
            Activity setting = next();
            assertTrue(texts(setting).contains(step[0]));
            tap(setting, R.id.rlResetPassword);
            Activity reg = next();
            // The phone is shown masked, keeping its first three and last four digits.
            assertTrue(texts(reg).containsAll(java.util.Arrays.asList(step[1], "通过手机137****4001验证")));
            fillPasswords(reg, "13760004001", step[2]);
            tap(reg, R.id.tvRegister);
            assertToast("密码修改成功");
            assertTrue(reg.isFinishing());
        }
    }

    @Test
    public void changeTheBoundPhoneAfterCheckingTheOldOne() throws Exception {
        Activity main = self(smsLogin("13760005001"));
        tap(main, R.id.ivHead);
        Activity profile = next();
        // Lets the profile load before its phone row is tapped.
        AppHost.run(500);
        tap(profile, R.id.rlPhone);
        Activity verify = next();
        assertTrue(texts(verify).contains("当前绑定手机号137****5001"));
        String sms = sendCode(verify, R.id.passwordOne, "13760005001");
        // A wrong code is tried first and must be refused.
        type(verify, R.id.passwordOne, "1234");
        verify.findViewById(R.id.tvRegister).performClick();
        assertToast("验证码错误");
        type(verify, R.id.passwordOne, sms);
        verify.findViewById(R.id.tvRegister).performClick();
        Activity reg = next();
        // The intent flag opens the bind screen in its change-binding mode.
        assertEquals(RegisterActivity.INTENT_FLAG_UPDATA_BINDING_PHONE, reg.getIntent().getIntExtra("INTENT_FLAG_INTO_REGISTER", 0));
        type(reg, R.id.userName, "13560005002");
        type(reg, R.id.authCode, sendCode(reg, R.id.authCode, "13560005002"));
        tap(reg, R.id.tvRegister);
        Activity success = next();
        assertTrue(texts(success).contains("下次请使用13560005002登录"));
        success.findViewById(R.id.complete).performClick();
        // complete closes the success screen; the personal tab must then show the new phone.
        assertTrue(success.isFinishing());
        assertShows(self(main), "13560005002");
    }

    @Test
    public void thirdPartyLoginBindsAPhoneOnceThenLogsInDirectly() throws Exception {
        // Each provider gets its own phone, so every first login needs a new binding.
        int[] buttons = {R.id.ivWeiChat, R.id.ivQQ, R.id.ivWeiBo};
        for (int i = 0; i < buttons.length; i++) {
            // i from 0 to 2 gives three distinct phones with one shared prefix.
            String phone = "1376000600" + i;
            App.Intent_data.token = null;
            Activity login = loginScreen();
            ((CheckBox) login.findViewById(R.id.checkbox_login)).setChecked(true);
            login.findViewById(buttons[i]).performClick();
            Activity bind = next();
            assertEquals(RegisterActivity.INTENT_FLAG_BINDING_PHONE, bind.getIntent().getIntExtra("INTENT_FLAG_INTO_REGISTER", 0));
            type(bind, R.id.userName, phone);
            String sms = sendCode(bind, R.id.authCode, phone);
            // Adds one and wraps within six digits, e.g. 999999 becomes 000000, so the code is
            // well formed but wrong.
            type(bind, R.id.authCode, String.format("%06d", (Integer.parseInt(sms) + 1) % 1000000));
            tap(bind, R.id.tvRegister);
            assertToast("验证码错误");
            type(bind, R.id.authCode, sms);
            tap(bind, R.id.tvRegister);
            assertTrue(next() instanceof MainActivity);
            assertEquals(App.Intent_data.token, SPUtil.get("token", ""));
        }
        // A second login with the first provider button, now that its phone is bound, must skip
        // the bind screen.
        App.Intent_data.token = null;
        Activity login = loginScreen();
        ((CheckBox) login.findViewById(R.id.checkbox_login)).setChecked(true);
        login.findViewById(R.id.ivWeiChat).performClick();
        assertTrue(next() instanceof MainActivity);
        // The login screen finishes itself after a direct login.
        assertTrue(login.isFinishing());
    }

    @Test
    public void logoutFromSettingsEndsTheSession() throws Exception {
        tap(self(smsLogin("13760007001")), R.id.ivSetting);
        Activity setting = next();
        tap(setting, R.id.loginOut);
        // Cancel in the confirmation dialog must leave settings open.
        dialogButton(R.id.tvCancel);
        assertFalse(setting.isFinishing());
        tap(setting, R.id.loginOut);
        dialogButton(R.id.tvOK);
        assertTrue(next() instanceof LoginActivity);
        assertToast("退出登录成功");
        // The in-memory token becomes "" while the stored one is removed, not blanked.
        assertEquals("", App.Intent_data.token);
        assertNull(SPUtil.get("token", null));
    }

    @Test
    public void logoutOrDeleteFailingOnTheNetworkStaysAndSaysSo() throws Exception {
        tap(self(smsLogin("13760007002")), R.id.ivSetting);
        Activity setting = next();
        String token = App.Intent_data.token;
        // From now on every request fails with this IOException, whose message the screens must
        // show as is.
        intercept(chain -> { throw new IOException("网络不可用"); });
        for (int id : new int[]{R.id.loginOut, R.id.rlDeleteUser}) {
            // Reset so that the previous pass's toast cannot satisfy this one.
            ShadowToast.reset();
            tap(setting, id);
            dialogButton(R.id.tvOK);
            assertToast("网络不可用");
            assertFalse(setting.isFinishing());
            // A failed logout or deletion leaves the session token untouched.
            assertEquals(token, App.Intent_data.token);
        }
    }

    @Test
    public void deleteAccountFromSettingsRemovesIt() throws Exception {
        tap(self(smsLogin("13760008001")), R.id.ivSetting);
        tap(next(), R.id.rlDeleteUser);
        dialogButton(R.id.tvOK);
        Activity login = next();
        assertTrue(login instanceof LoginActivity);
        assertToast("注销用户成功");
        assertNull(SPUtil.get("token", null));

        // Resetting the password of the deleted phone must fail, proving the server removed the
        // account.
        login.findViewById(R.id.tvUserPassword).performClick();
        login.findViewById(R.id.forgetPassword).performClick();
        Activity reg = next();
        type(reg, R.id.userName, "13760008001");
        fillPasswords(reg, "13760008001", "abc12345");
        tap(reg, R.id.tvRegister);
        assertToast("用户不存在");
    }

    @Test
    public void forcedOfflineOffersToLogInAgain() throws Exception {
        Activity main = smsLogin("13760009001");
        // The server invalidates this token, so the next user request is answered as offline.
        server.forceOffline(App.Intent_data.token);
        FragmentManager fm = ((MainActivity) main).getSupportFragmentManager();
        ((FragmentWithTabView) main.findViewById(R.id.tabView)).setCurrentItem(1);   // the tab shown asks for the user
        // Runs the tab switch now, so the fragment's request goes out before the fragment is
        // removed.
        fm.executePendingTransactions();
        fm.beginTransaction().remove(fm.getFragments().get(1)).commitNow();          // and is gone before the answer
        // Another screen gains focus and then finishes, so the offline dialog must not attach to
        // it.
        Activity closed = AppHost.start(new Intent(main, LoginActivity.class));
        closed.onWindowFocusChanged(true);                                            // so is this screen
        closed.finish();
        AppHost.run(500);
        // Nothing may show while only the removed fragment and the finished screen have seen the
        // answer.
        assertNull(AppHost.dialog());
        // Main regaining focus is what lets the dialog appear.
        main.onWindowFocusChanged(true);
        until(() -> AppHost.dialog() != null);
        Dialog dialog = AppHost.dialog();
        assertTrue(AppHost.texts(dialog.getWindow().getDecorView()).containsAll(java.util.Arrays.asList("下线通知", "重新登陆")));
        dialogButton(R.id.tvOK);
        assertTrue(next() instanceof LoginActivity);
        // Confirming ends the session as a logout does: token "" in memory and removed from
        // storage.
        assertEquals("", App.Intent_data.token);
        assertNull(SPUtil.get("token", null));
    }

    @Test
    public void aToastFromAWorkerThreadLetsTheThreadGoOn() throws Exception {
        // A plain thread has no looper, so the call must hand the toast to the main thread without
        // blocking here.
        Thread worker = new Thread(() -> ToastUtil.showShortInSubThread("已保存"));
        // Daemon, so a worker that does block cannot keep the test JVM alive.
        worker.setDaemon(true);
        worker.start();
        worker.join(2000);
        assertFalse(worker.isAlive());
        // The toast appears only once the main looper runs.
        AppHost.run(100);
        assertEquals("已保存", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void inputRulesAreCheckedOnTheScreens() throws Exception {
        Activity login = loginScreen();
        // Eleven digits but refused by the app's phone rule, so the code button rejects it and no
        // code reaches the server.
        type(login, R.id.etInput_user, "12345678901");
        ((InputView) login.findViewById(R.id.etInput_password)).tvAuthCode.performClick();
        assertEquals("请输入正确的手机号码", toast());
        assertNull(server.lastSmsCode("12345678901"));
        ((InputView) login.findViewById(R.id.etInput_user)).etInput.requestFocus();
        ((InputView) login.findViewById(R.id.etInput_password)).etInput.requestFocus();
        // Moving focus from the phone field to the code field must show the inline warning.
        TextView warn = login.findViewById(R.id.warnPhone);
        assertTrue(warn.getVisibility() == View.VISIBLE && "手机号错误".equals(warn.getText().toString()));
        type(login, R.id.etInput_user, "13760010001");
        type(login, R.id.etInput_password, "123456");
        // Well-formed input is still refused while the agreement box is clear.
        login.findViewById(R.id.loginButton).performClick();
        assertToast("请阅读并同意用户协议！");

        login.findViewById(R.id.register).performClick();
        Activity reg = next();
        ((CheckBox) reg.findViewById(R.id.checkbox_register)).setChecked(true);
        type(reg, R.id.userName, "13760010001");
        // Letters only, so the password format check must fail.
        fillPasswords(reg, "13760010001", "abcdefgh");
        ((InputView) reg.findViewById(R.id.passwordOne)).etInput.requestFocus();
        ((InputView) reg.findViewById(R.id.passwordTwo)).etInput.requestFocus();
        // After focus leaves the first password field, the hint under it states the rule.
        assertEquals("密码为8-16位的字母+数字组合", ((TextView) reg.findViewById(R.id.tvHintOne)).getText().toString());
        tap(reg, R.id.tvRegister);
        assertToast("密码格式错误");
        type(reg, R.id.passwordOne, "abc12345");
        // Both passwords are valid on their own but differ in the last character.
        type(reg, R.id.passwordTwo, "abc12346");
        tap(reg, R.id.tvRegister);
        assertToast("两次输入的密码不一样");
        assertFalse(reg.isFinishing());
    }

    @Test
    public void serverRefusalsAreShownToTheUser() throws Exception {
        // Registers the phone first, so the later sign-up below is a duplicate.
        smsLogin("13760011001");
        App.Intent_data.token = null;
        Activity login = loginScreen();
        ((CheckBox) login.findViewById(R.id.checkbox_login)).setChecked(true);
        type(login, R.id.etInput_user, "13760011001");
        String sms = sendCode(login, R.id.etInput_password, "13760011001");
        // A well-formed six-digit wrong code, unlike the shortened one in the first test, is
        // answered with a different text.
        type(login, R.id.etInput_password, String.format("%06d", (Integer.parseInt(sms) + 1) % 1000000));
        login.findViewById(R.id.loginButton).performClick();
        assertToast("验证码无效");

        login.findViewById(R.id.register).performClick();
        Activity reg = next();
        ((CheckBox) reg.findViewById(R.id.checkbox_register)).setChecked(true);
        type(reg, R.id.userName, "13760011001");
        fillPasswords(reg, "13760011001", "abc12345");
        tap(reg, R.id.tvRegister);
        // Registering an existing phone is refused, and the screen stays open.
        assertToast("该手机号已注册");
        assertFalse(reg.isFinishing());
    }
}
