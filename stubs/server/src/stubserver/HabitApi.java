/*
 * Stands in for the app's backend, which cannot be had: part of the stub server (stubs/server).
 * Endpoints for habits, sign diaries and charts.
 */
package stubserver;

import java.time.LocalTime;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import stubserver.StubServer.Fail;
import stubserver.StubServer.Handler;
import stubserver.StubServer.Req;

class HabitApi {
    private final Store s;

    HabitApi(Store s) {
        this.s = s;
    }

    void register(Map<String, Handler> m) {
        m.put("habit/3HabitList", this::habitList);
        m.put("habit/add", this::add);
        m.put("habit/detail", r -> s.habitJson(own(r), null));
        m.put("habit/sign", this::sign);
        m.put("habit/signYesterday", this::signYesterday);
        m.put("habit/cancelSign", this::cancelSign);
        m.put("habit/abandon", this::abandon);
        m.put("habit/updateHabitName", this::rename);
        m.put("habit/setHabitLimitTime", this::setLimitTime);
        m.put("habit/EndHabitList", r -> endedList(r, true));
        m.put("habit/LostHabitList", r -> endedList(r, false));
        m.put("habit/deleteLostHabit", this::deleteLost);
        m.put("habit/addSignDiary", this::addDiary);
        m.put("habit/getTodaySignDiary", this::todayDiary);
        m.put("habit/signDiaryList", this::diaryList);
        m.put("habit/deleteSignDiary", this::deleteDiary);
        m.put("habit/getBasicChart", this::basicChart);
        m.put("habit/getHabitChart", this::habitChart);
        m.put("habit/getExpChart", this::expChart);
    }

    /** The caller's own habit named by param habitId; unknown or foreign ids are refused. */
    private Store.Habit own(Req r) throws Fail {
        Store.Habit h = s.habits.get(r.integer("habitId"));
        if (h == null || h.userId != r.user.userId) throw new Fail("目标不存在");
        return h;
    }

    private Store.Habit ownIng(Req r) throws Fail {
        Store.Habit h = own(r);
        if (h.state != 0) throw new Fail("当前状态无法打卡");
        return h;
    }

    private int ingCount(int userId) {
        int n = 0;
        for (Store.Habit h : s.habitsOf(userId)) if (h.state == 0) n++;
        return n;
    }

    // ---------------------------------------------------------------- habits
    private Object habitList(Req r) {
        List<Object> list = new ArrayList<>();
        Store.Card card = cardFor(r.user);
        for (Store.Habit h : s.habitsOf(r.user.userId)) {
            if (h.state != 0) continue;
            list.add(s.habitJson(h, list.isEmpty() ? card : null));
        }
        return Json.obj("vip", s.isVip(r.user), "exp", r.user.exp, "list", list);
    }

    /** The newest greeting card from another user that this user has not been shown yet. */
    private Store.Card cardFor(Store.User u) {
        Store.Card found = null;
        for (Store.Card c : s.cards.values()) {
            if (c.userId != u.userId && !u.shownCards.contains(c.cardId)) found = c;
        }
        return found;
    }

    private Object add(Req r) throws Fail {
        String name = r.str("habitName").trim();
        if (name.isEmpty() || name.equals("null")) throw new Fail("目标名不能为空");
        if (ingCount(r.user.userId) >= Store.MAX_ING) throw new Fail("最多只能同时进行" + Store.MAX_ING + "个目标");
        Store.Habit h = new Store.Habit();
        h.habitId = s.newId();
        h.userId = r.user.userId;
        h.name = name;
        h.startTime = s.now();
        s.habits.put(h.habitId, h);
        return s.habitJson(h, null);
    }

    /** Finishes the habit when it has 21 signed days. */
    private void checkDone(Store.Habit h) {
        if (h.state == 0 && h.signs.size() >= Store.OK_DAY) {
            h.state = 1;
            h.endTime = s.now();
        }
    }

    /** Sign reward by the server's own streak (including today): 2, 3, 4, then 5 from day 10. */
    static int signReward(int streak) {
        return Math.min(2 + (streak - 1) / 3, 5);
    }

