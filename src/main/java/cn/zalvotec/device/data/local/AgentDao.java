/*
 * Room access to the saved agent rows; both queries sort by id, so rows come back in insertion
 * order.
 */
package cn.zalvotec.device.data.local;

import android.arch.lifecycle.LiveData;
import android.arch.persistence.room.Dao;
import android.arch.persistence.room.Delete;
import android.arch.persistence.room.Insert;
import android.arch.persistence.room.Query;

import java.util.List;

@Dao
public interface AgentDao {
    @Query("SELECT * FROM AgentBean ORDER BY id")
    List<AgentBean> queryForDelete();

    /**
     * Deletes the given rows by primary key and returns how many were removed.
     */
    @Delete
    int delectAll(List<AgentBean> list);

    @Query("SELECT * FROM AgentBean ORDER BY id")
    LiveData<List<AgentBean>> queryList();

    @Insert
    void insertList(List<AgentBean> list);

    /**
     * Clears the whole table in one statement, with no rows read first.
     */
    @Query("DELETE FROM AgentBean")
    void deleteTable();
}
