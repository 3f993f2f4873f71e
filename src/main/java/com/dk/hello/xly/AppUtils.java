/*
 * Reads the app's label from its ApplicationInfo through the package manager, using
 * Application.sContext.
 */
package com.dk.hello.xly;

import android.content.Context;

import com.dk.hello.Application;

public class AppUtils {

    /**
     * 应用名称（manifest 中 application 的 label）
     */
    public static String getAppName() {
        Context context = Application.sContext;
        return context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
    }
}
