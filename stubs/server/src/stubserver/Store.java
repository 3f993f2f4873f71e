/*
 * Stands in for the app's backend, which cannot be had: part of the stub server (stubs/server).
 * The in-memory state (users, habits, signs, diaries, the exp ledger, shop, soups, ...), the
 * server's clock and day rules, the seed data, and the JSON shapes of the shared reply objects.
 * All access goes through the one StubServer lock.
 */
package stubserver;

import java.security.SecureRandom;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.TreeMap;

public class Store {

    // ---------------------------------------------------------------- rules (numbers the client leaves open)
    public static final int OK_DAY = 21;              // signs needed to complete a habit
    public static final int WINDOW_DAYS = 30;         // ... within this many days from the start day
    public static final int MAX_ING = 3;              // habits in progress at once
    public static final int STEAL_LIMIT = 3;          // steals per day, non-VIP
    public static final int STEAL_LIMIT_VIP = 6;      // steals per day, VIP
    public static final int LOTTERY_COST = 15;        // "每次抽奖消耗15修为"
    public static final int SIGN_YESTERDAY_EXP = 2;
    public static final int ABANDON_PENALTY = 5;
    public static final int DIARY_FREE_LENGTH = 100;  // non-VIP diary text limit (and no picture)
    public static final long SMS_VALID_MS = 10 * 60 * 1000L;
    public static final long DAY_MS = 24 * 3600 * 1000L;

    /** Level table: minimum exp for each level (level = index + 1). */
    public static final int[] LEVEL_EXP = {0, 50, 150, 400, 800, 1500, 3000};
    public static final String[] LEVEL_NAME = {"炼气", "筑基", "金丹", "元婴", "化神", "渡劫", "大乘"};

    /** Exp notes types. */
    public static final int N_SIGN = 0, N_LOSS = 1, N_CANCEL = 2, N_SIGN_YESTERDAY = 3, N_OTHER = 4,
            N_ABANDON = 5, N_STEAL = 6, N_STEAL_BACK = 7, N_LOTTERY = 8;

    // ---------------------------------------------------------------- models (public for test assertions)
    public static class User {
        public int userId;
        public String userName = "", head = "", deviceId = "", deviceType = "", channel = "";
        public String weChatId = "", qqOpenId = "", phoneNumber = "", token;
        public long createTime, vipDeadTime, lastSync;
        public int exp, usedExp;
        public long lossCheckedDay;       // last local day whose daily loss was applied
        public long stealDay;             // local day of stealCount
        public int stealCount;
        public Set<Integer> likedFeatures = new HashSet<>();
        public Set<Integer> shownCards = new HashSet<>();
    }

    public static class Sign {
        public long time;     // epoch ms inside the signed local day
        public int reward;    // exp granted by this sign
    }

    public static class Habit {
        public int habitId, userId, state, rechargeId, depositTotal;
        public String name = "";
        public long startTime, endTime, limitStartTime, limitEndTime, lastSetLimitTime;
        public boolean rechargeSucceed, refund;
        public TreeMap<Long, Sign> signs = new TreeMap<>();   // local epoch day -> sign
    }

    public static class Diary {
        public int diaryId, habitId, userId;
        public long time;
        public String diaryContent = "", diaryImage = "";
        public boolean delete;
    }

    public static class ExpNote {
        public int id, userId, type, notes, habitId;
        public long time;
        public int stealUserId;           // the other user whose exp was taken (steal/loss notes)
        public int thiefId;               // on a loss note: who stole it (0 = not stolen)
        public long stealTime;
    }

    public static class Goods {
        public int goodsId, rmbPrice, expPrice, goodsType, inventory, beenSale, sortId;
        public boolean isPutaway = true;
        public String goodsName = "", smallPic = "", detailPic = "", goodsDescription = "", exchangeDescription = "";
    }

    public static class Exchange {
        public int id, userId, goodsId, exchangePrice;
        public long exchangeTime;
        public String goodsName = "", personName = "", personPhone = "", personMail = "", personAddress = "",
                exchangeDescription = "";
    }

    public static class Soup {
        public int soupId, pv;
        public String title = "", subTitle = "", image = "", url = "", body = "";
        public boolean published = true;
        public int userId;                // submitter, 0 = the server's own
        public long time;
    }

