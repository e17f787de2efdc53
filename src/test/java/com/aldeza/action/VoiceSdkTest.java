/*
 * Exercises the voice-cloud SDK's managers for resources, skills, QA entries, quick instructions,
 * smart home, devices, dialogue records, accounts, OAuth and web fragments, and checks what the
 * server sends back. Each SDK call gets a Res that records whichever listener method fires. call()
 * then pumps AppHost until that Res is marked done. Tests that need a signed-in cloud user first
 * call link(), which sets the AccountManager session that later calls use. A second link() in the
 * same test replaces that session, so the order of link calls matters. Some tests seed or read
 * server data directly through VoiceCloud, for example dialogue turns, SMS codes, feedback entries
 * and token expiry.
 */
package com.aldeza.action;

import android.app.Activity;
import android.app.Dialog;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.aldeza.action.stubs.VoiceCloud;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.quavador.dca.Callback;
import com.quavador.dca.DcaListener;
import com.quavador.dca.DcaSdk;
import com.quavador.dca.device.bean.DeviceBean;
import com.quavador.dca.qa.bean.QaInfo;
import com.quavador.dca.qa.bean.QaInitResult;
import com.quavador.dca.quickInstruct.bean.AddQuickResult;
import com.quavador.dca.quickInstruct.bean.QuickCreateRequest;
import com.quavador.dca.quickInstruct.bean.ResultBean;
import com.quavador.dca.resource.ResourceManager;
import com.quavador.dca.resource.bean.comm.Album;
import com.quavador.dca.resource.bean.comm.Category;
import com.quavador.dca.resource.bean.comm.ResCommType;
import com.quavador.dca.resource.bean.comm.Track;
import com.quavador.dca.resource.bean.leting.Catalog;
import com.quavador.dca.resource.bean.leting.Feedback;
import com.quavador.dca.resource.bean.leting.GetVideoRequest;
import com.quavador.dca.resource.bean.leting.SearchVideoRequest;
import com.quavador.dca.resource.bean.leting.VideoResult;
import com.quavador.dca.resource.bean.news.News;
import com.quavador.dca.resource.bean.radio.Radio;
import com.quavador.dca.resource.bean.radio.RadioCategory;
import com.quavador.dca.smartHome.SmartHomeManager;
import com.quavador.dca.smartHome.bean.SmartHomeTokenRequest;
import com.quavador.dca.web.CustomWebview;
import com.quavador.dca.web.WebType;
import com.quavador.dca.web.WebViewFragment;
import com.quavador.dca.web.WebViewParam;
import com.quavador.dui.account.AccountListener;
import com.quavador.dui.account.AccountManager;
import com.quavador.dui.account.OAuthCodeListener;
import com.quavador.dui.account.OAuthManager;
import com.quavador.dui.account.api.AccountApiClient;
import com.quavador.dui.account.api.bean.User;
import com.quavador.dui.account.api.bean.UserForgetPassword;
import com.quavador.dui.account.api.bean.UserLoginBean;
import com.quavador.dui.account.api.bean.UserSetPassword;
import com.quavador.dui.account.api.bean.UserVerifyBean;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.Consumer;
import java.util.function.Function;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The bundled voice-cloud SDK, started by App as the README shows, against the local server's voice cloud. */
public class VoiceSdkTest extends AppTest {

    /**
     * Product id passed to every product-scoped call and built into the expected web URLs; the
     * server's skills, videos and appliances are keyed to it.
     */
    static final String PID = "278578021";

    /** Whatever reaches a Callback, DcaListener, AccountListener or OAuthCodeListener. */
    static class Res<T> implements Callback<T>, DcaListener, AccountListener, OAuthCodeListener {
        /**
         * call() polls only this flag. Because it is volatile and written after data, code, msg or
         * body, the polling thread sees those fields once it sees done, even when a listener fires
         * on another thread.
         */
        volatile boolean done;
        T data;
        /**
         * Stays 0 unless a failure or onResult sets it, so asserting 0 means no failure was
         * reported.
         */
        int code;
        String msg, body;

