/*
 * Room table tb_alarm of alarm messages; PushMsgPollDao fills the same public fields by matching
 * column names.
 */
package cn.zalvotec.msg.data.local;

import android.arch.persistence.room.Entity;
import android.arch.persistence.room.PrimaryKey;

@Entity(tableName = "tb_alarm")
public class Alarm {
    /**
     * Taken from the data rather than generated, so one AlarmId names one row.
     */
    @PrimaryKey
    public int AlarmId;
    public int TerId;
    public String IMEI;
    public String AlarmCode;
    public String AlarmContent;
    public String EndTime;
    public String IntervalDesc;
    public String CreateTime;
    public String TerName;
    public double Longitude;
    public double Latitude;
    public double MLongitude;
    public double MLatitude;
    public double BLongitude;
    public double BLatitude;
    public String PushContent;
    public boolean IsRead;
    // 版本 2 新增
    public String Msg;
}
