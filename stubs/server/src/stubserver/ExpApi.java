/*
 * Stands in for the app's backend, which cannot be had: part of the stub server (stubs/server).
 * Endpoints for exp (修为): notes, stealing, the board, soups, new features, the shop, the
 * lottery and coupons.
 */
package stubserver;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import stubserver.StubServer.Fail;
import stubserver.StubServer.Handler;
import stubserver.StubServer.Req;

class ExpApi {
    private final Store s;

    ExpApi(Store s) {
        this.s = s;
    }

    void register(Map<String, Handler> m) {
        m.put("habit/getUsedExp", r -> Json.obj("exp", r.user.exp, "usedExp", r.user.usedExp));
        m.put("habit/getExpNotes", this::expNotes);
        m.put("habit/getStealExpList", this::stealList);
        m.put("habit/stealExp", this::steal);
        m.put("habit/getExpBoard", this::board);
        m.put("habit/getSoupList", this::soupList);
        m.put("habit/submitSoup", this::submitSoup);
        m.put("habit/updateSoupPv", this::soupPv);
        m.put("habit/getNewFeature", this::features);
        m.put("habit/likeNewFeature", this::like);
        m.put("habit/getGoodsList", this::goodsList);
        m.put("habit/exchangeGoods", this::exchange);
        m.put("habit/getGoodsExchangeList", this::exchangeList);
        m.put("habit/expTurntable", this::turntable);
        m.put("habit/exchangeCoupons", this::coupon);
    }

    private Object expNotes(Req r) {
        List<Store.ExpNote> l = s.notesOf(r.user.userId);
        l.sort(Comparator.comparingLong((Store.ExpNote n) -> n.time).reversed());
        List<Object> list = new ArrayList<>();
        for (Store.ExpNote n : l) list.add(s.noteJson(n));
        return Json.obj("list", list);
    }

    // ---------------------------------------------------------------- stealing
    /** A loss note that can still be stolen: type 1, not stolen, written since yesterday 00:00. */
    private boolean stealable(Store.ExpNote n) {
        return n.type == Store.N_LOSS && n.thiefId == 0 && n.notes < 0 && n.time >= s.dayStart(s.today() - 1);
    }

    private Object stealList(Req r) {
        List<Store.ExpNote> l = new ArrayList<>();
        for (Store.ExpNote n : s.notes.values()) {
            if (n.userId != r.user.userId && stealable(n)) l.add(n);
        }
        l.sort(Comparator.comparingLong((Store.ExpNote n) -> n.time).reversed());
        List<Object> list = new ArrayList<>();
        for (int i = 0; i < l.size() && i < 5; i++) list.add(s.noteJson(l.get(i)));
        return Json.obj("list", list);
    }

    private Object steal(Req r) throws Fail {
        Store.ExpNote n = s.notes.get(r.integer("stealId"));
        if (n == null || n.type != Store.N_LOSS) throw new Fail("修为不存在");
        if (n.userId == r.user.userId) throw new Fail("不能偷取自己的修为");
        if (n.thiefId != 0) throw new Fail("这份修为已经被偷走了");
        if (!stealable(n)) throw new Fail("这份修为已经消散了");
        long today = s.today();
        if (r.user.stealDay != today) {
            r.user.stealDay = today;
            r.user.stealCount = 0;
        }
        boolean vip = s.isVip(r.user);
        if (r.user.stealCount >= (vip ? Store.STEAL_LIMIT_VIP : Store.STEAL_LIMIT)) {
            throw new Fail(vip ? "今日偷取次数已达上限" : "升级VIP可增加每日偷取次数");
        }
        r.user.stealCount++;
        n.thiefId = r.user.userId;
        n.stealTime = s.now();
        Store.ExpNote gain = s.addNote(r.user, Store.N_STEAL, -n.notes, n.habitId);
        gain.stealUserId = n.userId;
        gain.stealTime = n.stealTime;
        return s.noteJson(n);
    }

    /** Users ranked by their gain since zeroTime (default: today 00:00), top 10, no tokens. */
    private Object board(Req r) {
        long since = r.lng("zeroTime");
        if (since <= 0) since = s.dayStart(s.today());
        final long from = since;
        List<Store.User> l = new ArrayList<>();
        for (Store.User u : s.users.values()) if (s.gainSince(u.userId, from) > 0) l.add(u);
        l.sort(Comparator.comparingInt((Store.User u) -> -s.gainSince(u.userId, from))
                .thenComparingInt(u -> u.userId));
        List<Object> list = new ArrayList<>();
        for (int i = 0; i < l.size() && i < 10; i++) {
            Map<String, Object> m = s.userJson(l.get(i), false);
            m.put("todayTotalAdd", s.gainSince(l.get(i).userId, from));
            list.add(m);
        }
        return Json.obj("list", list);
    }

    // ---------------------------------------------------------------- soups and features
    private Object soupList(Req r) {
        List<Object> list = new ArrayList<>();
        for (Store.Soup p : s.soups.values()) {
            if (p.published) {
                list.add(Json.obj("soupId", p.soupId, "image", p.image, "title", p.title,
                        "subTitle", p.subTitle, "url", p.url));
            }
        }
        return Json.obj("list", list);
    }

