package com.aldeza.action.stubs;

import static com.aldeza.action.stubs.LocalServer.map;
import static com.aldeza.action.stubs.LocalServer.newToken;
import static com.aldeza.action.stubs.LocalServer.num;
import static com.aldeza.action.stubs.LocalServer.query;
import static com.aldeza.action.stubs.LocalServer.readAll;
import static com.aldeza.action.stubs.LocalServer.str;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stands for the voice cloud that the bundled SDK (com.quavador.*) talks to: the resource forwarding service, the skill
 * store, the account gateway and the device/dialogue/smart-home/QA/quick-instruction services. It is served by the same
 * HTTP server as LocalServer (LocalServer.start calls install), with all state in memory; albums, tracks, news, radio,
 * Leting videos, skills, products and smart-home appliances come from catalog.json next to this class.
 * Token-invalid codes (103601, which makes the SDK refresh its token) are only answered after a test called expireTokens.
 */
public class VoiceCloud {

    private interface Route {
        Object answer(Req r) throws Exception;
    }

    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().serializeNulls().create();
    private static final SecureRandom RANDOM = new SecureRandom();
    private static final Map<Integer, VoiceCloud> BY_PORT = new HashMap<>();

    private final List<Object[]> routes = new ArrayList<>();          // {method, Pattern, Route}
    private final JsonObject catalog;

    private final Map<String, Account> accounts = new LinkedHashMap<>();   // userId -> account
    private final Map<String, String> accessTokens = new HashMap<>();      // token -> userId
    private final Map<String, String> refreshTokens = new HashMap<>();     // token -> userId
    private final List<String> expired = new ArrayList<>();                // access tokens a test has expired
    private final Map<String, String> smsCodes = new HashMap<>();          // phone -> code
    private final Map<String, String> authCodes = new HashMap<>();         // OAuth code -> userId
    private final List<Map<String, Object>> feedback = new ArrayList<>();   // Leting feedback
    private final Map<String, String> qaProducts = new HashMap<>();        // QA product id -> userId
    private final Map<String, JsonObject> qaInfos = new LinkedHashMap<>(); // kId -> QaInfo
    private final Map<String, JsonObject> instructions = new LinkedHashMap<>();   // instructionId -> {userId, productId, sentences, commands}
    private final Map<String, Map<String, Object>> bindings = new LinkedHashMap<>(); // deviceName -> binding
    private final List<Map<String, Object>> dialogues = new ArrayList<>();  // records, oldest first
    private final Map<String, Map<String, Object>> links = new HashMap<>(); // userId|productId|skillId -> smart-home account link
    private final Map<String, Map<String, Object>> appliances = new HashMap<>(); // userId|applianceId -> alias and positions
    private int nextUserId = 5001, nextId = 1;

    private static final class Account {
        String userId, uid, phone, password;
    }

    private static final class Req {
        String method, path;
        Matcher m;
        final Map<String, String> query = new HashMap<>();
        final Map<String, String> headers = new HashMap<>();
        String body = "";

        String q(String k) {
            String v = query.get(k);
            return v == null ? "" : v;
        }

        JsonElement json() {
            try {
                JsonElement e = JsonParser.parseString(body);
                return e == null || e.isJsonNull() ? new JsonObject() : e;
            } catch (RuntimeException e) {
                return new JsonObject();
            }
        }

        String j(String k) {
            JsonElement e = json();
            return e.isJsonObject() ? str(e, k) : "";
        }
    }

    /** An answer with another HTTP status than 200, or a redirect. */
    private static final class Http {
        int status;
        Object body;
        String location;
    }

