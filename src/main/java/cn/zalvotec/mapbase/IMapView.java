package cn.zalvotec.mapbase;

import android.content.Context;
import android.view.ViewGroup;

import cn.zalvotec.mapbase.listener.OnMapLoadListener;
import cn.zalvotec.mapbase.listener.OnMapStatusChangeListener;
import cn.zalvotec.mapbase.model.LocationData;

/** One map engine behind a common face. */
public interface IMapView {
    ViewGroup createMapView(Context context, Object options, OnMapLoadListener listener);

    void setOnMapStatusChangeListener(OnMapStatusChangeListener listener);

    /** true zooms in, false zooms out. */
    void zoomIn(boolean in);

    /** @return the circle's id */
    String drawCircle(LocationData center, int meters, int color);

    void moveCircle(String id, int meters, LocationData center);

    /** @return the marker's id */
    String addMarker(LocationData position, int iconRes, int rotate);

    /** Centres the map on center and zooms so that meters around it are in view. */
    void setMapBoundsAndCenter(LocationData center, int meters, boolean animate);

    void onResume();

    void onPause();

    void onDestroy();
}
