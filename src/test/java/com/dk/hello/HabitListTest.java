/*
 * Robolectric tests drive the habit list activity and its adapter against a stub server. Habits,
 * signs, greeting cards and update info are seeded on the server. The activity is built through an
 * ActivityController kept in a field, so tests can pause, resume or deliver new intents. Rows are
 * read only after the main looper has run the animations and laid out the RecyclerView. Actions go
 * through clicks on row views or a synthetic long press that opens a context menu, and results are
 * checked in row views, toasts, dialogs, started intents, shared preferences and the server's
 * records. As in the detail tests, at() moves device and server to a chosen local hour before
 * time-of-day rules are exercised.
 */
package com.dk.hello;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.dk.hello.acty.AddHabitActivity;
import com.dk.hello.acty.CircleActivity;
import com.dk.hello.acty.EditDiaryActivity;
import com.dk.hello.acty.GetVipActivity;
import com.dk.hello.acty.HabitDetailActivity;
import com.dk.hello.acty.HabitListActivity;
import com.dk.hello.acty.SetFragment;
import com.dk.hello.widget.AliRedPacketDialog;
import com.dk.hello.widget.CardEditDialog;
import com.dk.hello.widget.CardViewDialog;
import com.dk.hello.widget.CommentGuideDialog;
import com.dk.hello.widget.SignYesterdayDialog;
import com.dk.hello.widget.SmoothCheckBox;
import com.dk.hello.widget.calendarview.CalendarDay;
import com.dk.hello.widget.calendarview.MaterialCalendarView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.security.Permission;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.ZoneOffset;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import stubserver.Store;

/** The habit list screen (HabitListActivity + HabitListAdapter). */
@Config(qualifiers = "w400dp-h3000dp")   // tall enough to lay out three habit cards
public class HabitListTest extends AppTestBase {
    private static final long DAY = Store.DAY_MS;
    /**
     * Captured before any at() call, so restoreZone() can undo a zone change made during the test.
     */
    private final TimeZone zone = TimeZone.getDefault();
    /**
     * Kept so tests can pause and resume the activity or deliver a new intent to it.
     */
    private ActivityController<HabitListActivity> controller;
    private HabitListActivity list;
    private Store.User me;

    @Before
    public void sameDayOnBothSides() {
        // The server gets the device's zone so both sides agree on which calendar day a sign
        // belongs to.
        server.setZone(zone.getID());
        me = login("小明");
    }

    @After
    public void restoreZone() {
        TimeZone.setDefault(zone);
    }

    /** Device and server move to a zone where the local time now is hour:mm. */
    private static void at(int hour) {
        // The same fold as in the detail tests: the offset lands in 0..23, then values over 14
        // wrap to -9..-1. Hour 15 at UTC hour 2 gives 13, formatted as GMT+13:00.
        int off = ((hour - LocalTime.now(ZoneOffset.UTC).getHour()) % 24 + 24) % 24;
        String id = String.format("GMT%+03d:00", off > 14 ? off - 24 : off);
        TimeZone.setDefault(TimeZone.getTimeZone(id));
        server.setZone(id);
    }

    private static long now() {
        return System.currentTimeMillis();
    }

    /** A habit started days ago, signed on each of the given days back (0 = today). */
    private Store.Habit habit(String name, int startedDaysAgo, int... signedDaysAgo) {
        // now() is read again for each sign, so signs fall a few milliseconds after exact
        // whole-day offsets from the start.
        Store.Habit h = server.addHabit(me.userId, name, now() - startedDaysAgo * DAY);
        for (int d : signedDaysAgo) server.addSign(h.habitId, now() - d * DAY);
        return h;
    }

    private HabitListActivity open(Intent intent) {
        // setup() takes the activity through create, start, resume and visible, then settle() lets
        // the initial loads finish.
        controller = Robolectric.buildActivity(HabitListActivity.class, intent).setup();
        list = controller.get();
        settle();
        return list;
    }

