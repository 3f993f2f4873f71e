package com.dk.hello;

import android.content.Context;
import android.graphics.Typeface;
import android.util.DisplayMetrics;

import com.dk.hello.model.Goods;
import com.dk.hello.model.Habit;
import com.dk.hello.model.SignDiary;
import com.dk.hello.model.User;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.tauth.Tencent;
import com.tendcloud.tenddata.TCAgent;

/**
 * Holds the app-wide state the screens share, set up once when the process starts.
 */
public class Application extends android.app.Application {

    public static boolean DEBUG = true;

    /**
     * This holds the application context, so keeping it static does not keep any activity alive.
     */
    public static Context sContext;

    public static Typeface fontFace;

    /** 微信 */
    public static IWXAPI api;

    /** QQ */
    public static Tencent mTencent;

    /** 微信登录返回的code，由 WXEntryActivity 写入，LoginActivity 取走 */
    public static String WechatLoginCode = "";

    /** 微信支付成功，由 WXPayEntryActivity 写入 */
    public static boolean WechatPayRequest;

    public static int syncTotal;

    // 页面间传递的数据和刷新标记
    public static User tempUser;
    /**
     * These hand-over fields are not saved with instance state. After the process is killed and
     * restored they read null or false again.
     */
    public static Goods tempGoods;
    public static Habit tempHabit;
    public static Habit tempDepositHabit;
    public static SignDiary tempSignDiary;
    public static String tempSoupUrl;
    public static String tempSoupTitle;
    public static boolean tempNeedRefreshList;
    public static boolean tempNeedRefreshDetail;
    public static boolean tempNeedRefreshDiary;
    public static boolean tempNeedRefreshUser;
    public static boolean tempNeedRefreshUserHead;

    @Override
    public void onCreate() {
        super.onCreate();
        // This must be set first, because HabitSharedPre reads Application.sContext on every call.
        sContext = getApplicationContext();

        // The density and width are read once per process, so a later rotation or configuration
        // change does not update Global.
        DisplayMetrics dm = getResources().getDisplayMetrics();
        Global.density = dm.density;
        Global.windowsWidth = dm.widthPixels;

        if (Global.SPEC_FONT) {
            fontFace = Typeface.createFromAsset(getAssets(), Global.FONT_PATH);
        }

        // The WeChat API object is created and registered with the same WX_APP_ID once per
        // process.
        api = WXAPIFactory.createWXAPI(this, Global.WX_APP_ID, true);
        api.registerApp(Global.WX_APP_ID);

        // There is one Tencent instance per process, built from Global.QQ_APP_ID.
        mTencent = Tencent.createInstance(Global.QQ_APP_ID, this);

        // Analytics: TalkingData (its stand-in sends nothing). Umeng is not initialised here: its
        // init reports to Umeng's own servers.
        TCAgent.init(this);

        // 主题切换在重启APP后生效：AppThemeActivity 写入 theme_type_next，ThemeUtil 读取 theme_type_now
        HabitSharedPre.instance().setInt("theme_type_now", HabitSharedPre.instance().getInt("theme_type_next"));
    }
}
