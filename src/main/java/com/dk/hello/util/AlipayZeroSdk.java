/*
 * Checks whether the Alipay app is installed, and opens its scanner on a given code through an
 * alipayqr intent pinned to that app.
 */
package com.dk.hello.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

/**
 * 打开支付宝客户端扫码页（红包、转账二维码）
 */
public class AlipayZeroSdk {

    private static final String ALIPAY_PACKAGE_NAME = "com.eg.android.AlipayGphone";

    public static boolean hasInstalledAlipayClient(Context context) {
        try {
            // Flags 0 because only existence matters; NameNotFoundException means the app is not
            // installed.
            context.getPackageManager().getPackageInfo(ALIPAY_PACKAGE_NAME, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * 用支付宝打开二维码 https://qr.alipay.com/{urlCode}；没有能处理的应用时返回false
     */
    public static boolean startAlipayClient(Activity activity, String urlCode) {
        String qrcode = "https://qr.alipay.com/" + urlCode;
        // The full qr.alipay.com address is encoded with Uri.encode because it is itself a query
        // value; saId is passed as it stands.
        Intent intent = new Intent(Intent.ACTION_VIEW,
                Uri.parse("alipayqr://platformapi/startapp?saId=10000007&qrcode=" + Uri.encode(qrcode)));
        // Pinned to Alipay, so without that app startActivity throws ActivityNotFoundException and
        // false is returned.
        intent.setPackage(ALIPAY_PACKAGE_NAME);
        try {
            activity.startActivity(intent);
            return true;
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
            return false;
        }
    }
}
