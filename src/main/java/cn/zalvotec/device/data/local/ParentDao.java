/*
 * Room access to the saved breadcrumb entries; both queries sort by id, so entries come back in
 * insertion order.
 */
package cn.zalvotec.device.data.local;

import android.arch.lifecycle.LiveData;
import android.arch.persistence.room.Dao;
import android.arch.persistence.room.Delete;
import android.arch.persistence.room.Insert;
import android.arch.persistence.room.Query;

import java.util.List;

@Dao
public interface ParentDao {
    @Query("SELECT * FROM ParentBean ORDER BY id")
    List<ParentBean> queryForDelete();

    /**
     * Deletes the given entries by primary key and returns how many were removed.
     */
    @Delete
    int delectAll(List<ParentBean> list);

    /**
     * The LiveData runs the query again and emits each time the table changes.
     */
    @Query("SELECT * FROM ParentBean ORDER BY id")
    LiveData<List<ParentBean>> queryList();

    @Insert
    void insertList(List<ParentBean> list);

    @Query("DELETE FROM ParentBean")
    void deleteTable();
}
