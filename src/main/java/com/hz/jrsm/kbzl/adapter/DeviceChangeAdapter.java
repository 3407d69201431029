/*
 * Binds the device list to horizontal RecyclerView cards that show name and locate time. The list
 * reference is held, so its owner changes it and then calls notify. Each card's route button
 * carries its Device as the view tag for the shared click listener.
 */
package com.hz.jrsm.kbzl.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.zalvotec.base.bean.Device;

import com.hz.jrsm.kbzl.R;
import com.hz.jrsm.kbzl.utils.TimeUtil;

import java.util.List;

/** 定位页横向设备列表 */
public class DeviceChangeAdapter extends RecyclerView.Adapter<DeviceChangeAdapter.ViewHolder> {
    /** 条目宽度，ScalePagerSnapHelper据此滚动 */
    public int mItemWidth;
    private List<Device> mDevices;
    /** 轨迹按钮点击，view的tag为该设备 */
    private View.OnClickListener mOnRouteClickListener;

    public DeviceChangeAdapter(List<Device> devices, View.OnClickListener onRouteClickListener) {
        mDevices = devices;
        mOnRouteClickListener = onRouteClickListener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_device_change, parent, false);
        // Taken from the item layout's declared width on each inflation, so it stays 0 until the
        // first holder is created and holds pixels only if the layout fixes a size.
        mItemWidth = view.getLayoutParams().width;
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        Device device = mDevices.get(position);
        holder.tvName.setText(device.TerName);
        holder.tvTime.setText(TimeUtil.getShowTime(holder.itemView.getContext(), device.LocateTime));
        // Set at every bind so a recycled card's tag always points at the device it now shows.
        holder.tvRoute.setTag(device);
        holder.tvRoute.setOnClickListener(mOnRouteClickListener);
    }

    @Override
    public int getItemCount() {
        return mDevices.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        TextView tvName;
        TextView tvTime;
        TextView tvRoute;

        ViewHolder(View itemView) {
            super(itemView);
            tvName = itemView.findViewById(R.id.tv_device_name);
            tvTime = itemView.findViewById(R.id.tv_locate_time);
            tvRoute = itemView.findViewById(R.id.tv_route);
        }
    }
}
