/*
 * Tests BindPhoneActivity against the stub server: local checks of phone and code, a code
 * countdown driven by main-looper time, a wrong code, and a successful bind. A second test shows
 * that a phone already stored in preferences switches the screen to change mode, and that a number
 * another user holds is refused.
 */
package com.dk.hello;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.dk.hello.acty.BindPhoneActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import stubserver.Store;

/** Phone binding (BindPhoneActivity). */
public class BindPhoneTest extends AppTestBase {

    private static String text(BindPhoneActivity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static void type(BindPhoneActivity a, int id, String s) {
        ((EditText) a.findViewById(id)).setText(s);
    }

    /**
     * Clicks the view, then waits for the given toast.
     */
    private static void tap(BindPhoneActivity a, int id, String toast) {
        a.findViewById(id).performClick();
        waitToast(toast);
    }

    @Test
    public void requestCodeCountdownThenBind() {
        Store.User u = login("阿明");
        BindPhoneActivity a = start(BindPhoneActivity.class, null);
        assertEquals("绑定手机号", text(a, R.id.title));
        assertEquals("确定绑定", text(a, R.id.bind));
        tap(a, R.id.get_code, "请填写手机号");
        // Ten digits is refused as a bad number; the eleven-digit number below is accepted.
        type(a, R.id.phone, "1380013800");
        tap(a, R.id.get_code, "请填写正确的手机号");

        type(a, R.id.phone, "13800138000");
        a.findViewById(R.id.get_code).performClick();
        // The button turns disabled once the request succeeds, and then the code the server sent
        // can be read.
        waitFor(() -> !a.findViewById(R.id.get_code).isEnabled());
        String code = server.lastSmsCode("13800138000");
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        // Three seconds into the countdown the label reads 5x秒, for example 57秒.
        assertTrue(text(a, R.id.get_code).matches("5\\d秒"));
        // Sixty more seconds outlasts the countdown, so the button is enabled again.
        ShadowLooper.idleMainLooper(60, TimeUnit.SECONDS);
        assertEquals("重新获取", text(a, R.id.get_code));
        assertTrue(a.findViewById(R.id.get_code).isEnabled());

        tap(a, R.id.bind, "请填写验证码");
        type(a, R.id.code, "12");
        tap(a, R.id.bind, "请填写正确的验证码");
        // Picks a four-digit code that cannot equal the real one, so the server rejects it.
        type(a, R.id.code, code.equals("1111") ? "2222" : "1111");
        tap(a, R.id.bind, "验证码错误或已过期");
        assertEquals("", server.user(u.userId).phoneNumber);

        type(a, R.id.code, code);
        ((EditText) a.findViewById(R.id.code)).onEditorAction(EditorInfo.IME_ACTION_DONE);
        waitToast("绑定手机号成功");
        assertEquals("13800138000", server.user(u.userId).phoneNumber);
        assertEquals("13800138000", HabitSharedPre.instance().getString("phone"));
        assertTrue(a.isFinishing());
    }

    @Test
    public void changeToANumberAnotherUserHoldsIsRefused() {
        Store.User other = server.createUser("别人");
        other.phoneNumber = "13900139000";
        login("阿明");
        // A stored phone puts the screen into change mode.
        HabitSharedPre.instance().setString("phone", "13800138000");
        BindPhoneActivity a = start(BindPhoneActivity.class, null);
        assertEquals("更换手机号", text(a, R.id.title));
        assertEquals("确认更换", text(a, R.id.bind));
        type(a, R.id.phone, "13900139000");
        tap(a, R.id.get_code, "该手机号已被其他账号绑定");
        // A refusal leaves the button enabled, with no countdown started.
        assertTrue(a.findViewById(R.id.get_code).isEnabled());
    }
}
