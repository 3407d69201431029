/*
 * Shows a list of routes in a RecyclerView, one inflated item_route row per RouteModel. The
 * adapter keeps the list it is given rather than a copy, so the caller's later changes to that
 * list appear after a notify call. Each bind copies the four text fields straight into the row.
 */
package cn.zalvotec.map.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.zalvotec.base.bean.Device;
import cn.zalvotec.map.R;
import cn.zalvotec.map.data.remote.model.RouteModel;

import java.util.List;

/** One row per route: start and end time, and their addresses once known. */
public class RouterAdapter extends RecyclerView.Adapter<RouterAdapter.ViewHolder> {
    private Context mContext;
    /**
     * Held by reference; getItemCount and onBindViewHolder read it on every call.
     */
    private List<RouteModel> mRouteModelList;

    public RouterAdapter(Context context, List<RouteModel> routeModelList, String terId, String terName, Device device) {
        mContext = context;
        mRouteModelList = routeModelList;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_route, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // The address fields can still be null before they are filled in; the row then shows blank
        // text for them.
        RouteModel routeModel = mRouteModelList.get(position);
        holder.mTvStartTime.setText(routeModel.StartTime);
        holder.mTvEndTime.setText(routeModel.EndTime);
        holder.mTvStartAdr.setText(routeModel.startAdr);
        holder.mTvEndAdr.setText(routeModel.endAdr);
    }

    @Override
    public int getItemCount() {
        return mRouteModelList.size();
    }

    /**
     * Looks up the four TextViews once per inflated row, so binding needs no findViewById.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {
        TextView mTvStartTime, mTvEndTime, mTvStartAdr, mTvEndAdr;

        ViewHolder(View itemView) {
            super(itemView);
            mTvStartTime = itemView.findViewById(R.id.tv_start_time);
            mTvEndTime = itemView.findViewById(R.id.tv_end_time);
            mTvStartAdr = itemView.findViewById(R.id.tv_start_adr);
            mTvEndAdr = itemView.findViewById(R.id.tv_end_adr);
        }
    }
}