        /**
         * Typed success path used by the resource, QA, quick-instruction and account managers; the
         * value lands in data.
         */
        public void onSuccess(T d) { data = d; done = true; }
        public void onFailure(int c, String m) { code = c; msg = m; done = true; }
        /**
         * Raw-JSON path used by the skill, smart-home, device and dialogue managers; their errors
         * arrive here as JSON in body, not as a failure code.
         */
        public void onResult(int c, String b) { code = c; body = b; done = true; }
        /**
         * Transport failures get code -1, which keeps them apart from the server's own error
         * codes.
         */
        public void onFailure(IOException e) { code = -1; msg = String.valueOf(e); done = true; }
        public void onSuccess() { done = true; }
        public void onError(int c, String m) { onFailure(c, m); }
        /**
         * The OAuth listener delivers its auth code here, so the code ends up in msg rather than
         * data.
         */
        public void onSuccess(String authCode) { msg = authCode; done = true; }
        /**
         * OAuth errors are marked with code -2; the denied-request check relies on this value.
         */
        public void onError(String m) { onFailure(-2, m); }

        /**
         * Only meaningful after onResult has filled body; on the typed paths body stays unset.
         */
        JsonObject json() { return JsonParser.parseString(body).getAsJsonObject(); }
        JsonArray list(String key) { return json().getAsJsonArray(key); }
    }

    /**
     * The SDK call starts inside accept, so an answer that arrives synchronously ends the wait at
     * once. Otherwise the loop allows at most 100 rounds of AppHost.run(100) before failing with
     * "no answer".
     */
    static <T> Res<T> call(Consumer<Res<T>> c) {
        Res<T> r = new Res<>();
        c.accept(r);
        for (int i = 0; i < 100 && !r.done; i++) AppHost.run(100);
        assertTrue("no answer", r.done);
        return r;
    }

    /**
     * Keeps list order, so equality checks against Arrays.asList also check the order the server
     * returned.
     */
    static <T> List<String> ids(List<T> list, Function<T, String> f) {
        List<String> out = new ArrayList<>();
        for (T t : list) out.add(f.apply(t));
        return out;
    }

    static ResourceManager res() { return DcaSdk.getResourceManager(); }
    /**
     * Looked up again on every use, so each read reflects the server's current state.
     */
    static VoiceCloud cloud() { return VoiceCloud.of(server); }

    /** Signs the SDK in as HomeFragment does: the app's uid and cookie linked to a cloud account. */
    static String link(String uid) {
        // A null msg afterwards means neither onFailure nor onError fired; the first link also
        // sets the session for every manager call that follows.
        Res<Object> r = call(l -> AccountManager.getInstance().linkAccount(uid, "cookie-" + uid, null, l));
        assertEquals(null, r.msg);
        // Returns the cloud user id that the account was linked to; the web tests expect it as
        // ddsUserId in page URLs.
        return AccountManager.getInstance().getUserId();
    }

    @Test
    public void albumsOfATypeAndTheirTracks() {
        // Arguments are type, page number and page size; page numbers start at 1.
        Res<List<Album>> story = call(r -> res().getCommResAlbums(ResCommType.STORY, 1, 10, r));
        assertEquals(Arrays.asList("st1", "st2"), ids(story.data, Album::getId));   // the breeze source only
        // Each album carries its type back, so a track request needs nothing but the album.
        assertEquals(ResCommType.STORY, story.data.get(0).getResCommType());
        Res<List<Album>> xs = call(r -> res().getCommResAlbums(ResCommType.XIANG_SHENG, 1, 10, r));
        assertEquals(Arrays.asList("qy1"), ids(xs.data, Album::getId));
        // Page 2 with size 2 covers positions 3 and 4 of st1's tracks; only one title comes back,
        // so the album holds three tracks and the third is checked.
        Res<List<Track>> page2 = call(r -> res().getCommResTracks(story.data.get(0), 2, 2, r));
        assertEquals(Arrays.asList("小熊的被子"), ids(page2.data, Track::getTitle));

        // An album that exists only locally, with an unknown id. The error message includes both
        // type and id, as in "story/nope".
        Album missing = new Album();
        missing.setId("nope");
        missing.setResCommType(ResCommType.STORY);
        Res<List<Track>> err = call(r -> res().getCommResTracks(missing, 1, 10, r));
        assertEquals(10004, err.code);
        assertEquals("专辑不存在: story/nope", err.msg);
    }

