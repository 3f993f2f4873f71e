/*
 * Stands in for the app's backend, which cannot be had: part of the stub server (stubs/server).
 * Endpoints for sign-in (test, phone + SMS code, WeChat code, QQ openid), the account, phone
 * binding, feedback, greeting cards, app settings (update, config, VIP prices/sale), payments
 * (orders only: nothing is ever paid) and the upload token.
 */
package stubserver;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Map;

import stubserver.StubServer.Fail;
import stubserver.StubServer.Handler;
import stubserver.StubServer.Req;

class UserApi {
    private final Store s;

    UserApi(Store s) {
        this.s = s;
    }

    void register(Map<String, Handler> m) {
        m.put("habit/login", this::testLogin);
        m.put("habit/loginByPhoneNumber", this::phoneLogin);
        m.put("habit/loginByWeChat", this::weChatLogin);
        m.put("habit/loginByQQ", this::qqLogin);
        m.put("habit/getSmsCode", this::smsCode);
        m.put("habit/getSmsCodeByBind", this::smsCodeByBind);
        m.put("habit/bindPhoneNumber", this::bindPhone);
        m.put("habit/user", r -> s.userJson(r.user, true));
        m.put("habit/updateUserName", this::updateName);
        m.put("habit/updateUserHead", this::updateHead);
        m.put("habit/sync", this::sync);
        m.put("habit/loginOut", this::loginOut);
        m.put("habit/sendFeedback", this::feedback);
        m.put("habit/sendGreetingCard", this::sendCard);
        m.put("habit/noteCardShow", this::cardShow);
        m.put("habit/getUpdate", r -> Json.obj("versionCode", s.versionCode, "versionName", s.versionName,
                "versionText", s.versionText, "downloadUrl", s.downloadUrl));
        m.put("habit/getAppConfig", r -> Json.obj("mediaOpen", s.mediaOpen, "mp4Url", s.mp4Url));
        m.put("habit/getVipPrice", this::vipPrice);
        m.put("habit/getVipSale", r -> Json.obj("activate", s.saleActivate, "saleText", s.saleText,
                "startTime", s.saleStart, "endTime", s.saleEnd, "leftSubText", s.saleLeftSub,
                "rightSubText", s.saleRightSub, "rightUnit", s.saleRightUnit));
        m.put("habit/getVip", r -> {
            throw new Fail("未支付，无法开通VIP");
        });
        m.put("habit/alipay", this::alipay);
        m.put("habit/wxPrePay", this::wxPrePay);
        m.put("habit/getPaysapiDepositUrl", r -> payUrl(r, r.integer("depositHabitId")));
        m.put("habit/getPaysapiUrl", r -> payUrl(r, r.integer("depositHabitId")));
        m.put("habit/postPayInfo", this::payInfo);
        m.put("habit/get7nyUpToken", r -> Json.obj("upToken", upToken()));
    }

    // ---------------------------------------------------------------- sign-in
    private Object loggedIn(Store.User u, Req r) {
        if (!r.str("deviceId").isEmpty()) u.deviceId = r.str("deviceId");
        if (!r.str("deviceType").isEmpty()) u.deviceType = r.str("deviceType");
        if (!r.str("channel").isEmpty()) u.channel = r.str("channel");
        s.issueToken(u);
        return s.userJson(u, true);
    }

    private Object testLogin(Req r) throws Fail {
        if (!r.str("loginType").equals("test")) throw new Fail("不支持的登录方式");
        String name = r.str("name").trim();
        if (name.isEmpty()) throw new Fail("请输入用户名");
        for (Store.User u : s.users.values()) if (u.userName.equals(name)) return loggedIn(u, r);
        return loggedIn(s.newUser(name), r);
    }

    private String phone(Req r) throws Fail {
        String phone = r.str("phoneNumber").trim();
        if (!phone.matches("1\\d{10}")) throw new Fail("请输入正确的手机号");
        return phone;
    }

    private void checkCode(String phone, String code) throws Fail {
        Store.SmsCode sc = s.smsCodes.get(phone);
        if (sc == null || !sc.code.equals(code.trim()) || s.now() - sc.time > Store.SMS_VALID_MS) {
            throw new Fail("验证码错误或已过期");
        }
        s.smsCodes.remove(phone);
    }

    private Store.User holder(String phone) {
        for (Store.User u : s.users.values()) if (u.phoneNumber.equals(phone)) return u;
        return null;
    }

    private Object phoneLogin(Req r) throws Fail {
        String phone = phone(r);
        checkCode(phone, r.str("code"));
        Store.User u = holder(phone);
        if (u == null) {
            u = s.newUser("用户" + phone.substring(7));
            u.phoneNumber = phone;
        }
        return loggedIn(u, r);
    }

