/*
 * Location tab: a map from MapFactory sits above a snapping horizontal device list. Device lists
 * arrive through one LiveData observer, which refills the shared list, refreshes the adapter and
 * recenters the map on the selected device. A handler reloads the list every 20 s while the
 * fragment is resumed, and a CC component registered only while resumed lets other code restart
 * that loop. Picking an agent in AgentListActivity switches which devices are loaded.
 */
package com.hz.jrsm.kbzl.ui;

import android.app.Activity;
import android.arch.lifecycle.Observer;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.zalvotec.base.base.BaseFragment;
import cn.zalvotec.base.bean.Device;
import cn.zalvotec.device.data.DeviceRepository;
import cn.zalvotec.device.ui.AgentListActivity;
import cn.zalvotec.map.ui.RouteActivity;
import cn.zalvotec.mapbase.IMapView;
import cn.zalvotec.mapbase.MapFactory;
import cn.zalvotec.mapbase.listener.OnMapLoadListener;
import cn.zalvotec.mapbase.model.LocationData;

import com.billy.cc.core.component.CC;
import com.billy.cc.core.component.CCResult;
import com.billy.cc.core.component.IDynamicComponent;
import com.hz.jrsm.kbzl.R;
import com.hz.jrsm.kbzl.adapter.DeviceChangeAdapter;
import com.hz.jrsm.kbzl.utils.ScalePagerSnapHelper;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/** 定位页：地图 + 横向设备列表 */
public class LocationFragment extends BaseFragment {
    /**
     * Matches the agent picker's result in onActivityResult.
     */
    private static final int AGENT_REQUEST_CODE = 1001;
    /** 设备轮询间隔 */
    private static final long LOOP_TIME = 20000;
    private IMapView mIMapView;
    /**
     * Set by the map's load callback; until then showDevice does nothing.
     */
    private boolean mMapLoaded;
    /**
     * This is the same list instance the adapter reads, so it is cleared and refilled in place
     * rather than replaced.
     */
    private final List<Device> mDevices = new ArrayList<>();
    /** 已标记的设备位置,每 20 s 的重载不再重复加标记 */
    private final Set<String> mMarked = new HashSet<>();
    private DeviceChangeAdapter mDeviceChangeAdapter;
    private ScalePagerSnapHelper mSnapHelper;
    private DeviceRepository mDeviceRepository = new DeviceRepository();
    /** 0 为当前用户自己的设备 */
    private int mAgentId = 0;
    private int mSelectedPosition = 0;
    private final Handler mHandler = new Handler();
    private final Runnable mLoop = new Runnable() {
        @Override
        public void run() {
            // The returned LiveData is not observed here; new lists reach the fragment only
            // through the observer set in onCreateView.
            mDeviceRepository.getDeviceList(mUser, mAgentId);
            // The runnable reposts itself, so one run keeps the loop going until removeCallbacks.
            mHandler.postDelayed(this, LOOP_TIME);
        }
    };
    /** 恢复期间注册，MainActivity自动登录后重启轮询 */
    private IDynamicComponent mDynamicComponent = new IDynamicComponent() {
        @Override
        public String getName() {
            return "component_dynamic_main_map";
        }

        @Override
        public boolean onCall(CC cc) {
            if ("dynamic_main_map_restart_loop".equals(cc.getActionName())) {
                // Drops the pending run first so a restart does not leave two loops posting.
                mHandler.removeCallbacks(mLoop);
                mLoop.run();
            }
            CC.sendCCResult(cc.getCallId(), CCResult.success());
            return false;
        }
    };

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_location, container, false);
        rootView.findViewById(R.id.rl_return).setVisibility(View.GONE);
        ((TextView) rootView.findViewById(R.id.tv_title)).setText(R.string.title_location);
        rootView.findViewById(R.id.iv_head_agent).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivityForResult(new Intent(getActivity(), AgentListActivity.class), AGENT_REQUEST_CODE);
            }
        });

        // The map instance comes from the application context, while the map view itself is
        // created with the fragment's context.
        mIMapView = MapFactory.getMapInstance(getContext().getApplicationContext());
        ((RelativeLayout) rootView.findViewById(R.id.rl_map_container)).addView(mIMapView.createMapView(getContext(), null, new OnMapLoadListener() {
            @Override
            public void onMapLoaded() {
                // The flag must be set before showDevice, which returns early while it is false.
                mMapLoaded = true;
                showDevice();
            }
        }),
                new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));

        RecyclerView rvDevice = rootView.findViewById(R.id.rv_device);
        rvDevice.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        mDeviceChangeAdapter = new DeviceChangeAdapter(mDevices, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), RouteActivity.class);
                intent.putExtra("map_key_selected_device", (Device) v.getTag());
                startActivity(intent);
            }
        });
        rvDevice.setAdapter(mDeviceChangeAdapter);
        mSnapHelper = new ScalePagerSnapHelper();
        mSnapHelper.attachToRecyclerView(rvDevice);
        mSnapHelper.setOnSelectedPositionChangedListener(new ScalePagerSnapHelper.OnSelectedPositionChangedListener() {
            @Override
            public void onSelectedPositionChanged(int position) {
                // Updated before showDevice, which reads it to choose the device to center on.
                mSelectedPosition = position;
                showDevice();
            }
        });

        mDeviceRepository.getDeviceList(mUser, mAgentId).observe(this, new Observer<List<Device>>() {
            @Override
            public void onChanged(@Nullable List<Device> devices) {
                // A null list leaves the display empty; showDevice then returns early because the
                // position is out of range.
                mDevices.clear();
                if (devices != null) {
                    mDevices.addAll(devices);
                }
                mDeviceChangeAdapter.notifyDataSetChanged();
                showDevice();
            }
        });
        return rootView;
    }

    /** 地图以选中设备为中心并标记 */
    private void showDevice() {
        // Example: with 3 devices and position 3, or with an empty list and position 0, nothing is
        // shown.
        if (!mMapLoaded || mSelectedPosition >= mDevices.size()) {
            return;
        }
        Device device = mDevices.get(mSelectedPosition);
        LocationData locationData = new LocationData(device.BLatitude, device.BLongitude, device.MLatitude, device.MLongitude);
        if (mMarked.add(device.TerId + "," + device.BLatitude + "," + device.BLongitude)) {
            mIMapView.addMarker(locationData, R.mipmap.icon_device_marker, 0);
        }
        mIMapView.setMapBoundsAndCenter(locationData, 500, true);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == AGENT_REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            // AgentID defaults to 0, the user's own devices, when the result has no such extra.
            mAgentId = data.getIntExtra("AgentID", 0);
            // 换代理后回到第一台设备
            mSnapHelper.moveToPosition(0);
            // Reset together with the snap helper so the next list is shown from its first device.
            mSelectedPosition = 0;
            mDeviceRepository.getDeviceList(mUser, mAgentId);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        CC.registerComponent(mDynamicComponent);
        mIMapView.onResume();
        // The first poll is delayed; the initial load already happened in onCreateView.
        mHandler.postDelayed(mLoop, LOOP_TIME);
    }

    @Override
    public void onPause() {
        super.onPause();
        CC.unregisterComponent(mDynamicComponent);
        mIMapView.onPause();
        // Stops polling while the fragment is not resumed; onResume posts the loop again.
        mHandler.removeCallbacks(mLoop);
    }

    @Override
    public void onDestroy() {
        // The map view gets the lifecycle calls forwarded, here before the fragment's own
        // teardown.
        mIMapView.onDestroy();
        super.onDestroy();
    }
}
