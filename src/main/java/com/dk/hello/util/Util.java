/*
 * Static helpers used across the app: status bar colour, manifest meta-data and package version,
 * device id and local IPv4 address, relative time and calendar arithmetic, the make-up sign rule
 * for a Habit, unit and random helpers, URL checks and storage permission. The methods share no
 * state except one Random and a few constant tables. Date helpers use the default time zone and
 * locale.
 */
package com.dk.hello.util;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;
import android.util.Patterns;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.URLUtil;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.ColorUtils;

import com.dk.hello.R;
import com.dk.hello.model.Habit;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.Random;

public class Util {

    /**
     * Request code handed to requestPermissions; the activity's onRequestPermissionsResult
     * receives it back.
     */
    private static final int REQUEST_EXTERNAL_STORAGE = 1;

    /**
     * Read and write are asked for together, yet isStoragePermissions checks only write.
     */
    private static final String[] PERMISSIONS_STORAGE = {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE};

    private static final String[] ENG_MONTHS = {"Jan", "Feb", "Mar", "Apr", "May", "Jun", "Jul",
            "Aug", "Sep", "Oct", "Nov", "Dec"};

    /**
     * One Random shared by every getRandomNum call instead of a new seed per call.
     */
    private static final Random random = new Random();

    /**
     * 默认的状态栏颜色（白色）
     */
    public static void setStatusBarColor(Activity activity) {
        setStatusBarColor(activity, R.color.white);
    }

