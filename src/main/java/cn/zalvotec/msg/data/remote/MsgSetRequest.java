/*
 * Request for the alarm types a user may choose, parsed into a list of MsgSetModel.
 */
package cn.zalvotec.msg.data.remote;

import cn.zalvotec.base.network.RequestT;
import cn.zalvotec.msg.data.remote.model.MsgSetModel;

import java.util.List;

public class MsgSetRequest extends RequestT<List<MsgSetModel>> {
    @Override
    public String getUrl() {
        return "api/TerAlarm/GetAlarmTypeList";
    }
}
