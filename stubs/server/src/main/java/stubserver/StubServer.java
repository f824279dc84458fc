// Stand-in for the app's backend: answers the app's HTTP calls from state kept in memory.
package stubserver;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The server: a route table ("METHOD path" below the base URL), the state (users, codes, tokens,
 * devices, records, messages, settings) and the static API that in-process tests use.
 * Every answer is the app's envelope {success, code, msg, data}; code "0" is success and
 * "T10016" tells the app that its access token is not (or no longer) valid.
 */
public final class StubServer {
    static final Gson GSON = new Gson();
    static final ZoneId ZONE = ZoneId.of("Asia/Shanghai");
    static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    static final long TOKEN_LIFE_MS = 30L * 24 * 3600 * 1000;

    /** Thrown by a handler to answer {success:false, code, msg}. */
    static final class Fail extends RuntimeException {
        final String code;

        Fail(String code, String msg) {
            super(msg);
            this.code = code;
        }
    }

    /** A file or page answer (not the JSON envelope). */
    record Raw(int status, String type, byte[] bytes) {
    }

    /** A server-sent event stream: pairs of event name and data, sent one by one. */
    record Sse(List<String[]> events) {
    }

    interface Handler {
        Object handle(Req r) throws Exception;
    }

    record Route(boolean auth, Handler handler) {
    }

    static final class Req {
        final HttpExchange ex;
        final String path;
        final Map<String, String> query;
        final String body;
        User user;
        private JsonObject json;

        Req(HttpExchange ex, String path) throws IOException {
            this.ex = ex;
            this.path = path;
            this.query = form(ex.getRequestURI().getRawQuery());
            try (InputStream in = ex.getRequestBody()) {
                this.body = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            }
        }

        String q(String key) {
            return query.get(key);
        }

        String f(String key) {
            return form(body).get(key);
        }

        JsonObject json() {
            if (json == null) {
                JsonElement e = body.isBlank() ? null : JsonParser.parseString(body);
                if (e == null || !e.isJsonObject()) throw new Fail("T10001", "参数错误");
                json = e.getAsJsonObject();
            }
            return json;
        }

        String j(String key) {
            return str(json(), key);
        }
    }

    static final class User {
        long uid;
        String account;
        boolean visitor;
        String phoneId; // a visitor's phone id, which finds the same visitor again
        String password; // MD5 as the app sends it
        String nickName, gender, birthday, area;
        int age, height, weight;
        String avatar; // data URI as the app sends it
        int avatarVersion;
        List<String> residents = new ArrayList<>();
        Map<String, List<String>> custom = new LinkedHashMap<>();
    }

    static final class Device {
        long id, uid;
        String macSn, macName, macBluetooth, bluetoothName, macVersion, hardwareVersion, treatmentHeadSn, macOtaCheckCode;
        String matchTime, updateTime, otaStatus;
        boolean useTapPosition123;
    }

    static final class Record {
        String reportIndex, macSn, macVersion, hardwareVersion, headSn;
        long uid;
        JsonObject info; // recordInfo as the app sent it
    }

    static final class Token {
        String access, refresh;
        long uid, expires;
    }

    private final HttpServer http;
    private final ExecutorService pool;
    private final String base;
    private final Map<String, Route> routes = new LinkedHashMap<>();
    private final SecureRandom random = new SecureRandom();

    // state
    private final Map<Long, User> users = new LinkedHashMap<>();
    private final Map<String, String> codes = new HashMap<>();       // account -> code not yet used
    private final Map<String, String> lastCodes = new HashMap<>();   // account -> last code sent
    private final Map<String, Long> authCodes = new HashMap<>();     // one-time code -> uid
    private final Map<String, Token> tokens = new HashMap<>();       // access token -> token
    private final List<Device> devices = new ArrayList<>();
    private final List<Record> records = new ArrayList<>();
    private final Map<Long, List<Map<String, Object>>> messages = new HashMap<>();
    private final Set<String> safetyHidden = new HashSet<>();        // uid|macSn|headType
    private final List<String> requests = new ArrayList<>();
    private final Map<String, String> faults = new HashMap<>();      // path -> "fail" or "drop"
    private long nextUid = 10001, nextDeviceId = 1, nextReport = 100001;

    // seed data
    final JsonArray modes = seed("modes.json").getAsJsonArray();
    private final JsonArray questionnaire = seed("questionnaire.json").getAsJsonArray();
    private final JsonArray customOptions = seed("custom-options.json").getAsJsonArray();
    private final JsonObject appVersion = seed("app-version.json").getAsJsonObject();
    private final Firmware firmware = new Firmware(seed("firmware.json").getAsJsonArray());

