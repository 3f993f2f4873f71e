/*
 * Checks the deposit screen for a habit: which of its unpaid, paid or refund layouts shows for
 * each habit state, the amount picker, and each pay path (WeChat, Alipay, pay URL), all of which
 * must leave the order unpaid. `open` builds the screen the way the app does, by placing a client
 * `Habit` in the static `Application.tempDepositHabit` before the activity is set up. The pay
 * dialog helpers `pay`, `shown`, `text` and `wechatAnswers` come from `VipTest`.
 * `assertStillUnpaid` checks both the screen and the server after each path.
 */
package com.dk.hello;

import static com.dk.hello.VipTest.pay;
import static com.dk.hello.VipTest.shown;
import static com.dk.hello.VipTest.text;
import static com.dk.hello.VipTest.wechatAnswers;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Handler;
import android.os.Message;

import com.dk.hello.acty.DepositActivity;
import com.dk.hello.acty.GetVipActivity;
import com.dk.hello.model.Habit;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.modelpay.PayResp;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Collections;
import java.util.List;

import stubserver.Store;

/** The deposit screen: every pay path ends unpaid. */
public class DepositTest extends AppTestBase {

    /**
     * Created on the first `open` of a test and reused by later calls, so every screen in one test
     * points at the same server habit and `login("bob")` runs once.
     */
    private Store.Habit serverHabit;

    /** A habit of a signed-in user, handed to the deposit screen as the app does (Application.tempDepositHabit). */
    private ActivityController<DepositActivity> open(boolean rechargeSucceed, int state, boolean refund) {
        // Only the id and name come from the server; the paid, state and refund flags are set by
        // the caller, so one server habit can be shown in any state.
        if (serverHabit == null) serverHabit = server.addHabit(login("bob").userId, "早起", server.now());
        Habit h = new Habit();
        h.setHabitId(serverHabit.habitId);
        h.setName(serverHabit.name);
        h.setRechargeSucceed(rechargeSucceed);
        h.setState(state);
        h.setRefund(refund);
        // Must be set before `setup()`, because the activity reads it while it is being created;
        // `habitEndedMeanwhile...` shows a null value closes the screen.
        Application.tempDepositHabit = h;
        ActivityController<DepositActivity> c = Robolectric.buildActivity(DepositActivity.class).setup();
        settle();
        return c;
    }

