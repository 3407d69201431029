package cn.zalvotec.device.data.local;

import android.arch.persistence.room.Entity;
import android.arch.persistence.room.PrimaryKey;

/** A shown row of the agent list and its state; the autoincrement id keeps the saved order. */
@Entity
public class AgentBean {
    @PrimaryKey(autoGenerate = true)
    public int id;
    public int agentid;
    public int state;

    public AgentBean(int agentid, int state) {
        this.agentid = agentid;
        this.state = state;
    }
}
