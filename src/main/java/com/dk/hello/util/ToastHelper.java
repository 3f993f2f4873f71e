/*
 * Shows short or long toasts from text, a SpannableString or a string resource id. Every overload
 * creates and shows the Toast inside a try block. A failure is printed to the stack trace instead
 * of reaching the caller.
 */
package com.dk.hello.util;

import android.content.Context;
import android.text.SpannableString;
import android.widget.Toast;

/**
 * Module:   Toast 封装类
 */
public class ToastHelper {

    public static void show(Context context, SpannableString string) {
        // An exception from makeText or show, for example when called from a thread without a
        // Looper, is caught here.
        try {
            Toast toast = Toast.makeText(context, string, Toast.LENGTH_SHORT);
            toast.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void show(Context context, String string) {
        try {
            Toast toast = Toast.makeText(context, string, Toast.LENGTH_SHORT);
            toast.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void showLong(Context context, String string) {
        try {
            Toast toast = Toast.makeText(context, string, Toast.LENGTH_LONG);
            toast.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void show(Context context, int stringId) {
        try {
            Toast toast = Toast.makeText(context, stringId, Toast.LENGTH_SHORT);
            toast.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * duration is passed straight to makeText, so it should be Toast.LENGTH_SHORT or
     * Toast.LENGTH_LONG.
     */
    public static void show(Context context, String string, int duration) {
        try {
            Toast toast = Toast.makeText(context, string, duration);
            toast.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void show(Context context, int stringId, int duration) {
        try {
            Toast toast = Toast.makeText(context, stringId, duration);
            toast.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
