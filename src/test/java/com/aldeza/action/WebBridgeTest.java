/*
 * Exercises the app's H5 screens through their WebViews and the JavaScript interface registered as
 * "EG_IOT": MainActivity's web tabs, SleepActivity and the two common web activities. Bridge
 * methods are called on their own thread, as a page would call them. Results are read back either
 * as the last URL loaded, usually a "javascript:fn('…')" call, or as the next activity the app
 * started. Before each test, the signed-in state in App.Intent_data is cleared and queued intents
 * are drained, so every test starts signed out. login() signs in through LoginActivity with an SMS
 * code. offline() clears the active network, after which pages load the no-network page.
 */
package com.aldeza.action;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.widget.CheckBox;

import com.aldeza.action.common.Constant.Url;
import com.aldeza.action.entity.user.UserInfoEntity;
import com.aldeza.action.ui.activity.CommonWebViewActivity;
import com.aldeza.action.ui.activity.CommonWebViewActivity1;
import com.aldeza.action.ui.activity.QRCodeScannerActivity;
import com.aldeza.action.ui.activity.SleepActivity;
import com.aldeza.action.ui.activity.device.DeviceKindActivity;
import com.aldeza.action.ui.activity.login.LoginActivity;
import com.aldeza.action.ui.activity.login.RegisterActivity;
import com.aldeza.action.ui.activity.login.SplashActivity;
import com.aldeza.action.ui.fragment.HomeFragment;
import com.aldeza.action.ui.widget.FragmentWithTabView;
import com.aldeza.action.ui.widget.InputView;
import com.aldeza.action.util.AudioMngHelper;
import com.aldeza.action.util.SPUtil;
import com.aldeza.action.util.StringUtil;
import com.aldeza.action.util.WebViewUtil;
import com.quavador.dui.account.AccountManager;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMWeb;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Issue 5: the H5 tabs and page holders, the JavaScript bridge, the shop, payment and the voice cloud's media and skills. */
public class WebBridgeTest extends AppTest {

    static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * Queued intents are drained as well, so started() in a test sees only activities that test
     * opened.
     */
    @Before
    public void loggedOut() {
        App.Intent_data.token = "";              // what logout stores
        App.Intent_data.currentLoginUser = null;
        App.Intent_data.cookie = "";
        App.Intent_data.h5toNativeEntity = null;
        App.Intent_data.SelectedDeviceID = "";
        while (AppHost.nextStarted() != null) ;
    }

    static MainActivity main() throws Exception {
        // Marks the app as already opened, so the splash screen leads on to MainActivity, which
        // follow(5000) waits for.
        SPUtil.put("IS_FIRST_OPEN_APP", false);
        Robolectric.buildActivity(SplashActivity.class).setup();
        return (MainActivity) AppHost.follow(5000);
    }

    /** Signs in with an SMS code on the login screen; returns the MainActivity it opens, once the user and shop cookie arrived. */
    static MainActivity login(String phone) throws Exception {
        Activity login = AppHost.start(new Intent(app(), LoginActivity.class));
        InputView user = login.findViewById(R.id.etInput_user), code = login.findViewById(R.id.etInput_password);
        user.etInput.setText(phone);
        // Tapping the code button on the password field requests the SMS; the loop below waits
        // until the server has issued it.
        code.tvAuthCode.performClick();
        until(() -> server.lastSmsCode(phone) != null);
        code.etInput.setText(server.lastSmsCode(phone));
        ((CheckBox) login.findViewById(R.id.checkbox_login)).setChecked(true);
        // The agreement checkbox has to be ticked before this tap.
        login.findViewById(R.id.loginButton).performClick();
        MainActivity main = (MainActivity) AppHost.follow(5000);
        // The user and the shop cookie arrive after MainActivity opens, so the helper waits for
        // both.
        until(() -> App.Intent_data.currentLoginUser != null && !App.Intent_data.cookie.isEmpty());
        return main;
    }