    private StubServer(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        pool = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stub-server");
            t.setDaemon(true);
            return t;
        });
        http.setExecutor(pool);
        http.createContext("/", this::handle);
        base = "http://127.0.0.1:" + http.getAddress().getPort() + "/";
        routes();
    }

    // ------------------------------------------------------------------ static API

    /** Starts a server on 127.0.0.1 (port 0 picks a free port). */
    public static StubServer start(int port) throws IOException {
        StubServer s = new StubServer(port);
        s.http.start();
        return s;
    }

    public static void main(String[] args) throws IOException {
        StubServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8089);
        System.out.println(s.baseUrl());
    }

    /** Like "http://127.0.0.1:PORT/": the value for the app's JVM property app.server. */
    public String baseUrl() {
        return base;
    }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    /** The last SMS or e-mail code sent to that phone number or address, or null. */
    public synchronized String lastCode(String account) {
        return lastCodes.get(account);
    }

    /** The user with that account (phone, e-mail or visitor account) as the app reads it, or null. */
    public synchronized String user(String account) {
        User u = byAccount(account);
        return u == null ? null : GSON.toJson(userJson(u));
    }

    /** The devices bound to that account, as the device list answers them. */
    public synchronized String devices(String account) {
        User u = byAccount(account);
        return GSON.toJson(u == null ? List.of() : devicesOf(u.uid).stream().map(this::deviceJson).toList());
    }

    /** The care records of that account, each as the report detail answers it. */
    public synchronized String records(String account) {
        User u = byAccount(account);
        return GSON.toJson(u == null ? List.of() : recordsOf(u.uid).stream().map(this::reportJson).toList());
    }

    /** The messages of that account, newest first. */
    public synchronized String messages(String account) {
        User u = byAccount(account);
        return GSON.toJson(u == null ? List.of() : messages.getOrDefault(u.uid, List.of()));
    }

    /**
     * Requests to that path (below the base URL, like "robot/api/getCode") fail until the fault is set to null:
     * "fail" answers {success:false}, "empty" answers 200 with an empty body, "drop" closes the connection with no
     * answer, as a network failure does.
     */
    public synchronized void fault(String path, String fault) {
        if (fault == null) faults.remove(path);
        else faults.put(path, fault);
    }

    /** Every request handled so far, as "METHOD path". */
    public synchronized List<String> requests() {
        return new ArrayList<>(requests);
    }

    // ------------------------------------------------------------------ routes

    private void route(String method, String path, boolean auth, Handler h) {
        routes.put(method + " " + path, new Route(auth, h));
    }

    private void routes() {
        String r = "robot/";
        // accounts
        route("GET", r + "api/getCode", false, q -> sendCode(q.q("phone"), false));
        route("GET", "robotic/email/sendEmail", false, q -> sendCode(q.q("email"), true));
        route("POST", r + "mry/user/registerLoginByPhoneCode", false, this::codeLogin);
        route("POST", r + "mry/user/registerLoginByPhoneCodeAndPassWord", false, this::resetLogin);
        route("POST", r + "mry/user/registerLoginWithPassWord", false, this::passwordLogin);
        route("POST", r + "mry/user/guestLogin", false, this::guestLogin);
        route("POST", r + "mry/auth/token/getAccessToken", false, this::accessToken);
        route("POST", r + "mry/user/setPassWord", true, this::setPassword);
        route("POST", r + "mry/user/logout", true, this::logout);
        route("POST", r + "mry/user/cancellation", true, this::cancel);
        route("GET", r + "mry/userInfo/queryUserInfoByUid", true, q -> ok(userJson(q.user)));
        route("POST", r + "mry/userInfo/insertOrUpdateUserInfo", true, this::updateUser);
        // devices
        route("POST", r + "mry/userMacMatches/syncUserMacmatchesInfo", true, this::bind);
        route("GET", r + "mry/userMacMatches/getUserMacMatchesList", true,
                q -> ok(devicesOf(q.user.uid).stream().map(this::deviceJson).toList()));
        route("DELETE", r + "mry/userMacMatches/deleteUserMacMatchesInfo", true, this::unbind);
        route("POST", r + "mry/mac/modifyMacNameByUidAndMacBluetooth", true, this::rename);
        route("GET", r + "mry/userOperateSafetyPrecautionsSetting/getUserOperateSafetyPrecautionsSetting", true, this::safety);
        route("POST", r + "mry/userOperateSafetyPrecautionsSetting/hideUserOperateSafetyPrecautionsSetting", true, this::hideSafety);
        route("POST", r + "mry/userMacMatchesSetting/syncUserMacMatchesSetting", true, this::syncSetting);
        route("GET", r + "mry/userMacMatchesSetting/getUserMacMatchesSetting", true, this::getSetting);
        // care records
        route("POST", r + "mry/nursingRecordInfo/syncNursingRecordInfo", true, this::addRecord);
        route("GET", r + "mry/nursingRecordInfo/queryRecordByPage", true, this::recordPage);
        route("GET", r + "mry/nursingRecordInfo/queryRecordByReportIndex", true, q -> ok(reportJson(record(q.user, q.q("reportIndex")))));
        route("DELETE", r + "mry/nursingRecordInfo/deleteRecordByReportIndex", true, q -> ok(records.remove(record(q.user, q.f("reportIndex")))));
        route("DELETE", r + "mry/nursingRecordInfo/deleteRecordByUid", true, q -> ok(records.removeIf(x -> x.uid == q.user.uid) || true));
        route("GET", r + "mry/nursingRecordInfo/getLastTimeInterval", true, this::daysSinceLast);
        // firmware and app version
        route("GET", r + "ota/upgrade/getOtaVersionByProductPlatform", true, q -> ok(otaInfo(q, q.q("productPlatform"))));
        route("GET", r + "ota/upgrade/isDeviceForceOtaUpgrade", true, q -> ok(otaInfo(q, "A1")));
        route("GET", r + "mry/userOtaOperateSetting/isShowDeviceOtaUpgrade", true, q -> ok(otaInfo(q, "A1")));
        route("GET", r + "ota/history/upgrade/getOtaHistoryVersionByProductPlatform", true, this::otaHistory);
        route("POST", r + "user/ota/status/syncUserOtaUpgradeStatus", true, this::otaStatus);
        route("GET", r + "mry/apkUpgrade/getVersion", true, q -> ok(map("serverVersion", str(appVersion, "serverVersion"),
                "serverOldVersion", str(appVersion, "serverOldVersion"))));
        route("GET", r + "mry/apkUpgrade/isAppForceUpgrade", true, this::appForce);
        // modes, questionnaire, messages
        route("GET", r + "deepSeek/model/editList", true, q -> ok(modeList(q.user)));
        route("POST", r + "deepSeek/resident/model/add", true, this::setResidents);
        route("GET", r + "deepSeek/groupAiModel/list", true, q -> ok(questionnaireJson()));
        route("GET", r + "deepSeek/groupCustomizeModel/list", true, q -> ok(customJson(q.user)));
        route("POST", r + "deepSeek/customize/model/add", true, this::setCustom);
        route("POST", r + "mry/notice/system/add", true, this::addMessage);
        route("GET", r + "mry/notice/system/queryByPage", true, this::messagePage);
        // AI streams
        route("GET", r + "deepSeek/chat/stream/helper", true, q -> new Sse(Ai.helper(this, q.q("promptWord"))));
        route("POST", r + "deepSeek/chat/stream/model", true, q -> new Sse(Ai.model(this, q.json())));
    }

    /** Pages and files right below the base URL, by how the app's names for them end: resource in docs/ and type. */
    private static final Map<String, String[]> DOCS = Map.ofEntries(
            Map.entry("PrivacyPolicy.html", new String[]{"privacy.html", "text/html; charset=utf-8"}),
            Map.entry("PrivacyPolicy-EN.html", new String[]{"privacy-en.html", "text/html; charset=utf-8"}),
            Map.entry("UserAgreement.html", new String[]{"agreement.html", "text/html; charset=utf-8"}),
            Map.entry("UserAgreement-EN.html", new String[]{"agreement-en.html", "text/html; charset=utf-8"}),
            Map.entry("_specification.pdf", new String[]{"manual.pdf", "application/pdf"}),
            Map.entry("_specification_en.pdf", new String[]{"manual-en.pdf", "application/pdf"}),
            Map.entry("_quickGuide.pdf", new String[]{"quick-guide.pdf", "application/pdf"}),
            Map.entry("_quickGuide_en.pdf", new String[]{"quick-guide-en.pdf", "application/pdf"}),
            Map.entry("_quickGuideMutil.pdf", new String[]{"quick-guide-multi.pdf", "application/pdf"}),
            Map.entry("_video.m4v", new String[]{"video.m4v", "video/mp4"}),
            Map.entry("_video_en.m4v", new String[]{"video.m4v", "video/mp4"}),
            Map.entry("_video_special.m4v", new String[]{"video.m4v", "video/mp4"}));

    /** GET answers that are files: documents, avatars, firmware packages. Null when none fits. */
    private Raw file(Req r) throws IOException {
        if (!r.ex.getRequestMethod().equals("GET")) return null;
        String[] doc = null;
        for (Map.Entry<String, String[]> e : DOCS.entrySet()) {
            if (!r.path.contains("/") && r.path.endsWith(e.getKey())) doc = e.getValue();
        }
        if (doc != null) {
            try (InputStream in = StubServer.class.getResourceAsStream("/docs/" + doc[0])) {
                return new Raw(200, doc[1], in.readAllBytes());
            }
        }
        if (r.path.startsWith("avatar/")) { // avatar/<uid>_<version>
            String name = r.path.substring(7);
            User u = users.get(parseLong(name.substring(0, Math.max(0, name.indexOf('_')))));
            if (u == null || u.avatar == null) return new Raw(404, "text/plain", "no avatar".getBytes());
            int comma = u.avatar.indexOf(',');
            String type = u.avatar.startsWith("data:") && comma > 0 ? u.avatar.substring(5, comma).replace(";base64", "") : "image/jpeg";
            return new Raw(200, type, Base64.getMimeDecoder().decode(u.avatar.substring(comma + 1)));
        }
        if (r.path.startsWith(Firmware.DOWNLOAD)) { // the app adds ?uid=..&access_token=..
            if (userOf(r.q("access_token")) == null) return new Raw(401, "text/plain", "token invalid".getBytes());
            byte[] bin = firmware.file(r.path.substring(Firmware.DOWNLOAD.length()));
            return bin == null ? new Raw(404, "text/plain", "no such package".getBytes()) : new Raw(200, "application/octet-stream", bin);
        }
        return null;
    }

    // ------------------------------------------------------------------ HTTP plumbing

    private void handle(HttpExchange ex) {
        Object out;
        String method = ex.getRequestMethod();
        String path = ex.getRequestURI().getPath().substring(1);
        try {
            Req r = new Req(ex, path);
            Route route = routes.get(method + " " + path);
            synchronized (this) {
                requests.add(method + " " + path);
                String fault = faults.get(path);
                if ("drop".equals(fault)) {
                    log(method + " /" + path + " -> dropped");
                    ex.close();
                    return;
                } else if ("fail".equals(fault)) {
                    out = fail("-1", "服务器内部错误");
                } else if ("empty".equals(fault)) {
                    out = new Raw(200, "application/json; charset=utf-8", new byte[0]);
                } else if (route == null) {
                    out = file(r);
                    if (out == null) out = new Raw(404, "application/json; charset=utf-8",
                            GSON.toJson(fail("T10001", "接口不存在")).getBytes(StandardCharsets.UTF_8));
                } else if (route.auth && (r.user = userOf(ex.getRequestHeaders().getFirst("access_token"))) == null) {
                    out = fail("T10016", "登录已失效，请重新登录");
                } else {
                    try {
                        out = route.handler.handle(r);
                    } catch (Fail e) {
                        out = fail(e.code, e.getMessage());
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            out = fail("-1", "服务器内部错误");
        }
        log(method + " /" + path + " -> " + summary(out));
        try {
            write(ex, out);
        } catch (IOException e) {
            log("write failed: " + e.getMessage());
        } finally {
            ex.close();
        }
    }

    private static void write(HttpExchange ex, Object out) throws IOException {
        if (out instanceof Sse sse) {
            ex.getResponseHeaders().set("Content-Type", "text/event-stream; charset=utf-8");
            ex.getResponseHeaders().set("Cache-Control", "no-cache");
            ex.sendResponseHeaders(200, 0);
            OutputStream os = ex.getResponseBody();
            for (String[] ev : sse.events()) {
                os.write(("event: " + ev[0] + "\ndata: " + ev[1] + "\n\n").getBytes(StandardCharsets.UTF_8));
                os.flush();
                try {
                    Thread.sleep(Ai.PAUSE_MS);
                } catch (InterruptedException e) {
                    return;
                }
            }
            os.close();
            return;
        }
        Raw raw = out instanceof Raw x ? x
                : new Raw(200, "application/json; charset=utf-8", GSON.toJson(out).getBytes(StandardCharsets.UTF_8));
        ex.getResponseHeaders().set("Content-Type", raw.type());
        ex.sendResponseHeaders(raw.status(), raw.bytes().length == 0 ? -1 : raw.bytes().length);
        if (raw.bytes().length > 0) ex.getResponseBody().write(raw.bytes());
    }

    private static String summary(Object out) {
        if (out instanceof Sse s) return "event stream (" + s.events().size() + " events)";
        if (out instanceof Raw r) return r.status() + " " + r.type() + " (" + r.bytes().length + " bytes)";
        Map<?, ?> m = (Map<?, ?>) out;
        if (!m.containsKey("code")) return "keys " + m.keySet();
        return "code " + m.get("code") + (Boolean.TRUE.equals(m.get("success")) ? "" : " " + m.get("msg"));
    }

    static void log(String line) {
        System.out.println("[stub-server] " + line);
    }

    static Map<String, Object> ok(Object data) {
        Map<String, Object> m = map("success", true, "code", "0", "msg", "成功");
        m.put("data", data);
        return m;
    }

    static Map<String, Object> fail(String code, String msg) {
        return map("success", false, "code", code, "msg", msg);
    }

    static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    static String str(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    static Map<String, String> form(String s) {
        Map<String, String> m = new HashMap<>();
        if (s == null || s.isEmpty()) return m;
        for (String pair : s.split("&")) {
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            m.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
        return m;
    }

    static long parseLong(String s) {
        try {
            return Long.parseLong(s);
        } catch (RuntimeException e) {
            return -1;
        }
    }

    static String now() {
        return LocalDateTime.now(ZONE).format(TIME);
    }

    private static JsonElement seed(String name) {
        try (InputStream in = StubServer.class.getResourceAsStream("/seed/" + name)) {
            return JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new IllegalStateException("seed " + name, e);
        }
    }

    private String randomDigits(int n) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < n; i++) sb.append(random.nextInt(10));
        return sb.toString();
    }

    private String randomHex(int bytes) {
        byte[] b = new byte[bytes];
        random.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b) sb.append(String.format("%02x", x));
        return sb.toString();
    }

    // ------------------------------------------------------------------ accounts

    private User byAccount(String account) {
        for (User u : users.values()) if (u.account.equals(account)) return u;
        return null;
    }

    private User userOf(String accessToken) {
        Token t = accessToken == null ? null : tokens.get(accessToken);
        if (t == null) return null;
        if (t.expires < System.currentTimeMillis()) {
            tokens.remove(accessToken);
            return null;
        }
        return users.get(t.uid);
    }

    private Object sendCode(String account, boolean email) {
        if (email ? account == null || !account.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")
                : account == null || !account.matches("1\\d{10}")) {
            throw email ? new Fail("T10011", "邮箱格式错误") : new Fail("T10010", "手机号格式错误");
        }
        String code = randomDigits(6);
        codes.put(account, code);
        lastCodes.put(account, code);
        // Unlike the app's real backend, which delivers the code to the phone or mailbox, this
        // stub sends no SMS or e-mail. It only keeps the six-digit code in codes and lastCodes and
        // prints it here, and lastCode(account) reads it back from lastCodes.
        log((email ? "e-mail to " : "SMS to ") + account + ": verification code " + code);
        return ok("验证码已发送");
    }

    private void checkCode(String account, String code) {
        if (account == null || code == null || !code.equals(codes.get(account))) throw new Fail("T10003", "验证码错误");
        codes.remove(account);
    }

    private User register(String account) {
        User u = byAccount(account);
        if (u != null) return u;
        u = new User();
        u.uid = nextUid++;
        u.account = account;
        for (JsonElement m : modes) {
            if (m.getAsJsonObject().get("isResidentModel").getAsBoolean()) u.residents.add(str(m.getAsJsonObject(), "modelChild"));
        }
        users.put(u.uid, u);
        log("registered uid " + u.uid + " (" + account + ")");
        return u;
    }

    /** The login answer: data that the app parses into LoginRegistResponseBean. */
    private Object login(User u) {
        String authCode = randomHex(16);
        authCodes.put(authCode, u.uid);
        return ok(map("uid", String.valueOf(u.uid), "account", u.account, "loginMode", u.visitor ? "0" : "1",
                "loginStatus", "1", "authCode", authCode, "isSetPassword", u.password != null,
                "visitorAccount", u.visitor ? u.account : null));
    }

    private Object codeLogin(Req r) {
        String account = r.j("account");
        checkCode(account, r.j("verificationCode"));
        return login(register(account));
    }

    private Object resetLogin(Req r) {
        String account = r.j("account"), password = r.j("passWord");
        if (password == null || password.isEmpty()) throw new Fail("T10001", "请输入密码");
        checkCode(account, r.j("verificationCode"));
        User u = register(account);
        u.password = password;
        return login(u);
    }

    private Object passwordLogin(Req r) {
        User u = byAccount(r.j("account"));
        if (u == null || u.visitor) throw new Fail("T10004", "账号未注册，请使用验证码登录");
        if (u.password == null) throw new Fail("T10008", "该账号未设置密码，请使用验证码登录");
        if (!u.password.equals(r.j("passWord"))) throw new Fail("T10008", "账号或密码错误");
        return login(u);
    }

    private Object guestLogin(Req r) {
        String phoneId = r.j("account");
        User u = null;
        if (phoneId != null) {
            for (User x : users.values()) if (x.visitor && phoneId.equals(x.phoneId)) u = x;
        }
        if (u == null) {
            u = register("游客" + nextUid);
            u.visitor = true;
            u.phoneId = phoneId;
        }
        return login(u);
    }

    private Object accessToken(Req r) {
        Map<String, String> f = form(r.body);
        Long uid = null;
        if ("refresh_token".equals(f.get("grant_type"))) {
            for (Token t : new ArrayList<>(tokens.values())) {
                if (t.refresh.equals(f.get("refresh_token"))) {
                    uid = t.uid;
                    tokens.remove(t.access);
                }
            }
        } else {
            uid = authCodes.remove(f.get("code"));
        }
        if (uid == null || !users.containsKey(uid)) return map("result_code", "40001", "message", "invalid code");
        Token t = new Token();
        t.access = randomHex(20);
        t.refresh = randomHex(20);
        t.uid = uid;
        t.expires = System.currentTimeMillis() + TOKEN_LIFE_MS;
        tokens.put(t.access, t);
        return map("access_token", t.access, "refresh_token", t.refresh, "openid", String.valueOf(uid),
                "expires_in", String.valueOf(TOKEN_LIFE_MS / 1000));
    }

    private Object setPassword(Req r) {
        String p = r.j("passWord");
        if (p == null || p.isEmpty()) throw new Fail("T10001", "请输入密码");
        if (!p.equals(r.j("agreementPassWord"))) throw new Fail("T10012", "两次密码不一致");
        r.user.password = p;
        return ok(1);
    }

    private Object logout(Req r) {
        tokens.remove(r.ex.getRequestHeaders().getFirst("access_token"));
        return ok(null);
    }

    private Object cancel(Req r) {
        User u = r.user;
        if (!u.account.equals(r.j("account"))) throw new Fail("T10001", "账号不一致");
        checkCode(u.account, r.j("verificationCode"));
        users.remove(u.uid);
        tokens.values().removeIf(t -> t.uid == u.uid);
        devices.removeIf(d -> d.uid == u.uid);
        records.removeIf(x -> x.uid == u.uid);
        messages.remove(u.uid);
        safetyHidden.removeIf(k -> k.startsWith(u.uid + "|"));
        log("cancelled uid " + u.uid + " (" + u.account + ")");
        return ok("注销成功");
    }

    private Map<String, Object> userJson(User u) {
        return map("uid", u.uid, "account", u.account, "area", u.area, "nickName", u.nickName,
                "headImageUrl", u.avatar == null ? null : base + "avatar/" + u.uid + "_" + u.avatarVersion,
                "gender", u.gender, "age", u.age, "birthday", u.birthday, "height", u.height, "weight", u.weight);
    }

    private Object updateUser(Req r) {
        User u = r.user;
        JsonObject p = r.json();
        if (p.has("nickName")) u.nickName = str(p, "nickName");
        if (p.has("gender")) u.gender = str(p, "gender");
        if (p.has("birthday")) u.birthday = str(p, "birthday");
        if (p.has("area")) u.area = str(p, "area");
        if (p.has("age")) u.age = p.get("age").getAsInt();
        if (p.has("height")) u.height = p.get("height").getAsInt();
        if (p.has("weight")) u.weight = p.get("weight").getAsInt();
        String avatar = str(p, "headImageBase64");
        if (avatar != null && !avatar.isEmpty()) {
            String b64 = avatar.substring(avatar.indexOf(',') + 1);
            try {
                Base64.getMimeDecoder().decode(b64);
            } catch (IllegalArgumentException e) {
                throw new Fail("T10001", "头像数据错误");
            }
            u.avatar = avatar.startsWith("data:") ? avatar : "data:image/jpeg;base64," + b64;
            u.avatarVersion++;
        }
        return ok(userJson(u));
    }

    // ------------------------------------------------------------------ devices

    private List<Device> devicesOf(long uid) {
        return devices.stream().filter(d -> d.uid == uid).toList();
    }

    private Device deviceBySn(long uid, String macSn) {
        for (Device d : devicesOf(uid)) if (d.macSn.equals(macSn)) return d;
        return null;
    }

    private Device deviceById(long uid, long id) {
        for (Device d : devicesOf(uid)) if (d.id == id) return d;
        throw new Fail("T10013", "设备不存在");
    }

    /** The server keeps a Bluetooth MAC as 12 hex digits; the app puts the colons back. */
    static String plainMac(String mac) {
        return mac == null ? null : mac.replace(":", "").toUpperCase();
    }

    private Map<String, Object> deviceJson(Device d) {
        return map("uid", String.valueOf(d.uid), "macSn", d.macSn, "macName", d.macName, "userMacMatchId", d.id,
                "macBluetooth", d.macBluetooth, "bluetoothName", d.bluetoothName, "macVersion", d.macVersion,
                "hardwareVersion", d.hardwareVersion, "userMacMatchTime", d.matchTime,
                "userMacMatchUpdateTime", d.updateTime, "matchStatus", "1");
    }

    private Object bind(Req r) {
        String sn = r.j("macSn");
        if (sn == null || sn.isEmpty()) throw new Fail("T10001", "设备SN为空");
        Device d = deviceBySn(r.user.uid, sn);
        if (d == null) {
            d = new Device();
            d.id = nextDeviceId++;
            d.uid = r.user.uid;
            d.macSn = sn;
            d.macName = r.j("bluetoothName");
            d.matchTime = now();
            devices.add(d);
        }
        d.macBluetooth = plainMac(r.j("macBluetooth"));
        d.bluetoothName = r.j("bluetoothName");
        d.macVersion = r.j("macVersion");
        d.hardwareVersion = r.j("hardwareVersion");
        d.treatmentHeadSn = r.j("treatmentHeadSn");
        d.macOtaCheckCode = r.j("macOtaCheckCode");
        d.updateTime = now();
        return ok(String.valueOf(d.id));
    }

    private Object unbind(Req r) {
        Device d = deviceById(r.user.uid, parseLong(r.f("matchId")));
        devices.remove(d);
        return ok(String.valueOf(d.id));
    }

    private Object rename(Req r) {
        String name = r.j("macName"), mac = plainMac(r.j("macBluetooth"));
        if (name == null || name.isBlank()) throw new Fail("T10001", "设备名称不能为空");
        for (Device d : devicesOf(r.user.uid)) {
            if (d.macBluetooth != null && d.macBluetooth.equals(mac)) {
                d.macName = name;
                d.updateTime = now();
                Map<String, Object> m = ok(null);
                m.putAll(map("macName", d.macName, "macBluetooth", d.macBluetooth, "macVersion", d.macVersion));
                return m;
            }
        }
        throw new Fail("T10013", "设备不存在");
    }

    private Object safety(Req r) {
        String sn = r.q("macSn"), head = r.q("headType");
        return ok(map("uid", r.user.uid, "macSn", sn,
                "isShowUserSafetyPrecautions", !safetyHidden.contains(r.user.uid + "|" + sn + "|" + head)));
    }

    private Object hideSafety(Req r) {
        safetyHidden.add(r.user.uid + "|" + r.j("macSn") + "|" + r.j("headType"));
        return ok(1);
    }

    private Object syncSetting(Req r) {
        Device d = deviceById(r.user.uid, r.json().get("userMacMatchId").getAsLong());
        d.useTapPosition123 = r.json().has("isUseTapPosition123") && r.json().get("isUseTapPosition123").getAsBoolean();
        return ok(1);
    }

    /** Level 4/5 opens once the care records of this device hold more than 200 shots. */
    private Object getSetting(Req r) {
        Device d = deviceById(r.user.uid, parseLong(r.q("userMacMatchId")));
        int shots = 0;
        for (Record x : recordsOf(r.user.uid)) if (x.macSn.equals(d.macSn)) shots += shots(x, null);
        return ok(map("uid", r.user.uid, "id", d.id, "macSn", d.macSn, "skuModel", "A1", "isCanOpen45", shots > 200));
    }

    // ------------------------------------------------------------------ care records

    private List<Record> recordsOf(long uid) {
        List<Record> l = new ArrayList<>(records.stream().filter(x -> x.uid == uid).toList());
        l.sort((a, b) -> str(b.info, "endTime").compareTo(str(a.info, "endTime")));
        return l;
    }

    private Record record(User u, String reportIndex) {
        for (Record x : records) if (x.uid == u.uid && x.reportIndex.equals(reportIndex)) return x;
        throw new Fail("T10014", "护理记录不存在");
    }

    /** Shots of one record: the parts' onceSendTimes, of one head type or (null) of all. */
    private static int shots(Record x, String headType) {
        int n = 0;
        for (JsonObject head : heads(x)) {
            if (headType != null && !headType.equals(str(head, "headType"))) continue;
            for (JsonObject part : parts(head)) n += part.has("onceSendTimes") ? part.get("onceSendTimes").getAsInt() : 0;
        }
        return n;
    }

    private static List<JsonObject> heads(Record x) {
        return list(x.info.get("nursingTypeRecordInfo"));
    }

    private static List<JsonObject> parts(JsonObject head) {
        return list(head.get("nursingPartRecordInfo"));
    }

    private static List<JsonObject> list(JsonElement e) {
        List<JsonObject> l = new ArrayList<>();
        if (e != null && e.isJsonArray()) for (JsonElement x : e.getAsJsonArray()) l.add(x.getAsJsonObject());
        return l;
    }

    private Object addRecord(Req r) {
        JsonObject p = r.json();
        JsonObject info = p.has("recordInfo") && p.get("recordInfo").isJsonObject() ? p.getAsJsonObject("recordInfo") : null;
        if (info == null || str(info, "startTime") == null || str(info, "endTime") == null) throw new Fail("T10001", "报告数据不完整");
        Device d = deviceBySn(r.user.uid, str(p, "macSn"));
        if (d == null) throw new Fail("T400021", "设备未绑定，报告无法上传");
        for (Record x : records) {
            if (x.uid == r.user.uid && x.macSn.equals(d.macSn) && str(x.info, "startTime").equals(str(info, "startTime"))
                    && str(x.info, "endTime").equals(str(info, "endTime"))) {
                throw new Fail("T400039", "该报告已上传");
            }
        }
        Record x = new Record();
        x.reportIndex = String.valueOf(nextReport++);
        x.uid = r.user.uid;
        x.macSn = d.macSn;
        x.macVersion = d.macVersion;
        x.hardwareVersion = d.hardwareVersion;
        x.headSn = d.treatmentHeadSn;
        x.info = info.deepCopy();
        x.info.addProperty("reportIndex", x.reportIndex);
        if (!x.info.has("workTime")) { // the app sends start and end only: the care time as mm:ss
            long sec = ChronoUnit.SECONDS.between(LocalDateTime.parse(str(info, "startTime"), TIME),
                    LocalDateTime.parse(str(info, "endTime"), TIME));
            x.info.addProperty("workTime", String.format("%02d:%02d", sec / 60, sec % 60));
        }
        records.add(x);
        log("care record " + x.reportIndex + " for uid " + x.uid + ": " + shots(x, null) + " shots");
        return ok(x.reportIndex);
    }

    /** A report as the detail screen reads it; the sums are worked out from the stored records. */
    private Map<String, Object> reportJson(Record x) {
        List<Object> heads = new ArrayList<>();
        for (JsonObject head : heads(x)) {
            String type = str(head, "headType");
            int all = 0;
            for (Record y : records) {
                if (y.uid == x.uid && y.macSn.equals(x.macSn) && str(y.info, "endTime").compareTo(str(x.info, "endTime")) <= 0) {
                    all += shots(y, type);
                }
            }
            float energy = 0;
            for (JsonObject part : parts(head)) energy += part.has("onceSendEnergy") ? part.get("onceSendEnergy").getAsFloat() : 0;
            Map<String, Object> h = map("headType", type, "headSn", x.headSn, "onceSendTimesSum", shots(x, type),
                    "allSendTimesSum", all, "onceSendEnergySum", Math.round(energy),
                    "allSendEnergySum", head.has("allSendEnergySum") ? head.get("allSendEnergySum").getAsFloat() : energy);
            h.put("nursingPartRecordInfo", head.get("nursingPartRecordInfo"));
            heads.add(h);
        }
        JsonObject info = x.info.deepCopy();
        info.remove("nursingTypeRecordInfo");
        Map<String, Object> recordInfo = GSON.fromJson(info, Map.class);
        recordInfo.put("nursingTypeRecordInfo", heads);
        return map("uid", x.uid, "macSn", x.macSn, "macVersion", x.macVersion, "hardwareVersion", x.hardwareVersion,
                "recordInfo", recordInfo);
    }

    /** A page of records (newest first), grouped by the day they ended. */
    private Object recordPage(Req r) {
        List<Record> all = recordsOf(r.user.uid);
        int size = Math.max(1, (int) parseLong(r.q("pageSize"))), page = Math.max(1, (int) parseLong(r.q("pageNum")));
        Map<String, List<Object>> days = new LinkedHashMap<>();
        for (Record x : all.subList(Math.min(all.size(), (page - 1) * size), Math.min(all.size(), page * size))) {
            days.computeIfAbsent(str(x.info, "endTime").substring(0, 10), k -> new ArrayList<>())
                    .add(map("startTime", str(x.info, "startTime"), "endTime", str(x.info, "endTime"),
                            "ultrasoundMode", str(x.info, "ultrasoundMode"), "workTime", str(x.info, "workTime"),
                            "reportIndex", x.reportIndex));
        }
        List<Object> list = new ArrayList<>();
        days.forEach((day, l) -> list.add(map("uid", r.user.uid, "nursingTime", day, "nursingModelInfoList", l)));
        return ok(map("list", list));
    }

    private Object daysSinceLast(Req r) {
        List<Record> l = recordsOf(r.user.uid);
        if (l.isEmpty()) return ok(0);
        LocalDate last = LocalDate.parse(str(l.get(0).info, "endTime").substring(0, 10));
        return ok((int) ChronoUnit.DAYS.between(last, LocalDate.now(ZONE)));
    }

    // ------------------------------------------------------------------ firmware and app version

    /** The current package for the platform and the device's hardware, with its flags for the device. */
    private Map<String, Object> otaInfo(Req r, String platform) {
        Device d = deviceBySn(r.user.uid, r.q("macSn"));
        Firmware.Pkg pkg = firmware.find(platform, d == null ? null : d.hardwareVersion);
        if (pkg == null) throw new Fail("T10017", "暂无固件信息");
        Firmware.Ver cur = pkg.current(), old = pkg.before(cur);
        boolean newer = d != null && Firmware.compare(cur.version, d.macVersion) > 0;
        return map("otaId", String.valueOf(cur.id), "productPlatform", pkg.platform, "hardwareVersion", pkg.hardware,
                "otaCurrentVersion", cur.version, "otaUploadTime", cur.uploadTime, "otaUpdateTime", cur.uploadTime,
                "otaUpgradeType", cur.force ? "1" : "0", "otaDownloadUrl", base + Firmware.DOWNLOAD + cur.fileName,
                "otaSaveUrl", cur.fileName, "otaUpgradeInfo", cur.upgradeInfo, "otaSize", (firmware.bytes(cur).length + 1023) / 1024,
                "otaOldVersion", old == null ? null : old.version,
                "otaOldDownloadUrl", old == null ? null : base + Firmware.DOWNLOAD + old.fileName,
                "otaOldSaveUrl", old == null ? null : old.fileName, "otaOldUpgradeInfo", old == null ? null : old.upgradeInfo,
                "otaOldSize", old == null ? 0 : (firmware.bytes(old).length + 1023) / 1024,
                "isForceUpgrade", newer && cur.force, "isShowOtaVersion", newer);
    }

    private Object otaHistory(Req r) {
        Firmware.Pkg pkg = firmware.find(r.q("productPlatform"), r.q("hardwareVersion"));
        Firmware.Ver v = pkg == null ? null : pkg.version(r.q("otaHistoryVersion"));
        if (v == null) throw new Fail("T10017", "未找到该版本的固件信息");
        long count = devices.stream().filter(d -> Firmware.compare(d.macVersion, v.version) == 0).count();
        byte[] bin = firmware.bytes(v);
        return ok(map("id", v.id, "deviceNums", count, "otaHistorySize", (bin.length + 1023) / 1024,
                "hardwareVersion", pkg.hardware, "macOtaCheckCode", firmware.checkCode(v),
                "otaHistoryDownloadUrl", base + Firmware.DOWNLOAD + v.fileName, "otaHistoryFileName", v.fileName,
                "otaHistorySaveUrl", v.fileName, "otaHistoryUpgradeInfo", v.upgradeInfo,
                "otaHistoryUploadTime", v.uploadTime, "otaHistoryVersion", v.version, "productPlatform", pkg.platform));
    }

    private Object otaStatus(Req r) {
        Device d = deviceBySn(r.user.uid, r.j("macSn"));
        if (d == null) throw new Fail("T10013", "设备不存在");
        String version = r.j("upgradeVersion"), status = r.j("upgradeStatus");
        d.otaStatus = status;
        if ("1".equals(status) && version != null) d.macVersion = version.replaceFirst("^[Vv]", "");
        d.updateTime = now();
        log("OTA status of " + d.macSn + ": " + status + " " + version);
        return ok(1);
    }

    private Object appForce(Req r) {
        String version = r.q("version");
        return ok(map("id", 1, "type", str(appVersion, "type"), "serverVersion", str(appVersion, "serverVersion"),
                "isForceUpgrade", version != null && Firmware.compare(version, str(appVersion, "forceBelow")) < 0,
                "upgradeTime", str(appVersion, "upgradeTime"), "apkUpgradeInfo", str(appVersion, "apkUpgradeInfo")));
    }

    // ------------------------------------------------------------------ modes, questionnaire, messages

    /** The modes, the user's resident ones first in the order the user saved them. */
    private List<JsonObject> modeList(User u) {
        List<JsonObject> resident = new ArrayList<>(java.util.Collections.nCopies(u.residents.size(), null));
        List<JsonObject> rest = new ArrayList<>();
        for (JsonElement e : modes) {
            JsonObject m = e.getAsJsonObject().deepCopy();
            m.remove("suits");
            int at = u.residents.indexOf(str(m, "modelChild"));
            m.addProperty("isResidentModel", at >= 0);
            if (at >= 0) resident.set(at, m);
            else rest.add(m);
        }
        resident.removeIf(m -> m == null);
        resident.addAll(rest);
        return resident;
    }

    JsonObject mode(String name) {
        for (JsonElement e : modes) if (name.equals(str(e.getAsJsonObject(), "modelChild"))) return e.getAsJsonObject();
        return null;
    }

    private Object setResidents(Req r) {
        List<String> names = new ArrayList<>();
        if (r.json().has("residentModels")) for (JsonElement e : r.json().getAsJsonArray("residentModels")) names.add(e.getAsString());
        if (names.size() != 6) throw new Fail("T10018", "请添加6个常驻模式");
        for (String n : names) if (mode(n) == null) throw new Fail("T10018", "模式不存在：" + n);
        r.user.residents = names;
        return ok(names.size());
    }

    private List<Object> questionnaireJson() {
        List<Object> l = new ArrayList<>();
        for (JsonElement e : questionnaire) {
            JsonObject g = e.getAsJsonObject();
            List<Object> children = new ArrayList<>();
            for (JsonElement o : g.getAsJsonArray("options")) children.add(map("modelChild", o.getAsString(), "index", children.size(), "selected", false));
            l.add(map("modelPattern", str(g, "modelPattern"), "modelOptionType", str(g, "modelOptionType"),
                    "childLineShowOptionNum", g.get("childLineShowOptionNum").getAsInt(), "modelChildList", children));
        }
        return l;
    }

    /** The option groups of the custom mode, with the options this user saved marked. */
    private List<Object> customJson(User u) {
        List<Object> l = new ArrayList<>();
        for (JsonElement e : customOptions) {
            JsonObject g = e.getAsJsonObject();
            String pattern = str(g, "modelPattern");
            List<String> chosen = u.custom.getOrDefault(pattern, List.of());
            List<Object> children = new ArrayList<>();
            for (JsonElement o : g.getAsJsonArray("options")) {
                String name = o.getAsJsonArray().get(0).getAsString();
                children.add(map("modelChild", name, "index", children.size(), "uniqueTopic", o.getAsJsonArray().get(1).getAsString(),
                        "isCustomizeModel", chosen.contains(name), "enabled", true));
            }
            l.add(map("modelPattern", pattern, "modelOptionType", str(g, "modelOptionType"),
                    "childLineShowOptionNum", g.get("childLineShowOptionNum").getAsInt(),
                    "modelPatternExplain", str(g, "modelPatternExplain"), "modelChildList", children));
        }
        return l;
    }

    private Object setCustom(Req r) {
        Map<String, List<String>> chosen = new LinkedHashMap<>();
        if (r.json().has("userCustomizeModeParams")) {
            for (JsonElement e : r.json().getAsJsonArray("userCustomizeModeParams")) {
                JsonObject g = e.getAsJsonObject();
                List<String> names = new ArrayList<>();
                if (g.has("modelChildList")) for (JsonElement n : g.getAsJsonArray("modelChildList")) names.add(n.getAsString());
                String pattern = str(g, "modelPattern");
                boolean known = false;
                for (JsonElement o : customOptions) known |= o.getAsJsonObject().get("modelPattern").getAsString().equals(pattern);
                if (!known) throw new Fail("T10018", "选项组不存在：" + pattern);
                chosen.put(pattern, names);
            }
        }
        if (chosen.isEmpty()) throw new Fail("T10018", "请至少选择一项");
        r.user.custom = chosen;
        return ok(1);
    }

    private Object addMessage(Req r) {
        String topic = r.j("topic"), message = r.j("message");
        if (topic == null || message == null) throw new Fail("T10001", "消息不完整");
        List<Map<String, Object>> l = messages.computeIfAbsent(r.user.uid, k -> new ArrayList<>());
        l.add(0, map("topic", topic, "message", message, "type", "1", "updateTime", now()));
        return ok(l.size());
    }

    private Object messagePage(Req r) {
        List<Map<String, Object>> all = messages.getOrDefault(r.user.uid, List.of());
        int size = Math.max(1, (int) parseLong(r.q("pageSize"))), page = Math.max(1, (int) parseLong(r.q("pageNum")));
        int from = Math.min(all.size(), (page - 1) * size), to = Math.min(all.size(), page * size);
        return ok(map("total", all.size(), "size", to - from, "pageNum", page, "pageSize", size,
                "startRow", to > from ? from + 1 : 0, "endRow", to, "pages", (all.size() + size - 1) / size,
                "list", all.subList(from, to)));
    }
}