    private Object weChatLogin(Req r) throws Fail {
        String code = r.str("code").trim();
        if (code.isEmpty()) throw new Fail("微信授权失败");
        String weChatId = "wx_" + code;
        for (Store.User u : s.users.values()) if (u.weChatId.equals(weChatId)) return loggedIn(u, r);
        Store.User u = s.newUser(null);
        u.weChatId = weChatId;
        return loggedIn(u, r);
    }

    private Object qqLogin(Req r) throws Fail {
        String openid = r.str("openid").trim();
        if (openid.isEmpty()) throw new Fail("QQ授权失败");
        for (Store.User u : s.users.values()) if (u.qqOpenId.equals(openid)) return loggedIn(u, r);
        Store.User u = s.newUser(r.str("nickname"));
        u.qqOpenId = openid;
        String head = r.str("userHead").trim();
        if (!head.isEmpty() && !head.equals("null")) u.head = head;
        return loggedIn(u, r);
    }

    /** No SMS is sent: the code is kept, printed to the log and readable by tests. */
    private Object issueCode(String phone) {
        Store.SmsCode sc = new Store.SmsCode();
        sc.code = String.format("%04d", s.random.nextInt(10000));
        sc.time = s.now();
        s.smsCodes.put(phone, sc);
        System.out.println("[stub-server] SMS code for " + phone + ": " + sc.code);
        return Json.obj();
    }

    private Object smsCode(Req r) throws Fail {
        return issueCode(phone(r));
    }

    private Object smsCodeByBind(Req r) throws Fail {
        String phone = phone(r);
        Store.User h = holder(phone);
        if (h != null && h != r.user) throw new Fail("该手机号已被其他账号绑定");
        return issueCode(phone);
    }

    private Object bindPhone(Req r) throws Fail {
        String phone = phone(r);
        Store.User h = holder(phone);
        if (h != null && h != r.user) throw new Fail("该手机号已被其他账号绑定");
        checkCode(phone, r.str("code"));
        r.user.phoneNumber = phone;
        return Json.obj("phoneNumber", phone);
    }

    // ---------------------------------------------------------------- account
    private Object updateName(Req r) throws Fail {
        String name = r.str("newName").trim();
        if (name.isEmpty() || name.equals("null")) throw new Fail("昵称不能为空");
        if (name.length() > 12) throw new Fail("昵称过长，不能超过12个字符");
        r.user.userName = name;
        return Json.obj();
    }

    private Object updateHead(Req r) throws Fail {
        String head = r.str("newHead").trim();
        if (head.isEmpty() || head.equals("null")) throw new Fail("头像地址不能为空");
        r.user.head = head;
        return Json.obj();
    }

    private Object sync(Req r) throws Fail {
        if (!s.isVip(r.user)) throw new Fail("同步功能仅限VIP用户");
        r.user.lastSync = s.now();
        return Json.obj();
    }

    private Object loginOut(Req r) {
        s.tokens.remove(r.user.token);
        r.user.token = null;
        return Json.obj();
    }

    private Object feedback(Req r) throws Fail {
        String text = r.str("feedback").trim();
        if (text.isEmpty()) throw new Fail("反馈内容不能为空");
        Store.Feedback f = new Store.Feedback();
        f.userId = r.user.userId;
        f.type = r.str("type");
        f.feedback = text;
        f.time = s.now();
        s.feedbacks.add(f);
        return Json.obj();
    }

    private Object sendCard(Req r) throws Fail {
        String text = r.str("cardContent").trim();
        if (text.isEmpty()) throw new Fail("贺卡内容不能为空");
        Store.Card c = new Store.Card();
        c.cardId = s.newId();
        c.userId = r.user.userId;
        c.content = text;
        c.createTime = s.now();
        s.cards.put(c.cardId, c);
        return Json.obj("cardId", c.cardId);
    }

    private Object cardShow(Req r) throws Fail {
        Store.Card c = s.cards.get(r.integer("cardId"));
        if (c == null) throw new Fail("贺卡不存在");
        c.showNum += r.integer("showNum");
        c.clickNum += r.integer("clickNum");
        r.user.shownCards.add(c.cardId);
        return Json.obj();
    }

    private Object vipPrice(Req r) {
        List<Object> list = new ArrayList<>();
        for (Store.VipSet v : s.vipSets) {
            list.add(Json.obj("price", v.price, "monNum", v.monNum, "sale", v.sale,
                    "saleBeforePrice", v.saleBeforePrice, "unit", v.unit));
        }
        return Json.obj("vipSetList", list);
    }

