package cn.zalvotec.device.data.local;

import android.arch.persistence.room.Entity;
import android.arch.persistence.room.PrimaryKey;

/** A breadcrumb entry; the autoincrement id keeps the saved order (root first). */
@Entity
public class ParentBean {
    @PrimaryKey(autoGenerate = true)
    public int id;
    public int agentid;

    public ParentBean(int agentid) {
        this.agentid = agentid;
    }
}
