/*
 * Shows one fence as a circle on a map inside a fragment, and keeps the drawing in step with both
 * outside updates and the user's panning. The FenceBean from setData must be set before the view
 * is created; it holds two region strings that drawFence parses into one LocationData and a
 * radius. The first draw creates the circle, and later draws move it. The map-load callback and
 * the dynamic CC component both redraw with recentering. For types other than 1011, the map-status
 * listener rewrites the region centre to the camera position and redraws without recentering.
 */
package cn.zalvotec.map.ui;

import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.IdRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import cn.zalvotec.base.base.BaseFragment;
import cn.zalvotec.base.bean.FenceBean;
import cn.zalvotec.map.R;
import cn.zalvotec.mapbase.IMapView;
import cn.zalvotec.mapbase.MapFactory;
import cn.zalvotec.mapbase.listener.OnMapLoadListener;
import cn.zalvotec.mapbase.listener.OnMapStatusChangeListener;
import cn.zalvotec.mapbase.model.LocationData;

import com.billy.cc.core.component.CC;
import com.billy.cc.core.component.CCResult;
import com.billy.cc.core.component.IDynamicComponent;

public class FenceFragment extends BaseFragment implements View.OnClickListener {

    private View mRootView;
    private String mMarkerId;
    private IMapView mIMapView;
    private String mCircleId;
    private FenceBean mFenceBean;
    /**
     * Answers CC calls by action name. Only the refresh action swaps in the passed FenceBean and
     * redraws, but every call, known or not, is sent a success result before onCall returns.
     */
    private IDynamicComponent mDynamicComponent = new IDynamicComponent() {
        @Override
        public String getName() {
            return "component_dynamic_fence_map";
        }

        @Override
        public boolean onCall(CC cc) {
            switch (cc.getActionName()) {
                case "dynamic_fence_map_refresh_progress":
                    mFenceBean = (FenceBean) cc.getParamItem("fence_key_device_fence_digital");
                    drawFence(true);
                    break;
            }
            CC.sendCCResult(cc.getCallId(), CCResult.success());
            return false;
        }
    };
    private RelativeLayout mMapContainer;
    /**
     * Draws the fence and centres on it once the map reports that it has loaded.
     */
    OnMapLoadListener mMapLoadListener = new OnMapLoadListener() {
        @Override
        public void onMapLoaded() {
            drawFence(true);
        }
    };

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        mRootView = inflater.inflate(R.layout.fragment_simple_map, container, false);
        mMapContainer = mRootView.findViewById(R.id.rl_map_container);
        // Reads mFenceBean immediately, so setData has to run before this fragment's view is
        // created.
        if (mFenceBean.type != 1011) {
            View view = mRootView.findViewById(R.id.iv_center_point);
            view.setVisibility(View.VISIBLE);
        }
        initMapView();
        addListener(R.id.rl_zoomin, R.id.rl_zoomout);
        return mRootView;
    }

    protected void addListener(@IdRes int... ids) {
        for (int id : ids) {
            mRootView.findViewById(id).setOnClickListener(this);
        }

    }

    private void initMapView() {
        mIMapView = MapFactory.getMapInstance(getContext().getApplicationContext());
        ViewGroup mapView = mIMapView.createMapView(getContext(), null, mMapLoadListener);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        mMapContainer.addView(mapView, params);
        if (mFenceBean.type != 1011) { // 电子围栏（矩形和圆形）界面， 地图视野中心就是围栏的中心
            mIMapView.setOnMapStatusChangeListener(new OnMapStatusChangeListener() {
                @Override
                public void onMapStatusChangeFinish(float focusLatitude) {
                }

                @Override
                public void onMapStatusChange(float focusLatitude) {
                }

                @Override
                public void onMapStatusChangeFinish(LocationData locationData) {
                    // 电子围栏（矩形和圆形）界面， 地图视野中心就是围栏的中心 ，所以解析出BDLatLng bdLatLng 重新画图
                    String radius = mFenceBean.BRegion.split(";")[1];
                    mFenceBean.BRegion = locationData.BLongitude + "," + locationData.BLatitude + ";" + radius;
                    mFenceBean.MRegion = locationData.MLongitude + "," + locationData.MLatitude + ";" + radius;
                    // Passes false so the camera the user just positioned is not moved again.
                    drawFence(false);
                }
            });
        }
    }


    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        if (viewId == R.id.rl_zoomin) {
            mIMapView.zoomIn(true);
        } else if (viewId == R.id.rl_zoomout) {
            mIMapView.zoomIn(false);

        }
    }

    /**
     * Parses each region as "lng,lat;radius": "116.4,39.9;500" gives longitude 116.4, latitude
     * 39.9 and 500 metres. The circle id is kept so that later calls move the same circle instead
     * of drawing another.
     */
    private void drawFence(boolean setcenter) {
        String[] split = mFenceBean.BRegion.split(",");
        double longitude = Double.valueOf(split[0]);
        String[] split1 = split[1].split(";");
        double latitude = Double.valueOf(split1[0]);
        double meter = Double.valueOf(split1[1]);
        split = mFenceBean.MRegion.split(",");

        double longitudeM = Double.valueOf(split[0]);
        String[] split1M = split[1].split(";");
        double latitudeM = Double.valueOf(split1M[0]);
        double meterM = Double.valueOf(split1M[1]);

        LocationData locationData = new LocationData(latitude, longitude, latitudeM, longitudeM);
        if (mCircleId == null) {
            mCircleId = mIMapView.drawCircle(locationData, (int) meter, Color.argb(128, 210, 222, 240));
        } else {
            mIMapView.moveCircle(mCircleId, (int) meter, locationData);
        }
        // The marker is added at most once and is never moved here, so it stays at its first
        // position when the circle moves.
        if (mMarkerId == null && mFenceBean.type == 1011) {
            mMarkerId = mIMapView.addMarker(locationData, R.mipmap.icon_location, 0);
        }
        // Bounds extend 100 past the radius, so a 500 m fence is framed with a radius of 600.
        if (setcenter) mIMapView.setMapBoundsAndCenter(locationData, (int) meter + 100, true);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The component is registered only while the fragment is resumed, so refresh calls that
        // arrive while it is paused or stopped are not handled here.
        CC.registerComponent(mDynamicComponent);
        mIMapView.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        CC.unregisterComponent(mDynamicComponent);
        mIMapView.onPause();
    }

    @Override
    public void onDestroy() {
        // Map views are detached from the container before the map itself is destroyed.
        mMapContainer.removeAllViews();
        mMapContainer = null;
        mRootView = null;
        mIMapView.onDestroy();
        super.onDestroy();
    }

    public void setData(FenceBean fenceBean) {
        mFenceBean = fenceBean;
    }
}
