/*
 * One setting's code and text value, with its device and user.
 */
package cn.zalvotec.msg.data.remote.model;

public class SettingModel {
    public String DeviceId;
    public String SettingValue;
    public String SettingCode;
    public int UserId;
}
