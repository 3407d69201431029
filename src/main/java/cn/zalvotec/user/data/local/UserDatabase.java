/*
 * Keeps a single Room database of saved login entries (UserBean rows, schema version 3) and the
 * background executor that writes to it. getInstance builds the database once under a lock, then
 * moves accounts over from the older store through copyOldDB and queues a pruning pass; both rely
 * on the static instance and executor already being set. Reads come back as LiveData or as a
 * direct list, while inserts and deletes are posted to the disk-IO thread so callers do not block
 * on them.
 */
package cn.zalvotec.user.data.local;

import android.arch.lifecycle.LiveData;
import android.arch.persistence.db.SupportSQLiteDatabase;
import android.arch.persistence.room.Database;
import android.arch.persistence.room.Room;
import android.arch.persistence.room.RoomDatabase;
import android.content.Context;
import android.support.annotation.NonNull;

import cn.zalvotec.base.utils.AppExecutors;
import cn.zalvotec.base.utils.LogUtil;
import cn.zalvotec.user.data.local.olddb.AccountDao;
import cn.zalvotec.user.data.local.olddb.User;

import java.util.ArrayList;
import java.util.List;

@Database(entities = {UserBean.class}, version = 3, exportSchema = false)
public abstract class UserDatabase extends RoomDatabase {
    private static final String DATABASE_NAME = "yuntu_user.db";
    private static UserDatabase sInstance; // 单例化所需
    // Static, but assigned in the constructor, which Room runs when build() creates the database;
    // the static helpers below need that to have happened first.
    private static AppExecutors mExecutors; // 线程池

    private static UserDatabase buildDatabase(final Context appContext) {
        return Room.databaseBuilder(
                appContext, // application context
                UserDatabase.class, // database
                DATABASE_NAME).addCallback(new Callback() {
            @Override
            public void onCreate(@NonNull SupportSQLiteDatabase db) {
                super.onCreate(db);
                /* 数据初始化在copyOldDB方法处 */
            }

            @Override
            public void onOpen(@NonNull SupportSQLiteDatabase db) {
                super.onOpen(db);
            }
        }).build();
    }

    public UserDatabase() {
        mExecutors = new AppExecutors();
    }

    public static UserDatabase getInstance(Context context) {
        if (sInstance == null) {
            synchronized (UserDatabase.class) {
                if (sInstance == null) {
                    sInstance = buildDatabase(context.getApplicationContext());
                    // Runs right after sInstance is set, because the inserts it queues read
                    // sInstance when they execute.
                    copyOldDB(context.getApplicationContext());
                    /*如果超过3000条则删除旧数据*/
                    mExecutors.diskIO().execute(()->{
                        List<UserBean> queryForDelete = sInstance.userDao().queryForDelete();
                        // With 3200 rows the sublist covers indexes 1500 to 3199, so 1700 are
                        // deleted and the first 1500 in the DAO's query order stay; under 3000
                        // rows nothing is removed.
                        if(queryForDelete.size()>=3000){
                            List<UserBean> forDelete = queryForDelete.subList(1500, queryForDelete.size());
                            int i = sInstance.userDao().delectAll(forDelete);
                            LogUtil.e("删除了"+i+"条数据");
                        }
                    });
                }
            }
        }
        return sInstance;
    }

    public static void copyOldDB(Context context) {
        final String language = context.getResources().getConfiguration().locale.getLanguage();
        AccountDao accountDao = new AccountDao(context);
        ArrayList<User> allAccount = accountDao.getAllAccount(language);
        for (User user : allAccount) {
            mExecutors.diskIO().execute(() -> {
                // Account names are stored lower-cased, and the two trailing fields start empty.
                sInstance.userDao().insertUser(new UserBean(user.getAccount().toLowerCase(), user.getPassword(),"",""));
            });
        }
        // The old database is dropped only when it yielded at least one account; its rows are
        // already in memory, so the queued inserts do not depend on it.
        if (allAccount.size() > 0) {
            boolean delete = context.deleteDatabase("user");
            LogUtil.e("删除旧版用户数据库"+delete);
        }
    }

    public abstract UserDao userDao();

    public LiveData<List<UserBean>> getUserList() {
        return userDao().queryUserList();
    }

    public void insertUser(final UserBean userBean) {
        /*操作数据库的线程*/
        mExecutors.diskIO().execute(() -> {
            userDao().insertUser(userBean);
        });
    }

    public void deleteUser(final UserBean userBean) {
        /*操作数据库的线程*/
        mExecutors.diskIO().execute(() -> {
            userDao().deleteUser(userBean);
        });
    }

    // Runs the DAO query on the caller's thread, unlike the write methods above.
    public List<UserBean> getUsers() {
        return userDao().getUesrs();
    }

}
