/*
 * Server reply that holds a list of alarms as Alarm rows.
 */
package cn.zalvotec.msg.data.remote.model;

import cn.zalvotec.msg.data.local.Alarm;

import java.util.List;

public class AlarmModel {
    public List<Alarm> Items;
}
