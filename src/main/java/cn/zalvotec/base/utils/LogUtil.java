/*
 * Logs error messages under one tag; a null message prints as "null".
 */
package cn.zalvotec.base.utils;

import android.util.Log;

public class LogUtil {
    private static final String TAG = "zalvotec";

    public static void e(String msg) {
        Log.e(TAG, String.valueOf(msg));
    }
}
