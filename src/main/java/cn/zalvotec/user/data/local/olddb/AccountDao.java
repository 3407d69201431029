/*
 * Reads account and password pairs from the database file named user, opened read-only; a missing
 * file yields an empty list.
 */
package cn.zalvotec.user.data.local.olddb;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.io.File;
import java.util.ArrayList;

/** 读取旧版应用的 SQLite 数据库 "user" 中的账号 */
public class AccountDao {
    private final Context mContext;

    public AccountDao(Context context) {
        mContext = context;
    }

    public ArrayList<User> getAllAccount(String language) {
        ArrayList<User> users = new ArrayList<>();
        File file = mContext.getDatabasePath("user");
        if (!file.exists()) {
            return users;
        }
        SQLiteDatabase db = SQLiteDatabase.openDatabase(file.getPath(), null, SQLiteDatabase.OPEN_READONLY);
        Cursor cursor = db.rawQuery("SELECT account, password FROM account", null);
        // Column 0 is account and 1 is password, in the order of the SELECT list; with no ORDER
        // BY, row order is whatever SQLite returns.
        while (cursor.moveToNext()) {
            users.add(new User(cursor.getString(0), cursor.getString(1)));
        }
        cursor.close();
        db.close();
        return users;
    }
}