    private static void chooseAmount(DepositActivity a, int item) {
        a.findViewById(R.id.deposit_num_select).performClick();
        // The list item index picks the amount: 1 gives 20, 2 gives 50 and 3 gives 100, while the
        // default with no choice is 5.
        shadowOf((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
    }

    private void assertStillUnpaid(DepositActivity a, Store.Order o) {
        assertTrue(shown(a, R.id.unpay_layout));
        assertFalse(shown(a, R.id.payed_layout));
        // Checks both the order's paid flag and the server habit's recharge flag, so neither side
        // may have recorded a payment.
        assertFalse(o.paid || server.habit(serverHabit.habitId).rechargeSucceed);
    }

    @Test
    public void depositStateAndAmount() {
        DepositActivity a = open(false, Habit.HABIT_STATE_ING, false).get();
        assertEquals("早起 | 目标激励计划", text(a, R.id.title));
        assertEquals("再赠送7天VIP", text(a, R.id.send_vip_title));
        assertTrue(shown(a, R.id.unpay_layout) && !shown(a, R.id.payed_layout) && !shown(a, R.id.refund_layout));
        assertEquals("5", text(a, R.id.deposit_num));
        chooseAmount(a, 3);
        assertEquals("100", text(a, R.id.deposit_num));

        a = open(true, Habit.HABIT_STATE_ING, false).get();
        assertTrue(shown(a, R.id.payed_layout) && !shown(a, R.id.unpay_layout));
        a = open(true, Habit.HABIT_STATE_DONE, true).get();
        assertTrue(shown(a, R.id.refund_layout) && !shown(a, R.id.payed_layout));
        assertEquals("契约金已归还", text(a, R.id.refund_title));
        a = open(true, Habit.HABIT_STATE_DONE, false).get();
        assertEquals("契约金退款中...", text(a, R.id.refund_title));
    }

    @Test
    public void depositByWechatNotPaid() {
        ActivityController<DepositActivity> c = open(false, Habit.HABIT_STATE_ING, false);
        List<BaseReq> sent = recordWxRequests();
        chooseAmount(c.get(), 1);
        Store.Order o = pay(c.get(), R.id.pay, R.id.wechat_pay);
        // After choosing item 1 the order is type 11 for 20 and is tied to this habit.
        assertEquals(11, o.type);
        assertEquals("20", o.amount);
        assertEquals(serverHabit.habitId, o.habitId);
        PayReq req = (PayReq) sent.get(0);
        // The prepay id joins "wx", the order id and the order time, and the timestamp is that
        // time in whole seconds (for example, 5000 ms becomes "5").
        assertEquals("wx" + o.orderId + o.time, req.prepayId);
        assertEquals(String.valueOf(o.time / 1000), req.timeStamp);

        // Pausing and resuming stands in for leaving to WeChat and coming back; the answer set in
        // between is what the screen reads when it resumes.
        c.pause();
        wechatAnswers(PayResp.ErrCode.ERR_COMM);
        c.resume();
        assertEquals("支付失败", lastToast());
        assertStillUnpaid(c.get(), o);
    }

    @Test
    public void depositByAlipayNotPaid() {
        DepositActivity a = open(false, Habit.HABIT_STATE_ING, false).get();
        Store.Order o = pay(a, R.id.pay, R.id.ali_pay);
        waitFor(() -> "支付失败".equals(lastToast()));
        assertEquals("alipay", o.method);
        assertEquals("5", o.amount);
        // The client reported some status, and not 9000.
        assertFalse(o.clientStatus.isEmpty() || o.clientStatus.equals("9000"));
        assertStillUnpaid(a, o);
    }

    @Test
    public void depositByPayUrlNotPaid() {
        DepositActivity a = open(false, Habit.HABIT_STATE_ING, false).get();
        chooseAmount(a, 2);
        Store.Order o = pay(a, R.id.pay, R.id.url_pay);
        assertEquals("paysapi", o.method);
        assertEquals("50", o.amount);
        // The pay-URL path opens the server's pay page once, but no payment follows.
        waitFor(() -> o.pageVisits == 1);   // PayRequest.sendPost reached the server's pay page
        assertStillUnpaid(a, o);
    }

    @Test
    public void depositOpensVipOffer() {
        DepositActivity a = open(false, Habit.HABIT_STATE_ING, false).get();
        a.findViewById(R.id.vip_shower).performClick();
        assertEquals(GetVipActivity.class.getName(), nextStarted(a).getComponent().getClassName());
    }

    @Test
    public void alipayCancelIsSilent() throws Exception {
        DepositActivity a = open(false, Habit.HABIT_STATE_ING, false).get();
        // Reads the private `payHandler` by reflection so the Alipay result message can be posted
        // without the SDK.
        java.lang.reflect.Field f = DepositActivity.class.getDeclaredField("payHandler");
        f.setAccessible(true);
        Handler h = (Handler) f.get(a);
        // Message 30 carries the status map that the handler expects, here with status 6001.
        h.sendMessage(Message.obtain(h, 30, Collections.singletonMap("resultStatus", "6001")));
        settle();
        assertNull(lastToast());
        assertTrue(shown(a, R.id.unpay_layout));
    }

    @Test
    public void habitEndedMeanwhileIsRefusedAndNoHabitFinishes() {
        DepositActivity a = open(false, Habit.HABIT_STATE_ING, false).get();
        // The habit ends on the server after the screen opened; the client copy still says it is
        // in progress.
        serverHabit.state = Habit.HABIT_STATE_ABANDON;
        a.findViewById(R.id.pay).performClick();
        lastDialog().findViewById(R.id.ali_pay).performClick();
        waitFor(() -> lastToast() != null);
        assertEquals("目标不存在", lastToast());
        // The refused attempt creates no order.
        assertTrue(server.orders().isEmpty());

        Application.tempDepositHabit = null;
        // With no habit handed over, the screen finishes during `setup()` and shows an error
        // toast.
        a = Robolectric.buildActivity(DepositActivity.class).setup().get();
        assertTrue(a.isFinishing());
        assertEquals("发生异常，无法获取到目标数据", lastToast());
    }
}
