/*
 * Builds the colour palette used by widgets from the stored theme choice. A theme is picked only
 * when the "isVip" preference is true; otherwise type 0 is used. The type then maps to an AppTheme
 * holding a display name and six colour resource ids. The getColorN helpers rebuild the theme on
 * every call. The Context overloads turn the resource id into a packed ARGB int, and the
 * no-argument overloads return the raw resource id.
 */
package com.dk.hello.util;

import android.content.Context;

import androidx.core.content.ContextCompat;

import com.dk.hello.HabitSharedPre;
import com.dk.hello.R;
import com.dk.hello.model.AppTheme;

public class ThemeUtil {
    public static AppTheme getWidgetTheme() {
        // 判断是否为VIP用户
        boolean isVip = HabitSharedPre.instance().getBoolean("isVip");
        // 获取VIP用户选择过的主题，非VIP使用默认主题
        int themeTypeNow = isVip ? HabitSharedPre.instance().getInt("theme_type_now") : 0;
        return getWidgetTheme(themeTypeNow);
    }

    /**
     * Each known type fills all six colour slots from one resource family (red_1..red_6 for type
     * 1, and so on), so a caller can rely on every getter being set. Example: type 5 gives the
     * zhihu_1..zhihu_6 ids.
     */
    public static AppTheme getWidgetTheme(int themeType) {
        AppTheme theme = new AppTheme();
        switch (themeType) {
            case 1:
                theme.setColorName("网易红");
                theme.setColor6(R.color.red_6);
                theme.setColor5(R.color.red_5);
                theme.setColor4(R.color.red_4);
                theme.setColor3(R.color.red_3);
                theme.setColor2(R.color.red_2);
                theme.setColor1(R.color.red_1);
                break;
            case 2:
                theme.setColorName("微博橙");
                theme.setColor6(R.color.orange_6);
                theme.setColor5(R.color.orange_5);
                theme.setColor4(R.color.orange_4);
                theme.setColor3(R.color.orange_3);
                theme.setColor2(R.color.orange_2);
                theme.setColor1(R.color.orange_1);
                break;
            case 3:
                theme.setColorName("闲鱼黄");
                theme.setColor6(R.color.yellow_6);
                theme.setColor5(R.color.yellow_5);
                theme.setColor4(R.color.yellow_4);
                theme.setColor3(R.color.yellow_3);
                theme.setColor2(R.color.yellow_2);
                theme.setColor1(R.color.yellow_1);
                break;
            case 4:
                theme.setColorName("微信绿");
                theme.setColor6(R.color.wechat_6);
                theme.setColor5(R.color.wechat_5);
                theme.setColor4(R.color.wechat_4);
                theme.setColor3(R.color.wechat_3);
                theme.setColor2(R.color.wechat_2);
                theme.setColor1(R.color.wechat_1);
                break;
            case 5:
                theme.setColorName("知乎蓝");
                theme.setColor6(R.color.zhihu_6);
                theme.setColor5(R.color.zhihu_5);
                theme.setColor4(R.color.zhihu_4);
                theme.setColor3(R.color.zhihu_3);
                theme.setColor2(R.color.zhihu_2);
                theme.setColor1(R.color.zhihu_1);
                break;
            case 6:
                theme.setColorName("哔哩粉");
                theme.setColor6(R.color.pink_6);
                theme.setColor5(R.color.pink_5);
                theme.setColor4(R.color.pink_4);
                theme.setColor3(R.color.pink_3);
                theme.setColor2(R.color.pink_2);
                theme.setColor1(R.color.pink_1);
                break;
            // Type 0 and any unlisted value, such as -1 or 7, fall through to the green palette,
            // so no input leaves the slots unset.
            case 0:
            default:
                theme.setColorName("默认绿");
                theme.setColor6(R.color.green_6);
                theme.setColor5(R.color.green_5);
                theme.setColor4(R.color.green_4);
                theme.setColor3(R.color.green_3);
                theme.setColor2(R.color.green_2);
                theme.setColor1(R.color.green_1);
                break;
        }
        return theme;
    }

    /**
     * Re-reads preferences and builds a new AppTheme on every call, so a theme change shows up on
     * the next call with no caching to clear.
     */
    public static int getColor6(Context context) {
        AppTheme theme = ThemeUtil.getWidgetTheme();
        return ContextCompat.getColor(context, theme.getColor6());
    }

    public static int getColor5(Context context) {
        AppTheme theme = ThemeUtil.getWidgetTheme();
        return ContextCompat.getColor(context, theme.getColor5());
    }

    public static int getColor4(Context context) {
        AppTheme theme = ThemeUtil.getWidgetTheme();
        return ContextCompat.getColor(context, theme.getColor4());
    }

    public static int getColor3(Context context) {
        AppTheme theme = ThemeUtil.getWidgetTheme();
        return ContextCompat.getColor(context, theme.getColor3());
    }

    public static int getColor2(Context context) {
        AppTheme theme = ThemeUtil.getWidgetTheme();
        return ContextCompat.getColor(context, theme.getColor2());
    }

    public static int getColor1(Context context) {
        AppTheme theme = ThemeUtil.getWidgetTheme();
        return ContextCompat.getColor(context, theme.getColor1());
    }

    /**
     * Returns the colour resource id, not a colour value; pass it to ContextCompat.getColor or a
     * resource-aware setter before using it as a colour.
     */
    public static int getColor6() {
        AppTheme theme = ThemeUtil.getWidgetTheme();
        return theme.getColor6();
    }

    public static int getColor5() {
        AppTheme theme = ThemeUtil.getWidgetTheme();
        return theme.getColor5();
    }

    public static int getColor4() {
        AppTheme theme = ThemeUtil.getWidgetTheme();
        return theme.getColor4();
    }

    public static int getColor3() {
        AppTheme theme = ThemeUtil.getWidgetTheme();
        return theme.getColor3();
    }

    public static int getColor2() {
        AppTheme theme = ThemeUtil.getWidgetTheme();
        return theme.getColor2();
    }

    public static int getColor1() {
        AppTheme theme = ThemeUtil.getWidgetTheme();
        return theme.getColor1();
    }
}
