/*
 * Exercises the home-screen widget through Robolectric's ShadowAppWidgetManager against the stub
 * server: placing it through the configure screen, drawing up to three habits in the default or a
 * chosen skin, signing a habit from a row, and the tip row that leads to login, VIP or adding a
 * habit. Each test builds a user and habits on the server, places the widget with place(), which
 * runs HabitWidget's first update, and then reads the widget's live views through view(), text()
 * and image(). App screens such as HabitListActivity, HabitDetailActivity and MoreSetActivity are
 * started to show that what they load or change reaches the widget. Habits are dated in whole days
 * back from now, with the server's time zone set to the device's.
 */
package com.dk.hello;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dk.hello.acty.HabitDetailActivity;
import com.dk.hello.acty.HabitListActivity;
import com.dk.hello.acty.MoreSetActivity;
import com.dk.hello.acty.SplashActivity;
import com.dk.hello.acty.WidgetThemeActivity;
import com.dk.hello.model.Habit;
import com.dk.hello.tableWidget.HabitWidget;
import com.dk.hello.tableWidget.HabitWidgetConfigure;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowBroadcastReceiver;

import java.util.TimeZone;

import stubserver.Store;

/** The home-screen widget (HabitWidget, HabitWidgetConfigure, WidgetHabitUtil). */
public class WidgetTest extends AppTestBase {
    /**
     * One day in milliseconds, used to date habits and signs whole days back.
     */
    private static final long DAY = Store.DAY_MS;
    private final Context ctx = RuntimeEnvironment.getApplication();
    /**
     * The signed-in user, set by vip() or login(); habit() needs it, so one of those must run
     * first.
     */
    private Store.User me;
    /**
     * The id of the placed widget, 0 until place() runs; configure() and view() use it, so place()
     * must come first.
     */
    private int widget;

    @Before
    public void sameDayOnBothSides() {
        // Giving the server the device's time zone makes both sides agree on which day a sign
        // falls on, and the once-a-day rule and today's tick depend on that.
        server.setZone(TimeZone.getDefault().getID());
    }

    private ShadowAppWidgetManager widgets() {
        return shadowOf(AppWidgetManager.getInstance(ctx));
    }

    /** The launcher places the widget: an id, its views, and a first onUpdate. */
    private void place() {
        // createWidget returns the new id and also runs onUpdate, so the widget is drawn as soon
        // as it is placed.
        widget = widgets().createWidget(HabitWidget.class, R.layout.widget_layout);
    }

    private View view(int id) {
        // The view is looked up on each call, so reads after an update see the redrawn widget.
        return widgets().getViewFor(widget).findViewById(id);
    }

    private String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    private int image(int id) {
        // The resource id the drawable was made from lets the tests compare icons and backgrounds
        // with R.mipmap and R.color ids.
        return shadowOf(((ImageView) view(id)).getDrawable()).getCreatedFromResId();
    }

    /** Taps a view of the widget; returns the Activity it opens, if any. */
    private Intent tap(int id) {
        view(id).performClick();
        // settle() lets the work that the click starts run to its end before the result is read.
        settle();
        // getNextStartedActivity removes and returns the next launched Intent, or gives null when
        // the tap opened nothing.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** A VIP signed in as the login screen stores one (isVip from the user reply). */
    private void vip() {
        me = login("小明");
        server.setVip(me.userId, true);
        // The local isVip preference is set as well, as the login screen would on reading the user
        // reply; a VIP flag set only on the server would leave the preference unset.
        HabitSharedPre.instance().setBoolean("isVip", true);
    }

    /** A habit started days ago, signed on each of the given days back (0 = today). */
    private Store.Habit habit(String name, int startedDaysAgo, int... signedDaysAgo) {
        long now = System.currentTimeMillis();
        // DAY is a long, so startedDaysAgo * DAY is computed in long and large day counts do not
        // overflow int.
        Store.Habit h = server.addHabit(me.userId, name, now - startedDaysAgo * DAY);
        // For example, habit("早起", 3, 1, 0) starts three days ago and is signed yesterday and
        // today, which the widget shows as "2/21".
        for (int d : signedDaysAgo) server.addSign(h.habitId, now - d * DAY);
        return h;
    }

    private HabitWidgetConfigure configure() {
        // The Intent carries the action and the widget id that a launcher sends when it asks for
        // configuration.
        Intent i = new Intent(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE).setClass(ctx, HabitWidgetConfigure.class)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widget);
        return start(HabitWidgetConfigure.class, i);
    }

