/*
 * Request for a user's alarm list, parsed into AlarmModel; only the path is set here.
 */
package cn.zalvotec.msg.data.remote;

import cn.zalvotec.base.network.RequestT;
import cn.zalvotec.msg.data.remote.model.AlarmModel;

public class AlarmRequest extends RequestT<AlarmModel> {
    @Override
    public String getUrl() {
        return "api/TerAlarm/GetAlarmListByUserId";
    }
}
