/*
 * Feeds a list widget one text cell per agent of the given list, showing its AgentName. A view
 * passed in for reuse keeps its layout and only gets new text.
 */
package cn.zalvotec.device.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.zalvotec.device.R;
import cn.zalvotec.device.data.remote.model.AgentModel;

import java.util.List;

/** The breadcrumb cells: the names of the entered agents, root first. */
public class ParentAgentAdapter extends BaseAdapter {
    private final List<AgentModel> mList;
    private final Context mContext;

    public ParentAgentAdapter(List<AgentModel> list, Context context) {
        mList = list;
        mContext = context;
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public Object getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids follow positions rather than agents.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // The row layout's root must be a TextView, since the view is cast to one below.
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_parent_agent, parent, false);
        }
        ((TextView) convertView).setText(mList.get(position).AgentName);
        return convertView;
    }
}
