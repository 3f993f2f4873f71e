/*
 * Stands in for the app's backend, which cannot be had. Plain JDK (com.sun.net.httpserver), data in
 * memory, one listener on 127.0.0.1. It answers every path the app posts ("habit/..." with a
 * form-urlencoded UTF-8 body, habit/postPayInfo from xly/Http's report of an Alipay attempt among
 * them) in the envelope ApiParser reads, {"ret":bool,"msg":"...","data":...}, with "data" and its
 * lists sent as nested JSON (the app runs Android's org.json, whose getString returns nested
 * values as their JSON text). It also serves Qiniu's form upload (POST "/"), the uploaded pictures
 * (GET /pic/<key>), its own images (/img/*.png), soup pages (/soup/<id>) and an unpaid pay page
 * (/pay/<orderId>). Nothing is ever paid; VIP is set only by setVip().
 *
 * Reply "data" of ten of these paths:
 *   habit/getAppConfig       {"mediaOpen":bool,"mp4Url":string}             (no token needed)
 *   habit/get7nyUpToken      {"upToken":string}                            (Qiniu "ak:sign:policy")
 *   habit/getTodaySignDiary  SignDiary {diaryId,habitId,time,userId,diaryContent,diaryImage,delete},
 *                            or {} when today has no diary                  (param habitId)
 *   habit/getExpNotes        {"list":[ExpNotes...]}                        newest first
 *   habit/getStealExpList    {"list":[ExpNotes...]}                        notes < 0, at most 5
 *   habit/getExpBoard        {"list":[User...]}  no token; todayTotalAdd = gain since zeroTime
 *                            (param zeroTime, epoch ms; absent = today 00:00), top 10
 *   habit/getSoupList        {"list":[{soupId:int,image,title,subTitle,url}...]}
 *   habit/getNewFeature      {"list":[{featureId:int,title,content,likeNum:int,liked:bool,createTime:long}...]}
 *   habit/getExpChart        {"list":[{label:"MM-dd",value:"<number as string>"}...]}  last 7 days
 *   habit/expTurntable       {"index":int}  a slot of LOTTERY_SLOTS
 * ExpNotes = {id,userId,type,time,notes,habitId,stealUserId,stealUserName,stealUserHead,stealTime}.
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

public class StubServer {

    /** The lottery's slots, in the order a turntable view draws them; expTurntable answers an index. */
    public static final String[] LOTTERY_SLOTS =
            {"+5修为", "谢谢参与", "+10修为", "+20修为", "谢谢参与", "+30修为", "+15修为", "+100修为"};
    /** Exp paid by each slot (0 = nothing). */
    public static final int[] LOTTERY_EXP = {5, 0, 10, 20, 0, 30, 15, 100};
    /** Relative chance of each slot. */
    public static final int[] LOTTERY_WEIGHT = {30, 25, 20, 10, 25, 5, 15, 1};

    /** Paths answered without userId+token. */
    private static final Set<String> OPEN = new HashSet<>(Arrays.asList("habit/login",
            "habit/loginByPhoneNumber", "habit/loginByWeChat", "habit/loginByQQ", "habit/getSmsCode",
            "habit/getVipPrice", "habit/getVipSale", "habit/getUpdate", "habit/getAppConfig"));

    public static final String TOKEN_EXPIRED = "用户登录Token过期";

    interface Handler {
        Object handle(Req r) throws Fail;
    }

    /** A refused call: answered as ret false with this message. */
    static class Fail extends Exception {
        Fail(String msg) {
            super(msg);
        }
    }

    /** One request: its form params (missing values read as "" / 0) and the signed-in user. */
    static class Req {
        final Map<String, String> p;
        Store.User user;

        Req(Map<String, String> p) {
            this.p = p;
        }

        String str(String k) {
            String v = p.get(k);
            return v == null ? "" : v;
        }

        int integer(String k) {
            try {
                return Integer.parseInt(str(k).trim());
            } catch (NumberFormatException e) {
                return 0;
            }
        }

        long lng(String k) {
            try {
                return Long.parseLong(str(k).trim());
            } catch (NumberFormatException e) {
                return 0;
            }
        }
    }

    private final int port;
    private final Object lock = new Object();
    private Store store;
    private Map<String, Handler> handlers;
    private HttpServer http;
    private ExecutorService pool;
    private final java.util.concurrent.atomic.AtomicLong served = new java.util.concurrent.atomic.AtomicLong();

    public StubServer(int port) {
        this.port = port;
        reset();
    }

    public void start() throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        pool = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stub-server");
            t.setDaemon(true);
            return t;
        });
        http.setExecutor(pool);
        http.createContext("/", this::serve);
        http.start();
    }

    public void stop() {
        if (http != null) http.stop(0);
        if (pool != null) pool.shutdownNow();
        http = null;
        pool = null;
    }

    /** Clears all state and settings back to the initial seed. */
    public void reset() {
        synchronized (lock) {
            store = new Store(baseUrl());
            handlers = new HashMap<>();
            new HabitApi(store).register(handlers);
            new ExpApi(store).register(handlers);
            new UserApi(store).register(handlers);
        }
    }

    /** "http://127.0.0.1:<port>/", the app's base URL when port is 18731. */
    public String baseUrl() {
        return "http://127.0.0.1:" + port + "/";
    }

    // ---------------------------------------------------------------- HTTP
    private void serve(HttpExchange ex) throws IOException {
        try {
            String path = URLDecoder.decode(ex.getRequestURI().getRawPath(), StandardCharsets.UTF_8);
            byte[] body = ex.getRequestBody().readAllBytes();
            if (path.startsWith("/habit/")) {
                api(ex, path.substring(1), body);
            } else if (path.equals("/") && "POST".equals(ex.getRequestMethod())) {
                upload(ex, body);
            } else if (path.startsWith("/pic/")) {
                byte[] data;
                String type;
                synchronized (lock) {
                    data = store.uploads.get(path.substring(5));
                    type = store.uploadTypes.get(path.substring(5));
                }
                if (data == null) send(ex, 404, "text/plain; charset=UTF-8", bytes("not found"));
                else send(ex, 200, type, data);
            } else if (path.startsWith("/img/") && path.endsWith(".png")) {
                send(ex, 200, "image/png", png(path.hashCode(), 96));
            } else if (path.startsWith("/soup/")) {
                soupPage(ex, path.substring(6));
            } else if (path.startsWith("/pay/")) {
                Store.Order o;
                synchronized (lock) {
                    o = store.orders.get(Integer.parseInt(path.substring(5)));
                    if (o != null) o.pageVisits++;
                }
                if (o == null) send(ex, 404, "text/plain; charset=UTF-8", bytes("no such order"));
                else send(ex, 200, "text/html; charset=UTF-8", bytes("<html><head><meta charset=\"utf-8\"><title>支付</title>"
                        + "</head><body><p>订单 " + o.orderId + " ¥" + esc(o.amount) + "："
                        + (o.paid ? "已支付" : "未支付 (unpaid)") + "</p></body></html>"));
            } else {
                send(ex, 404, "text/plain; charset=UTF-8", bytes("not found"));
            }
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, "text/plain; charset=UTF-8", bytes("error"));
        } finally {
            ex.close();
            served.incrementAndGet();
        }
    }

    /** How many requests have been answered so far (tests wait until it stops moving). */
    public long requestCount() {
        return served.get();
    }

    private void api(HttpExchange ex, String path, byte[] body) throws IOException {
        Map<String, String> params = new HashMap<>();
        parseForm(ex.getRequestURI().getRawQuery(), params);
        parseForm(new String(body, StandardCharsets.UTF_8), params);
        Map<String, Object> reply;
        synchronized (lock) {
            reply = call(path, params);
        }
        System.out.println("[stub-server] " + path + " -> " + reply.get("ret")
                + (Boolean.TRUE.equals(reply.get("ret")) ? "" : " " + reply.get("msg")));
        send(ex, 200, "application/json; charset=UTF-8", bytes(Json.write(reply)));
    }

    /** Runs one API call under the lock: day rules, token check, the handler, the envelope. */
    private Map<String, Object> call(String path, Map<String, String> params) {
        Handler h = handlers.get(path);
        if (h == null) return Json.obj("ret", false, "msg", "接口不存在: " + path, "data", Json.obj());
        try {
            store.applyDayRules();
            Req r = new Req(params);
            if (!OPEN.contains(path)) {
                Integer uid = store.tokens.get(r.str("token"));
                if (uid == null || uid != r.integer("userId")) throw new Fail(TOKEN_EXPIRED);
                r.user = store.users.get(uid);
            }
            return Json.obj("ret", true, "msg", "成功", "data", h.handle(r));
        } catch (Fail f) {
            return Json.obj("ret", false, "msg", f.getMessage(), "data", Json.obj());
        } catch (RuntimeException e) {
            e.printStackTrace();
            return Json.obj("ret", false, "msg", "服务器内部错误", "data", Json.obj());
        }
    }

    private static void parseForm(String s, Map<String, String> into) {
        if (s == null || s.isEmpty()) return;
        for (String pair : s.split("&")) {
            int i = pair.indexOf('=');
            String k = i < 0 ? pair : pair.substring(0, i);
            String v = i < 0 ? "" : pair.substring(i + 1);
            into.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
    }

    private static byte[] bytes(String s) {
        return s.getBytes(StandardCharsets.UTF_8);
    }

    private static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    private static void send(HttpExchange ex, int code, String type, byte[] data) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, data.length == 0 ? -1 : data.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(data);
        }
    }

    private void soupPage(HttpExchange ex, String id) throws IOException {
        Store.Soup p;
        synchronized (lock) {
            try {
                p = store.soups.get(Integer.parseInt(id));
            } catch (NumberFormatException e) {
                p = null;
            }
        }
        if (p == null || !p.published) {
            send(ex, 404, "text/plain; charset=UTF-8", bytes("not found"));
            return;
        }
        send(ex, 200, "text/html; charset=UTF-8", bytes("<html><head><meta charset=\"utf-8\"><title>"
                + esc(p.title) + "</title></head><body><h2>" + esc(p.title) + "</h2><h4>" + esc(p.subTitle)
                + "</h4><img src=\"" + p.image + "\"/><p>" + esc(p.body) + "</p></body></html>"));
    }

    // ---------------------------------------------------------------- Qiniu form upload
    /**
     * Qiniu's form upload, minimally: multipart/form-data with fields token, key (optional), crc32
     * (ignored) and file. The token must be one get7nyUpToken handed out. Replies {"hash","key"}.
     */
    private void upload(HttpExchange ex, byte[] body) throws Exception {
        String ct = ex.getRequestHeaders().getFirst("Content-Type");
        int b = ct == null ? -1 : ct.indexOf("boundary=");
        ex.getResponseHeaders().set("X-Reqid", Long.toHexString(System.nanoTime()));
        if (b < 0) {
            send(ex, 400, "application/json", bytes("{\"error\":\"not multipart\"}"));
            return;
        }
        String boundary = ct.substring(b + 9).replace("\"", "").split(";")[0].trim();
        Map<String, String> fields = new HashMap<>();
        byte[] file = null;
        String fileType = "application/octet-stream";
        for (byte[] part : splitParts(body, bytes("--" + boundary))) {
            int sep = indexOf(part, bytes("\r\n\r\n"), 0);
            if (sep < 0) continue;
            String head = new String(part, 0, sep, StandardCharsets.UTF_8);
            byte[] content = Arrays.copyOfRange(part, sep + 4, part.length);
            String name = attr(head, "name");
            if ("file".equals(name)) {
                file = content;
                for (String line : head.split("\r\n")) {
                    if (line.toLowerCase().startsWith("content-type:")) fileType = line.substring(13).trim();
                }
            } else if (name != null) {
                fields.put(name, new String(content, StandardCharsets.UTF_8));
            }
        }
        String hash = file == null ? "" : hash(file);
        String key = fields.getOrDefault("key", hash);
        synchronized (lock) {
            // Only membership in upTokens is checked. Qiniu also checks the token's signature, the
            // policy's scope against the key and its deadline, so an expired token or a key
            // outside the scope passes here where Qiniu would refuse it.
            if (!store.upTokens.contains(fields.get("token"))) {
                send(ex, 401, "application/json", bytes("{\"error\":\"bad token\"}"));
                return;
            }
            if (file == null) {
                send(ex, 400, "application/json", bytes("{\"error\":\"file is empty\"}"));
                return;
            }
            store.uploads.put(key, file);
            store.uploadTypes.put(key, fileType);
        }
        System.out.println("[stub-server] upload " + key + " (" + file.length + " bytes)");
        send(ex, 200, "application/json", bytes(Json.write(Json.obj("hash", hash, "key", key))));
    }

    /** The parts between boundary lines, each without its leading CRLF and trailing CRLF. */
    private static List<byte[]> splitParts(byte[] body, byte[] boundary) {
        List<byte[]> parts = new ArrayList<>();
        int i = indexOf(body, boundary, 0);
        while (i >= 0) {
            int start = i + boundary.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') break;
            start += 2;   // CRLF after the boundary line
            int next = indexOf(body, boundary, start);
            if (next < 0) break;
            parts.add(Arrays.copyOfRange(body, start, Math.max(start, next - 2)));
            i = next;
        }
        return parts;
    }

    private static int indexOf(byte[] a, byte[] b, int from) {
        outer:
        for (int i = from; i <= a.length - b.length; i++) {
            for (int j = 0; j < b.length; j++) if (a[i + j] != b[j]) continue outer;
            return i;
        }
        return -1;
    }

    private static String attr(String head, String name) {
        int i = head.indexOf(" " + name + "=\"");
        if (i < 0) i = head.indexOf(";" + name + "=\"");
        if (i < 0) return null;
        int s = i + name.length() + 3;
        return head.substring(s, head.indexOf('"', s));
    }

    /**
     * The hash here is plain SHA-1 in URL-safe Base64 without padding. Qiniu's own hash (its etag)
     * puts a prefix byte before the SHA-1 and, for files over 4 MB, hashes each block, so these
     * values never equal the ones Qiniu returns for the same bytes.
     */
    private static String hash(byte[] data) throws Exception {
        byte[] d = MessageDigest.getInstance("SHA-1").digest(data);
        return java.util.Base64.getUrlEncoder().withoutPadding().encodeToString(d);
    }

    /** A small solid PNG (colour from seed, lighter frame) for the server's own pictures. */
    static byte[] png(int seed, int size) throws IOException {
        int r = 80 + (seed & 0x7f), g = 80 + ((seed >> 8) & 0x7f), bl = 80 + ((seed >> 16) & 0x7f);
        ByteArrayOutputStream raw = new ByteArrayOutputStream();
        for (int y = 0; y < size; y++) {
            raw.write(0);
            for (int x = 0; x < size; x++) {
                boolean frame = x < 4 || y < 4 || x >= size - 4 || y >= size - 4;
                raw.write(frame ? 255 : r);
                raw.write(frame ? 255 : g);
                raw.write(frame ? 255 : bl);
            }
        }
        ByteArrayOutputStream z = new ByteArrayOutputStream();
        try (DeflaterOutputStream d = new DeflaterOutputStream(z)) {
            d.write(raw.toByteArray());
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
        byte[] ihdr = {0, 0, 0, (byte) size, 0, 0, 0, (byte) size, 8, 2, 0, 0, 0};
        chunk(out, "IHDR", ihdr);
        chunk(out, "IDAT", z.toByteArray());
        chunk(out, "IEND", new byte[0]);
        return out.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
        byte[] t = type.getBytes(StandardCharsets.US_ASCII);
        writeInt(out, data.length);
        out.write(t);
        out.write(data);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        writeInt(out, (int) crc.getValue());
    }

    private static void writeInt(ByteArrayOutputStream out, int v) {
        out.write(v >>> 24);
        out.write(v >>> 16);
        out.write(v >>> 8);
        out.write(v);
    }

    // ---------------------------------------------------------------- test hooks: clock and settings
    /** Fixes the server's clock at ms (it stays there until changed); all day rules follow it. */
    public void setNow(long ms) {
        synchronized (lock) {
            store.fixedNow = ms;
        }
    }

    /** Back to the real clock. */
    public void clearNow() {
        synchronized (lock) {
            store.fixedNow = null;
        }
    }

    public long now() {
        synchronized (lock) {
            return store.now();
        }
    }

    /** The zone of the day rules (today, yesterday, 12:00, limit windows); default Asia/Shanghai. */
    public void setZone(String zoneId) {
        synchronized (lock) {
            store.zone = ZoneId.of(zoneId);
        }
    }

    public void setAppConfig(boolean mediaOpen, String mp4Url) {
        synchronized (lock) {
            store.mediaOpen = mediaOpen;
            store.mp4Url = mp4Url == null ? "" : mp4Url;
        }
    }

    public void setUpdate(int versionCode, String versionName, String versionText, String downloadUrl) {
        synchronized (lock) {
            store.versionCode = versionCode;
            store.versionName = versionName;
            store.versionText = versionText;
            store.downloadUrl = downloadUrl;
        }
    }

    /** Price of VIP option 0 (1 month) or 1 (12 months), as decimal text. */
    public void setVipPrice(int index, String price, String saleBeforePrice) {
        synchronized (lock) {
            Store.VipSet v = store.vipSets.get(index);
            v.price = price;
            v.saleBeforePrice = saleBeforePrice;
            v.sale = !price.equals(saleBeforePrice);
        }
    }

    public void setVipSale(boolean activate, long startTime, long endTime) {
        synchronized (lock) {
            store.saleActivate = activate;
            store.saleStart = startTime;
            store.saleEnd = endTime;
        }
    }

    /** The only way to make a user VIP: vip=true gives one year from now, false ends it. */
    public void setVip(int userId, boolean vip) {
        synchronized (lock) {
            store.users.get(userId).vipDeadTime = vip ? store.now() + 365 * Store.DAY_MS : 0;
        }
    }

    // ---------------------------------------------------------------- test hooks: users
    /** The last SMS code issued for that phone number (null if none is pending). */
    public String lastSmsCode(String phone) {
        synchronized (lock) {
            Store.SmsCode c = store.smsCodes.get(phone);
            return c == null ? null : c.code;
        }
    }

    /** A new user with a fresh token (read it from user(id).token), as a test login would create. */
    public Store.User createUser(String name) {
        synchronized (lock) {
            Store.User u = store.newUser(name);
            store.issueToken(u);
            return u;
        }
    }

    public Store.User user(int userId) {
        synchronized (lock) {
            return store.users.get(userId);
        }
    }

    public List<Store.User> users() {
        synchronized (lock) {
            return new ArrayList<>(store.users.values());
        }
    }

    // ---------------------------------------------------------------- test hooks: habits, signs, diaries
    /** A habit in progress started at startTime (e.g. days ago, to test windows and failures). */
    public Store.Habit addHabit(int userId, String name, long startTime) {
        synchronized (lock) {
            Store.Habit h = new Store.Habit();
            h.habitId = store.newId();
            h.userId = userId;
            h.name = name;
            h.startTime = startTime;
            store.habits.put(h.habitId, h);
            return h;
        }
    }

    /** Records a sign at time (its local day), without exp; completes the habit at 21 signs. */
    public void addSign(int habitId, long time) {
        synchronized (lock) {
            Store.Habit h = store.habits.get(habitId);
            Store.Sign s = new Store.Sign();
            s.time = time;
            h.signs.put(store.day(time), s);
            if (h.state == 0 && h.signs.size() >= Store.OK_DAY) {
                h.state = 1;
                h.endTime = time;
            }
        }
    }

    public Store.Habit habit(int habitId) {
        synchronized (lock) {
            return store.habits.get(habitId);
        }
    }

    public List<Store.Habit> habitsOf(int userId) {
        synchronized (lock) {
            return store.habitsOf(userId);
        }
    }

    /** A diary of the habit's owner written at time (e.g. days ago, which the app cannot write). */
    public Store.Diary addDiary(int habitId, long time, String content, String image) {
        synchronized (lock) {
            Store.Diary d = new Store.Diary();
            d.diaryId = store.newId();
            d.habitId = habitId;
            d.userId = store.habits.get(habitId).userId;
            d.time = time;
            d.diaryContent = content;
            d.diaryImage = image;
            store.diaries.put(d.diaryId, d);
            return d;
        }
    }

    /** All diaries of the habit, soft-deleted ones included (see Diary.delete). */
    public List<Store.Diary> diariesOf(int habitId) {
        synchronized (lock) {
            List<Store.Diary> l = new ArrayList<>();
            for (Store.Diary d : store.diaries.values()) if (d.habitId == habitId) l.add(d);
            return l;
        }
    }

    // ---------------------------------------------------------------- test hooks: exp
    /** Gives (or takes) exp as a ledger note of type 4 ("其他途径"). */
    public void addExp(int userId, int amount) {
        addExpNote(userId, Store.N_OTHER, amount, 0);
    }

    /** Writes a ledger note now, e.g. type 1 (daily loss) to offer something to steal. */
    public Store.ExpNote addExpNote(int userId, int type, int amount, int habitId) {
        synchronized (lock) {
            return store.addNote(store.users.get(userId), type, amount, habitId);
        }
    }

    public List<Store.ExpNote> expNotesOf(int userId) {
        synchronized (lock) {
            return store.notesOf(userId);
        }
    }

    // ---------------------------------------------------------------- test hooks: shop, soups, misc
    public List<Store.Goods> goods() {
        synchronized (lock) {
            return new ArrayList<>(store.goods.values());
        }
    }

    public List<Store.Exchange> exchangesOf(int userId) {
        synchronized (lock) {
            List<Store.Exchange> l = new ArrayList<>();
            for (Store.Exchange e : store.exchanges.values()) if (e.userId == userId) l.add(e);
            return l;
        }
    }

    /** Published soups and submitted ones (published=false, url as sent). */
    public List<Store.Soup> soups() {
        synchronized (lock) {
            return new ArrayList<>(store.soups.values());
        }
    }

    public List<Store.Feature> features() {
        synchronized (lock) {
            return new ArrayList<>(store.features.values());
        }
    }

    /** A greeting card sent now by that user, as habit/sendGreetingCard keeps it. */
    public Store.Card addCard(int userId, String content) {
        synchronized (lock) {
            Store.Card c = new Store.Card();
            c.cardId = store.newId();
            c.userId = userId;
            c.content = content;
            c.createTime = store.now();
            store.cards.put(c.cardId, c);
            return c;
        }
    }

    public List<Store.Card> cards() {
        synchronized (lock) {
            return new ArrayList<>(store.cards.values());
        }
    }

    public List<Store.Feedback> feedbacks() {
        synchronized (lock) {
            return new ArrayList<>(store.feedbacks);
        }
    }

    /** Orders handed out by alipay/wxPrePay/getPaysapi*; paid is always false. */
    public List<Store.Order> orders() {
        synchronized (lock) {
            return new ArrayList<>(store.orders.values());
        }
    }

    /** Bytes uploaded under key, or null. */
    public byte[] upload(String key) {
        synchronized (lock) {
            return store.uploads.get(key);
        }
    }
}
