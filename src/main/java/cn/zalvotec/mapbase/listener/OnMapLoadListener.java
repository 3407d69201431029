/*
 * Callback for when a map view has finished loading.
 */
package cn.zalvotec.mapbase.listener;

public interface OnMapLoadListener {
    void onMapLoaded();
}