    @Test
    public void searchStoryAndCourse() {
        Res<List<Album>> albums = call(r -> res().searchAlbums("海浪", 1, 10, r));
        assertEquals(Arrays.asList("bz2"), ids(albums.data, Album::getId));
        // The cast fixes T for call(), since the lambda alone gives the compiler nothing to infer
        // it from.
        assertEquals(Arrays.asList("海浪"), ids(call((Consumer<Res<List<Track>>>) r -> res().getTracksBySearchAlbumId("bz2", 1, 10, r)).data, Track::getTitle));
        assertEquals(Arrays.asList("小雨", "雷雨"), ids(call((Consumer<Res<List<Track>>>) r -> res().searchTracks("雨", 1, 10, r)).data, Track::getTitle));
        // With both filters null the search is unfiltered and returns all four stories.
        assertEquals(4, call((Consumer<Res<List<Track>>>) r -> res().searchStory(null, null, 1, 10, r)).data.size());
        assertEquals(Arrays.asList("co1-1"), ids(call((Consumer<Res<List<Track>>>) r -> res().searchCourseTrack("拼音", r)).data, Track::getId));
    }

    @Test
    public void newsAndRadio() {
        Res<List<Category>> cats = call(r -> res().getNewsCategory(r));
        assertEquals(Arrays.asList("科技", "健康"), ids(cats.data, Category::getName));
        assertEquals(Arrays.asList("睡眠研究新进展"), ids(call((Consumer<Res<List<News>>>) r -> res().getNews("n1", 1, r)).data, News::getTitle));
        Res<List<RadioCategory>> radioCats = call(r -> res().getRadioCategory(r));
        // Radio categories come back in server order, and r2 is the second one.
        assertEquals("r2", radioCats.data.get(1).getId());
        assertEquals(Arrays.asList("新闻综合台"), ids(call((Consumer<Res<List<Radio>>>) r -> res().getRadio("r2", r)).data, Radio::getName));
    }

    @Test
    public void letingVideosAndFeedback() {
        // Catalogs are scoped to a user id and a product id.
        Res<List<Catalog>> cats = call(r -> res().getLetingCatalogs("u1", PID, r));
        assertEquals(Arrays.asList("lt1", "lt2"), ids(cats.data, Catalog::getCatalogId));
        GetVideoRequest get = new GetVideoRequest();
        get.setCatalogId("lt1");
        get.setSize(10);
        // getTotal counts every video in catalog lt1 (2 here), independent of the page size of 10.
        assertEquals(2, call((Consumer<Res<VideoResult>>) r -> res().getLetingVideoByCatalogId(get, r)).data.getTotal());
        SearchVideoRequest search = new SearchVideoRequest();
        search.setKeyword("新闻");
        search.setSize(10);
        assertEquals(1, call((Consumer<Res<VideoResult>>) r -> res().searchLetingVideo(search, r)).data.getTotal());

        Feedback fb = new Feedback();
        fb.setVideoId("lt1-2");
        fb.setContent("画面卡顿");
        assertEquals(0, call((Consumer<Res<Object>>) r -> res().letingFeedback("u1", PID, fb, r)).code);
        // Reads the newest feedback entry stored on the server, which proves the content was sent
        // and not just acknowledged.
        assertEquals("画面卡顿", cloud().letingFeedback().get(cloud().letingFeedback().size() - 1).get("content"));
        fb.setVideoId("nope");
        // The same feedback with an unknown video id is rejected with 10004.
        assertEquals(10004, call((Consumer<Res<Object>>) r -> res().letingFeedback("u1", PID, fb, r)).code);
    }

