/*
 * Stores up to three habits in HabitSharedPre, under a separate group of keys for each of three
 * slots. A slot whose id is -1 counts as empty. getHabitList rebuilds Habit objects from the
 * filled slots in slot order. updateHabitList, updateHabit, the public setHabitNull and logout
 * write to the slots and then redraw all widgets through HabitWidget.updateWidgetView. Because
 * empty slots are skipped, clearing slot 1 moves slot 2's habit into the first list position and
 * the first widget row.
 */
package com.dk.hello.tableWidget;

import android.appwidget.AppWidgetManager;
import android.content.Context;

import com.dk.hello.HabitSharedPre;
import com.dk.hello.model.Habit;
import com.dk.hello.util.LogHelper;

import java.util.ArrayList;

public class WidgetHabitUtil {

    /**
     * Each slot has four keys (id, name, day count and signed-today flag) with the slot number in
     * the key.
     */
    public static final String WID_1_ID="wid_1_id";
    public static final String WID_1_NAME="wid_1_name";
    public static final String WID_1_NUM="wid_1_num";
    public static final String WID_1_SIGN="wid_1_sign";

    public static final String WID_2_ID="wid_2_id";
    public static final String WID_2_NAME="wid_2_name";
    public static final String WID_2_NUM="wid_2_num";

    public static final String WID_2_SIGN="wid_2_sign";
    public static final String WID_3_ID="wid_3_id";

    public static final String WID_3_NAME="wid_3_name";
    public static final String WID_3_NUM="wid_3_num";
    public static final String WID_3_SIGN="wid_3_sign";

    //获取
    public static ArrayList<Habit> getHabitList(){
        // Returns a new list of up to three entries. A list of 0 makes the widget show its "no
        // habits" tip.
        ArrayList<Habit> habitList = new ArrayList<Habit>();

        // Only the id decides whether a slot is included. The other three keys are read only when
        // the id is not -1.
        if(HabitSharedPre.instance().getInt(WID_1_ID) != -1){
            Habit habit = new Habit();
            habit.setHabitId(HabitSharedPre.instance().getInt(WID_1_ID));
            habit.setName(HabitSharedPre.instance().getString(WID_1_NAME));
            habit.setTotalDay(HabitSharedPre.instance().getInt(WID_1_NUM));
            habit.setIsSignToday(HabitSharedPre.instance().getBoolean(WID_1_SIGN));
            habitList.add(habit);
        }

        if(HabitSharedPre.instance().getInt(WID_2_ID) != -1){
            Habit habit = new Habit();
            habit.setHabitId(HabitSharedPre.instance().getInt(WID_2_ID));
            habit.setName(HabitSharedPre.instance().getString(WID_2_NAME));
            habit.setTotalDay(HabitSharedPre.instance().getInt(WID_2_NUM));
            habit.setIsSignToday(HabitSharedPre.instance().getBoolean(WID_2_SIGN));
            habitList.add(habit);
        }

        if(HabitSharedPre.instance().getInt(WID_3_ID) != -1){
            Habit habit = new Habit();
            habit.setHabitId(HabitSharedPre.instance().getInt(WID_3_ID));
            habit.setName(HabitSharedPre.instance().getString(WID_3_NAME));
            habit.setTotalDay(HabitSharedPre.instance().getInt(WID_3_NUM));
            habit.setIsSignToday(HabitSharedPre.instance().getBoolean(WID_3_SIGN));
            habitList.add(habit);
        }

        return habitList;
    }

    /**
     * Writes the first three habits of a server list into the slots and clears any slot the list
     * does not fill. For example, a list of two fills slots 1 and 2 and clears slot 3, and an
     * empty list clears all three. A null list leaves the cache and the widgets unchanged.
     */
    public static void updateHabitList(Context context, ArrayList<Habit> list) {

        if (list == null) {
            return;
        }
        LogHelper.i(WidgetHabitUtil.class, "updateHabitList list.size = " + list.size());
        if (list.size() > 0) {
            Habit habit = list.get(0);
            HabitSharedPre.instance().setInt(WID_1_ID, habit.getHabitId());
            HabitSharedPre.instance().setString(WID_1_NAME, habit.getName());
            HabitSharedPre.instance().setInt(WID_1_NUM, habit.getTotalDay());
            HabitSharedPre.instance().setBoolean(WID_1_SIGN, habit.isSignToday());
        } else {
            setHabitNull(1);
        }

        if (list.size() > 1) {
            Habit habit = list.get(1);
            HabitSharedPre.instance().setInt(WID_2_ID, habit.getHabitId());
            HabitSharedPre.instance().setString(WID_2_NAME, habit.getName());
            HabitSharedPre.instance().setInt(WID_2_NUM, habit.getTotalDay());
            HabitSharedPre.instance().setBoolean(WID_2_SIGN, habit.isSignToday());
        } else {
            setHabitNull(2);
        }

        if (list.size() > 2) {
            Habit habit = list.get(2);
            HabitSharedPre.instance().setInt(WID_3_ID, habit.getHabitId());
            HabitSharedPre.instance().setString(WID_3_NAME, habit.getName());
            HabitSharedPre.instance().setInt(WID_3_NUM, habit.getTotalDay());
            HabitSharedPre.instance().setBoolean(WID_3_SIGN, habit.isSignToday());
        }else{
            setHabitNull(3);
        }

        // The redraw comes after all three slots are written, so the widget never shows a
        // half-updated cache.
        HabitWidget.updateWidgetView(context, AppWidgetManager.getInstance(context));
    }

