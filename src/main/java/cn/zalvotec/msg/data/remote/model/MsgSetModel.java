/*
 * Code is what the settings store; Name is what the checkbox shows.
 */
package cn.zalvotec.msg.data.remote.model;

/** 用户可选的一种消息类型 */
public class MsgSetModel {
    public String Code;
    public String Name;
}
