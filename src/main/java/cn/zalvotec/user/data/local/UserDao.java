/*
 * Room queries over the saved accounts, ordered by SQLite rowid, which follows the order in which
 * rows were written.
 */
package cn.zalvotec.user.data.local;

import android.arch.lifecycle.LiveData;
import android.arch.persistence.room.Dao;
import android.arch.persistence.room.Delete;
import android.arch.persistence.room.Insert;
import android.arch.persistence.room.OnConflictStrategy;
import android.arch.persistence.room.Query;

import java.util.List;

@Dao
public interface UserDao {
    /** 按保存顺序 */
    @Query("SELECT * FROM UserBean ORDER BY rowid")
    LiveData<List<UserBean>> queryUserList();

    /**
     * REPLACE deletes the old row and inserts a new one, so a re-saved account gets a new rowid
     * and moves to the end of the rowid order.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insertUser(UserBean userBean);

    @Delete
    void deleteUser(UserBean userBean);

    @Query("SELECT * FROM UserBean ORDER BY rowid")
    List<UserBean> getUesrs();

    /** 最新的在前 */
    @Query("SELECT * FROM UserBean ORDER BY rowid DESC")
    List<UserBean> queryForDelete();

    @Delete
    int delectAll(List<UserBean> userBeans);
}
