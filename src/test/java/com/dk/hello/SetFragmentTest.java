/*
 * Tests the profile page SetFragment, started as an activity against the stub server. Most tests
 * wait through loaded until the server's user is drawn. vip marks the user VIP on the server and
 * pulls to refresh so the page redraws with VIP state. Checks cover the exp total and level name
 * and the rows that open GetVipActivity until the user is VIP. They also cover rename input rules,
 * sync, turning the app lock on and off, the screens each row opens, and profile links whose
 * target app is absent.
 */
package com.dk.hello;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.dk.hello.acty.SetFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import stubserver.Store;

/** The "我的" page (SetFragment). */
public class SetFragmentTest extends AppTestBase {

    private static String text(SetFragment a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static boolean shown(SetFragment a, int id) {
        return a.findViewById(id).getVisibility() == View.VISIBLE;
    }

    private static Intent click(SetFragment a, int id) {
        a.findViewById(id).performClick();
        // Returns the intent the click started. The final test expects null here once starting the
        // activity throws.
        return nextStarted(a);
    }

    private static String opens(SetFragment a, int id) {
        // getShortClassName is relative to the app package, which is why the expected names begin
        // with ".acty.".
        return click(a, id).getComponent().getShortClassName();
    }

    /** The page once the server's user is drawn (loadUser fills the sync text). */
    private static SetFragment loaded(SetFragment a) {
        // The sync text stays empty until the user load completes, so any text there means the
        // page is drawn.
        waitFor(() -> !text(a, R.id.sync_text).isEmpty());
        return a;
    }

    /** The server makes the user VIP; a pull (SwipeRefreshLayout's listener) brings it to the page. */
    private static void vip(Store.User u, SetFragment a) throws Exception {
        server.setVip(u.userId, true);
        // Pulling fires the refresh listener. The wait ends only when the VIP expiry text becomes
        // visible.
        pull((SwipeRefreshLayout) a.findViewById(R.id.recycler_refresh));
        waitFor(() -> shown(a, R.id.vip_text));
    }

    @Test
    public void profileFromServerThenPullToRefresh() throws Exception {
        Store.User u = login("阿明");
        // With 200 exp the level reads "金丹"; after 300 more, 500 exp reads "元婴".
        server.addExp(u.userId, 200);
        SetFragment a = loaded(start(SetFragment.class, null));
        // The two idle seconds let timed updates on the page run before the texts are read.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertEquals("阿明", text(a, R.id.user));
        assertEquals("200", text(a, R.id.exp_total));
        assertEquals("金丹", text(a, R.id.exp_name));
        assertEquals(u.token, HabitSharedPre.instance().getString("token"));
        assertTrue(shown(a, R.id.text_vip_nonetext) && !shown(a, R.id.vip_text) && shown(a, R.id.guide_vip_text));

        server.addExp(u.userId, 300);
        vip(u, a);
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertEquals("500", text(a, R.id.exp_total));
        assertEquals("元婴", text(a, R.id.exp_name));
        assertTrue(shown(a, R.id.vip_power_show) && !shown(a, R.id.text_vip_nonetext));
        // The expiry is "至" followed by a yyyy-MM-dd date in the 2000s.
        assertTrue(text(a, R.id.vip_text).matches("至20\\d\\d-\\d\\d-\\d\\d"));
        assertTrue(HabitSharedPre.instance().getBoolean("isVip"));
    }

    @Test
    public void refusedFetchKeepsTheCachedProfile() {
        login("阿明");
        HabitSharedPre.instance().setString("userName", "缓存名");
        HabitSharedPre.instance().setString("levelName", "筑基");
        // A token the server rejects makes the fetch fail. The cached name and level stay on
        // screen, and tapping the name gives a please-wait toast instead of the rename dialog.
        HabitSharedPre.instance().setString("token", "stale");
        SetFragment a = start(SetFragment.class, null);
        waitToast("用户登录Token过期");
        assertEquals("缓存名", text(a, R.id.user));
        assertEquals("筑基", text(a, R.id.exp_name));
        a.findViewById(R.id.user).performClick();
        assertEquals("正在获取用户信息，请稍后", lastToast());
    }

    @Test
    public void vipCardOpensGetVipThenMoreSet() throws Exception {
        Store.User u = login("阿明");
        SetFragment a = loaded(start(SetFragment.class, null));
        // Before VIP the card opens GetVipActivity; for a VIP user the same card opens
        // MoreSetActivity.
        assertEquals(".acty.GetVipActivity", opens(a, R.id.get_vip));
        vip(u, a);
        assertEquals(".acty.MoreSetActivity", opens(a, R.id.get_vip));
    }

    /** Taps the name, types into the rename dialog and confirms; returns the name it offered. */
    private static String rename(SetFragment a, String name) {
        a.findViewById(R.id.user).performClick();
        AlertDialog d = (AlertDialog) lastDialog();
        EditText input = (EditText) shadowOf(d).getView();
        // The dialog is prefilled with the current name, which is returned so the caller can check
        // it.
        String offered = input.getText().toString();
        input.setText(name);
        d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        return offered;
    }

    @Test
    public void renameAndOpenAvatar() {
        Store.User u = login("阿明");
        SetFragment a = loaded(start(SetFragment.class, null));
        // Blank input is refused, and the prefilled text is the server name.
        assertEquals("阿明", rename(a, "  "));
        assertEquals("昵称不能为空", lastToast());
        // Thirteen characters exceed the twelve-character limit.
        rename(a, "一二三四五六七八九十一二三");
        assertEquals("昵称过长，不能超过12个字符", lastToast());
        // Surrounding spaces are trimmed before saving, as the server name shows.
        rename(a, " 小明 ");
        waitToast("修改昵称成功");
        assertEquals("小明", server.user(u.userId).userName);
        waitFor(() -> text(a, R.id.user).equals("小明"));

        Intent pic = click(a, R.id.head);
        assertEquals(".acty.PictureViewActivity", pic.getComponent().getShortClassName());
        // The avatar opens the picture viewer with the server's head URL and a type extra of 1.
        assertEquals(server.user(u.userId).head, pic.getStringExtra("url"));
        assertEquals(1, pic.getIntExtra("type", 0));
    }

    @Test
    public void syncNeedsVip() throws Exception {
        Store.User u = login("阿明");
        SetFragment a = loaded(start(SetFragment.class, null));
        // Before VIP the row shows the count of unsynced check-ins and opens GetVipActivity
        // instead of syncing.
        assertTrue(text(a, R.id.sync_text).endsWith("条打卡记录尚未同步"));
        assertEquals(".acty.GetVipActivity", opens(a, R.id.sync));
        vip(u, a);
        a.findViewById(R.id.sync).performClick();
        waitToast("同步成功");
        // A successful sync sets the server's lastSync, and the row switches to showing the last
        // sync time.
        assertTrue(server.user(u.userId).lastSync > 0);
        waitFor(() -> text(a, R.id.sync_text).startsWith("上次同步 "));
    }

    @Test
    public void pageOpensItsScreens() {
        login("阿明");
        SetFragment a = start(SetFragment.class, null);
        assertEquals(".acty.ChartActivity", opens(a, R.id.chart));
        assertEquals(".acty.AppThemeActivity", opens(a, R.id.app_theme));
        assertEquals(".acty.WidgetThemeActivity", opens(a, R.id.widget_theme));
        assertEquals(".acty.ExpActivity", opens(a, R.id.exp_view));
        assertEquals(".acty.MoreSetActivity", opens(a, R.id.more_set));
        // Both rows open EndListActivity and differ only by the type extra: 1 for the end list, 2
        // for the lost list.
        Intent end = click(a, R.id.end_list), lost = click(a, R.id.lost_list);
        assertEquals(".acty.EndListActivity", end.getComponent().getShortClassName());
        assertEquals(1, end.getIntExtra("type", 0));
        assertEquals(".acty.EndListActivity", lost.getComponent().getShortClassName());
        assertEquals(2, lost.getIntExtra("type", 0));
    }

    @Test
    public void setAndRemoveAppLock() throws Exception {
        Store.User u = login("阿明");
        ActivityController<SetFragment> c = Robolectric.buildActivity(SetFragment.class).setup();
        SetFragment a = loaded(c.get());
        assertEquals(".acty.GetVipActivity", opens(a, R.id.set_lock));
        vip(u, a);
        Intent lock = click(a, R.id.set_lock);
        assertEquals(".acty.LockActivity", lock.getComponent().getShortClassName());
        assertEquals(1, lock.getIntExtra("type", 0));
        // LockActivity stored the PIN; back on the page the button offers to remove it.
        HabitSharedPre.instance().setString("lock_key", "2580");
        c.pause().resume();
        assertEquals("取消密码锁", text(a, R.id.set_lock));
        assertTrue(shown(a, R.id.lock_icon));

        // The first pass taps negative, which must leave the PIN; the check at the start of the
        // second pass proves it. The second pass taps positive, which removes it.
        for (int button : new int[]{AlertDialog.BUTTON_NEGATIVE, AlertDialog.BUTTON_POSITIVE}) {
            assertEquals("2580", HabitSharedPre.instance().getString("lock_key"));
            a.findViewById(R.id.set_lock).performClick();
            ((AlertDialog) lastDialog()).getButton(button).performClick();
            ShadowLooper.idleMainLooper();
        }
        assertNull(HabitSharedPre.instance().getString("lock_key"));
        assertEquals("隐私保护", text(a, R.id.set_lock));
        assertTrue(!shown(a, R.id.lock_icon));
    }

    @Test
    public void weiboPagesWithoutWeiboDoNotCrash() {
        login("阿明");
        SetFragment a = start(SetFragment.class, null);
        Intent dev = click(a, R.id.developer);
        // Both rows target the Weibo profile activity directly and differ only in the uid extra.
        assertEquals("com.sina.weibo/com.sina.weibo.page.ProfileInfoActivity", dev.getComponent().flattenToString());
        assertEquals("1000000001", dev.getStringExtra("uid"));
        assertEquals("1000000002", click(a, R.id.ui).getStringExtra("uid"));
        // As on a phone without Weibo: starting an activity nobody declares throws.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        // Null means no start was recorded. Reaching the end of the test shows the page survived
        // the thrown exception.
        assertNull(click(a, R.id.developer));
        assertNull(click(a, R.id.ui));
    }
}
