/*
 * Keeps one Room database open at a time, stored in a file named after the signed-in account,
 * holding saved agent rows with their state and the saved parent ids. getInstance is the static
 * way in: it swaps the open file when the account changes and then trims oversized tables in the
 * background. The LiveData getters read through the current singleton. Inserts and the table wipe
 * are queued on the diskIO executor of the shared AppExecutors, so callers return before anything
 * is written.
 */
package cn.zalvotec.device.data.local;

import android.arch.lifecycle.LiveData;
import android.arch.persistence.db.SupportSQLiteDatabase;
import android.arch.persistence.room.Database;
import android.arch.persistence.room.Room;
import android.arch.persistence.room.RoomDatabase;
import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import cn.zalvotec.base.utils.AppExecutors;
import cn.zalvotec.base.utils.LogUtil;

import java.util.List;

@Database(entities = {AgentBean.class,ParentBean.class}, exportSchema = false,version = 1)
public abstract class AgentDatabase extends RoomDatabase {

    private static final String DATABASE_NAME="default";
    private static AgentDatabase sInstance;
    // Account of the open file. It starts as the fallback name, so a first call with an empty
    // account compares equal but still builds, because sInstance is null.
    private static String sAccount =DATABASE_NAME;
    // Static, and replaced by every constructor call, which Room makes once per build, so all
    // instances share whichever AppExecutors was created last.
    private static AppExecutors mExecutors;

    public abstract AgentDao agentDao();

    public abstract ParentDao parentDao();

    public AgentDatabase() {
        mExecutors=new AppExecutors();
    }

    public static AgentDatabase getInstance(final Context context, String account) {
        LogUtil.e("sAccount "+sAccount+" account "+account);
        // TextUtils.isEmpty is also true for null, so null and empty accounts share the
        // default_agent_data.db file.
        if(TextUtils.isEmpty(account)){
            account=DATABASE_NAME;
        }
        // Double-checked: the unlocked test skips the lock when the account is unchanged. The
        // match ignores case, so "ABC" and "abc" reuse one file.
        if (sInstance==null||!sAccount.equalsIgnoreCase(account)) {
            synchronized (AgentDatabase.class) {
                if (sInstance==null||!sAccount.equalsIgnoreCase(account)) {
                    if(sInstance!=null){
                        // Closed before it is replaced, so any caller still holding the old
                        // instance now holds a closed database.
                        sInstance.close();
                        LogUtil.e(account+" 关闭数据库 "+sInstance.getOpenHelper().getDatabaseName());
                    }
                    sAccount=account;
                    // The application context keeps the database from holding a reference to the
                    // calling Activity.
                    sInstance =buildDatabase(context.getApplicationContext(),account);
                    LogUtil.e(sAccount+" 打开数据库 "+sInstance.getOpenHelper().getDatabaseName());
                    // Must follow buildDatabase, which sets mExecutors. Trims each table of this
                    // account's file in the background once it holds 3000 or more rows: entries
                    // from index 1500 on are deleted, so 3200 rows delete 1700.
                    final AgentDatabase database = sInstance;
                    mExecutors.diskIO().execute(new Runnable() {
                        @Override
                        public void run() {
                            List<AgentBean> queryForDelete = database.agentDao().queryForDelete();
                            if (queryForDelete.size()>=3000) {
                                List<AgentBean> forDelete = queryForDelete.subList(1500, queryForDelete.size());
                                int i = database.agentDao().delectAll(forDelete);
                                LogUtil.e("删除了" +i+ "条数据");
                            }
                            List<ParentBean> parentQueryForDelete = database.parentDao().queryForDelete();
                            if (parentQueryForDelete.size()>=3000) {
                                List<ParentBean> forDelete = parentQueryForDelete.subList(1500, parentQueryForDelete.size());
                                int i = database.parentDao().delectAll(forDelete);
                                LogUtil.e("删除了" +i+ "条数据");
                            }
                        }
                    });
                }
            }
        }
        return sInstance;
    }

    private static AgentDatabase buildDatabase(final Context context, String pAccount) {
        return Room.databaseBuilder(context, AgentDatabase.class, pAccount + "_agent_data.db")
                .addCallback(new Callback() {
                    @Override
                    public void onCreate(@NonNull SupportSQLiteDatabase db) {
                        super.onCreate(db);
                    }

                    @Override
                    public void onOpen(@NonNull SupportSQLiteDatabase db) {
                        super.onOpen(db);
                    }
                }).build();
    }

    public LiveData<List<AgentBean>> getAgentList(){
        // Room re-delivers this LiveData whenever the agent table changes, including after the
        // trim, cleanTable or an insert.
        return sInstance.agentDao().queryList();
    }

    public void insertAgentList(final List<AgentBean> list){
        mExecutors.diskIO().execute(new Runnable() {
            @Override
            public void run() {
                // Runs later on the diskIO thread; the caller returns before the rows are written.
                agentDao().insertList(list);
            }
        });
    }

    public LiveData<List<ParentBean>> getParentList(){
        return sInstance.parentDao().queryList();
    }

    public void insertParentList(final List<ParentBean> list){
        mExecutors.diskIO().execute(new Runnable() {
            @Override
            public void run() {
                parentDao().insertList(list);
            }
        });
    }

    // Empties both tables on diskIO. A caller that queues inserts right after this depends on that
    // executor running tasks in order.
    public void cleanTable() {
        mExecutors.diskIO().execute(new Runnable() {
            @Override
            public void run() {
                agentDao().deleteTable();
                parentDao().deleteTable();
            }
        });

    }

}
