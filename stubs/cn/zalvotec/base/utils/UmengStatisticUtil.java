package cn.zalvotec.base.utils;

import android.app.Activity;
import android.content.Context;

/** Stand-in for the analytics SDK, which is not served: each event is only logged. */
public class UmengStatisticUtil {
    public static void setPageStart(String page) {
        LogUtil.e("page start " + page);
    }

    public static void setPageEnd(String page) {
        LogUtil.e("page end " + page);
    }

    public static void setPageOnresume(Activity activity) {
        LogUtil.e("resume " + activity.getClass().getSimpleName());
    }

    public static void setPageOnpause(Activity activity) {
        LogUtil.e("pause " + activity.getClass().getSimpleName());
    }

    public static void setUmengOnEvent(Context context, String eventId, String label) {
        LogUtil.e("event " + eventId + " " + label);
    }
}
