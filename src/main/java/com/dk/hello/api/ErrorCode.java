/*
 * Holds integer codes for server results, HTTP success and client-side failures, plus a lookup
 * that maps a code to a string resource id.
 */
package com.dk.hello.api;

import com.dk.hello.R;

/** 错误码和错误码所对应的字符串 */
public final class ErrorCode {

    /** 0->Error */
    public static final int RET_ERROR = 0;

    /** 1->OK */
    public static final int RET_OK = 1;

    /** code 200 http请求成功 */
    public static final int HTTP_OK = 200;

    /** -1 未知错误 */
    public static final int UNKNOWN = -1;

    /** 100 无网络链接 */
    public static final int NO_NETWORK = 100;

    /** 获取错误码所对应的字符串 */
    public static int getErrorStrResId(int errorCode) {
        // Kept only for NO_NETWORK (100) and UNKNOWN (-1). Any other code, for example 200, falls
        // to the default branch and returns -1.
        int ret = R.string.app_name;

        switch (errorCode) {
            case NO_NETWORK:
            case UNKNOWN:
                break;
            default:
                ret = -1;
                break;
        }
        return ret;
    }

}
