/*
 * One row of the old table; getIsRead exposes IsRead as 1 or 0.
 */
package cn.zalvotec.msg.data.local.olddb;

import cn.zalvotec.msg.data.local.Alarm;

/** 旧版本推送消息表的一行,列与 tb_alarm 相同 */
public class PushMsgPollEntity extends Alarm {
    public int getIsRead() {
        return IsRead ? 1 : 0;
    }
}
