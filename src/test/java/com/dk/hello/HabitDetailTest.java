/*
 * Robolectric tests drive the habit detail screen and the ended-goal lists against a stub server.
 * Each test seeds habits and signs on the server, most then hand one habit to the detail activity,
 * and the main looper is run long enough for the animations before views, toasts, dialogs, started
 * intents and the server's stored records are checked. The @Before hook gives the server the
 * device's zone and logs a user in. at() can move both zones together, so time-of-day rules such
 * as the morning-only choice or a sign window see a chosen local hour. Helpers call settle() after
 * each click or dialog button, so the work it starts has run before an assertion reads it.
 */
package com.dk.hello;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.dk.hello.acty.DepositActivity;
import com.dk.hello.acty.DiaryActivity;
import com.dk.hello.acty.EndListActivity;
import com.dk.hello.acty.GetVipActivity;
import com.dk.hello.acty.HabitDetailActivity;
import com.dk.hello.model.Habit;
import com.dk.hello.widget.SignYesterdayDialog;
import com.dk.hello.widget.SmoothCheckBox;
import com.dk.hello.widget.calendarview.CalendarDay;
import com.dk.hello.widget.calendarview.MaterialCalendarView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.text.SimpleDateFormat;
import java.time.LocalTime;
import java.time.ZoneOffset;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import stubserver.Store;

/** The habit detail screen and the ended goals lists. */
@Config(qualifiers = "w400dp-h1000dp")
public class HabitDetailTest extends AppTestBase {
    /**
     * One day in milliseconds as the stub server counts it. habit() multiplies it by an int day
     * count, and that product is a long, so large offsets do not overflow.
     */
    private static final long DAY = Store.DAY_MS;
    /**
     * Captured when the test instance is built, before any at() call, so restoreZone() can put the
     * JVM default zone back after a test moved it.
     */
    private final TimeZone zone = TimeZone.getDefault();
    private Store.User me;
    /**
     * The detail activity under test. open() and the ended-list test replace it, and text(int) and
     * click() read from it.
     */
    private HabitDetailActivity detail;

    @Before
    public void sameDayOnBothSides() {
        // The server gets the device's own zone so both sides agree on which calendar day a sign
        // falls on. Tests that call at() later move both again.
        server.setZone(zone.getID());
        me = login("小明");
    }

    @After
    public void restoreZone() {
        // at() changes the JVM-wide default zone, which would otherwise carry into later tests.
        TimeZone.setDefault(zone);
    }

    /** Device and server move to a zone where the local time now is hour:mm. */
    private static void at(int hour) {
        // Offset from UTC that makes the local hour equal hour, folded into 0..23. For hour 9 at a
        // UTC hour of 20, (9 - 20) % 24 is -11, +24 gives 13, so the zone is GMT+13:00. Minutes
        // stay those of UTC.
        int off = ((hour - LocalTime.now(ZoneOffset.UTC).getHour()) % 24 + 24) % 24;
        // Offsets above 14 wrap to the negative side, so the result stays in -9..+14. Hour 9 at
        // UTC hour 17 gives 16, which becomes -8 and formats through the signed two-digit pattern
        // as GMT-08:00.
        String id = String.format("GMT%+03d:00", off > 14 ? off - 24 : off);
        // Device and server get the same zone id, so both compute the same local day and hour.
        TimeZone.setDefault(TimeZone.getTimeZone(id));
        server.setZone(id);
    }

    /** A habit started days ago, signed on each of the given days back (0 = today). */
    private Store.Habit habit(String name, int startedDaysAgo, int... signedDaysAgo) {
        // One timestamp serves the start and every sign, so a sign d days back lands exactly d
        // whole days before now.
        long now = System.currentTimeMillis();
        Store.Habit h = server.addHabit(me.userId, name, now - startedDaysAgo * DAY);
        for (int d : signedDaysAgo) server.addSign(h.habitId, now - d * DAY);
        return h;
    }

    /** Opens the detail page as the list does: Application.tempHabit holds the tapped habit. */
    private HabitDetailActivity open(Store.Habit h) {
        // Only the id and name are set on this object. The counts, calendar and state that the
        // tests assert are not set here.
        Habit tapped = new Habit();
        tapped.setHabitId(h.habitId);
        tapped.setName(h.name);
        Application.tempHabit = tapped;
        // No intent is passed; the tapped habit reaches the activity through
        // Application.tempHabit.
        detail = start(HabitDetailActivity.class, null);
        animate();
        return detail;
    }

