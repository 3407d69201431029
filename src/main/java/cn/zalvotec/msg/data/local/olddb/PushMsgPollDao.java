/*
 * Reads one user's rows from the older push_msg_poll.db file into PushMsgPollEntity objects. The
 * file is opened read-only, and each column is copied by reflection into the public field of the
 * same name.
 */
package cn.zalvotec.msg.data.local.olddb;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;

/** 旧版本的推送消息库 push_msg_poll.db,表 push_msg_poll */
public class PushMsgPollDao {
    private File mFile;

    public PushMsgPollDao(Context context) {
        mFile = context.getDatabasePath("push_msg_poll.db");
    }

    public ArrayList<PushMsgPollEntity> getAllPushMsgByUserId(String userId) throws Exception {
        ArrayList<PushMsgPollEntity> list = new ArrayList<>();
        // A missing old database file gives an empty list, not an error.
        if (!mFile.exists()) {
            return list;
        }
        SQLiteDatabase db = SQLiteDatabase.openDatabase(mFile.getPath(), null, SQLiteDatabase.OPEN_READONLY);
        Cursor cursor = db.rawQuery("select * from push_msg_poll where UserId = ?", new String[]{userId});
        while (cursor.moveToNext()) {
            PushMsgPollEntity entity = new PushMsgPollEntity();
            // getFields also returns the public fields inherited from Alarm; a field with no
            // matching column keeps its default value.
            for (Field field : PushMsgPollEntity.class.getFields()) {
                int i = cursor.getColumnIndex(field.getName());
                if (i < 0) continue;
                // Columns are read according to the field's type. Booleans are stored as integers,
                // so 1 becomes true and any other value false; every other type is read as a
                // string.
                if (field.getType() == int.class) field.setInt(entity, cursor.getInt(i));
                else if (field.getType() == double.class) field.setDouble(entity, cursor.getDouble(i));
                else if (field.getType() == boolean.class) field.setBoolean(entity, cursor.getInt(i) == 1);
                else field.set(entity, cursor.getString(i));
            }
            list.add(entity);
        }
        cursor.close();
        db.close();
        return list;
    }
}
