package cn.zalvotec.mapbase.listener;

import cn.zalvotec.mapbase.model.LocationData;

public interface OnMapStatusChangeListener {
    void onMapStatusChangeFinish(float zoom);

    void onMapStatusChange(float zoom);

    /** The map's new centre once a drag ends. */
    void onMapStatusChangeFinish(LocationData center);
}
