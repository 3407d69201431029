package cn.zalvotec.mapbase;

import android.content.Context;

import cn.zalvotec.base.utils.SPUtil;

public class MapFactory {
    /** The Baidu engine unless the setting is_bai_du (default true) picks Gaode. */
    public static IMapView getMapInstance(Context context) {
        return new StandInMapView(SPUtil.getBoolean("is_bai_du", true));
    }
}
