/*
 * A Room database of tb_alarm rows, one file per user named userId + "_msg_data.db", kept as a
 * single shared instance that getInstance swaps when the requested user changes. Opening another
 * user's file closes the previous one. If the file did not exist yet, it copies that user's rows
 * from the old store. It also queues a trim that keeps only the newest rows once the table is
 * large. Reads and writes run on the AppExecutors disk executor, and reads post their lists to
 * per-type LiveData on the main thread, so callers must observe them rather than expect data on
 * return.
 */
package cn.zalvotec.msg.data.local;

import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MutableLiveData;
import android.arch.persistence.db.SupportSQLiteDatabase;
import android.arch.persistence.room.Database;
import android.arch.persistence.room.Room;
import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.migration.Migration;
import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import cn.zalvotec.base.utils.AppExecutors;
import cn.zalvotec.base.utils.LogUtil;
import cn.zalvotec.msg.data.local.olddb.PushMsgPollDao;
import cn.zalvotec.msg.data.local.olddb.PushMsgPollEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * Schema version 2, with only MIGRATION_1_2 registered for upgrades; exportSchema is off, so no
 * schema file is written.
 */
@Database(entities = {Alarm.class}, version = 2,exportSchema = false)
public abstract class MsgDatabase extends RoomDatabase {

    public abstract AlarmDao alarmDao();

    private static AppExecutors mExecutors = new AppExecutors();
    // Adds the nullable Msg text column to tb_alarm in a version-1 database, keeping the existing
    // rows.
    private static final Migration MIGRATION_1_2 = new Migration(1,2) {
        @Override
        public void migrate(SupportSQLiteDatabase database) {
            database.execSQL("ALTER TABLE tb_alarm ADD COLUMN Msg TEXT");
        }
    };
    private static final String DATABASE_NAME = "default";
    static final Migration MIGRATION_1_4 = new Migration(1,4) {
        @Override
        public void migrate(SupportSQLiteDatabase db) {

            // 1、创建新表
            db.execSQL("CREATE TABLE student_new (student_id TEXT, student_name TEXT, phone_num INTEGER, PRIMARY KEY(student_id))");

            // 2、拷贝数据
            db.execSQL("INSERT INTO student_new (student_id, student_name, phone_num) SELECT student_id, student_name, phone_num FROM student" );

            // 3、删除原来的表
            db.execSQL("DROP TABLE student" );

            // 4、新表更名
            db.execSQL("ALTER TABLE student_new RENAME TO students" );
        }
    };
    private static MsgDatabase sInstance;
    // Names the user whose file sInstance has open; it starts as "default", which getInstance also
    // uses for an empty userId.
    private static String sUserId = DATABASE_NAME;

    public static MsgDatabase getInstance(final Context context, String userId) {
        LogUtil.e("sUserId "+sUserId+" userId "+userId);
        if (TextUtils.isEmpty(userId)) {
            userId = DATABASE_NAME;
        }
        // The names are compared ignoring case, so "Ab" and "ab" share one file and one instance.
        // The test is repeated inside the lock, so two threads switching at once build only one
        // database.
        if (sInstance == null || !sUserId.equalsIgnoreCase(userId)) {
            synchronized (MsgDatabase.class) {
                if (sInstance == null || !sUserId.equalsIgnoreCase(userId)) {
                    if (sInstance != null) {
                        // After this close, any reference still held to the previous instance can
                        // no longer be queried; MsgRepository fetches the instance again on every
                        // call.
                        sInstance.close();
                        LogUtil.e(userId+" 关闭数据库 "+sInstance.getOpenHelper().getDatabaseName());
                    }
                    sUserId = userId;
                    // This is checked before buildDatabase, so the result reflects whether this
                    // user's file existed before this call.
                    boolean isNew = !context.getDatabasePath(userId + "_msg_data.db").exists();
                    sInstance = buildDatabase(context.getApplicationContext(),userId);
                    // copyOldDB inserts through sInstance, so it must run after sInstance is
                    // assigned. It runs only for a new file, so a switch back keeps what the user
                    // has read or deleted since.
                    if (isNew) {
                        copyOldDB(context.getApplicationContext(), userId);
                    }
                    LogUtil.e(sUserId+" 打开数据库 "+sInstance.getOpenHelper().getDatabaseName());
                    // 记录达到 3000 条时删除较旧的部分
                    final MsgDatabase database = sInstance;
                    mExecutors.diskIO().execute(new Runnable() {
                        @Override
                        public void run() {
                            List<Alarm> queryForDelete = database.alarmDao().queryForTrim();
                            // With 3200 rows sorted newest first, the sublist from index 1500
                            // holds the 1700 oldest, which are deleted, leaving the newest 1500;
                            // under 3000 rows nothing is removed. This runs once per open or user
                            // switch, not on each insert.
                            if(queryForDelete.size()>=3000){
                                List<Alarm> forDelete = queryForDelete.subList(1500, queryForDelete.size());
                                int i = database.alarmDao().delectAll( forDelete);
                                LogUtil.e("删除了"+i+"条数据");
                            }
                        }
                    });

                }
            }
        }
        return sInstance;
    }