    public static class Feature {
        public int featureId, likeNum;
        public String title = "", content = "";
        public long createTime;
    }

    public static class Card {
        public int cardId, userId, showNum, clickNum;
        public String content = "";
        public long createTime;
    }

    public static class Coupon {
        public String code;
        public int exp;
        public int usedBy;
        public long usedTime;
    }

    public static class Feedback {
        public int userId;
        public String type = "", feedback = "";
        public long time;
    }

    public static class Order {
        public int orderId, userId, type, habitId;
        public String method = "", amount = "", channel = "";
        public String clientStatus = "";  // what the client reported (habit/postPayInfo), not trusted
        public boolean paid;              // never set: nothing is ever paid here
        public int pageVisits;            // requests to its pay page (/pay/<orderId>), which answers unpaid
        public long time;
    }

    public static class SmsCode {
        public String code;
        public long time;
    }

    public static class VipSet {
        public int monNum;
        public String price, saleBeforePrice, unit;
        public boolean sale;
    }

    // ---------------------------------------------------------------- state
    public final String base;   // "http://127.0.0.1:<port>/"
    public ZoneId zone;
    public Long fixedNow;
    public Random random;
    public int nextId;

    public final Map<Integer, User> users = new LinkedHashMap<>();
    public final Map<String, Integer> tokens = new HashMap<>();
    public final Map<Integer, Habit> habits = new LinkedHashMap<>();
    public final Map<Integer, Diary> diaries = new LinkedHashMap<>();
    public final Map<Integer, ExpNote> notes = new LinkedHashMap<>();
    public final Map<Integer, Goods> goods = new LinkedHashMap<>();
    public final Map<Integer, Exchange> exchanges = new LinkedHashMap<>();
    public final Map<Integer, Soup> soups = new LinkedHashMap<>();
    public final Map<Integer, Feature> features = new LinkedHashMap<>();
    public final Map<Integer, Card> cards = new LinkedHashMap<>();
    public final Map<String, Coupon> coupons = new LinkedHashMap<>();
    public final List<Feedback> feedbacks = new ArrayList<>();
    public final Map<Integer, Order> orders = new LinkedHashMap<>();
    public final Map<String, SmsCode> smsCodes = new HashMap<>();
    public final Set<String> upTokens = new HashSet<>();
    public final Map<String, byte[]> uploads = new HashMap<>();
    public final Map<String, String> uploadTypes = new HashMap<>();

    // settings a test can change
    public boolean mediaOpen;
    public String mp4Url = "";
    public int versionCode = 1;
    public String versionName = "1.0", versionText = "", downloadUrl = "";
    public final List<VipSet> vipSets = new ArrayList<>();
    public boolean saleActivate;
    public long saleStart, saleEnd;
    public String saleText = "限时特惠", saleLeftSub = "原价8元", saleRightSub = "原价96元", saleRightUnit = "元/年";
    public String wxAppId = "wx0000000000000000";

    private final SecureRandom secure = new SecureRandom();

    public Store(String base) {
        this.base = base;
        zone = ZoneId.of("Asia/Shanghai");
        random = new Random(20180301L);
        nextId = 1000;
        seed();
    }

    // ---------------------------------------------------------------- clock and days
    public long now() {
        return fixedNow != null ? fixedNow : System.currentTimeMillis();
    }

    public long day(long ms) {
        return Instant.ofEpochMilli(ms).atZone(zone).toLocalDate().toEpochDay();
    }

    public long today() {
        return day(now());
    }

    public long dayStart(long epochDay) {
        return LocalDate.ofEpochDay(epochDay).atStartOfDay(zone).toInstant().toEpochMilli();
    }

    public LocalTime clock(long ms) {
        return Instant.ofEpochMilli(ms).atZone(zone).toLocalTime();
    }

    public String md(long epochDay) {
        LocalDate d = LocalDate.ofEpochDay(epochDay);
        return String.format("%02d-%02d", d.getMonthValue(), d.getDayOfMonth());
    }

    public int newId() {
        return ++nextId;
    }

