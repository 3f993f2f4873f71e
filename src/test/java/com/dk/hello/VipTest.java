/*
 * Drives GetVipActivity against the stub server: its prices and a timed sale, a purchase by WeChat
 * or Alipay through the PaySelectDialog, and how the VIP flag reaches the profile page. Each
 * purchase creates an order on the server, which pay() waits for and returns. The WeChat SDK's
 * reply is then played by hand through WXPayEntryActivity, while the Alipay path ends with its own
 * answer. Every purchase here ends unpaid, so the tests check the failure toast and that the user
 * gets no VIP deadline. Sale windows are set relative to the current clock.
 */
package com.dk.hello;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import com.dk.hello.acty.GetVipActivity;
import com.dk.hello.acty.SetFragment;
import com.dk.hello.wxapi.WXPayEntryActivity;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.modelpay.PayResp;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.List;

import stubserver.Store;

/** The VIP screen and its pay paths; billing always answers unpaid. */
public class VipTest extends AppTestBase {

    static String text(android.app.Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static boolean shown(android.app.Activity a, int id) {
        return a.findViewById(id).getVisibility() == View.VISIBLE;
    }

    /** Taps an option, then a way to pay in the PaySelectDialog it opens; returns the order. */
    static Store.Order pay(android.app.Activity a, int option, int way) {
        a.findViewById(option).performClick();
        // lastDialog() is the PaySelectDialog that the option tap just opened; tapping a way to
        // pay starts the order request.
        lastDialog().findViewById(way).performClick();
        // The order comes from a network call, so the test waits until the server holds one before
        // reading it.
        waitFor(() -> !server.orders().isEmpty());
        // settle() lets the app handle the server's reply before the order is read.
        settle();
        // The last order in the server's list is taken as the one this tap created.
        return server.orders().get(server.orders().size() - 1);
    }

    /** The WeChat app's answer, played as it would call back: errCode not OK. */
    static void wechatAnswers(int errCode) {
        PayResp resp = new PayResp();
        resp.errCode = errCode;
        // A newly set-up WXPayEntryActivity is handed the response through onResp, the callback
        // the WeChat SDK uses to deliver a pay result.
        Robolectric.buildActivity(WXPayEntryActivity.class).setup().get().onResp(resp);
    }

    @Test
    public void pricesAndSaleWithCountdown() {
        login("ann");
        // The right plan is set to 48.5 against a former 60; the screen shows the price with two
        // decimals as "¥ 48.50".
        server.setVipPrice(1, "48.5", "60");
        GetVipActivity a = start(GetVipActivity.class, null);
        assertEquals("¥ 8.00", text(a, R.id.left_sale));
        assertEquals("¥ 48.50", text(a, R.id.right_sale));
        assertEquals("超值！优惠11元", text(a, R.id.right_before));
        // With no sale running the countdown bar stays hidden, and the purchase controls show
        // because the user is not VIP.
        assertFalse(shown(a, R.id.count_down_bar));
        assertTrue(shown(a, R.id.vip_get) && shown(a, R.id.coffee_guide));

        long now = System.currentTimeMillis();
        // The sale began a minute ago and ends five hours from now, so it is active when the
        // screen opens.
        server.setVipSale(true, now - 60000, now + 5 * 3600000);
        // A newly started screen picks up the sale and its prices.
        a = start(GetVipActivity.class, null);
        assertTrue(shown(a, R.id.count_down_bar));
        assertEquals("¥ 6.98", text(a, R.id.left_sale));
        assertEquals("¥ 48.00", text(a, R.id.right_sale));
        assertEquals("限时特惠", text(a, R.id.sale_text));
        assertEquals("原价96元", text(a, R.id.right_before));
        // Just under 5 h remain when the screen renders, shown as 04:59:ss, so the hour must read
        // 04; the text itself serves as the failure message.
        assertTrue(text(a, R.id.cunt_down_time), text(a, R.id.cunt_down_time).matches("04:[0-5]\\d:[0-5]\\d"));
    }

    @Test
    public void wechatVipPayRequestThenNotPaid() {
        Store.User u = login("ann");
        List<BaseReq> sent = recordWxRequests();
        GetVipActivity a = start(GetVipActivity.class, null);
        // The left option paid by WeChat makes an order of type 2 with method "wechat" on the
        // server.
        Store.Order o = pay(a, R.id.left_click, R.id.wechat_pay);
        assertEquals("wechat", o.method);
        assertEquals(2, o.type);
        PayReq req = (PayReq) sent.get(0);
        // The stub server's prepay id joins "wx", the order id and the order time, and the
        // timestamp is that time in seconds, so the request carries the server's values.
        assertEquals("wx" + o.orderId + o.time, req.prepayId);
        assertEquals(String.valueOf(o.time / 1000), req.timeStamp);
        assertEquals("Sign=WXPay", req.packageValue);

        // A cancel by the user is an errCode other than OK, so the app takes it as a failed
        // payment.
        wechatAnswers(PayResp.ErrCode.ERR_USER_CANCEL);
        assertEquals("支付失败", lastToast());
        // The WeChat pay-in-progress flag on Application is cleared once the answer arrives.
        assertFalse(Application.WechatPayRequest);
        assertFalse(o.paid || server.user(u.userId).vipDeadTime > 0);
    }

    @Test
    public void alipayVipAnswersNotPaidAndIsReported() {
        Store.User u = login("ann");
        GetVipActivity a = start(GetVipActivity.class, null);
        Store.Order o = pay(a, R.id.right_click, R.id.ali_pay);
        // The Alipay SDK answers without help from the test, so the test waits for the failure
        // toast instead of playing a reply.
        waitFor(() -> "支付失败".equals(lastToast()));
        assertEquals("alipay", o.method);
        // The order's amount is the right option's price, here "58".
        assertEquals("58", o.amount);
        // xly.Http.postPayInfo reported the SDK's status on the order; the server still holds it unpaid.
        assertFalse(o.clientStatus.isEmpty() || o.clientStatus.equals("9000"));
        assertFalse(o.paid || server.user(u.userId).vipDeadTime > 0);
    }

    @Test
    public void saleOutsideItsWindowIsNotShown() {
        login("ann");
        long now = System.currentTimeMillis();
        // The window lasted nearly two hours and ended a minute ago, so the screen must ignore the
        // enabled sale.
        server.setVipSale(true, now - 7200000, now - 60000);
        GetVipActivity a = start(GetVipActivity.class, null);
        assertFalse(shown(a, R.id.count_down_bar));
        // Outside the window the left price stays the regular "¥ 8.00", not the "¥ 6.98" sale
        // price.
        assertEquals("¥ 8.00", text(a, R.id.left_sale));
    }

    @Test
    public void vipSetOnServerShowsAfterUserReload() {
        Store.User u = login("ann");
        // The profile page is built through a controller rather than start(), so the same instance
        // can later be paused and resumed.
        ActivityController<SetFragment> me = Robolectric.buildActivity(SetFragment.class).setup();
        settle();
        // A non-VIP sees the upgrade guide on the profile page.
        assertTrue(shown(me.get(), R.id.guide_vip_text));
        GetVipActivity vip = start(GetVipActivity.class, null);
        assertTrue(shown(vip, R.id.vip_get));
        pay(vip, R.id.left_click, R.id.wechat_pay);   // a pay attempt asks for a user reload

        server.setVip(u.userId, true);
        // Pausing and resuming the same page makes it reload the user, and that reload picks up
        // the VIP flag set on the server.
        me.pause().resume();
        settle();
        assertFalse(shown(me.get(), R.id.guide_vip_text));
        assertTrue(shown(me.get(), R.id.vip_power_show));
        vip = start(GetVipActivity.class, null);
        // For a VIP, none of the purchase controls remain on the screen.
        assertFalse(shown(vip, R.id.vip_get) || shown(vip, R.id.coffee_guide) || shown(vip, R.id.count_down_bar));
    }
}
