package cn.zalvotec.msg.data.local.olddb;

/** 旧版本推送消息表的一行 */
public class PushMsgPollEntity {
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
    int IsRead;

    public int getIsRead() {
        return IsRead;
    }
}