    private Object sign(Req r) throws Fail {
        Store.Habit h = ownIng(r);
        long today = s.today();
        if (h.signs.containsKey(today)) throw new Fail("今天已经打过卡了");
        if (h.limitStartTime != 0 || h.limitEndTime != 0) {
            LocalTime now = s.clock(s.now());
            LocalTime from = s.clock(h.limitStartTime), to = s.clock(h.limitEndTime);
            if (now.isBefore(from) || now.isAfter(to)) {
                throw new Fail("当前不在打卡时间段内（" + from + " - " + to + "）");
            }
        }
        Store.Sign sign = new Store.Sign();
        sign.time = s.now();
        h.signs.put(today, sign);
        sign.reward = signReward(s.streak(h, today));
        s.addNote(r.user, Store.N_SIGN, sign.reward, h.habitId);
        checkDone(h);
        return s.habitJson(h, null);
    }

    private Object signYesterday(Req r) throws Fail {
        Store.Habit h = ownIng(r);
        long today = s.today();
        if (!s.isVip(r.user)) throw new Fail("补签昨日是VIP功能，请先升级VIP");
        if (s.clock(s.now()).getHour() >= 12) throw new Fail("每天12:00前，可为昨日补签");
        if (s.startDay(h) >= today) throw new Fail("新目标不支持补签昨日");
        if (h.signs.containsKey(today - 1)) throw new Fail("昨日已打卡，不需要补签");
        Store.Sign sign = new Store.Sign();
        sign.time = s.dayStart(today - 1) + 12 * 3600 * 1000L;
        sign.reward = Store.SIGN_YESTERDAY_EXP;
        h.signs.put(today - 1, sign);
        s.addNote(r.user, Store.N_SIGN_YESTERDAY, sign.reward, h.habitId);
        checkDone(h);
        return s.habitJson(h, null);
    }

    private Object cancelSign(Req r) throws Fail {
        Store.Habit h = ownIng(r);
        long today = s.today();
        Store.Sign sign = h.signs.remove(today);
        if (sign == null) throw new Fail("今天还没有打卡");
        s.deleteDiaryOfDay(h, today);
        int back = Math.min(sign.reward, Math.max(0, r.user.exp));
        s.addNote(r.user, Store.N_CANCEL, -back, h.habitId);
        return Json.obj();
    }

    private Object abandon(Req r) throws Fail {
        Store.Habit h = ownIng(r);
        h.state = 3;
        h.endTime = s.now();
        s.addNote(r.user, Store.N_ABANDON, -Math.min(Store.ABANDON_PENALTY, Math.max(0, r.user.exp)), h.habitId);
        return Json.obj();
    }

    private Object rename(Req r) throws Fail {
        Store.Habit h = own(r);
        if (h.state != 0) throw new Fail("当前状态无法修改");
        String name = r.str("habitName").trim();
        if (name.isEmpty() || name.equals("null")) throw new Fail("目标名不能为空");
        if (name.length() > 12) throw new Fail("目标名过长，不能超过12个字符");
        h.name = name;
        return s.habitJson(h, null);
    }

    private Object setLimitTime(Req r) throws Fail {
        Store.Habit h = own(r);
        if (h.state != 0) throw new Fail("当前状态无法修改");
        long start = r.lng("limitStartTime"), end = r.lng("limitEndTime");
        if ((start == 0) != (end == 0)) throw new Fail("打卡时间设置错误");
        if (start != 0 && end <= start) throw new Fail("结束时间不能比开始时间小");
        h.limitStartTime = start;
        h.limitEndTime = end;
        h.lastSetLimitTime = s.now();
        return s.habitJson(h, null);
    }

    private Object endedList(Req r, boolean done) {
        List<Store.Habit> l = new ArrayList<>();
        for (Store.Habit h : s.habitsOf(r.user.userId)) {
            if (done ? h.state == 1 : h.state == 2 || h.state == 3) l.add(h);
        }
        l.sort(Comparator.comparingLong((Store.Habit h) -> h.endTime).reversed());
        List<Object> list = new ArrayList<>();
        for (Store.Habit h : l) list.add(s.habitJson(h, null));
        return Json.obj("list", list);
    }