    @Test
    public void skillsOfAProductAndTheirDetails() {
        // Skill queries need a linked cloud account.
        link("voice-skills");
        Res<Object> v2 = call(l -> DcaSdk.getSkillManager().querySkillListByProductVersion(PID, "2", l));
        // Product version 2 lists four skills, and the alias key "prod" lists two.
        assertEquals(4, v2.list("data").size());
        Res<Object> alias = call(l -> DcaSdk.getSkillManager().querySkillListByAliasKey(PID, "prod", l));
        assertEquals(2, alias.list("data").size());
        Res<Object> detail = call(l -> DcaSdk.getSkillManager().querySkillDetails("s1002", "2.1", l));
        assertEquals("睡前故事", detail.list("data").get(0).getAsJsonObject().get("skillName").getAsString());
        Res<Object> none = call(l -> DcaSdk.getSkillManager().querySkillListByProductVersion(PID, "9", l));
        // An unknown version is not a failure callback: the error comes back in the JSON body,
        // with errcode as a string.
        assertEquals("10004", none.json().get("errcode").getAsString());
    }

    @Test
    public void qaEntriesAddListUpdateDelete() {
        link("voice-qa");
        // initQa supplies the product id that every later QA call for this account uses.
        String product = call((Consumer<Res<QaInitResult>>) r -> DcaSdk.getQaManager().initQa(r)).data.getProductId();
        QaInfo info = new QaInfo();
        info.setProductId(product);
        info.setQuestion("几点睡觉");
        info.setAnswer("十点");
        String kId = call((Consumer<Res<QaInfo>>) r -> DcaSdk.getQaManager().addQaInfo(info, r)).data.getkId();
        Res<List<QaInfo>> list = call(r -> DcaSdk.getQaManager().queryQaInfo(product, r));
        assertEquals(Arrays.asList("几点睡觉"), ids(list.data, QaInfo::getQuestion));
        // An update is matched by kId, so the id from the add must be copied onto the same QaInfo
        // before changing the answer.
        info.setkId(kId);
        info.setAnswer("十点半");
        assertEquals(0, call((Consumer<Res<Object>>) r -> DcaSdk.getQaManager().updateQaInfo(info, r)).code);
        assertEquals("十点半", call((Consumer<Res<QaInfo>>) r -> DcaSdk.getQaManager().queryQaInfoDetail(kId, r)).data.getAnswer());
        assertEquals(0, call((Consumer<Res<Object>>) r -> DcaSdk.getQaManager().effectiveOperation(product, r)).code);
        call((Consumer<Res<Object>>) r -> DcaSdk.getQaManager().deleteQaInfo(kId, r));
        // After the delete, a detail lookup of the same kId fails with 404 through onFailure.
        assertEquals(404, call((Consumer<Res<QaInfo>>) r -> DcaSdk.getQaManager().queryQaInfoDetail(kId, r)).code);
    }

    @Test
    public void quickInstructionsAddListUpdateDelete() {
        link("voice-quick");
        QuickCreateRequest req = new QuickCreateRequest();
        req.setSentences(Arrays.asList("晚安"));
        req.setCommands(Arrays.asList("关灯", "播放雨声"));
        // The returned instruction id is needed for the update and delete calls below.
        String id = call((Consumer<Res<AddQuickResult>>) r -> DcaSdk.getQuickManager().addInstruction(PID, req, r)).data.getInstructionId();
        // An update replaces the whole command list: two commands become one.
        req.setCommands(Arrays.asList("关灯"));
        assertEquals(0, call((Consumer<Res<Object>>) r -> DcaSdk.getQuickManager().updateInstruction(id, PID, req, r)).code);
        Res<List<ResultBean>> list = call(r -> DcaSdk.getQuickManager().getInstruction(PID, r));
        assertEquals(Arrays.asList("关灯"), list.data.get(0).getCommands());
        call((Consumer<Res<Object>>) r -> DcaSdk.getQuickManager().deleteInstruction(id, PID, r));
        assertEquals(0, call((Consumer<Res<List<ResultBean>>>) r -> DcaSdk.getQuickManager().getInstruction(PID, r)).data.size());
        // An instruction with no trigger sentences is refused with 10005.
        req.setSentences(new ArrayList<>());
        assertEquals(10005, call((Consumer<Res<AddQuickResult>>) r -> DcaSdk.getQuickManager().addInstruction(PID, req, r)).code);
    }

