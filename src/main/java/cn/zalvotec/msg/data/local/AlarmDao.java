/*
 * Room data-access interface for the tb_alarm table: reads filtered by AlarmCode and sorted newest
 * CreateTime first, plus insert, update and delete of Alarm rows. The methods block and return
 * plain lists, so MsgDatabase calls them on its disk executor.
 */
package cn.zalvotec.msg.data.local;

import android.arch.persistence.room.Dao;
import android.arch.persistence.room.Delete;
import android.arch.persistence.room.Insert;
import android.arch.persistence.room.OnConflictStrategy;
import android.arch.persistence.room.Query;
import android.arch.persistence.room.Update;

import java.util.List;

@Dao
public interface AlarmDao {

    @Query("select * from tb_alarm where AlarmCode =:msgCode order by CreateTime desc")
    List<Alarm> queryAlarmList(String msgCode);

    /**
     * Rows with a NULL AlarmCode are excluded too, since NOT IN against NULL is not true in SQL.
     */
    @Query("select * from tb_alarm where AlarmCode not in(:msgCode1,:msgCode2) order by CreateTime desc")
    List<Alarm> queryAlarmList(String msgCode1, String msgCode2);

    @Query("select * from tb_alarm where AlarmCode not in(:msgTypeCode5,:msgTypeCode6,:msgTypeCode7) order by CreateTime desc")
    List<Alarm> queryAlarmListNotIn(String msgTypeCode5,String msgTypeCode6,String msgTypeCode7);


    @Query("select * from tb_alarm where AlarmCode in(:msgCode3,:msgCode4) order by CreateTime desc")
    List<Alarm> queryAlarmListIn(String msgCode3, String msgCode4);

    /**
     * This has no ORDER BY.
     */
    @Query("select * from tb_alarm")
    List<Alarm> queryForDelete();//全部信息

    /** Newest first, by CreateTime, for the size-based trim. */
    @Query("select * from tb_alarm order by CreateTime desc")
    List<Alarm> queryForTrim();

    /**
     * REPLACE: an Alarm whose primary key already exists overwrites the stored row instead of
     * failing.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insertAlarms(List<Alarm> alarms);

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insertAlarm(Alarm alarm);

    @Update
    void updateAlarmRead(List<Alarm> alarms);

    @Update
    void updateAlarmRead(Alarm alarm);

    /**
     * Deletes by each Alarm's primary key and returns the number of rows removed; rows already
     * absent add nothing to the count.
     */
    @Delete
    int delectAll( List<Alarm> alarms);


}