    /**
     * 更新小部件
     */
    public static void updateHabit(Context context, Habit habit) {

        // Finds the slot holding this habit's id and rewrites its name, day count and flag there,
        // keeping the slot position. Only the first matching slot is written. A habit that is not
        // cached changes nothing but still causes a redraw.
        if (habit == null) {
            return;
        }

        if (habit.getHabitId() == HabitSharedPre.instance().getInt(WID_1_ID)) {
            HabitSharedPre.instance().setString(WID_1_NAME, habit.getName());
            HabitSharedPre.instance().setInt(WID_1_NUM, habit.getTotalDay());
            HabitSharedPre.instance().setBoolean(WID_1_SIGN, habit.isSignToday());
        } else if (habit.getHabitId() == HabitSharedPre.instance().getInt(WID_2_ID)) {
            HabitSharedPre.instance().setString(WID_2_NAME, habit.getName());
            HabitSharedPre.instance().setInt(WID_2_NUM, habit.getTotalDay());
            HabitSharedPre.instance().setBoolean(WID_2_SIGN, habit.isSignToday());
        } else if (habit.getHabitId() == HabitSharedPre.instance().getInt(WID_3_ID)) {
            HabitSharedPre.instance().setString(WID_3_NAME, habit.getName());
            HabitSharedPre.instance().setInt(WID_3_NUM, habit.getTotalDay());
            HabitSharedPre.instance().setBoolean(WID_3_SIGN, habit.isSignToday());
        }

        HabitWidget.updateWidgetView(context, AppWidgetManager.getInstance(context));
    }

    /**
     * 移除目标
     */
    public static void setHabitNull(Context context, Habit habit) {
        // Clears the slot that holds this habit's id and then redraws. Because of how getHabitList
        // skips empty slots, the remaining habits move up in the widget.
        if (habit == null) {
            return;
        }
        if (habit.getHabitId() == HabitSharedPre.instance().getInt(WID_1_ID)) {
            setHabitNull(1);
        } else if (habit.getHabitId() == HabitSharedPre.instance().getInt(WID_2_ID)) {
            setHabitNull(2);
        } else if (habit.getHabitId() == HabitSharedPre.instance().getInt(WID_3_ID)){
            setHabitNull(3);
        }
        HabitWidget.updateWidgetView(context, AppWidgetManager.getInstance(context));
    }

    /**
     * Resets one slot so that getHabitList treats it as empty: id -1, name null, count -1, not
     * signed. An index outside 1 to 3 does nothing. This does not redraw, so callers redraw after
     * clearing.
     */
    private static void setHabitNull(int index){
        if(index == 1){

            HabitSharedPre.instance().setInt(WID_1_ID, -1);
            HabitSharedPre.instance().setString(WID_1_NAME, null);
            HabitSharedPre.instance().setInt(WID_1_NUM, -1);
            HabitSharedPre.instance().setBoolean(WID_1_SIGN, false);
        }else if(index == 2){
            HabitSharedPre.instance().setInt(WID_2_ID, -1);
            HabitSharedPre.instance().setString(WID_2_NAME, null);
            HabitSharedPre.instance().setInt(WID_2_NUM, -1);
            HabitSharedPre.instance().setBoolean(WID_2_SIGN, false);
        }else if(index == 3){
            HabitSharedPre.instance().setInt(WID_3_ID, -1);
            HabitSharedPre.instance().setString(WID_3_NAME, null);
            HabitSharedPre.instance().setInt(WID_3_NUM, -1);
            HabitSharedPre.instance().setBoolean(WID_3_SIGN, false);
        }
    }

    /**
     * 移除全部
     */
    public static void logout(Context context) {
        // Clears all three slots and then redraws. If the login token has also been removed, the
        // widget shows the login tip; otherwise it shows the "no habits" tip.
        setHabitNull(1);
        setHabitNull(2);
        setHabitNull(3);
        HabitWidget.updateWidgetView(context, AppWidgetManager.getInstance(context));
    }
}
