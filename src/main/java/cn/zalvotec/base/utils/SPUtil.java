/*
 * Static getters and setters over one private preferences file named config. init must run before
 * any other method, because each of them reads sPreferences, which init sets. Each put uses apply,
 * so the new value can be read at once while the write to disk happens in the background.
 */
package cn.zalvotec.base.utils;

import android.content.Context;
import android.content.SharedPreferences;

/** The app's settings, kept in one SharedPreferences file. */
public class SPUtil {
    private static SharedPreferences sPreferences;

    public static void init(Context context) {
        // The application context is kept, so the stored preferences do not hold on to an
        // activity.
        sPreferences = context.getApplicationContext().getSharedPreferences("config", Context.MODE_PRIVATE);
    }

    public static int getInt(String key, int defValue) {
        return sPreferences.getInt(key, defValue);
    }

    public static void putInt(String key, int value) {
        // apply returns before the disk write, yet getInt already sees the new value.
        sPreferences.edit().putInt(key, value).apply();
    }

    public static long getLong(String key, long defValue) {
        return sPreferences.getLong(key, defValue);
    }

    public static void putLong(String key, long value) {
        sPreferences.edit().putLong(key, value).apply();
    }

    public static String getString(String key, String defValue) {
        return sPreferences.getString(key, defValue);
    }

    public static void putString(String key, String value) {
        sPreferences.edit().putString(key, value).apply();
    }

    public static boolean getBoolean(String key, boolean defValue) {
        return sPreferences.getBoolean(key, defValue);
    }

    public static void putBoolean(String key, boolean value) {
        sPreferences.edit().putBoolean(key, value).apply();
    }
}