    @Test
    public void smartHomeLinkAppliancesAliasPosition() {
        // Uses its own account, so the appliance list starts empty.
        link("voice-home");
        SmartHomeManager sh = DcaSdk.getSmartHomeManager();
        assertEquals("s2001", call(l -> sh.querySmartHomeSkill(l)).list("data").get(0).getAsJsonObject().get("skillId").getAsString());
        assertEquals(0, call(l -> sh.queryAllSmartHomeAppliance(PID, l)).list("result").size());
        SmartHomeTokenRequest t = new SmartHomeTokenRequest();
        t.setProductId(PID);
        t.setSkillId("s2001");
        t.setSkillVersion("1.0");
        t.setSmartHomeAccessToken("vendor-token");
        // Saving a vendor token for skill s2001 links the account; the status query below reports
        // linked as true.
        call(l -> sh.updateSmartHomeTokenInfo(t, l));
        assertTrue(call(l -> sh.querySmartHomeAccountStatus("s2001", "1.0", PID, l)).json().getAsJsonObject("result").get("linked").getAsBoolean());
        // Alias, position and custom position are three separate calls on appliance ac1; the query
        // after them checks that all three are kept together.
        call(l -> sh.updateApplianceAlias("ac1", "s2001", PID, "大空调", l));
        call(l -> sh.updateAppliancePosition("ac1", "s2001", "书房", l));
        call(l -> sh.updateApplianceCustomPosition("ac1", "s2001", "书桌旁", PID, l));
        JsonObject ac1 = call(l -> sh.querySmartHomeAppliance("s2001", "1.0", PID, l)).list("result").get(0).getAsJsonObject();
        assertEquals("大空调 书房 书桌旁", ac1.get("alias").getAsString() + " " + ac1.get("position").getAsString() + " " + ac1.get("customPosition").getAsString());
        assertEquals("书房", call(l -> sh.queryAppliancePosition("ac1", "s2001", l)).json().getAsJsonObject("result").get("position").getAsString());
        // Unbinding the skill account drops its appliances again.
        call(l -> sh.unbindSmartHomeAccount("s2001", PID, l));
        assertEquals(0, call(l -> sh.queryAllSmartHomeAppliance(PID, l)).list("result").size());
        // the link page's callback address, as SmartHomeFragment hands it on
        call(l -> sh.bindSmartHomeAccount(server.url() + "/account-link/v1/callback?skillId=s2001&code=c1", PID, "1.0", l));
        // Following the link page's callback address binds the account again, and two appliances
        // come back.
        assertEquals(2, call(l -> sh.queryAllSmartHomeAppliance(PID, l)).list("result").size());
    }