    private Object submitSoup(Req r) throws Fail {
        String url = r.str("url").trim();
        if (!url.startsWith("http://") && !url.startsWith("https://")) throw new Fail("请输入正确的文章链接");
        Store.Soup p = new Store.Soup();
        p.soupId = s.newId();
        p.url = url;
        p.userId = r.user.userId;
        p.time = s.now();
        p.published = false;   // kept for moderation
        s.soups.put(p.soupId, p);
        return Json.obj();
    }

    private Object soupPv(Req r) throws Fail {
        Store.Soup p = s.soups.get(r.integer("soupId"));
        if (p == null || !p.published) throw new Fail("文章不存在");
        p.pv++;
        return Json.obj();
    }

    private Object features(Req r) {
        List<Object> list = new ArrayList<>();
        for (Store.Feature f : s.features.values()) {
            list.add(Json.obj("featureId", f.featureId, "title", f.title, "content", f.content,
                    "likeNum", f.likeNum, "liked", r.user.likedFeatures.contains(f.featureId),
                    "createTime", f.createTime));
        }
        return Json.obj("list", list);
    }

    private Object like(Req r) throws Fail {
        Store.Feature f = s.features.get(r.integer("featureId"));
        if (f == null) throw new Fail("功能不存在");
        if (!r.user.likedFeatures.add(f.featureId)) throw new Fail("已经点过赞了");
        f.likeNum++;
        return Json.obj();
    }

    // ---------------------------------------------------------------- shop
    private Object goodsList(Req r) {
        List<Store.Goods> l = new ArrayList<>(s.goods.values());
        l.sort(Comparator.comparingInt((Store.Goods g) -> g.sortId));
        List<Object> list = new ArrayList<>();
        for (Store.Goods g : l) if (g.isPutaway) list.add(s.goodsJson(g));
        return Json.obj("list", list);
    }

    private Object exchange(Req r) throws Fail {
        Store.Goods g = s.goods.get(r.integer("goodsId"));
        if (g == null || !g.isPutaway) throw new Fail("奖品不存在或已下架");
        if (g.inventory <= 0) throw new Fail("奖品库存不足");
        if (r.user.exp - r.user.usedExp < g.expPrice) throw new Fail("可用修为不足");
        String name = r.str("personName").trim(), phone = r.str("personPhone").trim();
        String mail = r.str("personMail").trim(), address = r.str("personAddress").trim();
        if (name.isEmpty() || phone.isEmpty() || mail.isEmpty()) throw new Fail("请填写完整的收件人信息");
        if (g.goodsType == 3 && address.isEmpty()) throw new Fail("请填写正确的收货地址");
        r.user.usedExp += g.expPrice;
        g.inventory--;
        g.beenSale++;
        Store.Exchange e = new Store.Exchange();
        e.id = s.newId();
        e.userId = r.user.userId;
        e.goodsId = g.goodsId;
        e.goodsName = g.goodsName;
        e.exchangePrice = g.expPrice;
        e.exchangeTime = s.now();
        e.personName = name;
        e.personPhone = phone;
        e.personMail = mail;
        e.personAddress = g.goodsType == 3 ? address : "";
        e.exchangeDescription = g.exchangeDescription;
        s.exchanges.put(e.id, e);
        return s.exchangeJson(e);
    }

    private Object exchangeList(Req r) {
        List<Store.Exchange> l = new ArrayList<>();
        for (Store.Exchange e : s.exchanges.values()) if (e.userId == r.user.userId) l.add(e);
        l.sort(Comparator.comparingLong((Store.Exchange e) -> e.exchangeTime).reversed());
        List<Object> list = new ArrayList<>();
        for (Store.Exchange e : l) list.add(s.exchangeJson(e));
        return Json.obj("list", list);
    }

    /** One spin: costs LOTTERY_COST exp (as usedExp), picks a slot by weight, pays exp prizes as a type-8 note. */
    private Object turntable(Req r) throws Fail {
        if (r.user.exp - r.user.usedExp < Store.LOTTERY_COST) {
            throw new Fail("可用修为不足" + Store.LOTTERY_COST + "，无法抽奖");
        }
        r.user.usedExp += Store.LOTTERY_COST;
        int total = 0;
        for (int w : StubServer.LOTTERY_WEIGHT) total += w;
        int pick = s.random.nextInt(total), index = 0;
        while (pick >= StubServer.LOTTERY_WEIGHT[index]) pick -= StubServer.LOTTERY_WEIGHT[index++];
        if (StubServer.LOTTERY_EXP[index] > 0) s.addNote(r.user, Store.N_LOTTERY, StubServer.LOTTERY_EXP[index], 0);
        return Json.obj("index", index);
    }

    private Object coupon(Req r) throws Fail {
        String code = r.str("couponsCode").trim();
        if (code.isEmpty()) throw new Fail("请输入兑换码");
        Store.Coupon c = s.coupons.get(code);
        if (c == null) throw new Fail("兑换码不存在");
        if (c.usedBy != 0) throw new Fail("兑换码已被使用");
        c.usedBy = r.user.userId;
        c.usedTime = s.now();
        s.addNote(r.user, Store.N_OTHER, c.exp, 0);
        return Json.obj();
    }
}