    private VoiceCloud() {
        try (InputStream in = VoiceCloud.class.getResourceAsStream("catalog.json")) {
            if (in == null) throw new IOException("catalog.json is not on the class path next to VoiceCloud");
            catalog = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        resourceRoutes();
        letingRoutes();
        skillRoutes();
        accountRoutes();
        qaRoutes();
        dcasRoutes();
        smartHomeRoutes();
    }

    /** Registers the voice cloud's paths on the server (more specific than LocalServer's "/" context). */
    public static VoiceCloud install(HttpServer http) {
        VoiceCloud v = new VoiceCloud();
        for (String prefix : new String[]{"/mobile-app/", "/store/", "/internal/", "/oauth/", "/dcas/", "/api/v2/", "/account-link/"})
            http.createContext(prefix, v::handle);
        synchronized (BY_PORT) {
            BY_PORT.put(http.getAddress().getPort(), v);
        }
        return v;
    }

    /** The voice cloud served by this LocalServer. */
    public static VoiceCloud of(LocalServer server) {
        synchronized (BY_PORT) {
            return BY_PORT.get(server.port());
        }
    }

    // ---------------------------------------------------------------- test hooks

    /** Expires every access token given out so far: calls with one answer code 103601 until the SDK refreshes. */
    public synchronized void expireTokens() {
        expired.addAll(accessTokens.keySet());
    }

    /** The last verify code sent to this phone and not used yet, or null. */
    public synchronized String lastSmsCode(String phone) {
        return smsCodes.get(phone);
    }

    /** The user id that this OAuth code was given to, or null. */
    public synchronized String authCodeUser(String code) {
        return authCodes.get(code);
    }

    /** The Leting feedback received so far, oldest first: {videoId, content, uid, pid}. */
    public synchronized List<Map<String, Object>> letingFeedback() {
        return new ArrayList<>(feedback);
    }

    /** Records one dialogue turn of a device, as the device's conversation with the cloud would; returns its seqId. */
    public synchronized String talk(String deviceName, String productId, String input, String output) {
        String seq = String.valueOf(nextId++);
        dialogues.add(map("seqId", seq, "deviceName", deviceName, "productId", productId, "input", input, "output", output,
                "time", System.currentTimeMillis()));
        return seq;
    }

    // ---------------------------------------------------------------- resources

    private void resourceRoutes() {
        String fwd = "/mobile-app/api/resource/forward/";
        route("GET", fwd + "([^/]+)/album/list", r -> {
            String type = r.m.group(1);
            List<String> sources = sources(r.query.get("source"));
            if (sources == null) return res(10002, "source 格式错误: " + r.q("source"), null);
            List<JsonObject> found = new ArrayList<>();
            for (JsonObject a : objects("albums"))
                if (str(a, "type").equals(type) && (sources.isEmpty() || sources.contains(str(a, "source")))
                        && (r.q("tags").isEmpty() || str(a, "tags").equals(r.q("tags")))
                        && (r.q("title").isEmpty() || str(a, "title").contains(r.q("title"))))
                    found.add(album(a));
            return res(0, "success", map("albums", page(found, r)));
        });
        route("GET", fwd + "([^/]+)/track/getByAlbumId", r -> {
            JsonObject a = null;
            for (JsonObject x : objects("albums")) if (str(x, "id").equals(r.q("albumId")) && str(x, "type").equals(r.m.group(1))) a = x;
            if (a == null) return res(10004, "专辑不存在: " + r.m.group(1) + "/" + r.q("albumId"), null);
            return res(0, "success", map("tracks", page(tracks(a, ""), r)));
        });
        route("GET", fwd + "([^/]+)/track/list", r -> {
            List<String> sources = sources(r.query.get("source"));
            if (sources == null) return res(10002, "source 格式错误: " + r.q("source"), null);
            List<JsonObject> found = new ArrayList<>();
            for (JsonObject a : objects("albums"))
                if (str(a, "type").equals(r.m.group(1)) && (sources.isEmpty() || sources.contains(str(a, "source")))
                        && (r.q("tags").isEmpty() || str(a, "tags").equals(r.q("tags"))))
                    found.addAll(tracks(a, r.q("title")));
            return res(0, "success", map("tracks", page(found, r)));
        });
        route("GET", fwd + "course/track/query", r -> {
            List<JsonObject> found = new ArrayList<>();
            for (JsonObject a : objects("albums"))
                if (str(a, "type").equals("course") && str(a, "title").contains(r.q("album"))) found.addAll(tracks(a, r.q("title")));
            return res(0, "success", found);
        });
        route("GET", fwd + "news/cats", r -> res(0, "success", names(objects("newsCategories"), "news")));
        route("GET", fwd + "news/queryByCatId", r -> {
            JsonObject c = byKey("newsCategories", "id", r.q("catId"));
            if (c == null) return res(10004, "类目不存在: " + r.q("catId"), null);
            List<JsonElement> all = new ArrayList<>();
            for (JsonElement e : c.getAsJsonArray("news")) all.add(e);
            int size = num(r.q("PageSize"), 20);
            return res(0, "success", all.subList(0, Math.min(all.size(), size <= 0 ? 20 : size)));
        });
        route("GET", fwd + "liveradio/cat", r -> res(0, "success", names(objects("radioCategories"), "radios")));
        route("GET", fwd + "liveradio/queryByCatId", r -> {
            JsonObject c = byKey("radioCategories", "id", r.q("catId"));
            if (c == null) return res(10004, "类目不存在: " + r.q("catId"), null);
            return res(0, "success", c.getAsJsonArray("radios"));
        });
    }

    /** The catalog entries without their nested list (e.g. categories without their news). */
    private static List<JsonObject> names(List<JsonObject> all, String nested) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject o : all) {
            JsonObject c = o.deepCopy();
            c.remove(nested);
            out.add(c);
        }
        return out;
    }

    private JsonObject byKey(String list, String key, String value) {
        for (JsonObject o : objects(list)) if (str(o, key).equals(value)) return o;
        return null;
    }

    // ---------------------------------------------------------------- Leting videos: {errcode, errmsg, data:{code, msg, result}}

    private void letingRoutes() {
        String lt = "/mobile-app/api/leting/";
        route("GET", lt + "catalogs", r -> leting(0, "success", names(objects("letingCatalogs"), "videos")));
        route("GET", lt + "catalogsById", r -> {
            JsonObject c = byKey("letingCatalogs", "catalogId", r.q("catalogId"));
            if (c == null) return leting(10004, "目录不存在: " + r.q("catalogId"), null);
            return leting(0, "success", videos(c, r));
        });
        route("GET", lt + "search", r -> {
            List<Object> found = new ArrayList<>();
            for (JsonObject c : objects("letingCatalogs"))
                if (r.q("catalog").isEmpty() || r.q("catalog").equals(str(c, "catalogId")) || r.q("catalog").equals(str(c, "name")))
                    found.addAll((List<?>) videos(c, r).get("data"));
            int size = num(r.q("size"), 20);
            return leting(0, "success", map("total", found.size(), "data", found.subList(0, Math.min(found.size(), size <= 0 ? 20 : size))));
        });
        route("POST", lt + "feedback", r -> {
            boolean known = false;
            for (JsonObject c : objects("letingCatalogs"))
                for (JsonElement v : c.getAsJsonArray("videos")) known |= str(v, "id").equals(r.j("videoId"));
            if (!known) return leting(10004, "视频不存在: " + r.j("videoId"), null);
            if (r.j("content").trim().isEmpty()) return leting(10005, "反馈内容不能为空", null);
            feedback.add(map("videoId", r.j("videoId"), "content", r.j("content"), "uid", r.q("uid"), "pid", r.q("pid")));
            return leting(0, "success", null);
        });
    }

    /** The videos of a catalog matching keyword and date, at most size of them: {total, data}. */
    private static Map<String, Object> videos(JsonObject c, Req r) {
        List<Object> found = new ArrayList<>();
        for (JsonElement v : c.getAsJsonArray("videos"))
            if (str(v, "title").contains(r.q("keyword")) && (r.q("date").isEmpty() || str(v, "date").equals(r.q("date")))) found.add(v);
        int size = num(r.q("size"), 20);
        return map("total", found.size(), "data", found.subList(0, Math.min(found.size(), size <= 0 ? 20 : size)));
    }

    private static Object leting(int code, String msg, Object result) {
        return map("errcode", 0, "errmsg", "ok", "data", res(code, msg, result));
    }

    private static List<String> sources(String raw) {
        List<String> out = new ArrayList<>();
        if (raw == null || raw.isEmpty()) return out;
        if (!raw.startsWith("[")) {
            out.add(raw);
            return out;
        }
        try {
            for (JsonElement e : JsonParser.parseString(raw).getAsJsonArray()) out.add(e.getAsString());
            return out;
        } catch (RuntimeException e) {
            return null;
        }
    }

    private JsonObject album(JsonObject a) {
        JsonObject o = a.deepCopy();
        o.remove("tracks");
        o.addProperty("trackCount", a.getAsJsonArray("tracks").size());
        return o;
    }

    private static List<JsonObject> tracks(JsonObject a, String title) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement e : a.getAsJsonArray("tracks")) {
            JsonObject t = e.getAsJsonObject().deepCopy();
            if (!title.isEmpty() && !str(t, "title").contains(title)) continue;
            for (String k : new String[]{"artist", "author", "tags", "type", "source"}) t.add(k, a.get(k));
            t.addProperty("albumId", str(a, "id"));
            out.add(t);
        }
        return out;
    }

    /** Page numbers count from 1 (0 is read as 1); pageSize 0 means 20. */
    private static <T> List<T> page(List<T> all, Req r) {
        int size = num(r.q("pageSize"), 20), page = Math.max(1, num(r.q("page"), 1));
        if (size <= 0) size = 20;
        int from = Math.min(all.size(), (page - 1) * size);
        return new ArrayList<>(all.subList(from, Math.min(all.size(), from + size)));
    }

    // ---------------------------------------------------------------- skills

    private void skillRoutes() {
        route("POST", "/mobile-app/api/dui/getSkillDetails", r -> {
            if (r.q("app_id").isEmpty()) return skillAnswer("10001", "app_id 不能为空", null);
            List<JsonObject> out = new ArrayList<>();
            JsonElement body = r.json();
            if (body.isJsonArray()) for (JsonElement e : body.getAsJsonArray()) {
                JsonObject s = skill(str(e, "skillId"));
                if (s != null && (str(e, "version").isEmpty() || str(e, "version").equals(str(s, "version")))) out.add(s);
            }
            if (out.isEmpty()) return skillAnswer("10004", "技能不存在", null);
            return skillAnswer("0", "success", out);
        });
        route("GET", "/store/product/skill/list", r -> {
            Account u = caller(r);
            if (u == null) return denied(r);
            List<JsonObject> out = new ArrayList<>();
            boolean product = false;
            for (JsonObject p : objects("products"))
                if (str(p, "productId").equals(r.q("productId")) && (r.query.containsKey("aliasKey") ? str(p, "aliasKey").equals(r.q("aliasKey"))
                        : str(p, "productVersion").equals(r.q("productVersion")))) {
                    product = true;
                    for (JsonElement id : p.getAsJsonArray("skills")) out.add(skill(id.getAsString()));
                }
            if (!product) return skillAnswer("10004", "产品版本不存在", null);
            return skillAnswer("0", "success", out);
        });
    }

    private JsonObject skill(String id) {
        for (JsonObject s : objects("skills")) if (str(s, "skillId").equals(id)) {
            JsonObject o = s.deepCopy();
            o.remove("smart");
            return o;
        }
        return null;
    }

    private static Map<String, Object> skillAnswer(String errcode, String errmsg, Object data) {
        return map("errcode", errcode, "errmsg", errmsg, "data", data);
    }

    // ---------------------------------------------------------------- accounts

    private void accountRoutes() {
        String gw = "/internal/external/mobileApp";
        route("POST", gw + "/linkAccount", r -> {
            if (r.j("uid").isEmpty() || r.j("cookie").isEmpty()) return user(10005, "uid 和 cookie 不能为空", null);
            Account a = null;
            for (Account x : accounts.values()) if (r.j("uid").equals(x.uid)) a = x;
            if (a == null) {
                a = newAccount();
                a.uid = r.j("uid");
            }
            return user(0, "success", tokens(a));
        });
        route("POST", gw + "/refreshToken", r -> {
            String id = refreshTokens.get(r.j("refreshToken"));
            if (id == null || !id.equals(r.j("userId"))) return user(103602, "refresh token 无效", null);
            refreshTokens.remove(r.j("refreshToken"));
            return user(0, "success", tokens(accounts.get(id)));
        });
        route("POST", gw + "/verifyCode", r -> {
            if (!r.j("phone").matches("1\\d{10}")) return user(10005, "手机号格式错误", null);
            String code = String.format("%06d", RANDOM.nextInt(1000000));
            smsCodes.put(r.j("phone"), code);
            // No text message is sent here: the code is only printed to standard output and kept
            // for lastSmsCode, unlike a real verification gateway, which delivers it to the phone
            // by SMS.
            System.out.println("SMS to " + r.j("phone") + ": " + code);
            return user(0, "验证码已发送", null);
        });
        route("PUT", gw + "/password/set", r -> {
            if (r.j("password").length() < 6) return user(10005, "密码至少 6 位", null);
            if (!takeCode(r.j("phone"), r.j("code"))) return user(10001, "验证码错误", null);
            Account a = byPhone(r.j("phone"));
            if (a == null) {
                a = newAccount();
                a.phone = r.j("phone");
            }
            a.password = r.j("password");
            return user(0, "密码已设置", null);
        });
        route("POST", gw + "/forgot/password", r -> {
            Account a = byPhone(r.j("phone"));
            if (a == null) return user(10002, "用户不存在", null);
            if (r.j("password").length() < 6) return user(10005, "密码至少 6 位", null);
            if (!takeCode(r.j("phone"), r.j("code"))) return user(10001, "验证码错误", null);
            a.password = r.j("password");
            return user(0, "密码已重置", tokens(a));
        });
        route("POST", "/internal/external/mobileApp2login", r -> {
            Account a = byPhone(r.j("phone"));
            if (a == null) return user(10002, "用户不存在", null);
            if (a.password == null || !a.password.equals(r.j("password"))) return user(10003, "密码错误", null);
            return user(0, "登录成功", tokens(a));
        });
        route("GET", "/oauth/authorize", r -> {
            Http h = new Http();
            String redirect = r.q("redirect_uri");
            if (redirect.isEmpty()) {
                h.status = 400;
                h.body = map("code", 400, "msg", "redirect_uri 不能为空");
                return h;
            }
            h.status = 302;
            h.body = "";
            String error = !"code".equals(r.q("response_type")) ? "unsupported_response_type"
                    : r.q("client_id").isEmpty() || !"S256".equals(r.q("code_challenge_method")) || r.q("code_challenge").isEmpty() ? "invalid_request"
                    : !accounts.containsKey(String.valueOf(r.headers.get("openid"))) ? "access_denied" : null;
            if (error != null) {
                h.location = redirect + "?error=" + error + "&error_description=" + error + "_" + (error.equals("access_denied") ? "unknown_user" : "bad_parameters");
            } else {
                String code = newToken();
                authCodes.put(code, r.headers.get("openid"));
                h.location = redirect + "?code=" + code + "&state=" + r.q("state");
            }
            return h;
        });
    }

    private Account byPhone(String phone) {
        for (Account a : accounts.values()) if (phone.equals(a.phone)) return a;
        return null;
    }

    private boolean takeCode(String phone, String code) {
        if (code.isEmpty() || !code.equals(smsCodes.get(phone))) return false;
        smsCodes.remove(phone);
        return true;
    }

    private Account newAccount() {
        Account a = new Account();
        a.userId = String.valueOf(nextUserId++);
        accounts.put(a.userId, a);
        return a;
    }

    /** New access and refresh tokens for the account; its old ones end. */
    private Map<String, Object> tokens(Account a) {
        accessTokens.values().removeIf(a.userId::equals);
        refreshTokens.values().removeIf(a.userId::equals);
        String access = newToken(), refresh = newToken();
        accessTokens.put(access, a.userId);
        refreshTokens.put(refresh, a.userId);
        return map("userId", a.userId, "accessToken", access, "refreshToken", refresh);
    }

    private static Map<String, Object> user(int code, String msg, Object data) {
        return map("code", code, "msg", msg, "data", data);
    }

    /** The account whose live access token is in Authorization (and whose id the userId parameter names, when given). */
    private Account caller(Req r) {
        String token = r.headers.get("authorization");
        String id = token == null || expired.contains(token) ? null : accessTokens.get(token);
        if (id == null || (r.query.containsKey("userId") && !r.q("userId").equals(id))) return null;
        return accounts.get(id);
    }

    /** Expired tokens get the code that makes the SDK refresh; any other missing or foreign token is a plain 403. */
    private Object denied(Req r) {
        Http h = new Http();
        String token = r.headers.get("authorization");
        if (token != null && expired.contains(token)) {
            h.status = 200;
            h.body = map("code", 103601, "msg", "token 已过期");
        } else {
            h.status = 403;
            h.body = map("errId", 403, "errMsg", "未登录或无权访问", "code", 403);
        }
        return h;
    }

    // ---------------------------------------------------------------- QA: {code:"200", msg, result}

    private void qaRoutes() {
        String t = "/api/v2/topic/";
        route("POST", "/api/v2/product/thirdParty", r -> {
            Account u = caller(r);
            if (u == null) return denied(r);
            if (!"DUI".equals(r.headers.get("source")) || r.headers.get("template") == null) return qa("400", "缺少 Source/Template", null);
            String id = null;
            for (Map.Entry<String, String> e : qaProducts.entrySet()) if (e.getValue().equals(u.userId)) id = e.getKey();
            if (id == null) qaProducts.put(id = "qa" + u.userId + "-" + r.headers.get("template"), u.userId);
            return qa("200", "success", map("productId", id));
        });
        route("POST", t + "qaInfo", r -> {
            Account u = caller(r);
            if (u == null) return denied(r);
            if (!u.userId.equals(qaProducts.get(r.j("productId")))) return qa("404", "问答产品不存在，请先初始化", null);
            if (r.j("question").trim().isEmpty() || r.j("answer").trim().isEmpty()) return qa("400", "问题和答案不能为空", null);
            JsonObject info = r.json().getAsJsonObject();
            info.addProperty("kId", "k" + nextId++);
            qaInfos.put(str(info, "kId"), info);
            return qa("200", "success", info);
        });
        route("PUT", t + "qaInfo", r -> {
            JsonObject info = ownQa(r, r.j("kId"));
            if (info == null) return caller(r) == null ? denied(r) : qa("404", "问答不存在: " + r.j("kId"), null);
            for (String k : new String[]{"question", "answer"}) if (!r.j(k).trim().isEmpty()) info.addProperty(k, r.j(k));
            return qa("200", "success", null);
        });
        route("GET", t + "qaInfo/([^/]+)/([^/]+)/productId", r -> {
            Account u = caller(r);
            if (u == null) return denied(r);
            if (!u.userId.equals(qaProducts.get(r.m.group(1)))) return qa("404", "问答产品不存在: " + r.m.group(1), null);
            if (num(r.m.group(2), 0) < 1) return qa("400", "页码错误: " + r.m.group(2), null);
            List<JsonObject> mine = new ArrayList<>();
            for (JsonObject i : qaInfos.values()) if (str(i, "productId").equals(r.m.group(1))) mine.add(i);
            r.query.put("page", r.m.group(2));
            r.query.put("pageSize", "10");
            return qa("200", "success", page(mine, r));
        });
        route("GET", t + "([^/]+)/qaInfo", r -> {
            JsonObject info = ownQa(r, r.m.group(1));
            if (info == null) return caller(r) == null ? denied(r) : qa("404", "问答不存在: " + r.m.group(1), null);
            return qa("200", "success", info);
        });
        route("DELETE", t + "([^/]+)/qaInfo", r -> {
            JsonObject info = ownQa(r, r.m.group(1));
            if (info == null) return caller(r) == null ? denied(r) : qa("404", "问答不存在: " + r.m.group(1), null);
            qaInfos.remove(r.m.group(1));
            return qa("200", "success", null);
        });
        route("POST", t + "(\\d+)/templateId/([^/]+)/productId/notification", r -> {
            Account u = caller(r);
            if (u == null) return denied(r);
            if (!u.userId.equals(qaProducts.get(r.m.group(2)))) return qa("404", "问答产品不存在: " + r.m.group(2), null);
            int n = 0;
            for (JsonObject i : qaInfos.values()) if (str(i, "productId").equals(r.m.group(2))) n++;
            return qa("200", "success", map("productId", r.m.group(2), "effective", n));
        });
    }

    private JsonObject ownQa(Req r, String kId) {
        Account u = caller(r);
        JsonObject info = qaInfos.get(kId);
        return u == null || info == null || !u.userId.equals(qaProducts.get(str(info, "productId"))) ? null : info;
    }

    private static Map<String, Object> qa(String code, String msg, Object result) {
        return map("code", code, "msg", msg, "result", result);
    }

    // ---------------------------------------------------------------- quick instructions, devices, dialogue: {errId, errMsg, result}

    private void dcasRoutes() {
        String v1 = "/dcas/v1/";
        route("GET", v1 + "instruction", r -> {
            Account u = caller(r);
            if (u == null) return denied(r);
            List<Object> out = new ArrayList<>();
            for (JsonObject i : instructions.values())
                if (str(i, "userId").equals(u.userId) && str(i, "productId").equals(r.q("productId"))) out.add(instruction(i));
            return dcas(0, "success", out);
        });
        route("POST", v1 + "instruction", r -> {
            Account u = caller(r);
            if (u == null) return denied(r);
            String bad = checkInstruction(r);
            if (bad != null) return dcas(10005, bad, null);
            JsonObject i = r.json().getAsJsonObject();
            i.addProperty("instructionId", "i" + nextId++);
            i.addProperty("userId", u.userId);
            i.addProperty("productId", r.q("productId"));
            instructions.put(str(i, "instructionId"), i);
            return dcas(0, "success", map("instructionId", str(i, "instructionId")));
        });
        route("PUT", v1 + "instruction", r -> {
            JsonObject i = ownInstruction(r);
            if (i == null) return caller(r) == null ? denied(r) : dcas(10004, "快捷指令不存在: " + r.q("instructionId"), null);
            String bad = checkInstruction(r);
            if (bad != null) return dcas(10005, bad, null);
            i.add("sentences", r.json().getAsJsonObject().get("sentences"));
            i.add("commands", r.json().getAsJsonObject().get("commands"));
            return dcas(0, "success", null);
        });
        route("DELETE", v1 + "instruction", r -> {
            JsonObject i = ownInstruction(r);
            if (i == null) return caller(r) == null ? denied(r) : dcas(10004, "快捷指令不存在: " + r.q("instructionId"), null);
            instructions.remove(str(i, "instructionId"));
            return dcas(0, "success", null);
        });
        route("POST", v1 + "deviceBinding", r -> {
            Account u = caller(r);
            if (u == null) return denied(r);
            String name = r.j("deviceName");
            JsonElement info = r.json().isJsonObject() ? r.json().getAsJsonObject().get("deviceInfo") : null;
            if (name.isEmpty()) return dcas(10005, "deviceName 不能为空", null);
            Map<String, Object> old = bindings.get(name);
            if (old != null && !old.get("userId").equals(u.userId) && !"1".equals(r.q("force")))
                return dcas(10006, "设备已被其他用户绑定", null);
            Map<String, Object> b = map("userId", u.userId, "deviceName", name, "deviceType", r.j("deviceType"), "deviceAlias", r.j("deviceAlias"),
                    "productId", info == null ? "" : str(info, "productId"), "deviceInfo", info, "bindTime", System.currentTimeMillis());
            bindings.put(name, b);
            return dcas(0, "success", b);
        });
        route("GET", v1 + "boundDevices", r -> {
            Account u = caller(r);
            if (u == null) return denied(r);
            List<Object> out = new ArrayList<>();
            for (Map<String, Object> b : bindings.values()) if (b.get("userId").equals(u.userId)) out.add(b);
            return dcas(0, "success", out);
        });
        route("DELETE", v1 + "deviceBinding", r -> {
            Account u = caller(r);
            if (u == null) return denied(r);
            Map<String, Object> b = bindings.get(r.q("deviceName"));
            if (b == null || !b.get("userId").equals(u.userId)) return dcas(10004, "设备未绑定: " + r.q("deviceName"), null);
            bindings.remove(r.q("deviceName"));
            return dcas(0, "success", null);
        });
        route("GET", v1 + "dialogueRecords", r -> {
            Account u = caller(r);
            if (u == null) return denied(r);
            Map<String, Object> b = bindings.get(r.q("deviceName"));
            if (b == null || !b.get("userId").equals(u.userId)) return dcas(10004, "设备未绑定: " + r.q("deviceName"), null);
            int count = num(r.q("count"), 20), before = r.q("seqId").isEmpty() ? Integer.MAX_VALUE : num(r.q("seqId"), 0);
            List<Object> page = new ArrayList<>();
            boolean more = false;
            for (int i = dialogues.size() - 1; i >= 0; i--) {
                Map<String, Object> d = dialogues.get(i);
                if (!d.get("deviceName").equals(r.q("deviceName")) || !d.get("productId").equals(r.q("productId"))
                        || num((String) d.get("seqId"), 0) >= before) continue;
                if (page.size() == Math.max(1, count)) {
                    more = true;
                    break;
                }
                page.add(d);
            }
            String next = more ? (String) ((Map<?, ?>) page.get(page.size() - 1)).get("seqId") : "";
            return dcas(0, "success", map("records", page, "nextPageId", next));
        });
    }

    private static String checkInstruction(Req r) {
        JsonElement body = r.json();
        for (String k : new String[]{"sentences", "commands"}) {
            JsonElement e = body.isJsonObject() ? body.getAsJsonObject().get(k) : null;
            if (e == null || !e.isJsonArray() || e.getAsJsonArray().size() == 0) return k + " 不能为空";
        }
        return r.q("productId").isEmpty() ? "productId 不能为空" : null;
    }

    private JsonObject ownInstruction(Req r) {
        Account u = caller(r);
        JsonObject i = instructions.get(r.q("instructionId"));
        return u == null || i == null || !str(i, "userId").equals(u.userId) || !str(i, "productId").equals(r.q("productId")) ? null : i;
    }

    private static JsonObject instruction(JsonObject i) {
        JsonObject o = i.deepCopy();
        o.remove("userId");
        o.remove("productId");
        return o;
    }

    private static Map<String, Object> dcas(int errId, String errMsg, Object result) {
        return map("errId", errId, "errMsg", errMsg, "result", result);
    }

    // ---------------------------------------------------------------- smart home

    private void smartHomeRoutes() {
        String v1 = "/dcas/v1/";
        route("GET", "/store/skill/smart", r -> {
            if (caller(r) == null) return denied(r);
            List<JsonObject> out = new ArrayList<>();
            if ("3".equals(r.q("engineType")))
                for (JsonObject s : objects("skills")) if (s.has("smart")) out.add(skill(str(s, "skillId")));
            return skillAnswer("0", "success", out);
        });
        route("POST", "/account-link/v1/setAccessToken", r -> {
            Account u = caller(r);
            if (u == null) return denied(r);
            if (!smartSkill(r.q("skillId"))) return dcas(10004, "不是智能家居技能: " + r.q("skillId"), null);
            if (r.j("access_token").isEmpty()) return dcas(10005, "access_token 不能为空", null);
            links.put(u.userId + "|" + r.q("productId") + "|" + r.q("skillId"), map("skillVersion", r.q("skillVersion"),
                    "access_token", r.j("access_token"), "refresh_token", r.j("refresh_token"), "expires_in", num(r.j("expires_in"), 0)));
            return dcas(0, "success", null);
        });
        route("GET", "/account-link/v1/callback", r -> {
            Account u = caller(r);
            if (u == null || !u.userId.equals(r.headers.get("x-quavador-userid"))) return denied(r);
            if (!smartSkill(r.q("skillId")) || r.q("code").isEmpty()) return dcas(10005, "skillId 或 code 错误", null);
            links.put(u.userId + "|" + r.headers.get("x-quavador-productid") + "|" + r.q("skillId"),
                    map("skillVersion", r.headers.get("x-quavador-skillver"), "code", r.q("code")));
            return dcas(0, "success", null);
        });
        route("GET", v1 + "accountLinkStatus", r -> {
            Account u = caller(r);
            if (u == null) return denied(r);
            return dcas(0, "success", map("skillId", r.q("skillId"), "linked", links.containsKey(u.userId + "|" + r.q("productId") + "|" + r.q("skillId"))));
        });
        route("DELETE", v1 + "account", r -> {
            Account u = caller(r);
            if (u == null) return denied(r);
            if (links.remove(u.userId + "|" + r.q("productId") + "|" + r.q("skillId")) == null)
                return dcas(10004, "未绑定该技能的账号: " + r.q("skillId"), null);
            return dcas(0, "success", null);
        });
        route("GET", v1 + "appliances", r -> {
            Account u = caller(r);
            if (u == null) return denied(r);
            List<Object> out = new ArrayList<>();
            for (JsonObject a : objects("appliances"))
                if ((r.q("skillId").isEmpty() || r.q("skillId").equals(str(a, "skillId")))
                        && links.containsKey(u.userId + "|" + r.q("productId") + "|" + str(a, "skillId"))) out.add(appliance(u, a));
            return dcas(0, "success", out);
        });
        route("GET", v1 + "appliancePosition", r -> {
            JsonObject a = ownAppliance(r);
            if (a == null) return caller(r) == null ? denied(r) : dcas(10004, "设备不存在: " + r.q("applianceId"), null);
            Map<String, Object> o = appliance(caller(r), a);
            return dcas(0, "success", map("applianceId", o.get("applianceId"), "position", o.get("position"), "customPosition", o.get("customPosition")));
        });
        for (final String[] field : new String[][]{{"appliancePosition", "position", "position"}, {"applianceCustomPosition", "position", "customPosition"},
                {"applianceAlias", "alias", "alias"}})
            route("POST", v1 + field[0], r -> {
                JsonObject a = ownAppliance(r);
                if (a == null) return caller(r) == null ? denied(r) : dcas(10004, "设备不存在: " + r.q("applianceId"), null);
                if (r.j(field[1]).trim().isEmpty()) return dcas(10005, field[1] + " 不能为空", null);
                appliances.computeIfAbsent(caller(r).userId + "|" + str(a, "applianceId"), k -> new HashMap<>()).put(field[2], r.j(field[1]));
                return dcas(0, "success", null);
            });
    }

    private boolean smartSkill(String skillId) {
        for (JsonObject s : objects("skills")) if (str(s, "skillId").equals(skillId) && s.has("smart")) return true;
        return false;
    }

    /** The catalog appliance named by applianceId and skillId, when the caller linked its skill (for any product). */
    private JsonObject ownAppliance(Req r) {
        Account u = caller(r);
        if (u == null) return null;
        for (JsonObject a : objects("appliances"))
            if (str(a, "applianceId").equals(r.q("applianceId")) && str(a, "skillId").equals(r.q("skillId")))
                for (String k : links.keySet()) if (k.startsWith(u.userId + "|") && k.endsWith("|" + r.q("skillId"))) return a;
        return null;
    }

    private Map<String, Object> appliance(Account u, JsonObject a) {
        Map<String, Object> own = appliances.getOrDefault(u.userId + "|" + str(a, "applianceId"), new HashMap<>());
        return map("applianceId", str(a, "applianceId"), "skillId", str(a, "skillId"), "name", str(a, "name"), "type", str(a, "type"),
                "alias", own.getOrDefault("alias", ""), "position", own.getOrDefault("position", str(a, "position")),
                "customPosition", own.getOrDefault("customPosition", ""));
    }

    // ---------------------------------------------------------------- HTTP

    private void route(String method, String path, Route r) {
        Route guarded = !path.startsWith("/mobile-app/api/") || path.contains("/dui/") ? r : q -> q.q("app_id").isEmpty()
                ? (path.contains("/leting/") ? leting(10001, "app_id 不能为空", null) : res(10001, "app_id 不能为空", null)) : r.answer(q);
        routes.add(new Object[]{method, Pattern.compile(path), guarded});
    }

    private static Map<String, Object> res(int code, String msg, Object result) {
        return map("code", code, "msg", msg, "result", result);
    }

    private void handle(HttpExchange ex) throws IOException {
        int status = 200;
        byte[] out;
        String location = null;
        try {
            Req r = new Req();
            r.method = ex.getRequestMethod();
            r.path = ex.getRequestURI().getPath().replaceAll("/+", "/");
            r.body = new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8);
            for (Map.Entry<String, List<String>> e : ex.getRequestHeaders().entrySet())
                r.headers.put(e.getKey().toLowerCase(), e.getValue().get(0));
            query(ex.getRequestURI().getRawQuery(), r.query);
            Object answer = null;
            boolean pathKnown = false;
            for (Object[] route : routes) {
                Matcher m = ((Pattern) route[1]).matcher(r.path);
                if (!m.matches()) continue;
                pathKnown = true;
                if (!route[0].equals(r.method)) continue;
                r.m = m;
                synchronized (this) {
                    answer = ((Route) route[2]).answer(r);
                }
                break;
            }
            if (answer == null) {
                status = pathKnown ? 405 : 404;
                answer = map("code", status, "msg", "没有这个接口: " + r.method + " " + r.path);
            }
            if (answer instanceof Http) {
                Http h = (Http) answer;
                status = h.status;
                location = h.location;
                answer = h.body;
            }
            out = (answer instanceof String ? (String) answer : GSON.toJson(answer)).getBytes(StandardCharsets.UTF_8);
        } catch (Exception e) {
            status = 500;
            out = GSON.toJson(map("code", 500, "msg", String.valueOf(e))).getBytes(StandardCharsets.UTF_8);
            e.printStackTrace();
        }
        System.out.println("[VoiceCloud] " + ex.getRequestMethod() + " " + ex.getRequestURI() + " -> " + status);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.getResponseHeaders().set("Cache-Control", "no-store");
        if (location != null) ex.getResponseHeaders().set("Location", location);
        ex.sendResponseHeaders(status, out.length == 0 ? -1 : out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    private List<JsonObject> objects(String key) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement e : catalog.getAsJsonArray(key)) out.add(e.getAsJsonObject());
        return out;
    }
}