    @Test
    public void devicesBindListUnbindAndTheirDialogue() {
        DeviceBean d = new DeviceBean();
        // The '#' and '&' are URL-significant characters. The name is also the device id for the
        // dialogue and unbind calls, and the query below checks it comes back whole.
        d.setDeviceName("sleep-box #1&2");
        d.setDeviceType("speaker");
        d.setProductId(PID);
        // The first bind is made under another account, so the second account's plain bind gets
        // 10006 and only forceBindDevice takes the device over.
        link("voice-other");
        assertEquals(0, call(l -> DcaSdk.getDeviceManager().bindDevice(d, l)).json().get("errId").getAsInt());
        link("voice-device");
        assertEquals(10006, call(l -> DcaSdk.getDeviceManager().bindDevice(d, l)).json().get("errId").getAsInt());
        call(l -> DcaSdk.getDeviceManager().forceBindDevice(d, l));
        assertEquals("sleep-box #1&2", call(l -> DcaSdk.getDeviceManager().queryDevice(l)).list("result").get(0).getAsJsonObject().get("deviceName").getAsString());

        // Seeds three dialogue turns on the server for this device, in this order.
        for (String q : new String[]{"几点了", "讲个故事", "晚安"}) cloud().talk("sleep-box #1&2", PID, q, "好的");
        // A null page id requests the newest records first. With size 2 the three turns split into
        // [晚安, 讲个故事] and [几点了]; the last page's nextPageId is empty.
        JsonObject first = call(l -> DcaSdk.getDialogueManager().queryDialogRecord("sleep-box #1&2", PID, null, 2, l)).json().getAsJsonObject("result");
        assertEquals("晚安", first.getAsJsonArray("records").get(0).getAsJsonObject().get("input").getAsString());
        String next = first.get("nextPageId").getAsString();
        JsonObject rest = call(l -> DcaSdk.getDialogueManager().queryDialogRecord("sleep-box #1&2", PID, next, 2, l)).json().getAsJsonObject("result");
        assertEquals("几点了", rest.getAsJsonArray("records").get(0).getAsJsonObject().get("input").getAsString());
        assertEquals("", rest.get("nextPageId").getAsString());

        call(l -> DcaSdk.getDeviceManager().unbindDevice("sleep-box #1&2", l));
        assertEquals(0, call(l -> DcaSdk.getDeviceManager().queryDevice(l)).list("result").size());
        // Once the device is unbound, its dialogue history is no longer found (10004).
        assertEquals(10004, call(l -> DcaSdk.getDialogueManager().queryDialogRecord("sleep-box #1&2", PID, null, 2, l)).json().get("errId").getAsInt());
    }

    @Test
    public void accountPasswordLoginOAuthAndTokenRefresh() {
        // These account calls work without a linked session and go by phone number.
        AccountApiClient acc = DcaSdk.getAccountApiClient();
        String phone = "13900001111";
        UserVerifyBean v = new UserVerifyBean();
        v.setPhone(phone);
        // Asks the server to send an SMS code; lastSmsCode reads back the code the server issued.
        call((Consumer<Res<Object>>) r -> acc.verifyCode(v, r));
        UserSetPassword set = new UserSetPassword();
        set.setPhone(phone);
        set.setCode(cloud().lastSmsCode(phone));
        set.setPassword("secret1");
        assertEquals(0, call((Consumer<Res<Object>>) r -> acc.setPassword(set, r)).code);
        UserLoginBean login = new UserLoginBean();
        login.setPhone(phone);
        // secret2 is wrong at this point because the password is still secret1, so login fails
        // with 10003.
        login.setPassword("secret2");
        Res<User> wrong = call(r -> acc.login(login, r));
        assertEquals(10003 + " 密码错误", wrong.code + " " + wrong.msg);
        // Each password change needs a fresh SMS code, so the code is requested again.
        call((Consumer<Res<Object>>) r -> acc.verifyCode(v, r));
        UserForgetPassword forgot = new UserForgetPassword();
        forgot.setPhone(phone);
        forgot.setCode(cloud().lastSmsCode(phone));
        forgot.setPassword("secret2");
        String id = call((Consumer<Res<User>>) r -> acc.forgotPassword(forgot, r)).data.getUserId();
        // After the reset, secret2 signs in, and login reports the same user id as the reset did.
        assertEquals(id, call((Consumer<Res<User>>) r -> acc.login(login, r)).data.getUserId());

        String me = link("voice-account");
        OAuthManager oauth = OAuthManager.getInstance();
        Res<Object> code = call(r -> {
            // The listener has to be registered before the request, because the code arrives
            // through it and not as a return value.
            oauth.setOAuthListener(r);
            oauth.requestAuthCode(oauth.genCodeChallenge(oauth.genCodeVerifier()), "http://app.example/cb", "client1");
        });
        // The server maps the issued auth code back to the linked user.
        assertEquals(me, cloud().authCodeUser(code.msg));
        Res<Object> denied = call(r -> {
            oauth.setOAuthListener(r);
            // An empty client id is refused and reported through onError, which gives code -2.
            oauth.requestAuthCode(oauth.genCodeChallenge(oauth.genCodeVerifier()), "http://app.example/cb", "");
        });
        assertEquals(-2, denied.code);

        String old = AccountManager.getInstance().getAccessToken();
        // Expires the session's tokens on the server; the skills call still succeeds and the
        // access token has changed, so the SDK renewed it on its own.
        cloud().expireTokens();
        Res<Object> skills = call(l -> DcaSdk.getSkillManager().querySkillListByProductVersion(PID, "1", l));
        assertEquals(2, skills.list("data").size());
        assertNotEquals(old, AccountManager.getInstance().getAccessToken());
    }

