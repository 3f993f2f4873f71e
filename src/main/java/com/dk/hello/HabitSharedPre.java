package com.dk.hello;

import android.content.Context;
import android.content.SharedPreferences;

import com.dk.hello.tableWidget.WidgetHabitUtil;

/**
 * The app's preferences. Unset values read as null, false (true for getBooleanDefTrue) and 0
 * (or the given default), except the widget slot ids, which read as -1 (an empty slot) until a
 * habit is stored there.
 */
public class HabitSharedPre {

    private static final String PRE_NAME = "habit_pre";

    private static HabitSharedPre instance;

    /** 退出登录时清除的用户数据 */
    private static final String[] USER_KEYS = {"userId", "userName", "head", "token", "isVip",
            "vipDeadTime", "phone", "exp", "todayTotalAdd", "todayTotalAddTime", "level",
            "levelName", "lock_key"};

    /**
     * The instance holds no state, because every call reads the file again through pre(). Two
     * instances would therefore see the same values.
     */
    public static HabitSharedPre instance() {
        if (instance == null) {
            instance = new HabitSharedPre();
        }
        return instance;
    }

    /**
     * This goes through Application.sContext, so calling it before Application.onCreate has set
     * that field throws a NullPointerException.
     */
    private SharedPreferences pre() {
        return Application.sContext.getSharedPreferences(PRE_NAME, Context.MODE_PRIVATE);
    }

    public String getString(String key) {
        return pre().getString(key, null);
    }

    public String getString(String key, String defValue) {
        return pre().getString(key, defValue);
    }

    /**
     * A null value removes the key.
     */
    public void setString(String key, String value) {
        // apply() writes to disk in the background, but the next read in this process already sees
        // the new value.
        pre().edit().putString(key, value).apply();
    }

    public int getInt(String key) {
        // key must not be null. Slot ids default to -1, not 0, so an empty slot differs from a
        // stored id of 0.
        boolean slotId = key.equals(WidgetHabitUtil.WID_1_ID) || key.equals(WidgetHabitUtil.WID_2_ID)
                || key.equals(WidgetHabitUtil.WID_3_ID);
        return pre().getInt(key, slotId ? -1 : 0);
    }

    /**
     * The given default applies to every key, slot ids included.
     */
    public int getInt(String key, int defValue) {
        return pre().getInt(key, defValue);
    }

    public void setInt(String key, int value) {
        pre().edit().putInt(key, value).apply();
    }

    public void setLong(String key, long value) {
        pre().edit().putLong(key, value).apply();
    }

    public boolean getBoolean(String key) {
        return pre().getBoolean(key, false);
    }

    public boolean getBooleanDefTrue(String key) {
        return pre().getBoolean(key, true);
    }

    public void setBoolean(String key, boolean value) {
        pre().edit().putBoolean(key, value).apply();
    }

    /**
     * Drops the signed-in user's data and the lock PIN; app settings such as the theme stay.
     */
    public void logout() {
        SharedPreferences.Editor editor = pre().edit();
        // All removals go through one editor, so they land in a single write.
        for (String key : USER_KEYS) {
            editor.remove(key);
        }
        editor.apply();
    }
}