    // Builds the Room database but does not open it; the file is named after account, the userId
    // passed in.
    private static MsgDatabase buildDatabase(Context applicationContext,String account) {
        return Room.databaseBuilder(
                applicationContext, MsgDatabase.class,
                account+"_msg_data.db")
                .addMigrations(MIGRATION_1_2)
                .addCallback(new Callback() {
                    @Override
                    public void onCreate(@NonNull SupportSQLiteDatabase db) {
                        super.onCreate(db);
                    }

                    @Override
                    public void onOpen(@NonNull SupportSQLiteDatabase db) {
                        super.onOpen(db);
                    }
                })
                .build();
    }
    // One LiveData per query kind, owned by this instance, so repeated queryAlarms calls with the
    // same type return the same object and each call pushes a fresh list into it.
    private MutableLiveData<List<Alarm>> gaojing = new MutableLiveData<>();
    private MutableLiveData<List<Alarm>> liuliangka = new MutableLiveData<>();
    private MutableLiveData<List<Alarm>> gonggao = new MutableLiveData<>();

    // Type 103 reads AlarmCode GGG, 102 reads LLK and LLKC, and any other value reads every row
    // except those three codes, newest first; for example, types 0 and 101 both fill the same
    // LiveData.
    public LiveData<List<Alarm>> queryAlarms(final int type) {
        MutableLiveData<List<Alarm>> data;
        if(type==103){
            data=gonggao;
        }else  if(type==102){
            data=liuliangka;
        }else{
            data=gaojing;
        }
        final MutableLiveData<List<Alarm>> finalData = data;
        mExecutors.diskIO().execute(new Runnable() {
            @Override
            public void run() {
                final List<Alarm> alarmList;
                if(type==103){
                    alarmList = MsgDatabase.this.alarmDao().queryAlarmList("GGG");
                }else  if(type==102){
                    alarmList = MsgDatabase.this.alarmDao().queryAlarmListIn("LLK","LLKC");
                }else{
                    alarmList = MsgDatabase.this.alarmDao().queryAlarmListNotIn("GGG","LLK","LLKC");
                }
                mExecutors.mainThread().execute(new Runnable() {
                    @Override
                    public void run() {
                        // setValue is posted to the main-thread executor because LiveData.setValue
                        // must be called on the main thread.
                        finalData.setValue(alarmList);
                    }
                });
            }
        });
        return data;
    }

    // Copies this user's rows from the old store into sInstance. A failed copy is logged and
    // leaves the new database unchanged.
    public static void copyOldDB(Context applicationContext, String userId) {

        try {
            PushMsgPollDao pushMsgPollDao=new PushMsgPollDao(applicationContext);
            ArrayList<PushMsgPollEntity> allPushMsgByUserId = pushMsgPollDao.getAllPushMsgByUserId(userId);
            List<Alarm> alarmList=new ArrayList<>();
            // Each old entity is mapped field by field; the old integer read flag becomes IsRead
            // true only when it equals 1.
            for (PushMsgPollEntity pushMsg:allPushMsgByUserId){
                Alarm alarm=new Alarm();
                alarm.AlarmId=pushMsg.AlarmId;
                alarm.TerId=pushMsg.TerId;
                alarm.IMEI=pushMsg.IMEI;
                alarm.AlarmCode=pushMsg.AlarmCode;
                alarm.AlarmContent=pushMsg.AlarmContent;
                alarm.EndTime=pushMsg.EndTime;
                alarm.IntervalDesc=pushMsg.IntervalDesc;
                alarm.CreateTime=pushMsg.CreateTime;
                alarm.TerName=pushMsg.TerName;
                alarm.Longitude=pushMsg.Longitude;
                alarm.Latitude=pushMsg.Latitude;
                alarm.MLongitude=pushMsg.MLongitude;
                alarm.MLatitude=pushMsg.MLatitude;
                alarm.BLongitude=pushMsg.BLongitude;
                alarm.BLatitude=pushMsg.BLatitude;
                alarm.PushContent=pushMsg.PushContent;
                alarm.IsRead=pushMsg.getIsRead()==1;
                alarm.BLongitude=pushMsg.BLongitude;
                alarmList.add(alarm);
            }
            // An empty result skips the insert. The insert itself is queued on the disk executor,
            // so the catch below covers only reading the old store and mapping the rows.
            if(allPushMsgByUserId.size()>0){
                sInstance.insertAlarms(alarmList);
            }
        }catch (Exception e){
            LogUtil.e("旧消息库拷贝失败:" + e.getMessage());
        }
    }

    // The write methods return at once and run on the disk executor; the list or Alarm is read
    // when the task runs, so changing it after the call can change what is written.
    public void insertAlarms(final List<Alarm> alarms) {
        mExecutors.diskIO().execute(new Runnable() {
            @Override
            public void run() {
                MsgDatabase.this.alarmDao().insertAlarms(alarms);
            }
        });
    }

    public void delectAll(final List<Alarm> alarms) {
        mExecutors.diskIO().execute(new Runnable() {
            @Override
            public void run() {
                // Logs the removed count next to the requested count; the two differ when some of
                // the given rows are no longer in the table.
                int i = MsgDatabase.this.alarmDao().delectAll(alarms);
                LogUtil.e("删除了"+i+",,,"+alarms.size());
            }
        });
    }

    public void insertAlarm(final Alarm alarm) {
        mExecutors.diskIO().execute(new Runnable() {
            @Override
            public void run() {
                MsgDatabase.this.alarmDao().insertAlarm(alarm);
            }
        });
    }


    // Room's update writes every column of each given row, not only IsRead, matching rows on the
    // primary key.
    public void updateAlarmRead(final List<Alarm> alarms){
        mExecutors.diskIO().execute(new Runnable() {
            @Override
            public void run() {
                MsgDatabase.this.alarmDao().updateAlarmRead(alarms);
            }
        });

    }

    public void updateAlarmRead(final Alarm alarm){
        mExecutors.diskIO().execute(new Runnable() {
            @Override
            public void run() {
                MsgDatabase.this.alarmDao().updateAlarmRead(alarm);
            }
        });

    }

}
