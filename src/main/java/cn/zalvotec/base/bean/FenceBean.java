package cn.zalvotec.base.bean;

import java.io.Serializable;

/** A fence; the regions have the form "lng,lat;meters" (B: Baidu, M: Mars coordinates). */
public class FenceBean implements Serializable {
    public int type;
    public String BRegion;
    public String MRegion;
}
