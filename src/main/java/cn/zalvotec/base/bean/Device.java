/*
 * Data holder for one tracked terminal: position in several coordinate fields, status, signal and
 * power levels, names and extras, all in public fields set directly. getDataFrom merges a newer
 * copy into an existing instance and keeps a few local values when the incoming ones are empty.
 * The class is Parcelable, so the Parcel constructor and writeToParcel must handle the same fields
 * in the same order. isSelected, menu, isSuccess, deviceFence and ExtraData are not parcelled, so
 * after a round trip they hold default values.
 */
package cn.zalvotec.base.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class Device implements Parcelable {
    public String AgentName;

    public int DipperRate;
    public double BLatitude;
    public double BLongitude;
    public String Icon; // 终端图标
    public String IMEI;
    public int IndustryCode; // 行业类别
    public int ACCStatus; // 0 关，1 开(值不为0,1,皆是未知)
    public double Latitude;
    public String LocateTime;
    public int LocateType; // 定位方式 0 卫星定位，1 基站定位，2 WIFI定位
    public double Longitude;
    public int PowerRate; // 电源电量
    public int RunStatus; // 设备状态 1 跟踪(在线) ,2 停车(离线) ,3 报警,4 熄火
    public String RunStatusName; // 状态名称
    public double Speed;
    public long TerId; // 终端ID
    public String TerName; // 设备名称
    public String TerTypeCode; // 设备型号编码
    /**
     * getDataFrom leaves this flag untouched, so selection survives a merge.
     */
    public boolean isSelected;
    public int GpsRate;
    public int GsmRate;
    public String LastComTime; //最后通讯时间
    public String StopTimeSpan; // 静止/停车开始时间
    public int UserId; // 用户ID
    public List<Menu> menu;
    public float Direction; // 方向
    public int SysId; // 区服
    public boolean isSuccess;
    public DeviceFence      deviceFence;
    public String              PicUrl; // 设备图片
    public String              LocateTypeName; // 定位类别名称
    public double              MLongitude; // 火星坐标经度
    public double              MLatitude; // 火星坐标纬度
    public String              ModeDes;                               // 终端型号描述
    public String              address;


    public String IsRecording;
    public List<String> IsRecordings;//对讲号码


    public List<ExtraDataBean> ExtraData;


    public Device(){}


    /**
     * 把另外不能为空的数据Copy进来
     */
    public void getDataFrom(Device other) {
        BLatitude = other.BLatitude;
        BLongitude = other.BLongitude;

        if(other.Icon != null){
            Icon = other.Icon;
        }

        if(other.IMEI != null) {
            IMEI = other.IMEI;
        }

        if(other.IndustryCode != 0) {
            IndustryCode = other.IndustryCode;
        }
        ACCStatus = other.ACCStatus;
        Latitude = other.Latitude;
        LocateTime = other.LocateTime;
        LocateType = other.LocateType;
        Longitude = other.Longitude;
        PowerRate = other.PowerRate;
        RunStatus = other.RunStatus;
        RunStatusName = other.RunStatusName;
        Speed = other.Speed;
        TerId = other.TerId;
        TerName = other.TerName;
        TerTypeCode = other.TerTypeCode;
        AgentName = other.AgentName;
        DipperRate = other.DipperRate;
        GpsRate = other.GpsRate;
        GsmRate = other.GsmRate;
        LastComTime = other.LastComTime;
        StopTimeSpan = other.StopTimeSpan;
        UserId = other.UserId;
        Direction = other.Direction;
        SysId = other.SysId;
        if(other.PicUrl != null) {
            PicUrl = other.PicUrl;
        }
        LocateTypeName = other.LocateTypeName;
        MLongitude = other.MLongitude;
        MLatitude = other.MLatitude;
        if(other.ModeDes != null) {
            ModeDes = other.ModeDes;
        }
        if(other.ExtraData != null){
            // The list reference is shared with other, not copied, so later changes through either
            // object show in both.
            ExtraData = other.ExtraData;
        }

        if (other.IsRecording != null){
            IsRecording = other.IsRecording;
        }

        // Assigned even when null, unlike IsRecording above.
        IsRecordings = other.IsRecordings;


    }

    /**
     * Reads in exactly the order writeToParcel writes; adding or moving a field on one side
     * without the other shifts every later value.
     */
    protected Device(Parcel in) {
        BLatitude = in.readDouble();
        BLongitude = in.readDouble();
        Icon = in.readString();
        IMEI = in.readString();
        IndustryCode = in.readInt();
        ACCStatus = in.readInt();
        Latitude = in.readDouble();
        LocateTime = in.readString();
        LocateType = in.readInt();
        Longitude = in.readDouble();
        PowerRate = in.readInt();
        RunStatus = in.readInt();
        RunStatusName = in.readString();
        Speed = in.readDouble();
        TerId = in.readLong();
        TerName = in.readString();
        TerTypeCode = in.readString();
        AgentName = in.readString();
        DipperRate = in.readInt();
        GpsRate = in.readInt();
        GsmRate = in.readInt();
        LastComTime = in.readString();
        StopTimeSpan = in.readString();
        UserId = in.readInt();
        Direction = in.readFloat();
        SysId = in.readInt();
        PicUrl = in.readString();
        LocateTypeName = in.readString();
        MLongitude = in.readDouble();
        MLatitude = in.readDouble();
        ModeDes = in.readString();
        address = in.readString();
        IsRecording = in.readString();
        // Pairs with writeStringList; a list written as null comes back as null.
        IsRecordings = in.createStringArrayList();
    }

    public static final Creator<Device> CREATOR = new Creator<Device>() {
        @Override
        public Device createFromParcel(Parcel in) {
            return new Device(in);
        }

        @Override
        public Device[] newArray(int size) {
            return new Device[size];
        }
    };

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are set.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This order is the layout the Parcel constructor reads back.
        dest.writeDouble(BLatitude);
        dest.writeDouble(BLongitude);
        dest.writeString(Icon);
        dest.writeString(IMEI);
        dest.writeInt(IndustryCode);
        dest.writeInt(ACCStatus);
        dest.writeDouble(Latitude);
        dest.writeString(LocateTime);
        dest.writeInt(LocateType);
        dest.writeDouble(Longitude);
        dest.writeInt(PowerRate);
        dest.writeInt(RunStatus);
        dest.writeString(RunStatusName);
        dest.writeDouble(Speed);
        dest.writeLong(TerId);
        dest.writeString(TerName);
        dest.writeString(TerTypeCode);
        dest.writeString(AgentName);
        dest.writeInt(DipperRate);
        dest.writeInt(GpsRate);
        dest.writeInt(GsmRate);
        dest.writeString(LastComTime);
        dest.writeString(StopTimeSpan);
        dest.writeInt(UserId);
        dest.writeFloat(Direction);
        dest.writeInt(SysId);
        dest.writeString(PicUrl);
        dest.writeString(LocateTypeName);
        dest.writeDouble(MLongitude);
        dest.writeDouble(MLatitude);
        dest.writeString(ModeDes);
        dest.writeString(address);
        dest.writeString(IsRecording);
        dest.writeStringList(IsRecordings);
    }

    /**
     * Key/value pair for extra device attributes; it does not implement Parcelable, and ExtraData
     * is not written to the parcel.
     */
    public static class ExtraDataBean {
        public String Key;
        public String Value;

        @Override
        public String toString() {
            return "ExtraDataBean{" +
                    "Key='" + Key + '\'' +
                    ", Value='" + Value + '\'' +
                    '}';
        }
    }
}
