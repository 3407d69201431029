/*
 * Shows a flattened agent tree in a RecyclerView and edits the given list in place. A row tap
 * toggles expansion through itemClick, the enter control replaces the whole list with that agent's
 * children and reports the agent through parentShow, and the choose control hands the agent to
 * onItemSearchClick. Each row is indented by its AgentLevel.
 */
package cn.zalvotec.device.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.zalvotec.base.utils.ScreenUtil;
import cn.zalvotec.device.R;
import cn.zalvotec.device.data.remote.model.AgentModel;

import java.util.List;

/**
 * Rows of the visible agent tree, indented by AgentLevel. Expanding inserts the children after the
 * row (state 0), collapsing removes every shown descendant (state 1); leaves (state 2) stay.
 */
public class AgentListAdapter extends RecyclerView.Adapter<AgentListAdapter.Holder> {
    private final Context mContext;
    private final List<AgentModel> mList;
    /**
     * onClick calls this listener without a check, so it must be set before the enter or choose
     * controls are tapped.
     */
    private OnItemClickLitener mOnItemClickLitener;

    public interface OnItemClickLitener {
        void onItemSearchClick(AgentModel agentModel);

        void parentShow(AgentModel agentModel);
    }

    public AgentListAdapter(Context context, List<AgentModel> list) {
        mContext = context;
        mList = list;
    }

    public void setOnItemClickLitener(OnItemClickLitener onItemClickLitener) {
        mOnItemClickLitener = onItemClickLitener;
    }

    public void itemClick(int position) {
        AgentModel model = mList.get(position);
        if (model.state == 1) {
            model.state = 0;
            // Children go right after their parent, keeping tree order; e.g. a parent at 2 with
            // three children fills 3 to 5 and pushes later rows down.
            mList.addAll(position + 1, model.subAgentList);
        } else if (model.state == 0) {
            collapse(model);
        }
        // Refreshes every row, since one toggle can add or remove many rows.
        notifyDataSetChanged();
    }

    /**
     * Removes each child by equality and recurses only into expanded children, whose own children
     * are on screen; the children of collapsed rows are not shown, so they are left alone.
     */
    private void collapse(AgentModel model) {
        model.state = 1;
        for (AgentModel child : model.subAgentList) {
            mList.remove(child);
            if (child.state == 0) {
                collapse(child);
            }
        }
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(mContext).inflate(R.layout.item_agent_list, parent, false));
    }

    @Override
    public void onBindViewHolder(final Holder holder, int position) {
        AgentModel model = mList.get(position);
        // 16 dp per level; level 2 starts 32 dp in.
        holder.itemView.setPadding(ScreenUtil.dip2px(mContext, 16 * model.AgentLevel), 0, 0, 0);
        holder.mTvName.setText(model.AgentName);
        // The enter control shows for any agent with a child list, even an empty one.
        holder.mTvEnter.setVisibility(model.subAgentList == null ? View.GONE : View.VISIBLE);
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    class Holder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView mTvName;
        TextView mTvEnter;

        Holder(View itemView) {
            super(itemView);
            mTvName = itemView.findViewById(R.id.tv_agent_name);
            mTvEnter = itemView.findViewById(R.id.tv_agent_enter);
            itemView.setOnClickListener(this);
            mTvEnter.setOnClickListener(this);
            itemView.findViewById(R.id.tv_agent_choose).setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // getAdapterPosition gives the row's current place after earlier inserts and removals.
            AgentModel model = mList.get(getAdapterPosition());
            if (v.getId() == R.id.tv_agent_choose) {
                mOnItemClickLitener.onItemSearchClick(model);
            } else if (v.getId() == R.id.tv_agent_enter) {
                // Shows only the children; the rows that were open are closed first.
                for (AgentModel row : mList) {
                    // Reset to collapsed so that a later tap on such a row inserts its children
                    // again instead of removing rows.
                    if (row.state == 0) {
                        row.state = 1;
                    }
                }
                mList.clear();
                mList.addAll(model.subAgentList);
                notifyDataSetChanged();
                // Called last, when the rows already show the entered agent's children.
                mOnItemClickLitener.parentShow(model);
            } else {
                itemClick(getAdapterPosition());
            }
        }
    }
}