    public String newToken() {
        byte[] b = new byte[16];
        secure.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b) sb.append(String.format("%02x", x));
        return sb.toString();
    }

    // ---------------------------------------------------------------- users and the exp ledger
    public User newUser(String name) {
        User u = new User();
        u.userId = newId();
        u.userName = name == null || name.trim().isEmpty() ? "用户" + u.userId : name.trim();
        u.head = base + "img/head.png";
        u.createTime = now();
        u.lossCheckedDay = today() - 1;
        users.put(u.userId, u);
        return u;
    }

    public String issueToken(User u) {
        if (u.token != null) tokens.remove(u.token);
        u.token = newToken();
        tokens.put(u.token, u.userId);
        return u.token;
    }

    public boolean isVip(User u) {
        return u.vipDeadTime > now();
    }

    public int level(int exp) {
        int lv = 0;
        for (int i = 0; i < LEVEL_EXP.length; i++) if (exp >= LEVEL_EXP[i]) lv = i;
        return lv;
    }

    /** Writes a ledger row and moves the user's exp by the same amount. */
    public ExpNote addNote(User u, int type, int amount, int habitId) {
        ExpNote n = new ExpNote();
        n.id = newId();
        n.userId = u.userId;
        n.type = type;
        n.notes = amount;
        n.habitId = habitId;
        n.time = now();
        if (type == N_LOSS) n.stealUserId = u.userId;   // the user whose exp can be taken
        notes.put(n.id, n);
        u.exp += amount;
        return n;
    }

    /** Gains counted as "today's increase": signs, cancels, coupons, steals, lottery (not losses, not abandon). */
    static boolean countsToday(int type) {
        return type != N_LOSS && type != N_ABANDON;
    }

    public int gainSince(int userId, long since) {
        int sum = 0;
        for (ExpNote n : notes.values()) {
            if (n.userId == userId && n.time >= since && countsToday(n.type)) sum += n.notes;
        }
        return Math.max(0, sum);
    }

    public long lastGainTime(int userId) {
        long t = 0;
        for (ExpNote n : notes.values()) {
            if (n.userId == userId && n.notes > 0 && countsToday(n.type)) t = Math.max(t, n.time);
        }
        return t;
    }

    public List<ExpNote> notesOf(int userId) {
        List<ExpNote> l = new ArrayList<>();
        for (ExpNote n : notes.values()) if (n.userId == userId) l.add(n);
        return l;
    }

    // ---------------------------------------------------------------- habits: lazy day rules
    public List<Habit> habitsOf(int userId) {
        List<Habit> l = new ArrayList<>();
        for (Habit h : habits.values()) if (h.userId == userId) l.add(h);
        return l;
    }

    public long startDay(Habit h) {
        return day(h.startTime);
    }

    /**
     * Runs the day rules for every user up to now: the daily exp loss of in-progress habits whose
     * day passed unsigned (type-1 notes that feed the steal list), then failing habits whose 30-day
     * window has ended with fewer than 21 signs. Called before every request.
     */
    public void applyDayRules() {
        long today = today();
        for (User u : users.values()) {
            long from = Math.max(u.lossCheckedDay + 1, today - WINDOW_DAYS);
            for (long d = from; d < today; d++) {
                for (Habit h : habitsOf(u.userId)) {
                    long sd = startDay(h);
                    if (h.state != 0 || d < sd || d >= sd + WINDOW_DAYS || h.signs.containsKey(d)) continue;
                    int run = 0;
                    for (long k = d; k >= sd && !h.signs.containsKey(k) && run < 5; k--) run++;
                    int amount = Math.min(run, u.exp);
                    if (amount > 0) {
                        ExpNote n = addNote(u, N_LOSS, -amount, h.habitId);
                        n.time = dayStart(d + 1);
                    }
                }
            }
            if (today - 1 > u.lossCheckedDay) u.lossCheckedDay = today - 1;
            for (Habit h : habitsOf(u.userId)) {
                long sd = startDay(h);
                if (h.state == 0 && today >= sd + WINDOW_DAYS && h.signs.size() < OK_DAY) {
                    h.state = 2;
                    h.endTime = dayStart(sd + WINDOW_DAYS);
                }
            }
        }
    }

    /** Consecutive signed days ending at the given day. */
    public int streak(Habit h, long endDay) {
        int n = 0;
        while (h.signs.containsKey(endDay - n)) n++;
        return n;
    }

    public int todaySignAdd(Habit h) {
        Sign s = h.signs.get(today());
        return s == null ? 0 : s.reward;
    }

    /** Soft-deletes the habit's diary of that local day, if any. */
    public void deleteDiaryOfDay(Habit h, long day) {
        for (Diary d : diaries.values()) {
            if (d.habitId == h.habitId && !d.delete && day(d.time) == day) d.delete = true;
        }
    }

    public Diary diaryOfDay(Habit h, long day) {
        for (Diary d : diaries.values()) {
            if (d.habitId == h.habitId && !d.delete && day(d.time) == day) return d;
        }
        return null;
    }

    // ---------------------------------------------------------------- JSON shapes
    public Map<String, Object> habitJson(Habit h, Card card) {
        List<Long> signList = new ArrayList<>();
        for (Sign s : h.signs.values()) signList.add(s.time);
        Map<String, Object> m = Json.obj(
                "habitId", h.habitId, "habitName", h.name, "startTime", h.startTime, "endTime", h.endTime,
                "state", h.state, "rechargeId", h.rechargeId, "rechargeSucceed", h.rechargeSucceed,
                "refund", h.refund, "depositTotal", h.depositTotal, "todaySignAdd", todaySignAdd(h),
                "limitStartTime", h.limitStartTime, "limitEndTime", h.limitEndTime,
                "lastSetLimitTime", h.lastSetLimitTime, "signList", signList);
        if (card != null) {
            User from = users.get(card.userId);
            m.put("cardId", card.cardId);
            m.put("cardUserId", card.userId);
            m.put("cardUserName", from == null ? "" : from.userName);
            m.put("cardHead", from == null ? "" : from.head);
            m.put("cardCreateTime", card.createTime);
            m.put("cardContent", card.content);
            m.put("cardImage", "");
        }
        return m;
    }

    public Map<String, Object> userJson(User u, boolean withToken) {
        int lv = level(u.exp);
        Map<String, Object> m = Json.obj(
                "userId", u.userId, "deviceId", u.deviceId, "deviceType", u.deviceType,
                "createTime", u.createTime, "weChatId", u.weChatId, "userName", u.userName, "head", u.head,
                "vip", isVip(u), "vipDeadTime", u.vipDeadTime, "lastSync", u.lastSync);
        if (withToken) m.put("token", u.token == null ? "" : u.token);
        m.put("phoneNumber", u.phoneNumber);
        m.put("exp", u.exp);
        m.put("todayTotalAdd", gainSince(u.userId, dayStart(today())));
        m.put("todayTotalAddTime", lastGainTime(u.userId));
        m.put("level", lv + 1);
        m.put("levelName", LEVEL_NAME[lv]);
        return m;
    }

    public Map<String, Object> diaryJson(Diary d) {
        return Json.obj("diaryId", d.diaryId, "habitId", d.habitId, "time", d.time, "userId", d.userId,
                "diaryContent", d.diaryContent, "diaryImage", d.diaryImage, "delete", d.delete);
    }

    public Map<String, Object> noteJson(ExpNote n) {
        User other = users.get(n.stealUserId);
        return Json.obj("id", n.id, "userId", n.userId, "type", n.type, "time", n.time, "notes", n.notes,
                "habitId", n.habitId, "stealUserId", n.stealUserId,
                "stealUserName", other == null ? "" : other.userName,
                "stealUserHead", other == null ? "" : other.head, "stealTime", n.stealTime);
    }

    public Map<String, Object> goodsJson(Goods g) {
        return Json.obj("goodsId", g.goodsId, "goodsName", g.goodsName, "rmbPrice", g.rmbPrice,
                "expPrice", g.expPrice, "goodsType", g.goodsType, "inventory", g.inventory,
                "beenSale", g.beenSale, "isPutaway", g.isPutaway, "sortId", g.sortId, "smallPic", g.smallPic,
                "detailPic", g.detailPic, "goodsDescription", g.goodsDescription,
                "exchangeDescription", g.exchangeDescription);
    }

    public Map<String, Object> exchangeJson(Exchange e) {
        return Json.obj("id", e.id, "userId", e.userId, "goodsId", e.goodsId, "goodsName", e.goodsName,
                "exchangePrice", e.exchangePrice, "exchangeTime", e.exchangeTime, "personName", e.personName,
                "personPhone", e.personPhone, "personMail", e.personMail, "personAddress", e.personAddress,
                "exchangeDescription", e.exchangeDescription);
    }

    // ---------------------------------------------------------------- seed
    public Goods putGoods(String name, int rmb, int exp, int type, int inventory, String desc, String exDesc) {
        Goods g = new Goods();
        g.goodsId = newId();
        g.goodsName = name;
        g.rmbPrice = rmb;
        g.expPrice = exp;
        g.goodsType = type;
        g.inventory = inventory;
        g.sortId = goods.size() + 1;
        g.smallPic = base + "img/goods" + g.goodsId + ".png";
        g.detailPic = base + "img/goods" + g.goodsId + "_detail.png";
        g.goodsDescription = desc;
        g.exchangeDescription = exDesc;
        goods.put(g.goodsId, g);
        return g;
    }

    public Soup putSoup(String title, String subTitle, String body) {
        Soup s = new Soup();
        s.soupId = newId();
        s.title = title;
        s.subTitle = subTitle;
        s.body = body;
        s.image = base + "img/soup" + s.soupId + ".png";
        s.url = base + "soup/" + s.soupId;
        s.time = now();
        soups.put(s.soupId, s);
        return s;
    }

    private void putFeature(String title, String content) {
        Feature f = new Feature();
        f.featureId = newId();
        f.title = title;
        f.content = content;
        f.createTime = now();
        features.put(f.featureId, f);
    }

    public Coupon putCoupon(String code, int exp) {
        Coupon c = new Coupon();
        c.code = code;
        c.exp = exp;
        coupons.put(code, c);
        return c;
    }

    private void putVipSet(int monNum, String price, String before, String unit) {
        VipSet v = new VipSet();
        v.monNum = monNum;
        v.price = price;
        v.saleBeforePrice = before;
        v.unit = unit;
        v.sale = !price.equals(before);
        vipSets.add(v);
    }

    private void seed() {
        putGoods("习惯养成手账本", 39, 300, 3, 20, "记录每一天的坚持，A5尺寸，180页。",
                "兑换成功后7个工作日内发货，请保持手机畅通。");
        putGoods("定制金属书签", 12, 120, 3, 50, "刻有“坚持21天”的黄铜书签。",
                "兑换成功后7个工作日内发货。");
        putGoods("电子书兑换码", 15, 150, 1, 10, "任选一本电子书，兑换码发送到您的邮箱。",
                "兑换码将在3个工作日内发送到您填写的邮箱。");
        putGoods("专属手机壁纸", 1, 30, 2, 200, "一套5张自律主题手机壁纸。",
                "壁纸下载地址将发送到您填写的邮箱。");
        Goods old = putGoods("旧款马克杯", 29, 250, 3, 0, "已停产。", "");
        old.isPutaway = false;

        putSoup("21天，足够养成一个习惯吗？", "关于习惯养成的几个误区",
                "很多人相信21天可以养成一个习惯。其实天数因人而异，重要的是每天都开始。");
        putSoup("每天进步一点点", "复利的力量",
                "每天进步百分之一，一年后你会比现在强很多。坚持打卡，就是坚持进步。");
        putSoup("如何对抗拖延", "从两分钟开始",
                "如果一件事两分钟就能完成，那就立刻去做。把大目标拆成小步骤。");
        putSoup("早起的秘密", "不是意志力，是环境",
                "早睡、把闹钟放远、准备好早餐。环境比意志力更可靠。");
        putSoup("失败了也没关系", "重新开始的勇气",
                "目标失败并不可怕，可怕的是不再开始。今天就是新的第一天。");

        putFeature("习惯小组件换肤", "桌面小组件支持更多主题颜色。");
        putFeature("打卡日记支持图片", "为每天的打卡配上一张照片。");
        putFeature("修为抽奖", "用修为参与抽奖，赢取更多修为。");

        putCoupon("HELLO2018", 20);
        putCoupon("HABIT21", 50);

        putVipSet(1, "8", "8", "元/月");
        putVipSet(12, "58", "96", "元/年");
    }
}