    private Object deleteLost(Req r) throws Fail {
        Store.Habit h = own(r);
        if (h.state == 0) throw new Fail("进行中的目标不能删除");
        for (Store.Diary d : s.diaries.values()) if (d.habitId == h.habitId) d.delete = true;
        s.habits.remove(h.habitId);
        return Json.obj();
    }

    // ---------------------------------------------------------------- diaries
    private Object addDiary(Req r) throws Fail {
        Store.Habit h = own(r);
        long today = s.today();
        if (!h.signs.containsKey(today)) throw new Fail("打卡成功后才可以添加日记");
        String content = r.str("diaryContent");
        String image = r.str("diaryImage").trim();
        if (image.equals("null")) image = "";
        if (content.trim().isEmpty()) throw new Fail("日记内容不能为空");
        if (!s.isVip(r.user) && (!image.isEmpty() || content.length() > Store.DIARY_FREE_LENGTH)) {
            throw new Fail("升级高级账户，解锁完整日记功能");
        }
        Store.Diary d = s.diaryOfDay(h, today);
        if (d == null) {
            d = new Store.Diary();
            d.diaryId = s.newId();
            d.habitId = h.habitId;
            d.userId = r.user.userId;
            s.diaries.put(d.diaryId, d);
        }
        d.diaryContent = content;
        d.diaryImage = image;
        d.time = s.now();
        return s.diaryJson(d);
    }

    private Object todayDiary(Req r) throws Fail {
        Store.Diary d = s.diaryOfDay(own(r), s.today());
        return d == null ? Json.obj() : s.diaryJson(d);
    }

    private Object diaryList(Req r) throws Fail {
        Store.Habit h = own(r);
        List<Object> list = new ArrayList<>();
        List<Store.Diary> l = new ArrayList<>(s.diaries.values());
        l.sort(Comparator.comparingLong((Store.Diary d) -> d.time).reversed());
        for (Store.Diary d : l) if (d.habitId == h.habitId && !d.delete) list.add(s.diaryJson(d));
        return Json.obj("list", list);
    }

    private Object deleteDiary(Req r) throws Fail {
        Store.Diary d = s.diaries.get(r.integer("diaryId"));
        if (d == null || d.delete || d.userId != r.user.userId) throw new Fail("日记不存在");
        d.delete = true;
        return Json.obj();
    }

    // ---------------------------------------------------------------- charts
    private Object basicChart(Req r) {
        int ok = 0, total = 0;
        for (Store.Habit h : s.habitsOf(r.user.userId)) {
            if (h.state == 1) ok++;
            total += h.signs.size();
        }
        return Json.obj("okHabitNum", ok, "signTotal", total);
    }

    /** Cumulative signed days per day, from the start day to today (or the end day). */
    private Object habitChart(Req r) throws Fail {
        Store.Habit h = own(r);
        long from = s.startDay(h);
        long to = h.state == 0 ? s.today() : s.day(h.endTime);
        to = Math.min(to, from + Store.WINDOW_DAYS - 1);
        List<Object> list = new ArrayList<>();
        int sum = 0;
        for (long d = from; d <= to; d++) {
            if (h.signs.containsKey(d)) sum++;
            list.add(Json.obj("label", s.md(d), "value", String.valueOf(sum)));
        }
        return Json.obj("list", list);
    }

    /** The caller's exp at the end of each of the last 7 days, from the ledger. */
    private Object expChart(Req r) {
        long today = s.today();
        List<Object> list = new ArrayList<>();
        for (long d = today - 6; d <= today; d++) {
            long end = s.dayStart(d + 1);
            int exp = 0;
            for (Store.ExpNote n : s.notesOf(r.user.userId)) if (n.time < end) exp += n.notes;
            list.add(Json.obj("label", s.md(d), "value", String.valueOf(exp)));
        }
        return Json.obj("list", list);
    }
}