    @Test
    public void webFragmentsLoadTheirPages() {
        String me = link("voice-web");
        // A bare activity to host the fragments, so their views are created.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        String h5 = server.url();
        // Path and query expected after the server URL for each web type. deviceId is always
        // empty, and productVersion and aliasKey appear only in some of them.
        String[][] expected = {
                {"SMARTHOME", "/dca/index.html?ddsUserId=" + me + "&productId=" + PID + "&productVersion=2&deviceId=&aliasKey=test#/smartHome/skillList"},
                {"SMARTHOME_DEVICE_LIST", "/dca/index.html?ddsUserId=" + me + "&productId=" + PID + "&productVersion=2&deviceId=&aliasKey=test#/smartHome"},
                {"DIALOG_MESSGAE", "/dca/index.html?ddsUserId=" + me + "&productId=" + PID + "&deviceId=#/dialog"},
                {"SKILL_STORE", "/cstore/v0.0.2/index.html"},
                {"PRODUCT_SKILL", "/cstore/v0.0.2/#/dca/list/" + PID + "/2/test"},
                {"SKILL_TEST", "/dca/index.html?ddsUserId=" + me + "&productId=" + PID + "#/smartHome/skillTest"}};
        for (String[] e : expected) {
            WebViewFragment f = DcaSdk.getDcaWebViewFragment(new WebViewParam.Builder().webType(WebType.valueOf(e[0]))
                    .productId(PID).productVersion("2").aliasKey("test").build());
            // commitNow makes the fragment's view exist right away, so its WebView can be read on
            // the next line.
            host.getFragmentManager().beginTransaction().add(android.R.id.content, f).commitNow();
            // The web type is the assertion message, so a failure names the page that was wrong.
            assertEquals(e[0], h5 + e[1], shadowOf((WebView) f.getView()).getLastLoadedUrl());
        }
    }

    @Test
    public void webFragmentsLinkAccountsOnlyOnTheCloudAndKeepTheirOwnLoadingDialogs() {
        link("voice-web2");
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // One fragment with a product id and one without, both in the same host.
        WebViewFragment home = DcaSdk.getDcaWebViewFragment(new WebViewParam.Builder().webType(WebType.SMARTHOME).productId(PID).build());
        WebViewFragment empty = DcaSdk.getDcaWebViewFragment(new WebViewParam.Builder().webType(WebType.SMARTHOME).build());
        host.getFragmentManager().beginTransaction().add(android.R.id.content, home).add(android.R.id.content, empty).commitNow();
        assertFalse(empty.goBack());                     // no product: no page yet, nothing to go back to
        WebView web = (WebView) home.getView();
        WebViewClient client = shadowOf(web).getWebViewClient();
        // Callback addresses on the server's host are handled in the app (true) and not loaded as
        // a page.
        assertTrue(client.shouldOverrideUrlLoading(web, server.url() + "/account-link/v1/callback?skillId=s2001&code=c1"));
        assertFalse(client.shouldOverrideUrlLoading(web, "https://vendor.example/account-link/v1/callback?code=c1"));   // loaded as a page, no token
        // A page start shows this fragment's loading dialog.
        client.onPageStarted(web, server.url() + "/dca/index.html", null);
        Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(loading.isShowing());
        new CustomWebview(host);                         // another SDK web view keeps its own dialog
        // Finishing the page hides the same dialog, even though another SDK web view was created
        // in the meantime.
        client.onPageFinished(web, server.url() + "/dca/index.html");
        assertFalse(loading.isShowing());
    }
}