    /** Runs the animations (number count, check box, progress bar) and lays the list out. */
    private static void animate() {
        // 1.5 seconds of main-looper time lets the animations finish and the RecyclerView lay out
        // before rows are looked up.
        ShadowLooper.idleMainLooper(1500, TimeUnit.MILLISECONDS);
    }

    private RecyclerView recycler() {
        animate();
        return list.findViewById(R.id.recycler);
    }

    private View row(int position) {
        // A position that is not laid out yields a null holder and a NullPointerException here.
        // The tall screen qualifier keeps three cards laid out.
        return recycler().findViewHolderForAdapterPosition(position).itemView;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private void click(int position, int id) {
        row(position).findViewById(id).performClick();
        settle();
    }

    private void pull() throws Exception {
        pull((SwipeRefreshLayout) list.findViewById(R.id.recycler_refresh));
    }

    /** A finger held on the card past the long-press timeout, then lifted. */
    private void longPress(int position) {
        View cell = row(position).findViewById(R.id.cell_layout);
        long t = SystemClock.uptimeMillis();
        // Both events share one downTime so they form one gesture, and the point 10,10 falls
        // inside the card.
        cell.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        // A second of looper time passes the long-press timeout, so the long-press handler fires
        // before the finger lifts.
        ShadowLooper.idleMainLooper(1000, TimeUnit.MILLISECONDS);
        cell.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 10, 10, 0));
        // Runs whatever the up event posted. The cancel-sign test relies on this to check that the
        // release does not also count as a tap.
        ShadowLooper.idleMainLooper();
    }

    private void menu(int position, int item) {
        longPress(position);
        // The long press opens an AlertDialog list. In these tests, item 0 cancels today's sign
        // and item 1 signs for yesterday.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
        settle();
    }

    private String nextName() {
        Intent next = nextStarted(list);
        // Null when nextStarted() finds no started activity.
        return next == null ? null : next.getComponent().getClassName();
    }

    @Test
    public void listShowsHabitsAndReloads() throws Exception {
        // Signs one day back and today give a progress text of 2, a ticked box, and a visible
        // diary icon and reward area.
        Store.Habit h = habit("早起", 5, 1, 0);
        open(null);
        View r = row(0);
        assertEquals("早起", text(r, R.id.title_text));
        assertEquals("2", text(r, R.id.habit_progress_text));
        assertTrue(((SmoothCheckBox) r.findViewById(R.id.checkbox)).isChecked());
        assertEquals(View.VISIBLE, r.findViewById(R.id.diary_view).getVisibility());
        assertEquals(View.VISIBLE, r.findViewById(R.id.exp_add_layout).getVisibility());
        // Global.density turns 8 dp into pixels. A habit with progress draws a bar wider than
        // that.
        assertTrue(r.findViewById(R.id.progress_rate).getLayoutParams().width > 8 * Global.density);
        MaterialCalendarView calendar = r.findViewById(R.id.habit_calendarView);
        assertTrue(calendar.findViewWithTag(CalendarDay.today()).isSelected());
        // the widget cache
        assertEquals(h.habitId, HabitSharedPre.instance().getInt("wid_1_id"));
        // The count saved for the first widget slot is the habit's two signs.
        assertEquals(2, HabitSharedPre.instance().getInt("wid_1_num"));

        habit("运动", 0);
        // The refresh flag makes the resumed activity reload. Two habits plus the add row make 3
        // items.
        Application.tempNeedRefreshList = true;
        controller.pause().resume();
        settle();
        assertEquals(3, recycler().getAdapter().getItemCount());
        assertEquals("运动", text(row(1), R.id.title_text));

        habit("早睡", 0);
        // With three habits the add row is gone, so the count stays 3 and the third row is the new
        // habit.
        pull();
        assertEquals(3, recycler().getAdapter().getItemCount());
        assertEquals("早睡", text(row(2), R.id.title_text));
    }
    @Test
    public void addRowAfterOneOrTwoHabits() {
        habit("早起", 0);
        open(null);
        // One habit plus the add row makes two items. Tapping the add row opens the add page.
        assertEquals(2, recycler().getAdapter().getItemCount());
        assertEquals("添加目标", text(row(1), R.id.habit_add));
        click(1, R.id.cell_layout);
        assertEquals(AddHabitActivity.class.getName(), nextName());
    }

    @Test
    public void signTodayFromRow() {
        Store.Habit h = habit("早起", 4, 3, 2, 1);   // yesterday signed: the row signs at once
        open(null);
        click(0, R.id.checkbox_view);
        // Signs are keyed by epoch day of the device's local date.
        Store.Sign sign = server.habit(h.habitId).signs.get(LocalDate.now().toEpochDay());
        assertEquals(3, sign.reward);                  // a 4-day streak
        // The user's experience equals that single reward.
        assertEquals(3, server.user(me.userId).exp);
        View r = row(0);
        assertTrue(((SmoothCheckBox) r.findViewById(R.id.checkbox)).isChecked());
        assertEquals("4", text(r, R.id.habit_progress_text));
        assertEquals("+3", text(r, R.id.exp_add_text));
        // Once signed, the row's tap area is hidden.
        assertEquals(View.GONE, r.findViewById(R.id.checkbox_view).getVisibility());
    }

    @Test
    public void beforeNoonChooseTodayOrYesterday() throws Exception {
        // Both habits are unsigned and started three days ago, so at 9 a tap on either row offers
        // today or yesterday.
        at(9);
        Store.Habit a = habit("早起", 3), b = habit("运动", 3);
        long today = LocalDate.now().toEpochDay();
        open(null);
        click(1, R.id.checkbox_view);
        assertTrue(lastDialog() instanceof SignYesterdayDialog);
        lastDialog().findViewById(R.id.diary_cancel).performClick();   // yesterday, not VIP
        assertEquals(GetVipActivity.class.getName(), nextName());
        click(0, R.id.checkbox_view);
        lastDialog().findViewById(R.id.diary_today).performClick();
        settle();
        assertTrue(server.habit(a.habitId).signs.containsKey(today));
        // The VIP flag changes only on the server, and the pull to refresh comes before the
        // retried choice.
        server.setVip(me.userId, true);
        pull();
        click(1, R.id.checkbox_view);
        lastDialog().findViewById(R.id.diary_cancel).performClick();
        settle();
        // The second habit ends with just yesterday's sign, one epoch day before today.
        assertEquals(java.util.Collections.singleton(today - 1), server.habit(b.habitId).signs.keySet());
    }

    @Test
    public void longPressCancelsTodaysSign() {
        // Today's sign plus a diary written now lets the cancel remove both.
        Store.Habit h = habit("早起", 2, 0);
        server.addDiary(h.habitId, now(), "今天六点起床", "");
        open(null);
        // Long-press item 0 cancels today's sign.
        menu(0, 0);
        assertTrue(server.habit(h.habitId).signs.isEmpty());
        assertTrue(server.diariesOf(h.habitId).get(0).delete);   // today's diary goes with the sign
        assertFalse(((SmoothCheckBox) row(0).findViewById(R.id.checkbox)).isChecked());
        assertNull(nextStarted(list));                 // the long press did not also open the detail page
        // A second cancel, with no sign left, is refused with a toast.
        menu(0, 0);
        assertEquals("今日未打卡", lastToast());
    }

    @Test
    public void longPressSignYesterdayOutcomes() throws Exception {
        // At 15, three habits cover the yesterday-sign refusals in row order: one started today,
        // one already signed yesterday, and one open but past noon.
        at(15);
        habit("新目标", 0);
        habit("早起", 3, 1);
        Store.Habit c = habit("运动", 3);
        open(null);
        menu(0, 1);
        assertEquals("新目标不支持补签昨日", lastToast());
        menu(1, 1);
        assertEquals("昨日已打卡，不需要补签", lastToast());
        menu(2, 1);
        assertEquals("每天12:00前，可为昨日补签", lastToast());
        // Back at 9, the open habit passes the time rule and reaches the VIP gate.
        at(9);
        menu(2, 1);
        assertEquals(GetVipActivity.class.getName(), nextName());
        // After VIP is set on the server and the list is refreshed, the sign is stored under the
        // previous epoch day.
        server.setVip(me.userId, true);
        pull();
        menu(2, 1);
        assertTrue(server.habit(c.habitId).signs.containsKey(LocalDate.now().toEpochDay() - 1));
    }

    @Test
    public void rowOpensDetailAndDiaryIconOpensDiary() {
        Store.Habit h = habit("早起", 2, 0);
        open(null);
        // Tapping the card stores the row's habit in Application.tempHabit and opens the detail
        // page.
        click(0, R.id.cell_layout);
        assertEquals(HabitDetailActivity.class.getName(), nextName());
        assertEquals(h.habitId, Application.tempHabit.getHabitId());
        // The diary icon passes the habit's id and name as extras to the diary editor.
        click(0, R.id.diary_view);
        Intent diary = nextStarted(list);
        assertEquals(EditDiaryActivity.class.getName(), diary.getComponent().getClassName());
        assertEquals(h.habitId, diary.getIntExtra("habitId", -1));
        assertEquals("早起", diary.getStringExtra("habitName"));
    }

    @Test
    public void extrasOpenAddOrVipAndBackTwiceLeaves() {
        // The toAdd extra opens the add page on first launch. toVip, delivered through newIntent,
        // opens the VIP page on the running activity.
        open(new Intent().putExtra("toAdd", true));
        assertEquals(AddHabitActivity.class.getName(), nextName());
        controller.newIntent(new Intent().putExtra("toVip", true));
        assertEquals(GetVipActivity.class.getName(), nextName());

        // The first back press only warns with a toast.
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        list.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertEquals("再按一次退出", lastToast());
        // The second press calls System.exit(0): a security manager turns it into an exception.
        SecurityManager before = System.getSecurityManager();
        // checkPermission allows everything so that only checkExit refuses, including the later
        // call that restores the previous manager.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                // The exit status goes into the message, so the assertion can check that it was 0.
                throw new SecurityException("exit " + status);
            }
        });
        try {
            list.onKeyDown(KeyEvent.KEYCODE_BACK, back);
            fail("no exit");
        } catch (SecurityException e) {
            assertEquals("exit 0", e.getMessage());
        } finally {
            // Restored in every outcome so later tests run without the exit trap.
            System.setSecurityManager(before);
        }
    }

    @Test
    public void controlsOpenDiscoverAndSettings() {
        open(null);
        list.findViewById(R.id.circle).performClick();
        assertEquals(CircleActivity.class.getName(), nextName());
        list.findViewById(R.id.mine).performClick();
        assertEquals(SetFragment.class.getName(), nextName());
    }

    @Test
    public void offersOnlyANewerVersion() {
        open(null);                                    // the server's version 1 is the app's
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        // Version code 2 is newer, so opening again shows an update dialog with the version name
        // and notes.
        server.setUpdate(2, "1.1", "修复了打卡的问题", server.baseUrl() + "app.apk");
        open(null);
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(shadowOf(d).getTitle().toString().contains("1.1"));
        assertEquals("修复了打卡的问题", shadowOf(d).getMessage().toString());
        // The positive button starts an ACTION_VIEW intent for the download URL.
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        Intent view = nextStarted(list);
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(server.baseUrl() + "app.apk", view.getDataString());
    }

    @Test
    public void greetingCardShownOnceAndAnswered() throws Exception {
        // A friend's card stored on the server is shown when the list opens.
        Store.User friend = server.createUser("小红");
        server.addCard(friend.userId, "一起加油！");
        habit("早起", 0);
        open(null);
        Dialog card = lastDialog();
        assertTrue(card instanceof CardViewDialog);
        assertEquals("一起加油！", text(card.findViewById(android.R.id.content), R.id.card_text));
        assertEquals("小红", text(card.findViewById(android.R.id.content), R.id.user_name));
        // Opening the reply editor records one show and one click on the card.
        card.findViewById(R.id.to_edit_card).performClick();
        settle();
        assertEquals(1, server.cards().get(0).showNum);
        assertEquals(1, server.cards().get(0).clickNum);
        Dialog edit = lastDialog();
        assertTrue(edit instanceof CardEditDialog);
        ((TextView) edit.findViewById(R.id.card_edit)).setText("你也加油");
        // Sending the reply adds a second card owned by the current user.
        edit.findViewById(R.id.to_edit_card).performClick();
        settle();
        assertEquals("发送成功", lastToast());
        assertEquals(me.userId, server.cards().get(1).userId);
        assertEquals("你也加油", server.cards().get(1).content);
        pull();
        assertSame(edit, lastDialog());                // the card is not shown again
    }

    @Test
    public void redPacketAfterFirstSignOfDayCommentOnCompletion() {
        // Signs on days 1 to 20 leave today open, so one more sign makes the 21st.
        int[] twentyDays = new int[20];
        for (int i = 0; i < 20; i++) twentyDays[i] = i + 1;
        Store.Habit almost = habit("早起", 25, twentyDays);
        habit("运动", 0);
        habit("早睡", 0);
        // Rows follow creation order: 0 is the nearly done habit, and 1 and 2 are the new ones.
        open(null);
        click(1, R.id.checkbox_view);
        // The first sign of the day shows the red packet dialog.
        Dialog red = lastDialog();
        assertTrue(red instanceof AliRedPacketDialog);
        red.findViewById(R.id.cancel).performClick();
        click(2, R.id.checkbox_view);
        assertSame(red, lastDialog());                 // once a day
        click(0, R.id.checkbox_view);                  // the 21st sign completes the habit
        assertEquals(1, server.habit(almost.habitId).state);
        assertEquals("恭喜你！完成目标！", lastToast());
        Dialog comment = lastDialog();
        assertTrue(comment instanceof CommentGuideDialog);
        // The go button records a comment click in preferences.
        comment.findViewById(R.id.go).performClick();
        assertTrue(HabitSharedPre.instance().getBoolean("comment_click"));
        assertEquals(3, recycler().getAdapter().getItemCount());   // the done habit left the list
    }

    @Test
    public void cardClosedWithoutReplyIsNotedOnce() {
        // Cancelling the card without replying counts one show and no click, and adds the card's
        // id to the user's shown cards.
        server.addCard(server.createUser("小红").userId, "一起加油！");
        habit("早起", 0);
        open(null);
        lastDialog().cancel();
        settle();
        assertEquals(1, server.cards().get(0).showNum);
        assertEquals(0, server.cards().get(0).clickNum);
        assertTrue(server.user(me.userId).shownCards.contains(server.cards().get(0).cardId));
    }

    @Test
    public void refusedSignShowsTheReasonAndUnticksTheRow() {
        Store.Habit h = habit("早起", 0);
        // The window is set on the habit object after creation and before the list loads.
        h.limitStartTime = now() + 3 * 3600 * 1000L;   // a one-minute window three hours away
        h.limitEndTime = h.limitStartTime + 60 * 1000L;
        open(null);
        click(0, R.id.checkbox_view);
        // The refusal toast appears, no sign is stored, the box is unticked and the diary icon
        // stays hidden.
        assertTrue(lastToast().startsWith("当前不在打卡时间段内"));
        assertTrue(server.habit(h.habitId).signs.isEmpty());
        assertFalse(((SmoothCheckBox) row(0).findViewById(R.id.checkbox)).isChecked());
        assertEquals(View.GONE, row(0).findViewById(R.id.diary_view).getVisibility());
    }
}
