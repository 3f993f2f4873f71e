/*
 * Tests the login screen against the stub server: phone plus SMS code with its input checks and
 * resend countdown, WeChat login and QQ login. In the WeChat login the test answers as the WeChat
 * app through WXEntryActivity. Every successful path ends in assertLoggedIn. It waits for the
 * screen to finish, finds the matching server user and expects the habit list to be started. It
 * then compares that user's id, name and token with what HabitSharedPre holds.
 */
package com.dk.hello;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import com.dk.hello.acty.HabitListActivity;
import com.dk.hello.acty.LoginActivity;
import com.dk.hello.widget.loadingButton.CircularProgressButton;
import com.dk.hello.wxapi.WXEntryActivity;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.tauth.Tencent;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;
import java.util.function.Predicate;

import stubserver.Store;

/** Log in by phone and SMS code, by WeChat and by QQ. */
public class LoginTest extends AppTestBase {
    /**
     * Eleven digits. The ten-digit variant used below is refused by the screen itself.
     */
    private static final String PHONE = "13800138000";

    /** The login ends on the habit list with the server's user stored as the screen stores it. */
    private static void assertLoggedIn(LoginActivity a, Predicate<Store.User> which) {
        // Waiting for the finish first ensures the login reply has been handled before the stored
        // values are read. findFirst().get() throws NoSuchElementException when no server user
        // matches the predicate.
        waitFor(a::isFinishing);
        Store.User user = server.users().stream().filter(which).findFirst().get();
        assertEquals(HabitListActivity.class.getName(), nextStarted(a).getComponent().getClassName());
        HabitSharedPre pre = HabitSharedPre.instance();
        assertEquals(user.userId, pre.getInt("userId"));
        assertEquals(user.userName, pre.getString("userName"));
        assertEquals(user.token, pre.getString("token"));
    }

    @Test
    public void phoneCodeWrongCodeThenLogin() {
        LoginActivity a = start(LoginActivity.class, null);
        EditText phone = a.findViewById(R.id.phone), code = a.findViewById(R.id.code);
        CircularProgressButton getCode = a.findViewById(R.id.get_code), login = a.findViewById(R.id.login);
        phone.setText(PHONE);
        getCode.performClick();
        // A label of "59秒" shows the code request succeeded and the countdown began.
        waitFor(() -> "59秒".contentEquals(getCode.getText()));
        assertFalse(getCode.isEnabled());
        String sms = server.lastSmsCode(PHONE);

        // The wrong code is chosen so it can never equal the real one: "1111" when the SMS code is
        // "0000", otherwise "0000".
        code.setText(sms.equals("0000") ? "1111" : "0000");
        login.performClick();
        // Progress back at 0 marks the failed login as handled, so the screen must still be open.
        waitFor(() -> login.getProgress() == 0);
        assertEquals("验证码错误或已过期", lastToast());
        assertFalse(a.isFinishing());

        code.setText(sms);
        login.performClick();
        assertLoggedIn(a, u -> u.phoneNumber.equals(PHONE));
        assertEquals(PHONE, HabitSharedPre.instance().getString("phone"));
        assertEquals("登录成功", lastToast());
    }

    @Test
    public void inputChecksAndCountdownEnd() {
        LoginActivity a = start(LoginActivity.class, null);
        EditText phone = a.findViewById(R.id.phone), code = a.findViewById(R.id.code);
        CircularProgressButton getCode = a.findViewById(R.id.get_code);
        // This snapshot lets the four refused inputs below be shown to send no request.
        long requests = server.requestCount();
        getCode.performClick();
        assertEquals("请填写手机号", lastToast());
        phone.setText("1380013800");
        getCode.performClick();
        assertEquals("请填写正确的手机号", lastToast());
        a.findViewById(R.id.login).performClick();
        assertEquals("请填写验证码", lastToast());
        code.setText("123");
        a.findViewById(R.id.login).performClick();
        assertEquals("请填写正确的验证码", lastToast());
        settle();
        assertEquals(requests, server.requestCount());   // the screen's checks send nothing

        // Passing the screen's checks means the request reaches the server, whose refusal arrives
        // as a toast, so the test waits rather than asserting at once.
        phone.setText("23800138000");   // eleven characters pass the screen; the server refuses the number
        getCode.performClick();
        waitFor(() -> "请输入正确的手机号".equals(lastToast()));
        phone.setText(PHONE);
        getCode.performClick();
        waitFor(() -> "59秒".contentEquals(getCode.getText()));
        // The countdown reads 59 s when shown; 58 more idle seconds leave 1 s. Two further seconds
        // end it, restoring the retry label and re-enabling the button.
        ShadowLooper.idleMainLooper(58, TimeUnit.SECONDS);
        assertEquals("1秒", getCode.getText().toString());
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertEquals("重新获取", getCode.getText().toString());
        assertTrue(getCode.isEnabled());
    }

    @Test
    public void weChatLogin() {
        ActivityController<LoginActivity> c = Robolectric.buildActivity(LoginActivity.class).setup();
        LoginActivity a = c.get();
        a.findViewById(R.id.wechat_login).performClick();   // the real SDK: no WeChat app here, nothing opens
        // The test plays the WeChat app: it answers the auth request through WXEntryActivity.
        WXEntryActivity wx = Robolectric.buildActivity(WXEntryActivity.class).setup().get();
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.errCode = BaseResp.ErrCode.ERR_OK;
        resp.code = "wxcode7";
        // An ERR_OK response carrying code "wxcode7" hands the code to the app. The predicate
        // below expects the server to have created a user whose weChatId is "wx_wxcode7".
        wx.onResp(resp);
        assertTrue(wx.isFinishing());
        // Pausing and resuming the controller runs the login screen's onResume, where the WeChat
        // code is picked up. Application.WechatLoginCode is then expected to be empty again.
        c.pause().resume();   // back on the login screen
        assertLoggedIn(a, u -> u.weChatId.equals("wx_wxcode7"));
        assertEquals("微信登录成功", lastToast());
        assertEquals("", Application.WechatLoginCode);
    }

    @Test
    public void qqLogin() {
        LoginActivity a = start(LoginActivity.class, null);
        // The click completes the QQ login with no other app involved. The SDK's LOCAL_NICKNAME
        // ends up as the stored user name.
        a.findViewById(R.id.qq_login).performClick();
        assertLoggedIn(a, u -> u.qqOpenId.equals(Tencent.LOCAL_OPENID));
        assertEquals(Tencent.LOCAL_NICKNAME, HabitSharedPre.instance().getString("userName"));
        assertEquals("QQ登录成功", lastToast());
    }
}