    private static void opens(Class<?> screen, Intent intent) {
        assertEquals(screen.getName(), intent.getComponent().getClassName());
    }

    @Test
    public void placeThroughConfigureScreen() {
        place();
        HabitWidgetConfigure c = configure();
        // With no user signed in, the configure screen opens SplashActivity and leaves the result
        // cancelled, so a launcher would not keep the widget.
        opens(SplashActivity.class, nextStarted(c));
        assertEquals(Activity.RESULT_CANCELED, shadowOf(c).getResultCode());

        me = login("小明");
        c = configure();
        // For a signed-in non-VIP, vipBtn leads to the habit list with toVip and ends
        // configuration as cancelled.
        c.findViewById(R.id.vipBtn).performClick();
        Intent next = nextStarted(c);
        opens(HabitListActivity.class, next);
        assertTrue(next.getBooleanExtra("toVip", false));
        assertTrue(c.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(c).getResultCode());

        // The widget still shows the signed-out tip, since nothing has redrawn it after login.
        assertEquals("您尚未登录", text(R.id.tip));
        vip();
        c = configure();
        // For a VIP the screen sets RESULT_OK with the widget id while starting, the answer a
        // launcher needs to keep the widget.
        assertEquals(Activity.RESULT_OK, shadowOf(c).getResultCode());
        assertEquals(widget, shadowOf(c).getResultIntent().getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 0));
        // Configuring also redraws the widget, which now shows the no-habits tip.
        assertEquals("您尚未添加目标", text(R.id.tip));
    }

    @Test
    public void threeHabitsInTheChosenSkin() {
        vip();
        // 早起 is signed yesterday and today, 运动 only yesterday, and 阅读 never.
        habit("早起", 3, 1, 0);
        habit("运动", 2, 1);
        habit("阅读", 0);
        place();
        // Opening the habit list loads the habits and pushes them to the placed widget, which
        // hides the tip.
        start(HabitListActivity.class, null);
        assertEquals(View.GONE, view(R.id.tip_habit).getVisibility());
        assertEquals("早起", text(R.id.habit_name_1));
        // The count is signs over 21, so two signs read "2/21".
        assertEquals("2/21", text(R.id.habit_num_1));
        assertEquals(R.mipmap.widget_sign_ok_white, image(R.id.habit_sign_1));   // default skin 2
        assertEquals("运动", text(R.id.habit_name_2));
        // The last sign of 运动 was yesterday, so its row shows the unsigned icon.
        assertEquals(R.mipmap.widget_sign_none, image(R.id.habit_sign_2));
        assertEquals("0/21", text(R.id.habit_num_3));

        // Picking skin 8 as a VIP redraws the widget at once with a transparent background and the
        // green icons and text.
        start(WidgetThemeActivity.class, null).findViewById(R.id.theme_8).performClick();
        assertEquals(R.color.transparent, image(R.id.widget_back));
        assertEquals(R.mipmap.widget_sign_none_green, image(R.id.habit_sign_2));
        assertEquals(ctx.getColor(R.color.green_4), ((TextView) view(R.id.habit_name_1)).getCurrentTextColor());
    }

    @Test
    public void signFromWidgetRowOnlyOncePerDay() {
        vip();
        Store.Habit h = habit("早起", 2, 1);
        habit("运动", 1, 0);
        place();
        start(HabitListActivity.class, null);
        // Tapping the first row sends a sign for 早起, which already holds one from yesterday, so
        // the server then holds two.
        tap(R.id.habit_1);
        assertEquals(2, server.habit(h.habitId).signs.size());
        assertEquals("打卡成功", lastToast());
        // HabitWidget is found among the receivers registered with the application, so the
        // broadcast the tap sent can be inspected.
        ShadowBroadcastReceiver receiver = shadowOf(shadowOf(RuntimeEnvironment.getApplication())
                .getRegisteredReceivers().stream().map(w -> w.broadcastReceiver).filter(r -> r instanceof HabitWidget).findFirst().get());
        assertTrue(receiver.wentAsync());                                               // the broadcast lasted until the replies
        assertTrue(shadowOf(receiver.getOriginalPendingResult()).getFuture().isDone());   // and ended with them
        // The row is redrawn from the reply with the new count and the signed icon.
        assertEquals("2/21", text(R.id.habit_num_1));
        assertEquals(R.mipmap.widget_sign_ok_white, image(R.id.habit_sign_1));

        // The server's request count before the second tap shows whether that tap sends anything.
        long before = server.requestCount();
        tap(R.id.habit_2);                            // signed today: nothing is sent
        assertEquals(before, server.requestCount());
    }

    @Test
    public void widgetSignFinishesHabitOrToastsTheRefusal() {
        vip();
        int[] twenty = new int[20];
        for (int i = 0; i < 20; i++) twenty[i] = i + 1;
        // Twenty signs on days 1 to 20 back leave 早起 one short of 21, so today's sign completes
        // it.
        habit("早起", 25, twenty);
        habit("运动", 0);
        place();
        start(HabitListActivity.class, null);
        tap(R.id.habit_1);
        assertEquals("恭喜你！完成目标！", lastToast());
        assertEquals("运动", text(R.id.habit_name_1));     // the finished habit leaves the widget
        assertEquals(View.GONE, view(R.id.habit_2).getVisibility());

        // A token the server does not know makes the next sign fail, and the toast shows the
        // server's expiry message.
        HabitSharedPre.instance().setString("token", "a-token-the-server-dropped");
        tap(R.id.habit_1);
        assertEquals(stubserver.StubServer.TOKEN_EXPIRED, lastToast());
    }

    @Test
    public void tipOpensLoginVipOrAdd() {
        place();
        assertEquals("您尚未登录", text(R.id.tip));
        // While signed out, the tip row opens SplashActivity.
        opens(SplashActivity.class, tap(R.id.tip_habit));

        me = login("小明");
        // Login alone does not redraw the widget; ACTION_UPDATE_ALL, sent to the app's own
        // package, makes HabitWidget redraw.
        ctx.sendBroadcast(new Intent(HabitWidget.ACTION_UPDATE_ALL).setPackage(ctx.getPackageName()));
        settle();
        assertEquals("升级高级账户，解锁全部功能", text(R.id.tip));
        Intent next = tap(R.id.tip_habit);
        opens(HabitListActivity.class, next);
        assertTrue(next.getBooleanExtra("toVip", false));

        vip();
        ctx.sendBroadcast(new Intent(HabitWidget.ACTION_UPDATE_ALL).setPackage(ctx.getPackageName()));
        settle();
        // With VIP and no habits, the tip points to adding one.
        assertEquals("您尚未添加目标", text(R.id.tip));
        next = tap(R.id.tip_habit);
        assertTrue(next.getBooleanExtra("toAdd", false));
        assertFalse(next.getBooleanExtra("toVip", false));
    }

    @Test
    public void listDetailAndLogoutRedrawTheWidget() {
        vip();
        Store.Habit h = habit("早起", 2, 1);
        place();
        start(HabitListActivity.class, null);
        assertEquals("1/21", text(R.id.habit_num_1));

        Habit tapped = new Habit();
        tapped.setHabitId(h.habitId);
        tapped.setName(h.name);
        // HabitDetailActivity takes its habit from Application.tempHabit, so the test sets that
        // field before opening the screen.
        Application.tempHabit = tapped;
        // right_layout on the detail screen signs the habit, and the widget row moves from one
        // sign to two.
        start(HabitDetailActivity.class, null).findViewById(R.id.right_layout).performClick();
        settle();
        assertEquals("2/21", text(R.id.habit_num_1));
        assertEquals(R.mipmap.widget_sign_ok_white, image(R.id.habit_sign_1));

        MoreSetActivity more = start(MoreSetActivity.class, null);
        // Logging out in MoreSetActivity and confirming the dialog redraws the widget with the
        // signed-out tip.
        more.findViewById(R.id.logout).performClick();
        ((androidx.appcompat.app.AlertDialog) lastDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        assertEquals("您尚未登录", text(R.id.tip));
    }
}