    /**
     * 设置状态栏颜色，colorRes 为颜色资源id。浅色背景时状态栏图标用深色。
     */
    public static void setStatusBarColor(Activity activity, int colorRes) {
        // Window.setStatusBarColor first exists in Lollipop (API 21), so older systems keep their
        // bar.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return;
        }
        int color = ContextCompat.getColor(activity, colorRes);
        Window window = activity.getWindow();
        // The translucent flag must be off and FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS on, or
        // setStatusBarColor has no visible effect.
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(color);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            View decor = window.getDecorView();
            int flags = decor.getSystemUiVisibility();
            // Luminance runs from 0 to 1. White gives 1.0, so the icons turn dark. A dark colour
            // such as black gives 0, so the flag is cleared, which undoes a light setting left
            // from an earlier call.
            if (ColorUtils.calculateLuminance(color) > 0.5) {
                flags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            } else {
                flags &= ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            }
            decor.setSystemUiVisibility(flags);
        }
    }

    /**
     * 读取 AndroidManifest 中 application 的 meta-data，没有时返回null
     */
    public static String getAppMetaData(Context context, String key) {
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(
                    context.getPackageName(), PackageManager.GET_META_DATA);
            if (info.metaData != null) {
                Object value = info.metaData.get(key);
                // Meta-data values may be numbers or booleans; toString turns, e.g., an integer
                // 100 into "100".
                return value == null ? null : value.toString();
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * TalkingData 渠道号（meta-data TD_CHANNEL_ID）
     */
    public static String getTDChannel(Context context) {
        return getAppMetaData(context, "TD_CHANNEL_ID");
    }

    public static String getVersionName(Context context) {
        PackageInfo info = getPackageInfo(context);
        // Empty string when the package cannot be found.
        return info == null ? "" : info.versionName;
    }

    public static int getVersionCode(Context context) {
        PackageInfo info = getPackageInfo(context);
        // 0 when the package cannot be found.
        return info == null ? 0 : info.versionCode;
    }

    private static PackageInfo getPackageInfo(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return null;
        }
    }

    public static String getDeviceId(Context context) {
        // ANDROID_ID from secure settings, returned as read.
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /**
     * 本机的第一个非回环IPv4地址，没有时返回 127.0.0.1
     */
    public static String getLocalIpAddress() {
        try {
            for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InetAddress address : Collections.list(ni.getInetAddresses())) {
                    // A 4-byte address is IPv4; IPv6 addresses have 16 bytes and are skipped.
                    if (!address.isLoopbackAddress() && address.getAddress().length == 4) {
                        return address.getHostAddress();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "127.0.0.1";
    }

    /**
     * 上次时间距现在多久，如 刚刚、5分钟前、3小时前、2天前，超过30天显示日期
     */
    public static String compareCurrentTime(long time) {
        // A future time gives a negative diff and so "刚刚". The divisions truncate: 119 seconds
        // gives "1分钟前", 90 minutes "1小时前" and 29.9 days "29天前".
        long diff = System.currentTimeMillis() - time;
        long minute = 60 * 1000L;
        long hour = 60 * minute;
        long day = 24 * hour;
        if (diff < minute) {
            return "刚刚";
        } else if (diff < hour) {
            return diff / minute + "分钟前";
        } else if (diff < day) {
            return diff / hour + "小时前";
        } else if (diff < 30 * day) {
            return diff / day + "天前";
        }
        return new SimpleDateFormat("yyyy-MM-dd").format(new Date(time));
    }

    /**
     * 今天0点的时间（毫秒）
     */
    public static long getZeroTime() throws ParseException {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        // Formatting to the day and parsing back drops the time of day, which gives local
        // midnight; the ParseException comes only from parse.
        return sdf.parse(sdf.format(new Date())).getTime();
    }

    /**
     * 今天加 days 天（负数为之前）的此刻
     */
    public static Date getFrontDate(int days) {
        return getFrontDate(new Date(), days);
    }

    public static Date getFrontDate(Date date, int days) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        // Calendar.add rolls months and years over, e.g. March 1 with -1 gives the last day of
        // February.
        calendar.add(Calendar.DATE, days);
        return calendar.getTime();
    }

    public static boolean isSameDay(Date date1, Date date2) {
        if (date1 == null || date2 == null) {
            return false;
        }
        Calendar c1 = Calendar.getInstance();
        c1.setTime(date1);
        Calendar c2 = Calendar.getInstance();
        c2.setTime(date2);
        // Compares year and day of year in the default time zone and ignores the time of day.
        return c1.get(Calendar.YEAR) == c2.get(Calendar.YEAR)
                && c1.get(Calendar.DAY_OF_YEAR) == c2.get(Calendar.DAY_OF_YEAR);
    }

    /**
     * 是否可以补签昨日：0 可以；1 已过12:00；2 今天新建的目标；3 昨日已打卡
     */
    public static int canSignYesterday(Habit habit) {
        // The checks run in priority order: a habit started today gives 2 even if yesterday is
        // marked signed, then comes 3, then the noon cutoff.
        if (isSameDay(new Date(habit.getStartTime()), new Date())) {
            return 2;
        }
        if (habit.isSignYesterday()) {
            return 3;
        }
        // HOUR_OF_DAY runs from 0 to 23, so 12:00 exactly already gives 1; at 11:59 with yesterday
        // unsigned the result is 0.
        if (Calendar.getInstance().get(Calendar.HOUR_OF_DAY) >= 12) {
            return 1;
        }
        return 0;
    }

    /**
     * 英文月份缩写，month 为 1-12
     */
    public static String getEngMon(int month) {
        if (month < 1 || month > 12) {
            return "";
        }
        // Month 1 maps to index 0, "Jan".
        return ENG_MONTHS[month - 1];
    }

    public static float dpToPixel(Context context, float dp) {
        // E.g. 16 dp at density 2.0 gives 32.0 px.
        return dp * context.getResources().getDisplayMetrics().density;
    }

    /**
     * [min, max] 之间的随机整数，max 不大于 min 时返回 min
     */
    public static int getRandomNum(int min, int max) {
        if (max <= min) {
            return min;
        }
        // The bound makes max inclusive: min 3 and max 5 give nextInt(3), so 3 to 5. A span wider
        // than Integer.MAX_VALUE overflows the bound: min Integer.MIN_VALUE with max
        // Integer.MAX_VALUE gives 0, and nextInt throws IllegalArgumentException.
        return min + random.nextInt(max - min + 1);
    }

    public static boolean isHttpUrl(String url) {
        // Needs both an http or https scheme and a full match of Patterns.WEB_URL; a null url
        // fails the scheme checks.
        return (URLUtil.isHttpUrl(url) || URLUtil.isHttpsUrl(url))
                && Patterns.WEB_URL.matcher(url).matches();
    }

    public static boolean isStoragePermissions(Activity activity) {
        // Checks write access only.
        return ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED;
    }

    public static void verifyStoragePermissions(Activity activity) {
        // Returns at once; the user's answer arrives later in the activity's
        // onRequestPermissionsResult with REQUEST_EXTERNAL_STORAGE.
        ActivityCompat.requestPermissions(activity, PERMISSIONS_STORAGE, REQUEST_EXTERNAL_STORAGE);
    }
}
