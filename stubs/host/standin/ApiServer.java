/*
 * Stand-in for the SPOZ web API server (R.string.api_url = http://127.0.0.1:18080): serves the
 * /spoz/api/<name> endpoints that api/ApiConnection calls (OkHttp multipart/form-data POSTs, a few
 * GETs), the web login page and the other plain web pages, the placeholder media files of its
 * catalogue (catalogue.json beside this file, media/ beside it) and the HLS address of the TOP build.
 * All state is kept in memory. Identity values (email, account, member_code, name) arrive already
 * encrypted by the app's ApiEncrypt; they are kept and compared as opaque keys and never decrypted. The web
 * login page takes them as the user types them and encrypts them with ApiEncrypt, as the real server does.
 * Community members are the exception: edit_member sends their code plain, and the server's own codes
 * ("M" + number) are kept plain and given encrypted, as the app stores them.
 * Replies are {"code":10000,"message":"...","data":[...]} with the keys each ApiConnection parser reads.
 *
 * In-process: ApiServer.start(18080) ... stop(). Standalone (README): main starts this server on 18080,
 * the status server stand-in (StatusServer) on 18083 and the FTP host (FtpHost) on port 21 or args[0].
 */
package standin;

import com.belnezo.spoz.api.ApiEncrypt;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class ApiServer {

    public static final int PORT = 18080;
    /** Codes the app's parsers know. */
    static final int OK = 10000, ACCOUNT_ERROR = 1001, REPEAT = 1002, NO_UPDATE = 1007,
            NO_EMAIL = 2006, NO_APP_NAME = 2022, NO_TRAINING_TYPE = 2024, WRONG_GAME = 2029,
            GAME_REPEAT = 2030, QR_USED = 2035, BAD_REQUEST = 2001, QR_INVALID = 2033;
    /** The password the app itself stores for accounts made with add_user skip=1 (ApiConnection.setAddUser). */
    static final String SKIP_PASSWORD = "6korZ4bp6WKNRTomJEkMur==";

    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

    private final HttpServer http;
    private final ExecutorService pool;
    private final String base;
    private final JsonObject catalogue;
    private final File dir;

    // ---- state ----
    private final Map<String, Member> members = new LinkedHashMap<>();
    private int nextMemberId = 1;
    private final List<Rec> records = new ArrayList<>();
    private final List<JsonObject> rawData = new ArrayList<>();
    private final Map<String, LinkedHashMap<String, String>> favourites = new HashMap<>();
    private final Map<String, LinkedHashMap<String, String>> areaFavourites = new HashMap<>();
    private final Map<String, List<Income>> incomes = new HashMap<>();
    private final Map<String, List<Contract>> contracts = new HashMap<>();
    private final Map<String, QrCode> qrCodes = new HashMap<>();
    private final Map<String, String> isBuy = new HashMap<>();
    /** key (member id or member code; a member's course is kept under both) -> date -> app name -> course items. */
    private final Map<String, TreeMap<String, LinkedHashMap<String, List<JsonObject>>>> aiDays = new HashMap<>();
    /** account -> member_id -> offline course of that member. */
    private final Map<String, LinkedHashMap<String, Offline>> offline = new HashMap<>();
    /** account -> group_id -> group. */
    private final Map<String, LinkedHashMap<Long, Group>> groups = new HashMap<>();
    /** account -> the gloves as set_bind_and_unbind last sent them ({index, member_code, bind_ble, is_bind}). */
    private final Map<String, JsonArray> gloves = new HashMap<>();
    /** account -> community members. */
    private final Map<String, List<AreaMember>> areaMembers = new HashMap<>();
    private final Map<String, Long> areaStamps = new HashMap<>();
    private int nextAreaMemberId = 1;

    static final class Member {
        String email, memberId, name, birthday = "", password = "";
        int sex = 1, height, weight;
    }

    static final class Rec {
        String key, videoCode, trainingCode, addTime;
        int score;
        JsonObject fields;
    }

    static final class Income {
        String type, income, rank, days, dayTime, addTime;
    }

    static final class Contract {
        String productItem = "", programType = "", enableDate = "", deadlineDate = "", serviceType = "",
                paykind = "", orderId = "", gmail = "", productToken = "", contractTime = "", qrcode = "";
    }

    static final class QrCode {
        String productItem;
        int months;
        String usedBy;
    }

    static final class Offline {
        String memberCode;
        TreeMap<String, JsonArray> days = new TreeMap<>();
    }

    static final class Group {
        String name, numberPeople;
        JsonArray devices = new JsonArray();
    }

    static final class AreaMember {
        String memberCode, name, sex, birthday, height, weight, areaMemberId;
    }

    private ApiServer(int port) throws IOException {
        this.base = "http://127.0.0.1:" + port;
        this.dir = findDir();
        String text = new String(readFile("catalogue.json"), StandardCharsets.UTF_8)
                .replace("http://127.0.0.1:18080", base);
        this.catalogue = JsonParser.parseString(text).getAsJsonObject();
        for (JsonElement e : catalogue.getAsJsonArray("videos")) {
            JsonObject v = e.getAsJsonObject();
            String url = v.get("download_url").getAsString();
            if (!v.has("filesize") && url.startsWith(base + "/media/")) {
                v.addProperty("filesize", readFile("media/" + url.substring((base + "/media/").length())).length);
            }
        }
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        pool = Executors.newFixedThreadPool(8);
        http.setExecutor(pool);
        http.createContext("/", this::handle);
        http.start();
    }

    public static ApiServer start(int port) throws IOException {
        return new ApiServer(port);
    }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    /** README command: API server on 18080, status server on 18083, FTP host on port args[0] (21 by default). */
    public static void main(String[] args) throws Exception {
        int ftpPort = args.length > 0 ? Integer.parseInt(args[0]) : 21;
        // the login page encrypts with the app's ApiEncrypt (AES/CBC/PKCS7Padding): a provider the plain JDK lacks
        java.security.Security.addProvider(new org.bouncycastle.jce.provider.BouncyCastleProvider());
        ApiServer api = start(PORT);
        StatusServer status = StatusServer.start(StatusServer.PORT);
        FtpHost ftp = FtpHost.start(ftpPort);
        System.out.println("API stand-in on " + api.base + ", status stand-in on http://127.0.0.1:"
                + StatusServer.PORT + ", FTP on 127.0.0.1:" + ftpPort + " (home " + ftp.home() + ")");
        Runtime.getRuntime().addShutdownHook(new Thread(() -> {
            ftp.stop();
            status.stop();
            api.stop();
        }));
        Thread.currentThread().join();
    }

    // ---- hooks for a test's own calls ----

    /** Registers a QR activation code that set_contract paykind 2 accepts once. */
    public synchronized void addQrCode(String code, String productItem, int months) {
        QrCode q = new QrCode();
        q.productItem = productItem;
        q.months = months;
        qrCodes.put(code, q);
    }

    /**
     * Builds today's AI course for a member, as the course builder page does: under its member id (the key of
     * the web pages) and its member code (the email get/set_ai_training_day send); an unknown key alone.
     */
    public synchronized void addDailyCourse(String memberKey, String appName, int... videoCodes) {
        List<JsonObject> items = new ArrayList<>();
        for (int code : videoCodes) {
            JsonObject v = video(String.valueOf(code));
            JsonObject item = new JsonObject();
            item.addProperty("video_code", code);
            item.addProperty("video_type", v == null ? "" : v.get("video_type").getAsString());
            item.addProperty("body_parts", "Hand");
            item.addProperty("isFinished", 0);
            items.add(item);
        }
        Member m = memberOf(memberKey);
        for (String key : m == null ? new String[]{memberKey} : new String[]{m.memberId, m.email}) {
            aiDays.computeIfAbsent(key, k -> new TreeMap<>())
                    .computeIfAbsent(today(), k -> new LinkedHashMap<>()).put(appName, items);
        }
    }

    /** The member whose member id or member code (email) is the key, or null. */
    private Member memberOf(String key) {
        for (Member m : members.values()) if (m.memberId.equals(key) || m.email.equals(key)) return m;
        return null;
    }

    /** The raw-data reports that set_spoz_rawdata_list has taken. */
    public synchronized List<JsonObject> rawData() {
        return new ArrayList<>(rawData);
    }

    /** Sets the score and multiple of every rule of an income type, as get_score_type then serves them. */
    public synchronized void setScoreRule(String incomeType, String score, String multiple) {
        for (JsonElement e : catalogue.getAsJsonArray("score_types")) {
            JsonObject rule = e.getAsJsonObject();
            if (rule.get("income_type").getAsString().equals(incomeType)) {
                rule.addProperty("score", score);
                rule.addProperty("multiple", multiple);
            }
        }
    }

    public String baseUrl() {
        return base;
    }

    // ---- HTTP plumbing ----

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getRawPath();
            Map<String, String> f = new HashMap<>();
            parseUrlEncoded(ex.getRequestURI().getRawQuery(), f);
            byte[] body = readAll(ex.getRequestBody());
            String ct = ex.getRequestHeaders().getFirst("Content-Type");
            if (ct != null && ct.startsWith("multipart/form-data")) {
                parseMultipart(body, ct, f);
            } else if (ct != null && ct.startsWith("application/x-www-form-urlencoded")) {
                parseUrlEncoded(new String(body, StandardCharsets.ISO_8859_1), f);
            }
            boolean post = "POST".equals(ex.getRequestMethod());
            if (path.startsWith("/spoz/api/get_latest_news/")) {
                sendHtml(ex, newsPage());
            } else if (path.startsWith("/spoz/api/")) {
                String name = path.substring("/spoz/api/".length());
                JsonObject reply;
                synchronized (this) {
                    reply = api(name, f);
                }
                if (reply == null) {
                    send(ex, 404, "text/plain", "no such endpoint".getBytes(StandardCharsets.UTF_8));
                } else {
                    send(ex, 200, "application/json; charset=utf-8", GSON.toJson(reply).getBytes(StandardCharsets.UTF_8));
                }
            } else if (path.startsWith("/spoz/app/index/spoz/0/")) {
                loginPage(ex, post, f);
            } else if (path.startsWith("/spoz/login/member_daily_task/")) {
                sendHtml(ex, dailyTaskPage(segment(path, 4)));
            } else if (path.startsWith("/spoz/login/member_daily_report/web/")) {
                sendHtml(ex, dailyReportPage(segment(path, 5), segment(path, 6), segment(path, 7)));
            } else if (path.startsWith("/spoz/login/member_profile/")) {
                courseBuilderPage(ex, post, segment(path, 4), f);
            } else if (path.startsWith("/spoz/login/member_training_video/")) {
                sendHtml(ex, rankingPage(segment(path, 5)));
            } else if (path.startsWith("/spoz/offline_course/")) {
                offlineCsv(ex, path);
            } else if (path.startsWith("/media/")) {
                media(ex, path.substring("/media/".length()));
            } else if (path.startsWith("/app/") && path.endsWith("/playlist.m3u8")) {
                String file = dec(path.substring("/app/".length(), path.length() - "/playlist.m3u8".length()));
                int seconds = videoSeconds(file);   // the stream plays as long as the catalogue's video_time
                String m3u8 = "#EXTM3U\n#EXT-X-VERSION:3\n#EXT-X-TARGETDURATION:" + seconds + "\n#EXT-X-MEDIA-SEQUENCE:0\n"
                        + "#EXTINF:" + seconds + ".0,\n" + base + "/media/" + file + "\n#EXT-X-ENDLIST\n";
                if (seconds == 0) send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
                else send(ex, 200, "application/vnd.apple.mpegurl", m3u8.getBytes(StandardCharsets.UTF_8));
            } else {
                send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            }
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    private static void send(HttpExchange ex, int status, String type, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        if (bytes.length > 0) {
            try (OutputStream os = ex.getResponseBody()) {
                os.write(bytes);
            }
        }
    }

    private static void sendHtml(HttpExchange ex, String html) throws IOException {
        send(ex, 200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) out.write(buf, 0, n);
        return out.toByteArray();
    }

    static void parseUrlEncoded(String s, Map<String, String> into) {
        if (s == null || s.isEmpty()) return;
        for (String pair : s.split("&")) {
            int i = pair.indexOf('=');
            String k = i < 0 ? pair : pair.substring(0, i);
            String v = i < 0 ? "" : pair.substring(i + 1);
            into.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
    }

    /** Small multipart/form-data parser: one value per field name, file parts kept as text. */
    static void parseMultipart(byte[] body, String contentType, Map<String, String> into) {
        String boundary = null;
        for (String p : contentType.split(";")) {
            p = p.trim();
            if (p.startsWith("boundary=")) boundary = p.substring(9).replace("\"", "");
        }
        if (boundary == null) return;
        String all = new String(body, StandardCharsets.ISO_8859_1);
        String delim = "--" + boundary;
        int pos = all.indexOf(delim);
        while (pos >= 0) {
            int start = pos + delim.length();
            if (all.startsWith("--", start)) break;
            int next = all.indexOf("\r\n" + delim, start);
            if (next < 0) break;
            String part = all.substring(start, next);
            if (part.startsWith("\r\n")) part = part.substring(2);
            int sep = part.indexOf("\r\n\r\n");
            if (sep >= 0) {
                String headers = part.substring(0, sep);
                String value = part.substring(sep + 4);
                String name = null;
                for (String h : headers.split("\r\n")) {
                    if (h.toLowerCase(Locale.ROOT).startsWith("content-disposition")) {
                        int n = h.indexOf("name=\"");
                        if (n >= 0) name = h.substring(n + 6, h.indexOf('"', n + 6));
                    }
                }
                if (name != null) {
                    into.put(name, new String(value.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
                }
            }
            pos = next + 2;
        }
    }

    private static String dec(String s) {
        return URLDecoder.decode(s.replace("+", "%2B"), StandardCharsets.UTF_8);
    }

    /** n-th segment of the raw path ("" at 0), URL-decoded; "" if absent. */
    private static String segment(String rawPath, int n) {
        String[] s = rawPath.split("/");
        return s.length > n ? dec(s[n]) : "";
    }

    private File findDir() {
        String p = System.getProperty("standin.dir");
        if (p != null) return new File(p);
        File f = new File("stubs/host/standin");
        return f.isDirectory() ? f : null;
    }

    private byte[] readFile(String rel) throws IOException {
        if (dir != null) {
            File f = new File(dir, rel);
            if (f.isFile()) return Files.readAllBytes(f.toPath());
        }
        try (InputStream in = ApiServer.class.getResourceAsStream("/standin/" + rel)) {
            if (in == null) throw new IOException("stand-in file not found: " + rel);
            return readAll(in);
        }
    }

    /** The catalogue's video_time of the video whose download_url is this media file; 0 if none. */
    private int videoSeconds(String file) {
        for (JsonElement e : catalogue.getAsJsonArray("videos")) {
            JsonObject v = e.getAsJsonObject();
            if (v.get("download_url").getAsString().endsWith("/media/" + file)) return v.get("video_time").getAsInt();
        }
        return 0;
    }

    private void media(HttpExchange ex, String name) throws IOException {
        name = dec(name);
        if (name.contains("/") || name.contains("..")) {
            send(ex, 404, "text/plain", new byte[0]);
            return;
        }
        byte[] bytes;
        try {
            bytes = readFile("media/" + name);
        } catch (IOException e) {
            send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            return;
        }
        String type = name.endsWith(".mp4") ? "video/mp4" : name.endsWith(".png") ? "image/png" : "text/plain; charset=utf-8";
        send(ex, 200, type, bytes);
    }

    // ---- replies ----

    private static JsonObject reply(int code, String message, JsonArray data) {
        JsonObject o = new JsonObject();
        o.addProperty("code", code);
        o.addProperty("message", message);
        o.add("data", data == null ? new JsonArray() : data);
        return o;
    }

    private static JsonObject ok(JsonArray data) {
        return reply(OK, "success", data);
    }

    private static JsonObject ok(JsonObject one) {
        JsonArray a = new JsonArray();
        a.add(one);
        return ok(a);
    }

    private static JsonObject fail(int code, String message) {
        return reply(code, message, new JsonArray());
    }

    private static String s(Map<String, String> f, String k) {
        String v = f.get(k);
        return v == null ? "" : v;
    }

    private static long toLong(String s) {
        try {
            return Long.parseLong(s.trim());
        } catch (RuntimeException e) {
            try {
                return (long) Double.parseDouble(s.trim());
            } catch (RuntimeException e2) {
                return 0;
            }
        }
    }

    private static JsonPrimitive number(String s) {
        try {
            return new JsonPrimitive(Long.parseLong(s.trim()));
        } catch (RuntimeException e) {
            try {
                return new JsonPrimitive(Double.parseDouble(s.trim()));
            } catch (RuntimeException e2) {
                return new JsonPrimitive(0);
            }
        }
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
    }

    private static String today() {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date());
    }

    // ---- endpoints ----

    private JsonObject api(String name, Map<String, String> f) {
        switch (name) {
            case "login": return login(f);
            case "add_user": return addUser(f);
            case "area_login": return areaLogin(f);
            case "edit_member": return editMember(f);
            case "reply_timestamps": return replyTimestamps(f);
            case "get_topic_area": return changedSince(catalogue.getAsJsonArray("topic_areas"), toLong(s(f, "set_timestamps")), null);
            case "get_song_topic": return f.containsKey("set_timestamps")
                    ? changedSince(catalogue.getAsJsonArray("song_topics"), toLong(s(f, "set_timestamps")), null)
                    : ok(catalogue.getAsJsonArray("song_topics"));
            case "get_song_team": return ok(catalogue.getAsJsonArray("song_teams"));
            case "get_download_video": return changedSince(catalogue.getAsJsonArray("videos"), toLong(s(f, "set_timestamps")), s(f, "video_type"));
            case "get_all_video": return changedSince(catalogue.getAsJsonArray("videos"), toLong(s(f, "set_timestamps")), null);
            case "set_workouts_records": return setWorkoutRecord(f);
            case "set_spoz_training_records": return setTrainingRecords(f);
            case "get_workouts_records": return getWorkoutRecords(f);
            case "set_spoz_rawdata_list": return setRawData(f);
            case "get_systime": {
                JsonObject o = new JsonObject();
                o.addProperty("systime", System.currentTimeMillis() / 1000);
                return ok(o);
            }
            case "set_video_favourite": return setFavourite(favourites, s(f, "email"), f);
            case "get_video_favourite": return getFavourite(favourites, s(f, "email"));
            case "set_area_video_favourite": return setFavourite(areaFavourites, s(f, "account"), f);
            case "get_area_video_favourite": return getFavourite(areaFavourites, s(f, "account"));
            case "get_score_type": return ok(catalogue.getAsJsonArray("score_types"));
            case "set_action_score": return setScore(f);
            case "get_action_score": return getScore(f);
            case "get_level_discount": return levelDiscount(f);
            case "set_member_isbuy": return setIsBuy(f);
            case "get_member_isbuy": return getIsBuy(f);
            case "get_api_version": {
                JsonObject o = new JsonObject();
                o.addProperty("version", catalogue.get("api_version").getAsString());
                return ok(o);
            }
            case "get_app_version": {
                JsonObject versions = catalogue.getAsJsonObject("app_version");
                if (!versions.has(s(f, "platform"))) return fail(BAD_REQUEST, "unknown platform");
                JsonObject o = new JsonObject();
                o.addProperty("version", versions.get(s(f, "platform")).getAsString());
                return ok(o);
            }
            case "set_contract": return setContract(f);
            case "get_member_service": return getMemberService(f);
            case "get_iap_processed_order": return getProcessedOrders(f);
            case "set_ai_training_day": return setAiTrainingDay(f);
            case "get_ai_training_day": return getAiTrainingDay(f);
            case "set_ai_offline_course": return setOfflineCourse(f);
            case "get_ai_offline_course": return getOfflineCourse(f);
            case "get_recommended_courses": return recommended(f);
            case "set_group_bind": return setGroupBind(f);
            case "get_group_bind": return getGroupBind(f);
            case "set_bind_and_unbind": return setBindAndUnbind(f);
            case "get_bind_and_unbind": return getBindAndUnbind(f);
            default: return null;
        }
    }

    // -- members --

    private static JsonObject memberJson(Member m, String password) {
        JsonObject o = new JsonObject();
        o.addProperty("email", m.email);
        o.addProperty("member_id", m.memberId);
        o.addProperty("name", m.name);
        o.addProperty("birthday", m.birthday);
        o.addProperty("sex", m.sex);
        o.addProperty("password", password);
        o.addProperty("height", m.height);
        o.addProperty("weight", m.weight);
        return o;
    }

    /** Creates the member on first sight of the key, else returns the stored one. */
    synchronized Member findOrCreate(String email, String name, Map<String, String> f) {
        Member m = members.get(email);
        if (m == null) {
            m = new Member();
            m.email = email;
            m.memberId = String.valueOf(nextMemberId++);
            m.name = name;
            m.birthday = s(f, "birthday");
            m.sex = (int) toLong(f.getOrDefault("sex", "1"));
            m.height = (int) toLong(s(f, "height"));
            m.weight = (int) toLong(s(f, "weight"));
            members.put(email, m);
        }
        return m;
    }

    private JsonObject login(Map<String, String> f) {
        Member m = members.get(s(f, "email"));
        if (m == null) return fail(ACCOUNT_ERROR, "account error");
        return ok(memberJson(m, m.password));
    }

    private JsonObject addUser(Map<String, String> f) {
        String email = s(f, "email");
        if (email.isEmpty()) return fail(NO_EMAIL, "please input email");
        boolean created = !members.containsKey(email);
        Member m = findOrCreate(email, s(f, "name"), f);
        if (created && "1".equals(s(f, "skip"))) {
            m.password = SKIP_PASSWORD;
            m.birthday = "2000-01-01";   // no form to fill in: the login page's default
            // the reply that creates the account carries no password yet: the app reads that as "new member"
            return ok(memberJson(m, ""));
        }
        return ok(memberJson(m, m.password));
    }

    private JsonObject areaMemberJson(String account, AreaMember a) {
        Member owner = members.get(account);
        JsonObject o = new JsonObject();
        o.addProperty("member_id", owner == null ? "0" : owner.memberId);
        o.addProperty("area_member_id", a.areaMemberId);
        o.addProperty("account", account);
        o.addProperty("member_code", ApiEncrypt.encryptData(a.memberCode));
        o.addProperty("name", a.name);
        o.addProperty("sex", (int) toLong(a.sex));
        o.addProperty("birthday", a.birthday);
        o.addProperty("height", (int) toLong(a.height));
        o.addProperty("weight", (int) toLong(a.weight));
        o.addProperty("area_name", owner == null ? "" : owner.name);
        return o;
    }

    private JsonObject areaLogin(Map<String, String> f) {
        String account = s(f, "account");
        JsonArray a = new JsonArray();
        for (AreaMember m : areaMembers.getOrDefault(account, List.of())) a.add(areaMemberJson(account, m));
        return ok(a);
    }

    private JsonObject editMember(Map<String, String> f) {
        String account = s(f, "account");
        if (account.isEmpty()) return fail(ACCOUNT_ERROR, "account error");
        List<AreaMember> list = areaMembers.computeIfAbsent(account, k -> new ArrayList<>());
        String code = s(f, "member_code");
        AreaMember found = null;
        for (AreaMember m : list) if (m.memberCode.equals(code)) found = m;
        String editType;
        if ("false".equals(s(f, "del_upload"))) {
            if (found == null) return fail(ACCOUNT_ERROR, "member not found");
            list.remove(found);
            editType = "delete";
        } else {
            // an add (ins_upload "false", as ApiConnection.addMemberInfo sends it) or an unknown code
            // makes a new member with a code of the server's own
            if ("false".equals(s(f, "ins_upload")) || found == null) {
                found = new AreaMember();
                found.areaMemberId = String.valueOf(nextAreaMemberId++);
                found.memberCode = "M" + found.areaMemberId;
                list.add(found);
                editType = "add";
            } else {
                editType = "update";
            }
            found.name = s(f, "member_name");
            found.sex = s(f, "sex");
            found.birthday = s(f, "birthday");
            found.height = s(f, "height");
            found.weight = s(f, "weight");
        }
        areaStamps.put(account, System.currentTimeMillis() / 1000);
        JsonObject o = new JsonObject();
        o.addProperty("account", account);
        o.addProperty("member_code", ApiEncrypt.encryptData(found.memberCode));
        o.addProperty("edit_type", editType);
        return ok(o);
    }

    private JsonObject replyTimestamps(Map<String, String> f) {
        String account = s(f, "account");
        long stamp = areaStamps.getOrDefault(account, 0L);
        JsonObject o = new JsonObject();
        o.addProperty("get_timestamps", String.valueOf(stamp));
        o.addProperty("is_buy", isBuy.containsKey(account) ? "1" : "0");
        if (stamp != 0) {
            JsonArray a = new JsonArray();
            for (AreaMember m : areaMembers.getOrDefault(account, List.of())) a.add(areaMemberJson(account, m));
            o.add("member_data", a);
        }
        return ok(o);
    }

    // -- catalogue --

    /** Entries changed after the client's timestamp (all of them when it is behind), else 1007. */
    private JsonObject changedSince(JsonArray all, long since, String videoType) {
        JsonArray matching = new JsonArray();
        long newest = 0;
        for (JsonElement e : all) {
            JsonObject o = e.getAsJsonObject();
            if (videoType != null && !hasGroupType(o, videoType)) continue;
            matching.add(o);
            newest = Math.max(newest, toLong(o.get("get_timestamps").getAsString()));
        }
        if (since > 0 && since >= newest) return fail(NO_UPDATE, "no update");
        return ok(matching);
    }

    private static boolean hasGroupType(JsonObject video, String type) {
        for (JsonElement g : video.getAsJsonArray("group_video")) {
            if (type.equals(g.getAsJsonObject().get("video_type").getAsString())) return true;
        }
        return false;
    }

    private JsonObject video(String code) {
        for (JsonElement e : catalogue.getAsJsonArray("videos")) {
            if (e.getAsJsonObject().get("video_code").getAsString().equals(code)) return e.getAsJsonObject();
        }
        return null;
    }

    // -- workout records --

    private Rec store(String key, JsonObject fields) {
        String training = fields.has("training_code") ? fields.get("training_code").getAsString() : "";
        records.removeIf(r -> r.key.equals(key) && r.trainingCode.equals(training) && !training.isEmpty());
        Rec r = new Rec();
        r.key = key;
        r.fields = fields;
        r.trainingCode = training;
        r.videoCode = fields.has("video_code") ? fields.get("video_code").getAsString() : "";
        r.score = (int) toLong(fields.has("score") ? fields.get("score").getAsString() : "0");
        String add = fields.has("add_time") ? fields.get("add_time").getAsString() : "";
        r.addTime = add.isEmpty() ? now() : add;
        records.add(r);
        return r;
    }

    /** Rank among records of the same video by score (ties share a rank). */
    private int rank(Rec r) {
        int higher = 0;
        for (Rec o : records) if (o.videoCode.equals(r.videoCode) && o.score > r.score) higher++;
        return higher + 1;
    }

    private JsonObject rankJson(Rec r) {
        int rank = rank(r);
        JsonObject o = new JsonObject();
        o.addProperty("email", r.key);
        o.addProperty("video_code", r.videoCode);
        o.addProperty("rank", String.valueOf(rank));
        o.addProperty("in_ranking", rank <= catalogue.get("ranking_size").getAsInt() ? "1" : "0");
        return o;
    }

    private static final String[] RECORD_FIELDS = {"training_code", "video_code", "difficulty", "duration", "correct",
            "calories", "score", "result_score", "start_time", "end_time", "add_time", "is_individual",
            "max_gyroscope", "max_gsensor", "avg_gyroscope", "avg_gsensor", "body_parts"};

    private JsonObject setWorkoutRecord(Map<String, String> f) {
        String email = s(f, "email");
        if (email.isEmpty()) return fail(NO_EMAIL, "please input email");
        JsonObject fields = new JsonObject();
        for (String k : RECORD_FIELDS) fields.addProperty(k, s(f, k));
        Rec r = store(email, fields);
        JsonObject o = rankJson(r);
        o.remove("email");
        return ok(o);
    }

    private JsonObject setTrainingRecords(Map<String, String> f) {
        JsonArray in;
        try {
            in = JsonParser.parseString(s(f, "post_data")).getAsJsonArray();
        } catch (RuntimeException e) {
            return fail(BAD_REQUEST, "post_data is not a JSON array");
        }
        List<Rec> stored = new ArrayList<>();
        for (JsonElement e : in) {
            JsonObject h = e.getAsJsonObject();
            JsonObject fields = new JsonObject();
            for (String k : RECORD_FIELDS) fields.addProperty(k, h.has(k) && !h.get(k).isJsonNull() ? h.get(k).getAsString() : "");
            stored.add(store(h.has("email") ? h.get("email").getAsString() : "", fields));
        }
        JsonArray out = new JsonArray();
        for (Rec r : stored) out.add(rankJson(r));
        return ok(out);
    }

    /** A sensor value as sent (one XyzData's text) back as the list HistoryData holds. */
    private static JsonArray sensorList(String sent) {
        JsonArray a = new JsonArray();
        if (sent == null || sent.isEmpty()) return a;
        try {
            JsonElement e = JsonParser.parseString(sent);
            if (e.isJsonObject()) a.add(e);
            else if (e.isJsonArray()) return e.getAsJsonArray();
        } catch (RuntimeException ignored) {
            // not JSON: nothing the app could read back
        }
        return a;
    }

    private JsonObject recordJson(Rec r) {
        JsonObject h = r.fields, o = new JsonObject();
        o.add("training_code", number(h.get("training_code").getAsString()));
        o.add("video_code", number(h.get("video_code").getAsString()));
        for (String k : new String[]{"difficulty", "duration", "correct", "calories", "score", "result_score"}) {
            o.add(k, number(h.get(k).getAsString()));
        }
        o.addProperty("start_time", h.get("start_time").getAsString());
        o.addProperty("end_time", h.get("end_time").getAsString());
        o.addProperty("add_time", r.addTime);
        o.addProperty("is_individual", h.get("is_individual").getAsString());
        o.addProperty("body_parts", h.get("body_parts").getAsString());
        o.addProperty("live_path", "");
        for (String k : new String[]{"max_gyroscope", "max_gsensor", "avg_gyroscope", "avg_gsensor"}) {
            o.add(k, sensorList(h.get(k).getAsString()));
        }
        return o;
    }

    private JsonObject getWorkoutRecords(Map<String, String> f) {
        String email = s(f, "email"), last = s(f, "last_time");
        JsonArray a = new JsonArray();
        for (Rec r : records) {
            if (r.key.equals(email) && (last.isEmpty() || r.addTime.compareTo(last) > 0)) a.add(recordJson(r));
        }
        return ok(a);
    }

    private JsonObject setRawData(Map<String, String> f) {
        try {
            for (JsonElement e : JsonParser.parseString(s(f, "post_data")).getAsJsonArray()) rawData.add(e.getAsJsonObject());
        } catch (RuntimeException e) {
            return fail(BAD_REQUEST, "post_data is not a JSON array");
        }
        return ok(new JsonArray());
    }

    // -- favourites --

    private JsonObject setFavourite(Map<String, LinkedHashMap<String, String>> store, String key, Map<String, String> f) {
        if (key.isEmpty()) return fail(NO_EMAIL, "please input email");
        String video = s(f, "video_code");
        LinkedHashMap<String, String> mine = store.computeIfAbsent(key, k -> new LinkedHashMap<>());
        if ("add".equals(s(f, "add_or_del"))) mine.put(video, s(f, "add_time"));
        else mine.remove(video);
        return ok(new JsonArray());
    }

    private JsonObject getFavourite(Map<String, LinkedHashMap<String, String>> store, String key) {
        JsonArray a = new JsonArray();
        for (Map.Entry<String, String> e : store.getOrDefault(key, new LinkedHashMap<>()).entrySet()) {
            JsonObject o = new JsonObject();
            o.addProperty("account", key);
            o.add("video_code", number(e.getKey()));
            o.addProperty("add_time", e.getValue());
            o.addProperty("add_or_del", "add");
            a.add(o);
        }
        return ok(a);
    }

    // -- income / coins --

    private JsonObject setScore(Map<String, String> f) {
        String email = s(f, "email");
        if (email.isEmpty()) return fail(NO_EMAIL, "please input email");
        String type = s(f, "income_type");
        boolean known = false;
        for (JsonElement e : catalogue.getAsJsonArray("score_types")) {
            if (e.getAsJsonObject().get("income_type").getAsString().equals(type)) known = true;
        }
        if (!known) return fail(BAD_REQUEST, "unknown income_type");
        Income i = new Income();
        i.type = type;
        i.income = s(f, "income");
        i.rank = s(f, "rank");
        i.days = s(f, "days");
        i.dayTime = s(f, "day_time");
        i.addTime = s(f, "add_time").isEmpty() ? now() : s(f, "add_time");
        String key = s(f, "member_code").isEmpty() ? email : s(f, "member_code");
        incomes.computeIfAbsent(key, k -> new ArrayList<>()).add(i);
        return ok(new JsonArray());
    }

    private JsonObject getScore(Map<String, String> f) {
        String key = s(f, "email");
        List<Income> list = incomes.getOrDefault(key, List.of());
        long subtotal = 0;
        String days = "0", dayTime = "";
        for (Income i : list) {
            subtotal += toLong(i.income);
            if (!i.days.isEmpty()) days = i.days;
            if (!i.dayTime.isEmpty()) dayTime = i.dayTime;
        }
        int best = 0;
        for (Rec r : records) {
            if (r.key.equals(key)) {
                int rk = rank(r);
                if (best == 0 || rk < best) best = rk;
            }
        }
        int received = 0;
        for (Income i : list) if ("ranking".equals(i.type) && i.rank.equals(String.valueOf(best))) received = 1;
        JsonObject o = new JsonObject();
        o.addProperty("subtotal", subtotal);
        o.addProperty("rank", best);
        o.addProperty("is_received", received);
        o.addProperty("days", days);
        o.addProperty("day_time", dayTime);
        return ok(o);
    }

    /** Consecutive training days of a key, ending today or yesterday. */
    private int continuousDays(String key) {
        Set<String> dates = new HashSet<>();
        for (Rec r : records) if (r.key.equals(key) && r.addTime.length() >= 10) dates.add(r.addTime.substring(0, 10));
        SimpleDateFormat fmt = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        Calendar c = Calendar.getInstance();
        if (!dates.contains(fmt.format(c.getTime()))) c.add(Calendar.DAY_OF_YEAR, -1);
        int n = 0;
        while (dates.contains(fmt.format(c.getTime()))) {
            n++;
            c.add(Calendar.DAY_OF_YEAR, -1);
        }
        return n;
    }

    private JsonObject levelDiscount(Map<String, String> f) {
        String key = s(f, "email");
        if (key.isEmpty()) return fail(NO_EMAIL, "please input email");
        int days = continuousDays(key);
        List<JsonObject> levels = new ArrayList<>();
        for (JsonElement e : catalogue.getAsJsonArray("levels")) levels.add(e.getAsJsonObject());
        levels.sort(Comparator.comparingInt(o -> o.get("min_days").getAsInt()));
        JsonObject cur = levels.get(0), next = null;
        for (JsonObject l : levels) {
            if (l.get("min_days").getAsInt() <= days) cur = l;
            else if (next == null) next = l;
        }
        JsonObject o = new JsonObject();
        o.addProperty("continuous_exercise_days", String.valueOf(days));
        o.addProperty("few_days_next_level", String.valueOf(next == null ? 0 : next.get("min_days").getAsInt() - days));
        o.add("this_level_name", cur.get("name"));
        o.add("this_offer_content", cur.get("offer"));
        o.add("next_offer_content", next == null ? new JsonArray() : next.get("offer"));
        return ok(o);
    }

    // -- glove licence --

    private JsonObject setIsBuy(Map<String, String> f) {
        String email = s(f, "email");
        if (email.isEmpty()) return fail(NO_EMAIL, "please input email");
        isBuy.put(email, s(f, "add_time").isEmpty() ? now() : s(f, "add_time"));
        return ok(new JsonArray());
    }

    private JsonObject getIsBuy(Map<String, String> f) {
        JsonObject o = new JsonObject();
        o.addProperty("is_buy", isBuy.containsKey(s(f, "email")) ? "1" : "0");
        return ok(o);
    }

    // -- contracts --

    /** "yyyy-MM-dd" (or "yyyy/MM/dd") becomes a full timestamp; end dates run to the end of the day. */
    private static String fullDate(String d, boolean end) {
        d = d.trim().replace('/', '-');
        if (d.matches("\\d+") && d.length() >= 12) {
            return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date(Long.parseLong(d)));
        }
        if (d.length() == 10) return d + (end ? " 23:59:59" : " 00:00:00");
        return d;
    }

    private static String programType(String months) {
        return ("1".equals(months) || "6".equals(months) || "12".equals(months)) ? "month_" + months : "";
    }

    private JsonObject setContract(Map<String, String> f) {
        String email = s(f, "email");
        if (email.isEmpty()) return fail(NO_EMAIL, "please input email");
        List<Contract> mine = contracts.computeIfAbsent(email, k -> new ArrayList<>());
        String paykind = s(f, "paykind");
        Contract c = new Contract();
        c.paykind = paykind;
        c.serviceType = paykind;
        switch (paykind) {
            case "1": {
                if (s(f, "orderid").isEmpty() || s(f, "startday").isEmpty() || s(f, "endday").isEmpty()) {
                    return fail(BAD_REQUEST, "orderid, startday and endday are required");
                }
                for (List<Contract> l : contracts.values()) {
                    for (Contract o : l) if (o.orderId.equals(s(f, "orderid"))) return fail(REPEAT, "order already processed");
                }
                c.orderId = s(f, "orderid");
                c.gmail = s(f, "gmail");
                c.productToken = s(f, "product_token");
                c.productItem = s(f, "product_item");
                c.contractTime = s(f, "contract_time");
                c.programType = programType(c.contractTime);
                c.enableDate = fullDate(s(f, "startday"), false);
                c.deadlineDate = fullDate(s(f, "endday"), true);
                mine.add(c);
                return ok(new JsonArray());
            }
            case "2": {
                QrCode q = qrCodes.get(s(f, "qrcodestr"));
                if (q == null) return fail(QR_INVALID, "invalid QR code");
                if (q.usedBy != null) return fail(QR_USED, "QR code already used");
                q.usedBy = email;
                Calendar cal = Calendar.getInstance();
                SimpleDateFormat fmt = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
                c.enableDate = fmt.format(cal.getTime());
                cal.add(Calendar.MONTH, q.months);
                c.deadlineDate = fmt.format(cal.getTime());
                c.productItem = q.productItem;
                c.contractTime = String.valueOf(q.months);
                c.programType = programType(c.contractTime);
                c.qrcode = s(f, "qrcodestr");
                mine.add(c);
                return ok(new JsonArray());
            }
            case "3": {
                if (s(f, "startday").isEmpty() || s(f, "endday").isEmpty() || s(f, "product_item").isEmpty()) {
                    return fail(BAD_REQUEST, "startday, endday and product_item are required");
                }
                mine.removeIf(o -> o.paykind.equals("3") && o.productItem.equals(s(f, "product_item")));
                c.productItem = s(f, "product_item");
                c.contractTime = s(f, "contract_time");
                c.programType = programType(c.contractTime);
                c.enableDate = fullDate(s(f, "startday"), false);
                c.deadlineDate = fullDate(s(f, "endday"), true);
                mine.add(c);
                return ok(new JsonArray());
            }
            default:
                return fail(BAD_REQUEST, "unknown paykind");
        }
    }

    private JsonObject getMemberService(Map<String, String> f) {
        JsonArray a = new JsonArray();
        for (Contract c : contracts.getOrDefault(s(f, "email"), List.of())) {
            JsonObject o = new JsonObject();
            o.addProperty("app_name", "spoz");
            o.addProperty("service_type", c.serviceType);
            o.addProperty("program_type", c.programType);
            o.addProperty("enable_date", c.enableDate);
            o.addProperty("deadline_date", c.deadlineDate);
            o.addProperty("product_item", c.productItem);
            a.add(o);
        }
        return ok(a);
    }

    private JsonObject getProcessedOrders(Map<String, String> f) {
        JsonArray a = new JsonArray();
        String email = s(f, "email");
        for (Contract c : contracts.getOrDefault(email, List.of())) {
            if (!c.paykind.equals("1")) continue;
            JsonObject o = new JsonObject();
            o.addProperty("email", email);
            o.addProperty("app_name", "spoz");
            o.addProperty("platform", s(f, "platform"));
            o.addProperty("startday", c.enableDate);
            o.addProperty("endday", c.deadlineDate);
            o.addProperty("orderid", c.orderId);
            o.addProperty("gmail", c.gmail);
            o.addProperty("product_token", c.productToken);
            o.addProperty("product_item", c.productItem);
            o.addProperty("contract_time", c.contractTime);
            a.add(o);
        }
        return ok(a);
    }

    // -- AI training days --

    private JsonObject setAiTrainingDay(Map<String, String> f) {
        if (s(f, "email").isEmpty()) return fail(NO_EMAIL, "please input email");
        if (s(f, "app_name").isEmpty()) return fail(NO_APP_NAME, "no app_name value");
        if (s(f, "training_type").isEmpty()) return fail(NO_TRAINING_TYPE, "no training_type value");
        LinkedHashMap<String, List<JsonObject>> day = aiDays.getOrDefault(s(f, "email"), new TreeMap<>()).get(today());
        List<JsonObject> items = day == null ? null : day.get(s(f, "app_name"));
        if (items != null) {
            for (JsonObject item : items) {
                if (item.get("video_code").getAsString().equals(s(f, "training_type"))) {
                    if (item.get("isFinished").getAsInt() == 1) return fail(GAME_REPEAT, "already finished");
                    item.addProperty("isFinished", 1);
                    return ok(new JsonArray());
                }
            }
        }
        return fail(WRONG_GAME, "not in today's course");
    }

    private JsonObject getAiTrainingDay(Map<String, String> f) {
        String app = s(f, "app_name");
        LinkedHashMap<String, List<JsonObject>> day = aiDays.getOrDefault(s(f, "email"), new TreeMap<>()).get(today());
        JsonArray a = new JsonArray();
        if (day != null) {
            for (Map.Entry<String, List<JsonObject>> e : day.entrySet()) {
                if (!app.equals("all") && !app.equals(e.getKey())) continue;
                JsonObject o = new JsonObject();
                o.addProperty("app_name", e.getKey());
                JsonArray items = new JsonArray();
                for (JsonObject item : e.getValue()) items.add(item);
                o.add("daily_training_data", items);
                a.add(o);
            }
        }
        return ok(a);
    }

    // -- offline courses --

    private JsonObject setOfflineCourse(Map<String, String> f) {
        String account = s(f, "account");
        if (account.isEmpty()) return fail(ACCOUNT_ERROR, "account error");
        JsonArray in;
        try {
            in = JsonParser.parseString(s(f, "data")).getAsJsonArray();
        } catch (RuntimeException e) {
            return fail(BAD_REQUEST, "data is not a JSON array");
        }
        LinkedHashMap<String, Offline> mine = offline.computeIfAbsent(account, k -> new LinkedHashMap<>());
        for (JsonElement e : in) {
            JsonObject o = e.getAsJsonObject();
            Offline m = mine.computeIfAbsent(o.get("member_id").getAsString(), k -> new Offline());
            m.memberCode = o.get("email").getAsString();
            m.days.put(o.get("date").getAsString(), o.getAsJsonArray("daily_training"));
        }
        return ok(new JsonArray());
    }

    private JsonObject getOfflineCourse(Map<String, String> f) {
        String account = s(f, "account");
        String start = s(f, "start_date").isEmpty() ? today() : s(f, "start_date");
        JsonArray a = new JsonArray();
        for (Map.Entry<String, Offline> e : offline.getOrDefault(account, new LinkedHashMap<>()).entrySet()) {
            JsonObject o = new JsonObject();
            o.addProperty("member_id", e.getKey());
            o.addProperty("member_code", e.getValue().memberCode);
            o.addProperty("course_csv_path", base + "/spoz/offline_course/" + URLEncoder.encode(account, StandardCharsets.UTF_8)
                    + "/" + URLEncoder.encode(e.getKey(), StandardCharsets.UTF_8) + "/" + start + ".csv");
            a.add(o);
        }
        // no course for the account: the code the app's parsers take as "none" (a 10000 reply means at least one)
        if (a.size() == 0) return fail(NO_UPDATE, "no offline course");
        return ok(a);
    }

    /** The 14-day course file DownloadAiOfflineCoursesService reads: JSON, from the days uploaded. */
    private void offlineCsv(HttpExchange ex, String rawPath) throws IOException {
        String[] p = rawPath.split("/");
        if (p.length < 6) {
            send(ex, 404, "text/plain", new byte[0]);
            return;
        }
        String account = dec(p[3]), memberId = dec(p[4]), start = p[5].replace(".csv", "");
        JsonArray list = new JsonArray();
        synchronized (this) {
            Offline m = offline.getOrDefault(account, new LinkedHashMap<>()).get(memberId);
            if (m == null) {
                send(ex, 404, "text/plain", new byte[0]);
                return;
            }
            Calendar c = Calendar.getInstance();
            SimpleDateFormat fmt = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
            try {
                c.setTime(fmt.parse(start));
            } catch (Exception ignored) {
                // unparsable start: today
            }
            for (int i = 0; i < 14; i++) {
                JsonObject day = new JsonObject();
                JsonArray training = m.days.get(fmt.format(c.getTime()));
                day.add("daily_training_data", training == null ? new JsonArray() : training);
                list.add(day);
                c.add(Calendar.DAY_OF_YEAR, 1);
            }
        }
        JsonObject app = new JsonObject();
        app.addProperty("app_name", "spoz");
        app.add("daily_training_list", list);
        JsonArray data = new JsonArray();
        data.add(app);
        JsonObject parent = new JsonObject();
        parent.add("data", data);
        JsonArray out = new JsonArray();
        out.add(parent);
        send(ex, 200, "text/csv; charset=utf-8", GSON.toJson(out).getBytes(StandardCharsets.UTF_8));
    }

    // -- recommendations --

    private JsonObject recommended(Map<String, String> f) {
        String key = null;
        for (Member m : members.values()) if (m.memberId.equals(s(f, "member_id"))) key = m.email;
        for (List<AreaMember> l : areaMembers.values()) {
            for (AreaMember a : l) if (a.areaMemberId.equals(s(f, "area_member_id"))) key = a.memberCode;
        }
        // history of that member; when the (encrypted) id matches no stored member, the history of all members
        List<Rec> history = new ArrayList<>();
        for (Rec r : records) if (key == null || r.key.equals(key)) history.add(r);
        if (history.isEmpty()) return fail(NO_UPDATE, "no recommended courses");
        Map<String, Integer> typeCount = new HashMap<>(), videoCount = new HashMap<>();
        for (Rec r : history) {
            videoCount.merge(r.videoCode, 1, Integer::sum);
            JsonObject v = video(r.videoCode);
            if (v != null) typeCount.merge(v.get("video_type").getAsString(), 1, Integer::sum);
        }
        String favType = typeCount.entrySet().stream().max(Map.Entry.comparingByValue()).map(Map.Entry::getKey).orElse("");
        List<JsonObject> videos = new ArrayList<>();
        for (JsonElement e : catalogue.getAsJsonArray("videos")) {
            if (e.getAsJsonObject().get("is_disabled").getAsInt() == 0) videos.add(e.getAsJsonObject());
        }
        // not yet trained first, then the member's favourite type, then least trained
        videos.sort(Comparator.<JsonObject>comparingInt(v -> videoCount.containsKey(v.get("video_code").getAsString()) ? 1 : 0)
                .thenComparingInt(v -> v.get("video_type").getAsString().equals(favType) ? 0 : 1)
                .thenComparingInt(v -> videoCount.getOrDefault(v.get("video_code").getAsString(), 0)));
        JsonArray a = new JsonArray();
        for (int i = 0; i < Math.min(3, videos.size()); i++) {
            JsonObject o = new JsonObject();
            o.addProperty("video_code", videos.get(i).get("video_code").getAsString());
            o.addProperty("video_type", videos.get(i).get("video_type").getAsString());
            o.addProperty("is_course", "0");
            a.add(o);
        }
        return ok(a);
    }

    // -- BLE groups --

    private JsonObject setGroupBind(Map<String, String> f) {
        String account = s(f, "account");
        if (account.isEmpty()) return fail(ACCOUNT_ERROR, "account error");
        long id = toLong(s(f, "group_id"));
        LinkedHashMap<Long, Group> mine = groups.computeIfAbsent(account, k -> new LinkedHashMap<>());
        if ("2".equals(s(f, "group_state"))) {
            mine.remove(id);
            return ok(new JsonArray());
        }
        Group g = mine.computeIfAbsent(id, k -> new Group());
        g.name = s(f, "group_name");
        g.numberPeople = s(f, "number_people");
        try {
            g.devices = JsonParser.parseString(s(f, "data")).getAsJsonArray();
        } catch (RuntimeException e) {
            return fail(BAD_REQUEST, "data is not a JSON array");
        }
        return ok(new JsonArray());
    }

    private JsonObject getGroupBind(Map<String, String> f) {
        JsonArray a = new JsonArray();
        for (Map.Entry<Long, Group> e : groups.getOrDefault(s(f, "account"), new LinkedHashMap<>()).entrySet()) {
            JsonObject o = new JsonObject();
            o.addProperty("group_id", e.getKey());
            o.addProperty("group_name", e.getValue().name);
            o.addProperty("number_people", e.getValue().numberPeople);
            JsonArray devices = new JsonArray();
            for (JsonElement d : e.getValue().devices) {
                JsonObject in = d.getAsJsonObject(), out = new JsonObject();
                out.add("index", number(in.get("index").getAsString()));
                out.addProperty("member_code", in.has("member_code") && !in.get("member_code").isJsonNull() ? in.get("member_code").getAsString() : "");
                out.addProperty("bind_ble", in.has("bind_ble") && !in.get("bind_ble").isJsonNull() ? in.get("bind_ble").getAsString() : "");
                devices.add(out);
            }
            o.add("device", devices);
            a.add(o);
        }
        return ok(a);
    }

    private JsonObject setBindAndUnbind(Map<String, String> f) {
        String account = s(f, "account");
        if (account.isEmpty()) return fail(ACCOUNT_ERROR, "account error");
        try {
            gloves.put(account, JsonParser.parseString(s(f, "data")).getAsJsonArray());
        } catch (RuntimeException e) {
            return fail(BAD_REQUEST, "data is not a JSON array");
        }
        return ok(new JsonArray());
    }

    /** The account's gloves: every index set_bind_and_unbind sent, with its bind_ble ("" once unbound). */
    private JsonObject getBindAndUnbind(Map<String, String> f) {
        TreeMap<Long, String> byIndex = new TreeMap<>();
        for (JsonElement d : gloves.getOrDefault(s(f, "account"), new JsonArray())) {
            JsonObject o = d.getAsJsonObject();
            byIndex.put(toLong(o.get("index").getAsString()), o.has("bind_ble") ? o.get("bind_ble").getAsString() : "");
        }
        JsonArray a = new JsonArray();
        for (Map.Entry<Long, String> e : byIndex.entrySet()) {
            JsonObject o = new JsonObject();
            o.addProperty("index", e.getKey());
            o.addProperty("bind_ble", e.getValue());
            a.add(o);
        }
        return ok(a);
    }

    // ---- web pages ----

    private static String esc(String s) {
        return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private static String page(String title, String body) {
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + esc(title) + "</title></head><body><h1>"
                + esc(title) + "</h1>" + body + "</body></html>";
    }

    /**
     * GET: the login form. POST (email, name, ... as the user types them): creates or finds the member under the
     * email encrypted as the app's ApiEncrypt does and redirects to the app's link
     * com.dalrito.spoz://login?data={"data":{email,password,name,member_id}} with email and name so encrypted.
     */
    private void loginPage(HttpExchange ex, boolean post, Map<String, String> f) throws IOException {
        if (!post || s(f, "email").isEmpty()) {
            sendHtml(ex, page("SPOZ login", "<form method=\"post\">"
                    + "<p>Email <input name=\"email\" type=\"text\"></p>"
                    + "<p>Name <input name=\"name\" type=\"text\"></p>"
                    + "<p>Birthday <input name=\"birthday\" type=\"text\" value=\"2000-01-01\"></p>"
                    + "<p>Sex (1 male, 0 female) <input name=\"sex\" type=\"text\" value=\"1\"></p>"
                    + "<p>Height <input name=\"height\" type=\"text\" value=\"170\"></p>"
                    + "<p>Weight <input name=\"weight\" type=\"text\" value=\"60\"></p>"
                    + "<p><input type=\"submit\" value=\"Login\"></p></form>"));
            return;
        }
        Member m;
        synchronized (this) {
            m = findOrCreate(ApiEncrypt.encryptData(s(f, "email")), ApiEncrypt.encryptData(s(f, "name").isEmpty() ? s(f, "email") : s(f, "name")), f);
        }
        JsonObject inner = new JsonObject();
        inner.addProperty("email", m.email);
        inner.addProperty("password", m.password);
        inner.addProperty("name", m.name);
        inner.addProperty("member_id", m.memberId);
        JsonObject outer = new JsonObject();
        outer.add("data", inner);
        String link = "com.dalrito.spoz://login?data="
                + URLEncoder.encode(GSON.toJson(outer), StandardCharsets.UTF_8).replace("+", "%20");
        ex.getResponseHeaders().set("Location", link);
        byte[] html = page("SPOZ login", "<a href=\"" + esc(link) + "\">continue</a>").getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
        ex.sendResponseHeaders(302, html.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(html);
        }
    }

    private String videoName(JsonObject v) {
        JsonArray names = v.getAsJsonArray("video_name");
        return names.size() > 0 ? names.get(0).getAsJsonObject().get("name").getAsString() : v.get("video_code").getAsString();
    }

    /**
     * Today's course of the member; each video links to the training link the app parses (StringAnalysis):
     * com.dalrito.spoz[-community].training://?data={"account","memberCode","data":[the day's items, the
     * tapped one first]}, URL-encoded.
     */
    private synchronized String dailyTaskPage(String member) {
        StringBuilder b = new StringBuilder();
        LinkedHashMap<String, List<JsonObject>> day = aiDays.getOrDefault(member, new TreeMap<>()).get(today());
        Member m = memberOf(member);
        String code = m == null ? member : m.email;
        if (day == null || day.isEmpty()) {
            b.append("<p>No course for today.</p>");
        } else {
            for (Map.Entry<String, List<JsonObject>> e : day.entrySet()) {
                b.append("<h2>").append(esc(e.getKey())).append("</h2><ul>");
                List<JsonObject> items = e.getValue();
                String scheme = e.getKey().equals("spoz_community") ? "com.dalrito.spoz-community.training://?data="
                        : e.getKey().equals("spoz") ? "com.dalrito.spoz.training://?data=" : null;
                for (int i = 0; i < items.size(); i++) {
                    JsonObject item = items.get(i);
                    JsonObject v = video(item.get("video_code").getAsString());
                    String name = esc(v == null ? item.get("video_code").getAsString() : videoName(v));
                    if (scheme != null) {
                        JsonArray data = new JsonArray();
                        for (int k = 0; k < items.size(); k++) data.add(items.get((i + k) % items.size()));
                        JsonObject course = new JsonObject();
                        course.addProperty("account", code);
                        course.addProperty("memberCode", code);
                        course.add("data", data);
                        String link = scheme + URLEncoder.encode(GSON.toJson(course), StandardCharsets.UTF_8).replace("+", "%20");
                        name = "<a href=\"" + esc(link) + "\">" + name + "</a>";
                    }
                    b.append("<li>").append(name).append(item.get("isFinished").getAsInt() == 1 ? " (done)" : "").append("</li>");
                }
                b.append("</ul>");
            }
        }
        return page("Daily course " + today(), b.toString());
    }

    /** The member's records whose day (add_time) lies in from..to, as HealthPassportActivity opens it. */
    private synchronized String dailyReportPage(String from, String to, String member) {
        Member m = memberOf(member);
        String key = m == null ? member : m.email;
        StringBuilder b = new StringBuilder("<table><tr><th>Video</th><th>Score</th><th>Calories</th><th>Time</th></tr>");
        for (Rec r : records) {
            String day = r.addTime.length() >= 10 ? r.addTime.substring(0, 10) : r.addTime;
            if (!r.key.equals(key) || day.compareTo(from) < 0 || day.compareTo(to) > 0) continue;
            JsonObject v = video(r.videoCode);
            b.append("<tr><td>").append(esc(v == null ? r.videoCode : videoName(v))).append("</td><td>").append(r.score)
                    .append("</td><td>").append(esc(r.fields.get("calories").getAsString())).append("</td><td>")
                    .append(esc(r.addTime)).append("</td></tr>");
        }
        b.append("</table>");
        return page("Daily report " + from + (from.equals(to) ? "" : " - " + to), b.toString());
    }

    /** GET: list of catalogue videos; POST (video_code=...): today's course for the member. */
    private void courseBuilderPage(HttpExchange ex, boolean post, String member, Map<String, String> f) throws IOException {
        if (post && !s(f, "video_code").isEmpty()) {
            List<Integer> codes = new ArrayList<>();
            for (String c : s(f, "video_code").split(",")) if (video(c.trim()) != null) codes.add(Integer.parseInt(c.trim()));
            addDailyCourse(member, "spoz", codes.stream().mapToInt(Integer::intValue).toArray());
            sendHtml(ex, dailyTaskPage(member));
            return;
        }
        StringBuilder b = new StringBuilder("<form method=\"post\"><p>Video codes, comma separated: "
                + "<input name=\"video_code\" type=\"text\"></p><ul>");
        for (JsonElement e : catalogue.getAsJsonArray("videos")) {
            JsonObject v = e.getAsJsonObject();
            b.append("<li>").append(v.get("video_code").getAsString()).append(" ").append(esc(videoName(v))).append("</li>");
        }
        b.append("</ul><p><input type=\"submit\" value=\"Build today's course\"></p></form>");
        sendHtml(ex, page("Course builder", b.toString()));
    }

    private synchronized String rankingPage(String videoCode) {
        List<Rec> list = new ArrayList<>();
        for (Rec r : records) if (r.videoCode.equals(videoCode)) list.add(r);
        list.sort(Comparator.comparingInt((Rec r) -> -r.score));
        StringBuilder b = new StringBuilder("<table><tr><th>Rank</th><th>Member</th><th>Score</th><th>Date</th></tr>");
        for (Rec r : list) {
            Member m = members.get(r.key);
            b.append("<tr><td>").append(rank(r)).append("</td><td>").append(m == null ? "-" : "#" + m.memberId)
                    .append("</td><td>").append(r.score).append("</td><td>").append(esc(r.addTime)).append("</td></tr>");
        }
        b.append("</table>");
        JsonObject v = video(videoCode);
        return page("Ranking " + (v == null ? videoCode : videoName(v)), b.toString());
    }

    private String newsPage() {
        StringBuilder b = new StringBuilder();
        for (JsonElement e : catalogue.getAsJsonArray("news")) {
            JsonObject n = e.getAsJsonObject();
            b.append("<h2>").append(esc(n.get("date").getAsString())).append(" ").append(esc(n.get("title").getAsString()))
                    .append("</h2><p>").append(esc(n.get("text").getAsString())).append("</p>");
        }
        return page("News", b.toString());
    }
}
