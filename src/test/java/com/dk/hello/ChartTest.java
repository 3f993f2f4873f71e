/*
 * Tests ChartActivity against stub-server data created relative to the current time in whole days:
 * goal and sign totals, the per-habit trend with its picker, the seven-day exp trend, the VIP
 * guide, and an expired token. Each test logs in first, and open goes through the list screen so
 * the picker has habits to show.
 */
package com.dk.hello;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.TextView;

import com.db.chart.model.ChartSet;
import com.db.chart.view.LineChartView;
import com.dk.hello.acty.ChartActivity;
import com.dk.hello.acty.GetVipActivity;
import com.dk.hello.acty.HabitListActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import stubserver.Store;

/** The chart screen (ChartActivity). */
public class ChartTest extends AppTestBase {
    /**
     * One day in milliseconds, used to place starts, signs and exp in the past.
     */
    private static final long DAY = Store.DAY_MS;
    private Store.User me;

    @Before
    public void signIn() {
        me = login("小明");
    }

    /** A habit started days ago, signed on each of the given days back (0 = today). */
    private Store.Habit habit(String name, int startedDaysAgo, int... signedDaysAgo) {
        // Example: habit("运动", 3, 1, 0) starts three days ago and signs yesterday and today.
        long now = System.currentTimeMillis();
        Store.Habit h = server.addHabit(me.userId, name, now - startedDaysAgo * DAY);
        for (int d : signedDaysAgo) server.addSign(h.habitId, now - d * DAY);
        return h;
    }

    /** The list screen loads the habits (the cache the picker reads), VIP and exp; then the charts. */
    private static ChartActivity open() {
        start(HabitListActivity.class, null);
        return start(ChartActivity.class, null);
    }

    private static String text(ChartActivity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static ChartSet line(ChartActivity a, int id) {
        // The first data set of the chart, holding the plotted points.
        return ((LineChartView) a.findViewById(id)).getData().get(0);
    }

    /** Lets a chart's enter animation, timed by the wall clock, play out. */
    private static void played(LineChartView chart) {
        waitFor(() -> {
            // Each poll advances the main looper by 50 ms, so animation frames run while the wall
            // clock moves.
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            return !chart.getChartAnimation().isPlaying();
        });
    }

    @Test
    public void totalsOfGoalsAndSignedDays() {
        int[] days = new int[21];
        // Signs on days 30 down to 10 back; adding 运动's two signs gives 23, and only 早起 counts as
        // finished.
        for (int i = 0; i < 21; i++) days[i] = 30 - i;
        habit("早起", 30, days);                  // finished: 21 signs
        habit("运动", 3, 1, 0);
        ChartActivity a = open();
        assertEquals(View.VISIBLE, a.findViewById(R.id.basic_view).getVisibility());
        // The totals are read after 1.5 s of main-looper time.
        ShadowLooper.idleMainLooper(1500, TimeUnit.MILLISECONDS);
        assertEquals("1", text(a, R.id.ok_total));
        assertEquals("23", text(a, R.id.sign_total));
    }

    @Test
    public void habitTrendAndPicker() {
        long before = server.requestCount();
        ChartActivity a = start(ChartActivity.class, null);
        assertEquals("未创建目标", text(a, R.id.habit_select_text));
        // With no habits, no habit-trend request is made.
        assertEquals(2, server.requestCount() - before);     // basic and exp charts only
        a.findViewById(R.id.habit_select).performClick();
        // With no habits, tapping the picker opens no dialog.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        habit("早起", 3, 2, 1, 0);
        habit("运动", 1, 0);
        a = open();
        assertEquals("目标统计：早起", text(a, R.id.habit_select_text));
        ChartSet set = line(a, R.id.chart_habit);
        // One point per day from the start through today: 早起 started three days ago gives four
        // points, and the last point equals its three signs.
        assertEquals(4, set.size());
        assertEquals(3f, set.getValue(3), 0);
        assertEquals(View.GONE, a.findViewById(R.id.loading_habit).getVisibility());

        played(a.findViewById(R.id.chart_habit));   // a pick while it plays resets the data under it
        a.findViewById(R.id.habit_select).performClick();
        // Item 1 is the second habit, 运动: started one day ago, so two points.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        settle();
        assertEquals("目标统计：运动", text(a, R.id.habit_select_text));
        set = line(a, R.id.chart_habit);
        assertEquals(2, set.size());
        assertEquals(1f, set.getValue(1), 0);
    }

    @Test
    public void expTrendWithStoredTotal() {
        // Moves the server clock back two days so the first 10 exp is stored on that day.
        server.setNow(System.currentTimeMillis() - 2 * DAY);
        server.addExp(me.userId, 10);
        server.clearNow();
        server.addExp(me.userId, 20);
        ChartActivity a = open();
        assertEquals("修为趋势 （30）", text(a, R.id.exp_text));
        ChartSet set = line(a, R.id.chart_exp);
        // Seven days ending today: index 4 (two days ago) holds 10, index 6 (today) holds 10+20,
        // and the earlier days hold 0; the title shows the stored total of 30.
        assertEquals(7, set.size());
        assertEquals(0f, set.getValue(3), 0);
        assertEquals(10f, set.getValue(4), 0);
        assertEquals(30f, set.getValue(6), 0);
        assertEquals(View.GONE, a.findViewById(R.id.loading_exp).getVisibility());
    }

    @Test
    public void notVipOffersVipScreen() {
        ChartActivity a = open();
        a.findViewById(R.id.vip_guide_view).performClick();
        assertEquals(GetVipActivity.class.getName(), nextStarted(a).getComponent().getClassName());
        assertTrue(a.isFinishing());

        server.setVip(me.userId, true);
        // For a VIP user the guide is hidden.
        assertEquals(View.GONE, open().findViewById(R.id.vip_guide_view).getVisibility());
    }

    @Test
    public void failedReplyToastsAndStopsSpinners() {
        // An expired token makes the server reply with its TOKEN_EXPIRED message, which is shown
        // as a toast; the spinners stop and the basic view stays hidden.
        HabitSharedPre.instance().setString("token", "expired");
        ChartActivity a = start(ChartActivity.class, null);
        assertEquals(stubserver.StubServer.TOKEN_EXPIRED, lastToast());
        assertEquals(View.GONE, a.findViewById(R.id.loading_exp).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.basic_view).getVisibility());
    }
}
