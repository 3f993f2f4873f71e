/*
 * Tests the more-settings screen against the stub server. It covers the version and phone rows,
 * the exp switch, the share chooser, coupon and feedback input, the cooperation dialog, logout,
 * and the forced logout on a token the server no longer accepts. Input rows go through submit,
 * which types into a platform AlertDialog, confirms and waits for the expected toast. Confirm
 * dialogs come from appCompatDialog. Both logout paths finish in assertLoggedOutToSplash, which
 * expects token and userId cleared and SplashActivity started with FLAG_ACTIVITY_CLEAR_TASK.
 */
package com.dk.hello;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.dk.hello.acty.BindPhoneActivity;
import com.dk.hello.acty.LoginActivity;
import com.dk.hello.acty.MoreSetActivity;
import com.dk.hello.acty.SetFragment;
import com.dk.hello.acty.SplashActivity;
import com.dk.hello.tableWidget.WidgetHabitUtil;
import com.kyleduo.switchbutton.SwitchButton;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import stubserver.Store;

/** More settings (MoreSetActivity). */
public class MoreSetTest extends AppTestBase {

    private static String text(MoreSetActivity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Taps a row that opens an NDialog input, types and submits; then waits for the toast. */
    private static void submit(MoreSetActivity a, int row, String input, String toast) {
        a.findViewById(row).performClick();
        // The row's dialog must be a platform AlertDialog whose custom view is the EditText
        // itself; otherwise either cast throws ClassCastException.
        android.app.AlertDialog d = (android.app.AlertDialog) lastDialog();
        ((EditText) shadowOf(d).getView()).setText(input);
        d.getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();
        waitToast(toast);
    }

    private static androidx.appcompat.app.AlertDialog appCompatDialog(MoreSetActivity a, int row) {
        a.findViewById(row).performClick();
        // Idling the main looper runs the work posted by the click before the AppCompat dialog is
        // fetched.
        ShadowLooper.idleMainLooper();
        return (androidx.appcompat.app.AlertDialog) lastDialog();
    }

    private static void assertLoggedOutToSplash(MoreSetActivity a) {
        waitFor(a::isFinishing);
        assertNull(HabitSharedPre.instance().getString("token"));
        assertEquals(0, HabitSharedPre.instance().getInt("userId"));
        Intent next = nextStarted(a);
        assertEquals(SplashActivity.class.getName(), next.getComponent().getClassName());
        // Only the CLEAR_TASK bit is tested, so other flags may also be set.
        assertTrue((next.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
    }

    @Test
    public void phoneRowExpSwitchShareAndVersion() {
        Store.User u = login("阿明");
        ActivityController<MoreSetActivity> c = Robolectric.buildActivity(MoreSetActivity.class).setup();
        MoreSetActivity a = c.get();
        // The version row ends with the logged-in user's id in brackets.
        assertEquals("当前版本：1.0-1 (" + u.userId + ")", text(a, R.id.version));
        assertEquals("绑定手机号", text(a, R.id.bind_phone));
        a.findViewById(R.id.bind_phone).performClick();
        assertEquals(BindPhoneActivity.class.getName(), nextStarted(a).getComponent().getClassName());
        // BindPhoneActivity stored a number: back here the row offers to change it.
        HabitSharedPre.instance().setString("phone", "13800138000");
        // The pause and resume make the screen reread the stored phone, switching the row to its
        // change-number form.
        c.pause().resume();
        assertEquals("更换手机号", text(a, R.id.bind_phone));
        assertEquals("13800138000", text(a, R.id.bind_phone_text));
        assertEquals(View.GONE, a.findViewById(R.id.bind_phone_arrow).getVisibility());

        SwitchButton sw = a.findViewById(R.id.close_exp_switch);
        assertTrue(sw.isChecked());
        // getBooleanDefTrue reads true while "exp_open" is unset, so the switch starts checked.
        // Tapping the row, not just the switch, toggles it and stores the new value.
        a.findViewById(R.id.close_exp).performClick();
        assertFalse(sw.isChecked());
        assertFalse(HabitSharedPre.instance().getBooleanDefTrue("exp_open"));
        sw.performClick();
        assertTrue(HabitSharedPre.instance().getBooleanDefTrue("exp_open"));

        a.findViewById(R.id.share).performClick();
        Intent chooser = nextStarted(a);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        // Only the start of the shared text is checked.
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).startsWith("【三个习惯】你的未来，就在现在。"));
    }

    @Test
    public void couponWorksOnceAndTheProfileShowsIt() {
        Store.User u = login("阿明");
        // The profile page is loaded first so the test can later watch its exp total react to the
        // coupon. It is paused while the settings screen runs.
        ActivityController<SetFragment> page = Robolectric.buildActivity(SetFragment.class).setup();
        TextView exp = page.get().findViewById(R.id.exp_total);
        waitFor(() -> !((TextView) page.get().findViewById(R.id.sync_text)).getText().toString().isEmpty());
        page.pause();
        MoreSetActivity a = start(MoreSetActivity.class, null);
        // Blank input is refused. Surrounding spaces are trimmed, because " HABIT21 " redeems
        // successfully. The same code is refused the second time.
        submit(a, R.id.coupons, " ", "优惠券编码不能为空");
        submit(a, R.id.coupons, "NOSUCH", "兑换码不存在");
        submit(a, R.id.coupons, " HABIT21 ", "优惠券兑换成功");
        // The successful redemption adds 50 exp on the server.
        assertEquals(50, server.user(u.userId).exp);
        submit(a, R.id.coupons, "HABIT21", "兑换码已被使用");
        assertFalse(a.isFinishing());

        // Back on the profile page the user is fetched again.
        page.resume();
        // Each poll advances the main clock by one second so the page's refetch after resume can
        // arrive.
        waitFor(() -> {
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
            return exp.getText().toString().equals("50");
        });
    }

    @Test
    public void feedbackAndCooperation() {
        Store.User u = login("阿明");
        MoreSetActivity a = start(MoreSetActivity.class, null);
        submit(a, R.id.feedback, "   ", "反馈内容不能为空");
        // The feedback is sent trimmed and tagged with the logged-in user's id, as the checks on
        // the stored feedback below show.
        submit(a, R.id.feedback, " 希望加个夜间模式 ", "感谢您的反馈");
        waitFor(() -> !server.feedbacks().isEmpty());
        Store.Feedback f = server.feedbacks().get(0);
        assertEquals("希望加个夜间模式", f.feedback);
        assertEquals(u.userId, f.userId);

        androidx.appcompat.app.AlertDialog d = appCompatDialog(a, R.id.cooper);
        assertEquals("邮箱已复制到剪贴板，请将合作事宜通过邮件告知。谢谢。",
                ((TextView) d.findViewById(android.R.id.message)).getText().toString());
        // The positive button of the cooperation dialog copies an email address to the clipboard
        // and confirms it with a toast.
        d.getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("邮箱已复制", lastToast());
    }

    @Test
    public void logoutThenTheNextStartGoesToLogin() {
        Store.User u = login("阿明");
        // A QQ openid and a widget habit id give logout something to clear: afterwards the openid
        // is null and WID_1_ID reads -1.
        Application.mTencent.setOpenId("qq-openid");
        HabitSharedPre.instance().setInt(WidgetHabitUtil.WID_1_ID, 7);
        MoreSetActivity a = start(MoreSetActivity.class, null);
        // The negative button cancels, so the stored token must survive.
        appCompatDialog(a, R.id.logout).getButton(android.app.AlertDialog.BUTTON_NEGATIVE).performClick();
        settle();
        assertEquals(u.token, HabitSharedPre.instance().getString("token"));

        appCompatDialog(a, R.id.logout).getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();
        assertLoggedOutToSplash(a);
        // The server also drops the user's token, so logout reaches the server and is not only
        // local.
        assertNull(server.user(u.userId).token);
        assertNull(Application.mTencent.getOpenId());
        assertEquals(-1, HabitSharedPre.instance().getInt(WidgetHabitUtil.WID_1_ID));

        // With the token gone, a fresh splash routes to the login screen.
        SplashActivity s = start(SplashActivity.class, null);
        assertEquals(LoginActivity.class.getName(), nextStarted(s).getComponent().getClassName());
    }

    @Test
    public void expiredTokenLogsOut() {
        login("阿明");
        // The server does not know this token. Any authenticated request, here a feedback, is
        // answered with the expired-token toast and the screen logs the user out by itself.
        HabitSharedPre.instance().setString("token", "a-token-the-server-dropped");
        MoreSetActivity a = start(MoreSetActivity.class, null);
        submit(a, R.id.feedback, "你好", "用户登录Token过期");
        assertLoggedOutToSplash(a);
    }
}