    /** Runs the number, check box and progress animations. */
    private static void animate() {
        // Two seconds of main-looper time lets the count-up, check-box and progress animations
        // reach their final values before any text is read.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
    }

    private String text(int id) {
        // Reads through the decor view, so any view in the activity's window can be reached by id.
        return text(detail.getWindow().getDecorView(), id);
    }

    private static String text(View in, int id) {
        // Throws ClassCastException if the view is not a TextView, and NullPointerException if the
        // id is absent under the given view.
        return ((TextView) in.findViewById(id)).getText().toString();
    }

    private void click(int id) {
        // settle() runs after the click so the requests and callbacks the click starts have
        // finished before results are checked.
        detail.findViewById(id).performClick();
        settle();
    }

    private static void positive(Dialog d) {
        // Framework and AppCompat AlertDialogs expose the positive button through different
        // classes, so the dialog's type picks the call. TimePickerDialog extends the framework
        // AlertDialog and takes the first branch. Any other Dialog type fails with
        // ClassCastException.
        Object b = d instanceof AlertDialog ? ((AlertDialog) d).getButton(DialogInterface.BUTTON_POSITIVE)
                : ((androidx.appcompat.app.AlertDialog) d).getButton(DialogInterface.BUTTON_POSITIVE);
        ((View) b).performClick();
        settle();
    }

    /** Picks an item of the "more" menu. */
    private void more(int item) {
        // The menu is the latest AlertDialog shown by the more button, and items are picked by
        // position. In these tests, 0 shares, 1 renames, 2 asks for a sign for yesterday and 3
        // abandons the habit.
        click(R.id.more);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
        settle();
    }

    private static String next(android.app.Activity from) {
        // Fails with NullPointerException when no activity was started.
        return nextStarted(from).getComponent().getClassName();
    }

