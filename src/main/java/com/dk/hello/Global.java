package com.dk.hello;

/**
 * App-wide constants, plus the screen values Application sets at start.
 */
public class Global {

    /** Base URL of the backend; every request path is appended to it. Uploads go to the same host. */
    public static final String SERVER_URL = "http://127.0.0.1:18731/";

    /** 目标达成需要的打卡天数 */
    public static final int OK_DAY = 21;

    /** 是否使用特殊字体（Application.fontFace） */
    public static final boolean SPEC_FONT = false;

    /** 特殊字体在 assets 中的路径，只在 SPEC_FONT 为 true 时读取 */
    public static final String FONT_PATH = "fonts/font.ttf";

    /**
     * This id is used both to create and to register the WeChat API in Application.onCreate.
     */
    public static final String WX_APP_ID = "wx0000000000000000";

    /**
     * This is passed to Tencent.createInstance in Application.onCreate.
     */
    public static final String QQ_APP_ID = "1000000000";

    /** 屏幕密度，Application.onCreate 里设置 */
    public static float density = 1;

    /** 屏幕宽度（px），Application.onCreate 里设置 */
    public static int windowsWidth;
}
