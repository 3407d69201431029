package cn.zalvotec.device.data.remote.model;

import java.io.Serializable;
import java.util.List;

/** An agent of the hierarchy; state 0 expanded, 1 collapsed, 2 leaf. */
public class AgentModel implements Serializable {
    public int AgentID;
    public String AgentName;
    public int ParentID;
    public int AgentLevel;
    public int state;
    public List<AgentModel> subAgentList;
}
