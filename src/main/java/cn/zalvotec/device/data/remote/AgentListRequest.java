/*
 * Fetches the agent list; the type argument makes parse build a List of AgentModel.
 */
package cn.zalvotec.device.data.remote;

import cn.zalvotec.base.network.RequestT;
import cn.zalvotec.device.data.remote.model.AgentModel;

import java.util.List;

public class AgentListRequest extends RequestT<List<AgentModel>> {
    @Override
    public String getUrl() {
        return "api/Agent/GetAgentList";
    }
}