    private static View arrow(MaterialCalendarView cal, String description) {
        ArrayList<View> found = new ArrayList<>();
        // The month arrows are found by content description. get(0) throws when nothing matches,
        // so a changed description fails here rather than returning null.
        cal.findViewsWithText(found, description, View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        return found.get(0);
    }

    private static String month(MaterialCalendarView cal) {
        // Depends on the calendar's layout: its first child is the title bar, and that bar's
        // second child holds the month text.
        return ((TextView) ((android.view.ViewGroup) cal.getChildAt(0)).getChildAt(1)).getText().toString();
    }

    @Test
    public void detailShowsCountsCalendarAndRefreshes() throws Exception {
        // the first sign falls on the last day of the previous month (when the date allows it)
        int first = Math.min(Calendar.getInstance().get(Calendar.DAY_OF_MONTH), 29);
        // Worked case: on the 10th, first is 10, so the first sign lands ten days back on the last
        // day of the previous month. With the signs two, one and zero days back, that gives four
        // signs and a run of three, the "4 3" checked below.
        Store.Habit h = habit("早起", first, first, 2, 1, 0);
        open(h);
        assertEquals("早起 4 3 全天可打卡 加入目标激励计划", text(R.id.title) + " " + text(R.id.habit_detail) + " "
                + text(R.id.habit_con) + " " + text(R.id.limit_set_time) + " " + text(R.id.deposit_state));
        assertTrue(((SmoothCheckBox) detail.findViewById(R.id.checkbox)).isChecked());

        MaterialCalendarView cal = detail.findViewById(R.id.habit_calendarView);
        assertTrue(cal.findViewWithTag(CalendarDay.today()).isSelected());
        // The calendar ends at the current month, so the next arrow is disabled. Clicking back
        // until the previous arrow disables reaches the earliest month, the one holding the first
        // sign.
        assertFalse(arrow(cal, "下个月").isEnabled());
        View previous = arrow(cal, "上个月");
        while (previous.isEnabled()) previous.performClick();
        Date firstSign = new Date(System.currentTimeMillis() - first * DAY);
        assertTrue(cal.findViewWithTag(CalendarDay.from(firstSign)).isSelected());
        assertEquals(new SimpleDateFormat("yyyy年M月").format(firstSign), month(cal));

        // pull to refresh
        server.addSign(h.habitId, System.currentTimeMillis() - 3 * DAY);
        // The new sign three days back joins the run: five signs in all, and days 0 to 3 make a
        // run of four.
        pull((SwipeRefreshLayout) detail.findViewById(R.id.refresh));
        animate();
        assertEquals("5 4", text(R.id.habit_detail) + " " + text(R.id.habit_con));

        open(habit("运动", 2, 2, 0));                 // signed today after a gap: a run of one day
        assertEquals("2 1", text(R.id.habit_detail) + " " + text(R.id.habit_con));
    }

    @Test
    public void signTodayWithTheChoiceAndCompleteTheHabit() {
        // At 9 local time the sign area offers the today-or-yesterday choice that the test
        // expects.
        at(9);
        int[] twenty = new int[20];
        for (int i = 0; i < 20; i++) twenty[i] = i + 2;      // yesterday is open
        // Twenty signs cover days two through twenty-one back. Signing today makes the
        // twenty-first, and the assertions show this completes the habit (server state 1).
        Store.Habit h = habit("早起", 25, twenty);
        open(h);
        click(R.id.right_layout);
        Dialog choice = lastDialog();
        assertTrue(choice instanceof SignYesterdayDialog);
        // The dialog's button is clicked directly, so settle() must follow to let the sign request
        // finish.
        choice.findViewById(R.id.diary_today).performClick();
        settle();
        assertEquals("恭喜你！完成目标！", lastToast());
        assertEquals(1, server.habit(h.habitId).state);
        animate();
        assertEquals("早起（已完成）", text(R.id.title));
        // performClick still fires the listener on an invisible view, which is how the refusal
        // toast for a completed habit is reached.
        assertEquals(View.INVISIBLE, detail.findViewById(R.id.right_layout).getVisibility());
        click(R.id.right_layout);
        assertEquals("当前状态无法打卡", lastToast());
    }

    @Test
    public void cancelTodaysSignAfterConfirming() {
        Store.Habit h = habit("早起", 3, 1, 0);
        open(h);
        // Today is already signed, so the sign area asks for confirmation instead of signing.
        click(R.id.right_layout);
        positive(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals("已取消今日的打卡", lastToast());
        // Only the sign from one day back remains, and the detail page closes after the cancel.
        assertEquals(1, server.habit(h.habitId).signs.size());
        assertTrue(detail.isFinishing());
    }

    @Test
    public void signWindowThenAllDay() {
        // Nine o'clock lies outside the 20:00 to 21:30 window set below, so the later sign attempt
        // is refused.
        at(9);
        Store.Habit h = habit("早起", 3, 1);
        open(h);
        click(R.id.limit_set);
        Dialog limit = lastDialog();
        limit.findViewById(R.id.set_start).performClick();
        pickTime(20, 0);
        limit.findViewById(R.id.set_end).performClick();
        // An end earlier than the chosen start is rejected with a toast.
        pickTime(19, 0);
        assertEquals("结束时间不能比开始时间小", lastToast());
        limit.findViewById(R.id.set_end).performClick();
        pickTime(21, 30);
        limit.findViewById(R.id.set_start).performClick();
        // A start later than the chosen end is rejected too, so the window stays 20:00 to 21:30,
        // as the summary text shows.
        pickTime(22, 0);
        assertEquals("开始时间不能比结束时间大", lastToast());
        // set_limit saves the window. The success toast and the summary appear after settle().
        limit.findViewById(R.id.set_limit).performClick();
        settle();
        assertEquals("打卡时间设置成功", lastToast());
        assertEquals("20:00:00 - 21:30:00", text(R.id.limit_set_time));

        click(R.id.right_layout);                             // 9 o'clock: outside the window
        assertTrue(lastToast().startsWith("当前不在打卡时间段内"));
        // The refused attempt leaves the server with just the original sign.
        assertEquals(1, server.habit(h.habitId).signs.size());

        click(R.id.limit_set);
        // The all-day button clears the window, after which the same click adds a second sign.
        lastDialog().findViewById(R.id.set_all_day).performClick();
        settle();
        assertEquals("全天可打卡", text(R.id.limit_set_time));
        click(R.id.right_layout);
        assertEquals(2, server.habit(h.habitId).signs.size());
    }

    private static void pickTime(int hour, int minute) {
        // Assumes the latest dialog is the time picker opened by the preceding click. updateTime
        // sets the value before the positive button confirms it.
        TimePickerDialog picker = (TimePickerDialog) lastDialog();
        picker.updateTime(hour, minute);
        positive(picker);
    }

    @Test
    public void renameWithinTwelveCharacters() {
        Store.Habit h = habit("早起", 3);
        open(h);
        // Whitespace-only names count as empty. A 13-character name exceeds the 12-character
        // limit. The padded valid name is stored and shown trimmed.
        rename("   ");
        assertEquals("目标名不能为空", lastToast());
        rename("一二三四五六七八九十一二三");
        assertEquals("目标名过长，不能超过12个字符", lastToast());
        rename(" 晨跑 ");
        assertEquals("修改成功", lastToast());
        assertEquals("晨跑", server.habit(h.habitId).name);
        assertEquals("晨跑", text(R.id.title));
    }

    private void rename(String name) {
        more(1);
        // The dialog's custom view is cast straight to EditText, so this breaks if the field is
        // wrapped in another layout.
        AlertDialog input = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(input).getView()).setText(name);
        positive(input);
    }

    @Test
    public void abandonMovesTheHabitToTheFailedList() {
        Store.Habit h = habit("早起", 3, 1);
        open(h);
        // Menu item 3 asks for confirmation. Once confirmed, the server marks the habit with state
        // 3 and the page closes.
        more(3);
        positive(lastDialog());
        assertEquals("已放弃该目标", lastToast());
        assertEquals(3, server.habit(h.habitId).state);
        assertTrue(detail.isFinishing());

        // Extra type 2 opens the failed list, where the abandoned habit's single sign is reported.
        EndListActivity lost = start(EndListActivity.class, new Intent().putExtra("type", 2));
        assertEquals("打卡1天后，你放弃了目标", text(row(lost, 0), R.id.habit_text));
    }

    @Test
    public void shareDrawsTheCardOnceStorageIsGranted() {
        Store.Habit h = habit("早起", 3, 1, 0);
        open(h);
        // With write storage denied, sharing shows a toast and requests both read and write
        // storage permission instead of drawing the card.
        shadowOf(detail.getApplication()).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        more(0);
        assertEquals("请授予相关功能的权限", lastToast());
        assertArrayEquals(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE},
                shadowOf(detail).getLastRequestedPermission().requestedPermissions);
        // Draining this intent lets the later nextStarted() return the share chooser.
        nextStarted(detail);                                           // the permission dialog

        shadowOf(detail.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        more(0);
        Intent chooser = nextStarted(detail);
        assertEquals("分享目标", chooser.getCharSequenceExtra(Intent.EXTRA_TITLE).toString());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND + " image/*", send.getAction() + " " + send.getType());
        // The stream URI's path is opened as a file. The decoded bitmap must be as wide as the
        // on-screen share layout.
        File card = new File(((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());
        assertTrue(card.getPath().contains("/3Habit/hs_"));
        assertEquals(detail.findViewById(R.id.share_layout).getWidth(),
                android.graphics.BitmapFactory.decodeFile(card.getPath()).getWidth());
        // Two signs, one day back and today, give the count in the card's text.
        assertEquals("我已坚持打卡2天", text(R.id.user_text));
    }

    @Test
    public void openDepositPlanAndDiaryList() {
        Store.Habit h = habit("早起", 3, 0);
        open(h);
        // The click only produces an intent. start() launches the target activity with that intent
        // so its title can be checked.
        click(R.id.deposit_layout);
        DepositActivity plan = start(DepositActivity.class, nextStarted(detail));
        assertEquals("早起 | 目标激励计划", text(plan.getWindow().getDecorView(), R.id.title));
        click(R.id.diary_layout);
        DiaryActivity list = start(DiaryActivity.class, nextStarted(detail));
        assertEquals("早起 | 打卡日记", text(list.getWindow().getDecorView(), R.id.title));
    }

    @Test
    public void endedListsOpenAndDelete() {
        int[] all = new int[21];
        // Signs on days 0 through 20 make 21 signs, which the finished list reports as the goal
        // reached.
        for (int i = 0; i < 21; i++) all[i] = i;
        Store.Habit done = habit("早起", 25, all);
        // A habit started 35 days ago with one sign 34 days back is past its 30-day window with
        // one sign, so it lands in the failed list.
        Store.Habit failed = habit("运动", 35, 34);

        // Extra type 1 lists finished habits; type 2 lists failed ones.
        EndListActivity finished = start(EndListActivity.class, new Intent().putExtra("type", 1));
        View row = row(finished, 0);
        assertEquals("打卡满21天，目标已达成", text(row, R.id.habit_text));
        SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd");
        // The start and end dates come from the server record and are formatted in the default
        // zone.
        assertEquals("从 " + day.format(done.startTime) + " 到 " + day.format(done.endTime), text(row, R.id.habit_time));
        row.findViewById(R.id.cell_layout).performClick();
        detail = start(HabitDetailActivity.class, nextStarted(finished));       // tempHabit: the tapped one
        animate();
        assertEquals("早起（已完成）", text(R.id.title));
        click(R.id.more);
        assertEquals(1, ShadowAlertDialog.getLatestAlertDialog().getListView().getCount());   // only "分享"

        EndListActivity lost = start(EndListActivity.class, new Intent().putExtra("type", 2));
        row = row(lost, 0);
        assertEquals("打卡1天，未能在30天内达成21次，目标失败", text(row, R.id.habit_text));
        // A long press on the failed row asks to delete. Confirming removes the habit from the
        // server and empties the list.
        assertTrue(row.findViewById(R.id.cell_layout).performLongClick());
        positive(lastDialog());
        assertEquals("删除成功", lastToast());
        assertNull(server.habit(failed.habitId));
        assertEquals(0, ((RecyclerView) lost.findViewById(R.id.recycler)).getAdapter().getItemCount());
    }

    private static View row(android.app.Activity list, int position) {
        // Animating first lets the RecyclerView lay out. findViewHolderForAdapterPosition returns
        // null for a row that is not laid out, and reading itemView would then throw.
        animate();
        RecyclerView recycler = list.findViewById(R.id.recycler);
        return recycler.findViewHolderForAdapterPosition(position).itemView;
    }

    @Test
    public void signYesterdayChoiceNeedsVipAndTheMorning() {
        // At 9, with only the sign two days back, yesterday is open, so the sign area offers the
        // choice.
        at(9);
        Store.Habit h = habit("早起", 3, 2);
        open(h);
        click(R.id.right_layout);
        lastDialog().findViewById(R.id.diary_cancel).performClick();   // "补签昨日" as a non-VIP
        assertEquals(GetVipActivity.class.getName(), next(detail));

        // The page is reopened after the server flag and the local preference are both set, so the
        // new instance starts in VIP state.
        server.setVip(me.userId, true);
        HabitSharedPre.instance().setBoolean("isVip", true);          // as the habit list stores it
        open(h);
        click(R.id.right_layout);
        lastDialog().findViewById(R.id.diary_cancel).performClick();
        settle();
        // The sign for yesterday joins the one from two days back.
        assertEquals(2, server.habit(h.habitId).signs.size());

        at(15);                                                        // afternoon: no choice, no menu make-up
        Store.Habit other = habit("运动", 3, 2);
        open(other);
        // In the afternoon, menu item 2 is refused with the before-noon toast.
        more(2);
        assertEquals("每天12:00前，可为昨日补签", lastToast());
        click(R.id.right_layout);
        // Without the choice, the click signs today directly, giving the second sign.
        assertFalse(lastDialog() instanceof SignYesterdayDialog);
        assertEquals(2, server.habit(other.habitId).signs.size());
    }

    @Test
    public void calendarOfAFebruaryHabitEndsWithFebruary() {
        Calendar day = Calendar.getInstance();
        // Fixed dates in the device zone: the start at 9:00 on the 10th of a February, and a
        // second sign on the 29th of that month.
        day.set(2024, Calendar.FEBRUARY, 10, 9, 0);
        Store.Habit h = server.addHabit(me.userId, "早起", day.getTimeInMillis());
        server.addSign(h.habitId, day.getTimeInMillis());
        day.set(Calendar.DAY_OF_MONTH, 29);
        server.addSign(h.habitId, day.getTimeInMillis());
        // The calendar ends at the month of the last sign rather than the current month, so the
        // title shows that February and the next arrow is disabled.
        open(h);
        MaterialCalendarView cal = detail.findViewById(R.id.habit_calendarView);
        assertEquals("2024年2月", month(cal));
        assertFalse(arrow(cal, "下个月").isEnabled());
        // CalendarDay.from takes a zero-based month, matching Calendar.FEBRUARY, so 1 is February.
        assertTrue(cal.findViewWithTag(CalendarDay.from(2024, 1, 29)).isSelected());
    }
}