    /**
     * Same budget as VoiceSdkTest.call: at most 100 rounds of AppHost.run(100) before failing.
     */
    static void until(BooleanSupplier done) {
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) AppHost.run(100);
        assertTrue(done.getAsBoolean());
    }

    /**
     * Fragments and activities both keep their WebView under R.id.webView.
     */
    static WebView web(Object holder) {
        return holder instanceof Fragment ? ((Fragment) holder).getView().findViewById(R.id.webView) : ((Activity) holder).findViewById(R.id.webView);
    }

    static String last(WebView w) {
        return shadowOf(w).getLastLoadedUrl();
    }

    /**
     * Selecting the tab and running the loop attaches the fragment; the lookup by index assumes
     * fragments are listed in tab order.
     */
    static Fragment tab(MainActivity main, int i) {
        ((FragmentWithTabView) main.findViewById(R.id.tabView)).setCurrentItem(i);
        AppHost.run(100);
        return main.getSupportFragmentManager().getFragments().get(i);
    }

    static WebViewUtil.JavaScriptInterface bridge(WebView w) {
        return (WebViewUtil.JavaScriptInterface) shadowOf(w).getJavascriptInterface("EG_IOT");
    }

    /** Calls the bridge as a page does, on a thread of its own, then lets the main looper run. */
    static void js(Runnable call) throws Exception {
        // join() makes sure the bridge method has returned before the main looper runs whatever it
        // posted.
        Thread t = new Thread(call, "JavaBridge");
        t.start();
        t.join();
        AppHost.run(200);
    }

    /**
     * COMMON_URL is the page to load, and ACTIVITY_TYPE names the screen that opened it.
     */
    static Activity page(Class<? extends Activity> cls, String url, String type) throws Exception {
        return AppHost.start(new Intent(app(), cls).putExtra("COMMON_URL", url).putExtra("ACTIVITY_TYPE", type));
    }

    /**
     * Returns null when nothing was started, so assertNull(started()) means the bridge opened no
     * screen.
     */
    static String started() {
        Intent i = AppHost.nextStarted();
        return i == null ? null : i.getComponent().getClassName();
    }

    static void key(Activity a, int code) {
        // Only the key-down event is delivered, and straight to onKeyDown.
        a.onKeyDown(code, new KeyEvent(KeyEvent.ACTION_DOWN, code));
    }

    static void offline() {
        shadowOf((ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
    }

    @Test
    public void tabsAndPageHoldersLoadTheirPagesAndOfflineTheNoNetworkPage() throws Exception {
        MainActivity main = main();
        String[] pages = {Url.NativeHome, Url.Sleep, Url.PresentationHemo, Url.shopHomePager};
        // Tabs 0 to 3 load, in order, the home, sleep, report and shop pages.
        for (int i = 0; i < pages.length; i++) assertEquals(pages[i], last(web(tab(main, i))));
        assertTrue(Url.shopHomePager.startsWith(server.url()));
        assertEquals(Url.Sleep, last(web(AppHost.start(new Intent(app(), SleepActivity.class)))));
        assertEquals(Url.commonQuestion, last(web(page(CommonWebViewActivity.class, Url.commonQuestion, "HomeFragment"))));
        assertEquals(Url.SetUp_Currency, last(web(page(CommonWebViewActivity1.class, Url.SetUp_Currency, "HomeFragment"))));
        // Every bundled page must exist in the assets with a title equal to its file name. For
        // example, a URL of headUrl + "x/Sleep.html?a=1" gives the path "x/Sleep.html" and the
        // title "Sleep".
        for (String url : new String[]{Url.NativeHome, Url.Sleep, Url.PresentationHemo, Url.commonQuestion, Url.SetUp_Currency, Url.SetUp_SleepAid, Url.noNetworkingPageUrl}) {
            String path = url.replace(Url.headUrl, "").replaceAll("\\?.*", "");
            try (InputStream in = app().getAssets().open(path)) {
                // The "\\A" delimiter makes next() return the whole file.
                assertTrue(path, new Scanner(in, "UTF-8").useDelimiter("\\A").next().contains("<title>" + path.replaceAll(".*/|\\.html", "") + "</title>"));
            }
        }

        // With no network, the report and shop tabs show the no-network page.
        offline();
        assertEquals(Url.noNetworkingPageUrl, last(web(tab(main, 2))));
        assertEquals(Url.noNetworkingPageUrl, last(web(tab(main, 3))));
    }

    @Test
    public void volumeKeysGoToThePageAndBackGoesBackInTheWebView() throws Exception {
        AudioManager audio = (AudioManager) app().getSystemService(Context.AUDIO_SERVICE);
        // Half of the maximum, so a step in either direction stays within range.
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC) / 2, 0);
        // The helper reports volume on a 0–100 scale, and that scale is what the page receives.
        int volume = new AudioMngHelper(app()).get100CurrentVolume();
        MainActivity main = main();
        WebView home = web(tab(main, 0));
        // Volume up moves one step on that scale and tells the page with type "1"; volume down
        // uses type "0".
        key(main, KeyEvent.KEYCODE_VOLUME_UP);
        assertEquals("javascript:putVolumeValue('{\"value\":\"" + (volume + 1) + "\",\"type\":\"1\"}')", last(home));
        // When the WebView can go back, back navigates inside it and the activity stays open.
        shadowOf(home).setCanGoBack(true);
        main.onBackPressed();
        assertEquals(1, shadowOf(home).getGoBackInvocations());
        assertFalse(main.isFinishing());

        Activity common = page(CommonWebViewActivity.class, Url.commonQuestion, "HomeFragment");
        key(common, KeyEvent.KEYCODE_VOLUME_DOWN);
        assertEquals("javascript:putVolumeValue('{\"value\":\"" + (volume - 1) + "\",\"type\":\"0\"}')", last(web(common)));
        shadowOf(web(common)).setCanGoBack(true);
        key(common, KeyEvent.KEYCODE_BACK);
        assertEquals(1, shadowOf(web(common)).getGoBackInvocations());
        assertFalse(common.isFinishing());

        audio.setStreamVolume(AudioManager.STREAM_MUSIC, audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC), 0);
        Activity sleep = AppHost.start(new Intent(app(), SleepActivity.class));
        key(sleep, KeyEvent.KEYCODE_VOLUME_UP);                             // already at 100: stays there
        assertEquals("javascript:putVolumeValue('{\"value\":\"100\",\"type\":\"1\"}')", last(web(sleep)));
        // This WebView cannot go back, so back finishes SleepActivity.
        key(sleep, KeyEvent.KEYCODE_BACK);
        assertTrue(sleep.isFinishing());
    }

    @Test
    public void signedInPagesGetTheUserAndTheShopItsCookie() throws Exception {
        MainActivity main = login("13900000051");
        String token = App.Intent_data.token;
        WebView shop = web(tab(main, 3));
        // The shop tab's URL carries the EGY-User cookie with the value the login stored.
        assertTrue(CookieManager.getInstance().getCookie(Url.shopHomePager).contains("EGY-User=" + App.Intent_data.cookie));

        // A bare function name is accepted as well as the JSON {"funName":…} form.
        js(() -> bridge(shop).userData("shopUser"));
        UserInfoEntity.DataBean u = App.Intent_data.currentLoginUser;
        // The full profile that shop and sleep pages receive; "type" is always "2" here.
        String profile = "('" + StringUtil.strings2Json("phone", "13900000051", "uicon", u.photo, "uid", u.id, "token", token, "nickname", u.nick, "type", "2") + "')";
        assertEquals("javascript:shopUser" + profile, last(shop));
        WebView sleep = web(tab(main, 1));
        js(() -> bridge(sleep).userData1("profile"));
        assertEquals("javascript:profile" + profile, last(sleep));
        WebView home = web(tab(main, 0));
        js(() -> bridge(home).userData("{\"funName\":\"cb\"}"));
        // The home page gets only the token and the selected device id, which is empty because no
        // device is chosen.
        assertEquals("javascript:cb('{\"token\":\"" + token + "\",\"did\":\"\"}')", last(home));
        WebView common = web(page(CommonWebViewActivity.class, Url.commonQuestion, "HomeFragment"));
        js(() -> bridge(common).userData1("{\"funName\":\"cb\"}"));
        // Common pages get the token without a device id.
        assertEquals("javascript:cb('{\"token\":\"" + token + "\"}')", last(common));
        js(() -> bridge(home).pushToLoginVC(""));
        // Signed in, a login request from a page opens nothing.
        assertNull(started());
    }

    @Test
    public void pagesOfOtherSitesGetNoUserOrToken() throws Exception {
        MainActivity main = login("13900000054");
        String other = "https://news.example/a.html";
        WebView common = web(page(CommonWebViewActivity.class, Url.commonQuestion, "HomeFragment"));
        while (AppHost.nextStarted() != null) ;
        shadowOf(common).getWebViewClient().shouldOverrideUrlLoading(common, other);   // a link the user follows opens a new page
        // Starts the page that following the link queued.
        WebView linked = web(AppHost.start(AppHost.nextStarted()));
        js(() -> bridge(linked).userData1("{\"funName\":\"cb\"}"));
        // The linked page is on another host, so it gets an empty reply.
        assertEquals("javascript:cb('')", last(linked));
        WebView common1 = web(page(CommonWebViewActivity1.class, Url.SetUp_Currency, "HomeFragment"));
        // callBack type 2 loads the other site in this same page, which then gets nothing either.
        js(() -> bridge(common1).callBack("{\"callBackNative\":\"2\",\"urlAddr\":\"" + other + "\"}"));
        js(() -> bridge(common1).userData1("{\"funName\":\"cb\"}"));
        assertEquals("javascript:cb('')", last(common1));
        WebView home = web(tab(main, 0)), sleep = web(tab(main, 1)), shop = web(tab(main, 3));
        // The tabs also give nothing once they show another host.
        for (WebView w : new WebView[]{home, sleep, shop}) w.loadUrl(other);
        js(() -> bridge(home).userData("{\"funName\":\"cb\"}"));
        js(() -> bridge(sleep).userData1("cb"));
        js(() -> bridge(shop).userData("cb"));
        for (WebView w : new WebView[]{home, sleep, shop}) assertEquals("javascript:cb('')", last(w));
    }

    @Test
    public void signedOutPagesGetNothingAndOpenTheLogin() throws Exception {
        MainActivity main = main();
        WebView home = web(tab(main, 0)), shop = web(tab(main, 3));
        js(() -> bridge(home).userData("{\"funName\":\"cb\"}"));
        assertEquals("javascript:cb('')", last(home));
        // Signed out, asking for the user both replies empty and opens the login screen.
        assertEquals(LoginActivity.class.getName(), started());
        js(() -> bridge(shop).userData("shopUser"));
        assertEquals("javascript:shopUser('')", last(shop));
        for (Class<? extends Activity> cls : new Class[]{CommonWebViewActivity.class, CommonWebViewActivity1.class}) {
            WebView common = web(page(cls, Url.commonQuestion, "HomeFragment"));
            js(() -> bridge(common).userData1("{\"funName\":\"cb\"}"));
            assertEquals("javascript:cb('')", last(common));
            assertEquals(LoginActivity.class.getName(), started());
        }
        js(() -> bridge(shop).pushToLoginVC(""));
        assertEquals(LoginActivity.class.getName(), started());
        // Device setup also needs sign-in.
        js(() -> bridge(home).configDevice("{\"funName\":\"cb\"}"));
        assertEquals(LoginActivity.class.getName(), started());
    }

    @Test
    public void aSelectedDeviceGivesItsPagesAndSetupAndPayPasswordOpen() throws Exception {
        MainActivity main = login("13900000052");
        WebView home = web(tab(main, 0));
        String d1 = "YXHealthySpiritNew/D1/";
        // Device page paths are relative to headUrl, and "?isOfficial=true" is appended to each of
        // them.
        js(() -> bridge(home).currentSelectedDeviceID("{\"did\":\"D1\",\"EquipmentType\":\"1\",\"HomeUrl\":\"" + d1 + "Home.html\",\"SleepUrl\":\""
                + d1 + "Sleep.html\",\"SleepPresentationUrl\":\"" + d1 + "Report.html\",\"CurrencyUrl\":\"" + d1 + "Check.html\",\"SleepAidUrl\":\"" + d1 + "Aid.html\"}"));
        assertEquals("D1", App.Intent_data.SelectedDeviceID);
        assertEquals(Url.headUrl + d1 + "Home.html?isOfficial=true", last(home));
        // The chosen home page is also saved under "h5url".
        assertEquals(Url.headUrl + d1 + "Home.html?isOfficial=true", SPUtil.get("h5url", ""));
        assertEquals(Url.headUrl + d1 + "Report.html?isOfficial=true", last(web(tab(main, 2))));
        assertEquals(Url.headUrl + d1 + "Sleep.html?isOfficial=true", last(web(AppHost.start(new Intent(app(), SleepActivity.class)))));
        js(() -> bridge(home).currentSelectedDeviceID("{\"did\":\"D2\"}"));      // no pages given: the default pages again
        assertEquals("D2", App.Intent_data.SelectedDeviceID);
        tab(main, 0);
        // With no report page given, the report tab is back on its default page.
        assertEquals(Url.PresentationHemo, last(web(tab(main, 2))));

        js(() -> bridge(home).configDevice("{\"funName\":\"cb\"}"));
        // Signed in, device setup opens DeviceKindActivity.
        assertEquals(DeviceKindActivity.class.getName(), started());
        js(() -> bridge(home).toPayResetPasswordPage("{\"rootType\":\"1\"}"));
        // rootType "1" opens nothing; only "6" opens the register screen, with flag 1004.
        assertNull(started());
        js(() -> bridge(home).toPayResetPasswordPage("{\"rootType\":\"6\"}"));
        Intent pay = AppHost.nextStarted();
        assertEquals(RegisterActivity.class.getName(), pay.getComponent().getClassName());
        assertEquals(1004, pay.getIntExtra("INTENT_FLAG_INTO_REGISTER", 0));
        Activity reg = AppHost.start(pay);                 // nothing to send there: no loading dialog is left up
        AccountTest.type(reg, R.id.userName, "13900000052");
        AccountTest.type(reg, R.id.authCode, "123456");
        AccountTest.tap(reg, R.id.tvRegister);
        // After the register tap, no dialog remains up.
        assertNull(AppHost.dialog());
    }

    @Test
    public void callBackGoesBackLoadsOrExitsAndReloadReloads() throws Exception {
        MainActivity main = main();
        WebView home = web(tab(main, 0)), sleep = web(tab(main, 1)), shop = web(tab(main, 3));
        // callBack type 2 loads a bundled page in place.
        js(() -> bridge(home).callBack("{\"callBackNative\":\"2\",\"urlAddr\":\"" + Url.commonQuestion + "\"}"));
        assertEquals(Url.commonQuestion, last(home));
        // A page from the server opens in a new screen, and its URL is passed as COMMON_URL.
        js(() -> bridge(home).callBack("{\"callBackNative\":\"2\",\"urlAddr\":\"" + server.url() + "/h5/news.html\"}"));
        Intent next = AppHost.nextStarted();
        assertEquals(server.url() + "/h5/news.html", next.getStringExtra("COMMON_URL"));
        js(() -> bridge(sleep).callBack("{\"callBackNative\":\"2\",\"urlAddr\":\"" + Url.SetUp_SleepAid + "\"}"));
        assertEquals(Url.SetUp_SleepAid, last(sleep));
        js(() -> bridge(sleep).callBack("{\"callBackNative\":\"1\"}"));
        js(() -> bridge(shop).callBack("{\"callBackNative\":\"1\"}"));
        assertFalse(main.isFinishing());                 // the tabs' go-back keeps MainActivity

        Activity common = page(CommonWebViewActivity.class, Url.commonQuestion, "HomeFragment");
        Activity other = page(CommonWebViewActivity.class, Url.SetUp_Currency, "HomeFragment");
        // An unknown callBackNative value is ignored.
        js(() -> bridge(web(common)).callBack("{\"callBackNative\":\"9\"}"));
        assertFalse(common.isFinishing());
        // Type "1" finishes only the page that called it; the other common page stays open.
        js(() -> bridge(web(common)).callBack("{\"callBackNative\":\"1\"}"));
        assertTrue(common.isFinishing());
        assertFalse(other.isFinishing());
        // Type "3" also finishes the page that called it.
        js(() -> bridge(web(other)).callBack("{\"callBackNative\":\"3\"}"));
        assertTrue(other.isFinishing());
        Activity sleepPage = AppHost.start(new Intent(app(), SleepActivity.class));
        js(() -> bridge(web(sleepPage)).callBack("{\"callBackNative\":\"1\"}"));
        assertTrue(sleepPage.isFinishing());

        // Reload loads the tab's own page again, or the no-network page when offline.
        js(() -> bridge(sleep).Reload());
        assertEquals(Url.Sleep, last(sleep));
        offline();
        js(() -> bridge(shop).Reload());
        assertEquals(Url.noNetworkingPageUrl, last(shop));
    }

    @Test
    public void shareOffersThePlatformsAndSharesTheLink() throws Exception {
        WebView common = web(page(CommonWebViewActivity.class, Url.shopHomePager, "ShopFragment"));
        // The count is taken first, so only shares made by this test are seen.
        int before = ShareAction.shared.size();
        String json = "{\"title\":\"好物\",\"shareUrl\":\"" + server.url() + "/goods/1\",\"descriContent\":\"推荐\",\"imageUrl\":\"\"}";
        js(() -> bridge(common).toShareByNative(json));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();      // cancel shares nothing
        AppHost.run(100);
        assertEquals(before, ShareAction.shared.size());
        js(() -> bridge(common).toShareByNative(json));
        // The first item in the platform list is WeChat.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        AppHost.run(200);
        ShareAction share = ShareAction.shared.get(ShareAction.shared.size() - 1);
        assertEquals(SHARE_MEDIA.WEIXIN, share.getPlatform());
        // The share text is the description followed directly by the link.
        assertEquals("推荐" + server.url() + "/goods/1", share.getText());
        assertEquals(server.url() + "/goods/1", ((UMWeb) share.getMedia()).getUrl());
        assertEquals("好物", ((UMWeb) share.getMedia()).getTitle());
    }

    @Test
    public void playMusicControlPlaysAndPausesTheBundledSounds() throws Exception {
        List<ShadowMediaPlayer> players = new ArrayList<>();
        // Gives every source media info, so the shadow players can prepare and start.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
        // Collects each player created, so the test can check how many sounds were loaded.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        WebView sleep = web(tab(main(), 1));
        js(() -> bridge(sleep).playMusicControl("{\"mId\":\"02\",\"isPlay\":\"1\"}"));
        assertEquals(1, players.size());
        // mId "02" selects the raw sound m02.
        assertEquals(R.raw.m02, players.get(0).getSourceResId());
        assertEquals(ShadowMediaPlayer.State.STARTED, players.get(0).getState());
        // isPlay "0" pauses the same player rather than creating a new one.
        js(() -> bridge(sleep).playMusicControl("{\"mId\":\"02\",\"isPlay\":\"0\"}"));
        assertEquals(ShadowMediaPlayer.State.PAUSED, players.get(0).getState());
        js(() -> bridge(sleep).playMusicControl("{\"mId\":\"09\",\"isPlay\":\"1\"}"));   // no such sound
        assertEquals(1, players.size());
    }

    @Test
    public void pagesOpenThePersonalAndShopTabsAndHomeTheQrScanner() throws Exception {
        Activity common = page(CommonWebViewActivity.class, Url.shopHomePager, "ShopFragment");
        js(() -> bridge(web(common)).toNativePersonalCenter(""));
        // The page finishes and MainActivity opens on tab index 4, the personal tab.
        assertTrue(common.isFinishing());
        MainActivity main = (MainActivity) AppHost.follow(1000);
        assertEquals(4, ((FragmentWithTabView) main.findViewById(R.id.tabView)).getCurrentItemIndex());
        WebView shop = web(main.getSupportFragmentManager().getFragments().get(3));
        js(() -> bridge(shop).jumpToAppShopMainTab(""));
        main = (MainActivity) AppHost.follow(1000);
        // From the shop tab's page, MainActivity comes back on tab 3.
        assertEquals(3, ((FragmentWithTabView) main.findViewById(R.id.tabView)).getCurrentItemIndex());

        WebView home = web(tab(main, 0));
        HomeFragment.JavaScriptInterface homeBridge = (HomeFragment.JavaScriptInterface) bridge(home);
        js(() -> homeBridge.nativeQRCoderScan("{\"funName\":\"cb\"}"));
        // The QR scanner is started for a result, which is delivered below.
        ShadowActivity.IntentForResult scan = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(QRCodeScannerActivity.class.getName(), scan.intent.getComponent().getClassName());
        // Signed out, this leaves cb('') as the last URL, so any reload would be visible.
        js(() -> bridge(home).userData("{\"funName\":\"cb\"}"));
        shadowOf(main).receiveResult(scan.intent, Activity.RESULT_CANCELED, null);    // nothing scanned: no reload
        assertEquals("javascript:cb('')", last(home));
        js(() -> homeBridge.nativeQRCoderScan("{\"funName\":\"cb\"}"));
        scan = shadowOf(main).getNextStartedActivityForResult();
        // A successful scan makes the home tab load its page again.
        shadowOf(main).receiveResult(scan.intent, Activity.RESULT_OK, new Intent());
        assertEquals(Url.NativeHome, last(home));
    }

    @Test
    public void payUrlsGoThroughThePaymentStandInWhichAnswersUnpaid() throws Exception {
        WebView sleep = web(tab(main(), 1));
        WebViewUtil.CommonWebViewClient client = (WebViewUtil.CommonWebViewClient) shadowOf(sleep).getWebViewClient();
        String page = server.url() + "/h5/page.html";
        assertTrue(client.shouldOverrideUrlLoading(sleep, page));          // loaded once, with the shop as Referer
        assertEquals(page, last(sleep));
        // The Referer header sent is the shop's home page.
        assertEquals(Url.shopHomePager, shadowOf(sleep).getLastAdditionalHttpHeaders().get("Referer"));

        String pay = "https://mclient.alipay.com/h5pay?order=1";
        client.shouldOverrideUrlLoading(sleep, pay);                       // no Alipay app: the pay page itself, as a desktop browser
        assertEquals(pay, last(sleep));
        // The User-Agent sent makes the request look like a desktop browser.
        assertTrue(shadowOf(sleep).getLastAdditionalHttpHeaders().get("User-Agent").contains("Windows"));
        ResolveInfo alipay = new ResolveInfo();
        alipay.activityInfo = new android.content.pm.ActivityInfo();
        alipay.activityInfo.packageName = "com.eg.android.AlipayGphone";
        alipay.activityInfo.name = "AlipayActivity";
        // Registers an activity for the alipays: scheme, so the app now finds the payment app
        // installed.
        shadowOf(app().getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("alipays://platformapi/startApp")), alipay);
        // With the payment app present, the pay URL is handled by the app instead of being loaded.
        assertTrue(client.shouldOverrideUrlLoading(sleep, pay));
        until(() -> Url.shopOrderAll.equals(last(sleep)));                 // unpaid: the order list
    }

    @Test
    public void mediaAndSkillsReachThePageFromTheVoiceCloud() throws Exception {
        login("13900000053");
        MainActivity main = main();                      // started again signed in, the home tab links the voice-cloud account
        // The home tab links the cloud account asynchronously, so the test waits until the SDK is
        // signed in.
        until(() -> AccountManager.getInstance().isLogined());
        WebView home = web(tab(main, 0));
        WebViewUtil.JavaScriptInterface page = bridge(home);
        // resType "1" selects stories; page 1 with size 2 returns st1 and st2 but not st3.
        js(() -> page.getCommResAlbums("{\"funName\":\"albums\",\"resType\":\"1\",\"page\":1,\"pageSize\":2}"));
        until(() -> last(home).startsWith("javascript:albums("));
        assertTrue(last(home).contains("\"id\":\"st1\"") && last(home).contains("\"id\":\"st2\"") && !last(home).contains("st3"));
        js(() -> page.getCommResAlbums("{\"funName\":\"albums\",\"resType\":\"1\",\"page\":9,\"pageSize\":2}"));
        // A page past the end comes back as an empty JSON array.
        until(() -> "javascript:albums('[]')".equals(last(home)));
        js(() -> page.getCommResTracks("{\"funName\":\"tracks\",\"id\":\"st1\",\"source\":\"breeze\",\"resCommType\":\"1\",\"type\":\"story\",\"page\":1,\"pageSize\":20}"));
        until(() -> last(home).startsWith("javascript:tracks("));
        assertTrue(last(home).contains("小熊找月亮") && last(home).contains("小熊的被子"));
        js(() -> page.querySkillList("{\"funName\":\"skills\",\"productId\":\"278578021\",\"productVersion\":\"1\"}"));
        until(() -> last(home).startsWith("javascript:skills("));
        // Version 1 of the product lists s1001 and s1002, but not the smart-home skill s2001.
        assertTrue(last(home).contains("s1001") && last(home).contains("s1002") && !last(home).contains("s2001"));
        js(() -> page.querySkillList("{\"funName\":\"skills\",\"productId\":\"278578021\",\"productVersion\":\"9\"}"));
        // The server's error code is passed on to the page.
        until(() -> last(home).contains("10004"));
        js(() -> page.querySkillListDetails("{\"funName\":\"skill\",\"skillId\":\"s1002\",\"skillVersion\":\"2.1\"}"));
        until(() -> last(home).startsWith("javascript:skill("));
        // Details include the skill name and the version that was asked for.
        assertTrue(last(home).contains("\"skillName\":\"睡前故事\"") && last(home).contains("\"version\":\"2.1\""));
        js(() -> page.querySkillListDetails("{\"funName\":\"alarm\",\"skillId\":\"s1003\",\"skillVersion\":\"1.2\"}"));   // no utterances
        until(() -> last(home).startsWith("javascript:alarm(") && last(home).contains("\"skillName\":\"闹钟\""));
        js(() -> page.querySkillListDetails("{\"funName\":\"nothing\",\"skillId\":\"s9999\",\"skillVersion\":\"1.0\"}"));
        until(() -> last(home).startsWith("javascript:nothing(") && last(home).contains("10004"));     // the cloud's answer, no crash
    }
}
