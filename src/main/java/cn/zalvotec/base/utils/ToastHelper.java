/*
 * Shows short toasts through an application context that init stores; init must run before
 * showToast.
 */
package cn.zalvotec.base.utils;

import android.content.Context;
import android.widget.Toast;

public class ToastHelper {
    private static Context sContext;

    public static void init(Context context) {
        sContext = context.getApplicationContext();
    }

    public static void showToast(String msg) {
        Toast.makeText(sContext, msg, Toast.LENGTH_SHORT).show();
    }
}