    // ---------------------------------------------------------------- payments: orders only, never paid
    private Store.Order order(Req r, String method, int habitId) throws Fail {
        int type = r.integer("type");
        String amount;
        switch (type) {
            case 1: amount = "5"; break;
            case 11: amount = "20"; break;
            case 12: amount = "50"; break;
            case 13: amount = "100"; break;
            case 2: amount = s.vipSets.get(0).price; break;
            case 3: amount = s.vipSets.get(1).price; break;
            case 4: amount = "6.98"; break;
            case 5: amount = "48.00"; break;
            default: throw new Fail("支付类型错误");
        }
        if (type == 1 || type > 10) {
            Store.Habit h = s.habits.get(habitId);
            if (h == null || h.userId != r.user.userId || h.state != 0) throw new Fail("目标不存在");
        }
        Store.Order o = new Store.Order();
        o.orderId = s.newId();
        o.userId = r.user.userId;
        o.type = type;
        o.habitId = habitId;
        o.method = method;
        o.amount = amount;
        o.channel = r.str("channel");
        o.time = s.now();
        s.orders.put(o.orderId, o);
        return o;
    }

    private static String subject(int type) {
        if (type == 2 || type == 4) return "VIP 1个月";
        if (type == 3 || type == 5) return "VIP 12个月";
        return "目标契约金";
    }

    private static String enc(String v) {
        return URLEncoder.encode(v, StandardCharsets.UTF_8);
    }

    private Object alipay(Req r) throws Fail {
        Store.Order o = order(r, "alipay", r.integer("habitId"));
        String biz = Json.write(Json.obj("out_trade_no", String.valueOf(o.orderId), "total_amount", o.amount,
                "subject", subject(o.type), "product_code", "QUICK_MSECURITY_PAY"));
        // Alipay signs the sorted order parameters with the merchant's RSA2 private key and
        // expects the timestamp as a formatted date-time. Here the sign is only a random token and
        // the timestamp is the order time in milliseconds. The app_id is also a fixed value, so
        // the string has the shape of an app-pay order but carries no valid signature.
        String order = "app_id=2018000000000000&biz_content=" + enc(biz) + "&charset=utf-8"
                + "&method=alipay.trade.app.pay&notify_url=" + enc(s.base + "pay/notify")
                + "&sign_type=RSA2&timestamp=" + o.time + "&version=1.0&sign=" + s.newToken();
        return Json.obj("response", order);
    }

    private Object wxPrePay(Req r) throws Fail {
        Store.Order o = order(r, "wechat", r.integer("habitId"));
        // WeChat Pay's sign is a hash of the sorted parameters made with the merchant key. Here it
        // is just a random token in upper case, and mch_id is a fixed value.
        return Json.obj("appId", s.wxAppId, "mch_id", "1500000000", "prepayid", "wx" + o.orderId + o.time,
                "packageValue", "Sign=WXPay", "nonce_str", s.newToken(), "sign", s.newToken().toUpperCase(),
                "timestamp", o.time / 1000);
    }

    private Object payUrl(Req r, int habitId) throws Fail {
        Store.Order o = order(r, "paysapi", habitId);
        return Json.obj("url", s.base + "pay/" + o.orderId,
                "param", "orderId=" + o.orderId + "&price=" + o.amount + "&type=" + o.type);
    }

    /**
     * The client's report of an Alipay attempt (xly/Http.postPayInfo). It is kept on the order, but
     * a client's word never pays an order: the answer is always unpaid.
     */
    private Object payInfo(Req r) throws Fail {
        java.util.regex.Matcher mt = java.util.regex.Pattern.compile("out_trade_no\"\\s*:\\s*\"(\\d+)\"")
                .matcher(java.net.URLDecoder.decode(r.str("orderInfo"), StandardCharsets.UTF_8));
        Store.Order o = mt.find() ? s.orders.get(Integer.parseInt(mt.group(1))) : null;
        if (o == null || o.userId != r.user.userId) throw new Fail("订单不存在");
        o.clientStatus = r.str("resultStatus");
        return Json.obj("orderId", o.orderId, "paid", false);
    }

    /** A token in Qiniu's shape "ak:sign:base64url(policy)"; the SDK parses the policy's scope and deadline. */
    private String upToken() {
        String policy = Json.write(Json.obj("scope", "habit-pics", "deadline",
                (int) (System.currentTimeMillis() / 1000 + 3600)));
        Base64.Encoder b = Base64.getUrlEncoder();
        // Qiniu puts an HMAC-SHA1 signature of the encoded policy, made with the secret key, in
        // the middle part of a real upload token. Here that part is only a base64url-encoded
        // random token, and the access key is fixed, so the token matches Qiniu's layout without
        // being signed.
        String token = "stubak:" + b.encodeToString(s.newToken().getBytes(StandardCharsets.UTF_8)) + ":"
                + b.encodeToString(policy.getBytes(StandardCharsets.UTF_8));
        s.upTokens.add(token);
        return token;
    }
}
