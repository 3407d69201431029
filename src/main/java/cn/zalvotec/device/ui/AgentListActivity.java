/*
 * Shows an agent hierarchy as a list of rows with a breadcrumb grid of ancestors above it, and
 * returns the chosen agent's id and name to the caller. On each delivery, the ViewModel's flat
 * agent list is linked into a tree through ParentID. The first delivery restores the saved
 * breadcrumb, row states and scroll position from the account's AgentDatabase; later ones refresh
 * the rows in place. Navigation replaces the contents of mAgentList and mParentAgentList and
 * notifies both adapters. onDestroy writes the breadcrumb, the rows and the first visible position
 * back for the next visit.
 */
package cn.zalvotec.device.ui;

import android.app.Activity;
import android.arch.lifecycle.Observer;
import android.arch.lifecycle.ViewModelProviders;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import cn.zalvotec.base.base.BaseActivity;
import cn.zalvotec.base.utils.SPUtil;
import cn.zalvotec.device.R;
import cn.zalvotec.device.adapter.AgentListAdapter;
import cn.zalvotec.device.adapter.ParentAgentAdapter;
import cn.zalvotec.device.data.DeviceRepository;
import cn.zalvotec.device.data.local.AgentBean;
import cn.zalvotec.device.data.local.AgentDatabase;
import cn.zalvotec.device.data.local.ParentBean;
import cn.zalvotec.device.data.remote.model.AgentModel;
import cn.zalvotec.device.viewmodel.AgentListViewModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class AgentListActivity extends BaseActivity implements View.OnClickListener {
    private static final int AGENT_SEARCH_REQUEST_CODE = 33125;
    private AgentListAdapter mAgentListAdapter;
    private RecyclerView mRvAgentBranchNode;
    List<AgentModel> mAgentList = new ArrayList<>();
    /**
     * Breadcrumb shown in the grid, ordered from the topmost ancestor down to the agent it was
     * built from, which is the last entry.
     */
    List<AgentModel> mParentAgentList = new ArrayList<>();
    /**
     * AgentID to model for the latest delivery only. Parent lookups, cache restore and the search
     * screen all read it.
     */
    HashMap<Integer, AgentModel> mAgentModelMap = new HashMap<>();
    private AgentListViewModel mAgentListViewModel;
    /**
     * Mirrors the ViewModel's loading flag; the search button is ignored while it is true.
     */
    private boolean mIsLoading = false;
    private ParentAgentAdapter mParentAgentAdapter;
    private GridView mGvAgentRootNode;
    private TextView mTvReturnToPreviousLevel;
    private ImageView mIvBackToTop;
    private AnimationSet animationSet_out;
    private AnimationSet animationSet_in;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_agent_list);
        initView();
        addListener(R.id.rl_return, R.id.tv_return_to_previous_level, R.id.iv_back_to_top, R.id.iv_head_right);
        // Runs after initView because its observers use the views and adapters created there.
        subscribeUI();
    }

    private void initView() {
        findViewById(R.id.iv_head_agent).setVisibility(View.GONE);
        findViewById(R.id.iv_head_right).setVisibility(View.VISIBLE);
        TextView tvTitle = findViewById(R.id.tv_title);
        tvTitle.setText(R.string.agentlist_title);

        mRvAgentBranchNode = findViewById(R.id.rv_agent_branch_node);
        // use a linear layout manager
        mRvAgentBranchNode.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        mAgentListAdapter = new AgentListAdapter(this, mAgentList);
        // set adapter click listener
        mAgentListAdapter.setOnItemClickLitener(new AgentListAdapter.OnItemClickLitener() {
            @Override
            public void onItemSearchClick(AgentModel agentModel) {
                Intent intent = new Intent();
                // Hands the picked agent's AgentID and AgentName back to the caller under these
                // keys and closes the screen.
                intent.putExtra("AgentID", agentModel.AgentID);
                intent.putExtra("AgentName", agentModel.AgentName);
                setResult(Activity.RESULT_OK, intent);
                finish();

            }

            @Override
            public void parentShow(AgentModel agentModel) {
                // Only the breadcrumb changes here. Old entries go back to state 1 before the list
                // is cleared, and the chain is rebuilt from agentModel up to its top ancestor; the
                // rows stay as they are.
                mTvReturnToPreviousLevel.setVisibility(View.VISIBLE);
                mGvAgentRootNode.setVisibility(View.VISIBLE);
                for (AgentModel model : mParentAgentList) {
                    model.state=1;
                }
                mParentAgentList.clear();
                getParentAgents(agentModel);
                mParentAgentAdapter.notifyDataSetChanged();
            }
        });
        // specify an adapter
        mRvAgentBranchNode.setAdapter(mAgentListAdapter);
        mGvAgentRootNode = findViewById(R.id.gv_agent_root_node);
        mParentAgentAdapter = new ParentAgentAdapter(mParentAgentList, this);
        mGvAgentRootNode.setAdapter(mParentAgentAdapter);
        mGvAgentRootNode.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The last entry is the one the breadcrumb was built from, so tapping it does
                // nothing. An earlier ancestor replaces the rows with its sub-agents and cuts the
                // breadcrumb back to end at it: tapping 7 in [3, 7, 12] gives rows of 7's children
                // and breadcrumb [3, 7].
                if (position != mParentAgentList.size() - 1) {
                    AgentModel agentModel = mParentAgentList.get(position);
                    for (AgentModel model : mAgentList) {
                        // Before the rows are replaced, every current row that has sub-agents
                        // drops to state 1, and so does each descendant still in state 0.
                        closeChild(model);
                    }
                    mAgentList.clear();
                    mAgentList.addAll(agentModel.subAgentList);
                    mAgentListAdapter.notifyDataSetChanged();

                    for (AgentModel model : mParentAgentList) {
                        model.state=1;
                    }
                    mParentAgentList.clear();
                    getParentAgents(agentModel);
                    mParentAgentAdapter.notifyDataSetChanged();
                }
            }
        });

        mTvReturnToPreviousLevel = findViewById(R.id.tv_return_to_previous_level);

        animationSet_out = (AnimationSet) AnimationUtils.loadAnimation(this, R.anim.icon_back_to_top_out);
        animationSet_in = (AnimationSet) AnimationUtils.loadAnimation(this, R.anim.icon_back_to_top_in);
        mIvBackToTop = findViewById(R.id.iv_back_to_top);
        mIvBackToTop.setVisibility(View.GONE);
        mIvBackToTop.startAnimation(animationSet_out);
        mRvAgentBranchNode.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                LinearLayoutManager linearManager = (LinearLayoutManager) recyclerView
                        .getLayoutManager();
                int firstItemPosition = linearManager.findFirstVisibleItemPosition();
                // A negative dy means the list moved back toward its top. The button appears only
                // once the first visible row is past index 10, so row 11 shows it and row 10 does
                // not. Any other dy, including 0, hides it.
                if (dy < 0) {
                    //上滑
                    if (firstItemPosition > 10 && mIvBackToTop.getVisibility() == View.GONE) {
                        mIvBackToTop.setVisibility(View.VISIBLE);
                        mIvBackToTop.startAnimation(animationSet_in);
                    }

                } else {
                    //下滑
                    if (mIvBackToTop.getVisibility() == View.VISIBLE) {
                        mIvBackToTop.startAnimation(animationSet_out);
                        mIvBackToTop.setVisibility(View.GONE);
                    }
                }
            }
        });
    }

    /**
     * Prepends agentModel, then each ancestor found through ParentID in mAgentModelMap, marking
     * each one state 1, and stops at the first ParentID with no entry. With 12 under 7 under 3,
     * the breadcrumb becomes [3, 7, 12]. The return value is always null; callers use only the
     * effect on mParentAgentList.
     */
    private AgentModel getParentAgents(AgentModel agentModel) {
        if (agentModel != null) {
            agentModel.state = 1;
            mParentAgentList.add(0, agentModel);
            AgentModel parentModel = mAgentModelMap.get(agentModel.ParentID);
            getParentAgents(parentModel);
        }
        return null;
    }

    /**
     * Sets model to state 1 if it has sub-agents and recurses only into children still in state 0.
     * A model without sub-agents keeps whatever state it has.
     */
    public void closeChild(AgentModel model) {
        if (model.subAgentList != null) {
            model.state = 1;
            for (AgentModel agentModel : model.subAgentList) {
                if (agentModel.state == 0) {
                    closeChild(agentModel);
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.rl_return) {
            finish();
        } else if (id == R.id.iv_head_right) {
            if (!mIsLoading) {
                Intent intent = new Intent(this, SearchActivity.class);
                // The whole map goes to SearchActivity as an Intent extra.
                intent.putExtra("AGENT_LIST", mAgentModelMap);
                startActivityForResult(intent, AGENT_SEARCH_REQUEST_CODE);
            }
        } else if (id == R.id.tv_return_to_previous_level) {
            // With at most one breadcrumb entry, go back to the top: that entry becomes the first
            // row, followed by its sub-agents, and the breadcrumb is cleared and hidden.
            if(mParentAgentList.size()<=1){
                AgentModel agentModel = mParentAgentList.get(0);
                for (AgentModel model : mAgentList) {
                    closeChild(model);
                }
                mAgentList.clear();
                mAgentList.add(agentModel);
                mAgentList.addAll(agentModel.subAgentList);
                mAgentListAdapter.notifyDataSetChanged();

                for (AgentModel model : mParentAgentList) {
                    model.state=1;
                }
                mParentAgentList.clear();
                // Set after the reset loop above, which would otherwise turn it back to 1. Here
                // state 0 marks the top agent listed above its own children.
                agentModel.state = 0;
                mTvReturnToPreviousLevel.setVisibility(View.GONE);
                mGvAgentRootNode.setVisibility(View.GONE);
            }else{
                // Otherwise step up one level: the second-to-last entry's sub-agents become the
                // rows and the breadcrumb ends at that entry, so [3, 7, 12] becomes [3, 7].
                AgentModel agentModel = mParentAgentList.get(mParentAgentList.size()-2);
                for (AgentModel model : mAgentList) {
                    closeChild(model);
                }
                mAgentList.clear();
                mAgentList.addAll(agentModel.subAgentList);
                mAgentListAdapter.notifyDataSetChanged();
                for (AgentModel model : mParentAgentList) {
                    model.state=1;
                }
                mParentAgentList.clear();
                getParentAgents(agentModel);
                mParentAgentAdapter.notifyDataSetChanged();
            }
        } else if (id == R.id.iv_back_to_top) {
            mRvAgentBranchNode.scrollToPosition(0);
        }
    }

    private void subscribeUI() {
        // mUser comes from BaseActivity. ViewModelProviders returns the ViewModel already retained
        // for this activity if there is one, so the factory only runs on first creation.
        AgentListViewModel.Factory factory = new AgentListViewModel.Factory(
                new DeviceRepository(), mUser);

        mAgentListViewModel = ViewModelProviders.of(this, factory)
                .get(AgentListViewModel.class);

        mAgentListViewModel.getIsLoading().observe(this, new Observer<Boolean>() {
            @Override
            public void onChanged(@Nullable Boolean aBoolean) {
                mIsLoading = aBoolean;
                if (aBoolean) {
                    mLoadingDialog.show();
                } else {
                    mLoadingDialog.dismiss();
                }
            }
        });

        mAgentListViewModel.getAgentList().observe(this, new Observer<List<AgentModel>>() {
            @Override
            public void onChanged(@Nullable List<AgentModel> agentModels) {
                // First pass: index every agent by AgentID and collect those with the lowest
                // AgentLevel as the top rows, so levels 3, 2, 2, 4 yield the two level-2 agents.
                // Every agent starts as a leaf (state 2). The map holds this delivery's agents only.
                mAgentModelMap.clear();
                int level = Integer.MAX_VALUE;
                List<AgentModel> listLevel = new ArrayList<>();
                for (AgentModel model : agentModels) {
                    model.state=2;
                    mAgentModelMap.put(model.AgentID, model);
                    if (model.AgentLevel < level) {
                        level = model.AgentLevel;
                        listLevel.clear();
                        listLevel.add(model);
                    } else if (model.AgentLevel == level) {
                        listLevel.add(model);
                    }
                }


                // This pass needs the full map from the first one. Each agent is appended to its
                // parent's subAgentList and the parent becomes state 1: for agent 7 whose ParentID
                // is 3, agent 3 gets 7 as a child. An agent whose ParentID is not in the map gets
                // no parent.
                for (AgentModel model : agentModels) {
                    AgentModel parentModel = mAgentModelMap.get(model.ParentID);
                    if (parentModel != null) {
                        if (parentModel.subAgentList == null) {
                            parentModel.subAgentList = new ArrayList<>();
                        }
                        parentModel.subAgentList.add(model);
                        parentModel.state=1;
                    }
                }

                // Only the first delivery restores the saved layout. Later ones keep the current
                // view and swap in the new objects.
                if(isFirstDelivery){
                    isFirstDelivery=false;
                    getParentCache(listLevel);
                }else{
                    refreshData();
                }

            }
        });


    }

    /**
     * Belongs to each activity instance, so a recreated activity restores again from what its
     * predecessor saved in onDestroy.
     */
    boolean isFirstDelivery=true;

    /**
     * Replaces the displayed rows with the latest objects that share their AgentID and keeps each
     * row's state. Rows whose agent vanished are dropped, but if none remain the current rows
     * stay. The breadcrumb is rebuilt the same way; an empty one is hidden with its return button.
     */
    private void refreshData() {
        List<AgentModel> list = new ArrayList<>();
        for (AgentModel model : mAgentList) {
            if(mAgentModelMap.containsKey(model.AgentID)){
                AgentModel agentModel = mAgentModelMap.get(model.AgentID);
                // The row keeps its displayed state on the fresh object.
                agentModel.state=model.state;
                list.add(agentModel);
            }
        }
        if(list.size()>0){
            mAgentList.clear();
            mAgentList.addAll(list);
        }
        list.clear();
        for (AgentModel model : mParentAgentList) {
            if(mAgentModelMap.containsKey(model.AgentID)){
                AgentModel agentModel = mAgentModelMap.get(model.AgentID);
                // Unlike rows, breadcrumb entries keep the fresh object's own state from the tree
                // build, not the old one.
                list.add(agentModel);
            }
        }
        mParentAgentList.clear();
        mParentAgentList.addAll(list);
        if (mParentAgentList.isEmpty()) {
            mTvReturnToPreviousLevel.setVisibility(View.GONE);
            mGvAgentRootNode.setVisibility(View.GONE);
        }
        mAgentListAdapter.notifyDataSetChanged();
        mParentAgentAdapter.notifyDataSetChanged();
    }

    private void getParentCache(final List<AgentModel> listLevel) {
        // Opens or reuses the database file for mUser.Account. The parent table is restored first,
        // and getAgentCache runs from inside this observer.
        AgentDatabase instance=AgentDatabase.getInstance(this,mUser.Account);
        instance.getParentList().observe(this, new Observer<List<ParentBean>>() {
            @Override
            public void onChanged(@Nullable List<ParentBean> list) {
                //回复父代理
                if (list!=null&&list.size()>0) {
                    mParentAgentList.clear();
                    for (ParentBean model : list) {
                        // Saved ids keep their delivered order. An id is skipped when the new data
                        // no longer has that agent.
                        if (mAgentModelMap.containsKey(model.agentid)) {
                            AgentModel agentModel = mAgentModelMap.get(model.agentid);
                            mParentAgentList.add(agentModel);
                        }
                    }
                    // shown only when a saved id is still in the fresh data
                    if (!mParentAgentList.isEmpty()) {
                        mTvReturnToPreviousLevel.setVisibility(View.VISIBLE);
                        mGvAgentRootNode.setVisibility(View.VISIBLE);
                    }
                }
                // Called on every delivery, including an empty table, so the rows are restored
                // even when no breadcrumb was saved.
                getAgentCache(listLevel);
            }
        });
    }

    private void getAgentCache(final List<AgentModel> listLevel) {
        AgentDatabase instance=AgentDatabase.getInstance(this,mUser.Account);
        instance.getAgentList().observe(this, new Observer<List<AgentBean>>() {
            @Override
            public void onChanged(@Nullable List<AgentBean> list) {
                //恢复折叠
                // Each delivery is the whole saved list (the trim and a late save deliver again),
                // so it replaces the rows instead of adding to them.
                mAgentList.clear();
                if (list!=null&&list.size()>0){
                    for (AgentBean model : list) {
                        // The saved state is copied onto the fresh object. If rows were saved but
                        // none of their ids survive, the list ends up empty, because listLevel is
                        // used only when nothing was saved.
                        if (mAgentModelMap.containsKey(model.agentid)) {
                            AgentModel agentModel = mAgentModelMap.get(model.agentid);
                            agentModel.state=model.state;
                            mAgentList.add(agentModel);
                        }
                    }
                }else{


                    mAgentList.addAll(listLevel);
                }
                mAgentListAdapter.notifyDataSetChanged();
                mParentAgentAdapter.notifyDataSetChanged();

                // Position saved by saveCache under a per-account key; it defaults to 0 when
                // nothing was saved.
                int position = SPUtil.getInt("firstVisibleItemPosition" + mUser.Account, 0);
                mRvAgentBranchNode.scrollToPosition(position);
                // When the first row's state is not 0, the adapter's itemClick(0) is posted to run
                // 10 ms later rather than inside this callback.
                if(!mAgentList.isEmpty() && mAgentList.get(0).state!=0){
                    mRvAgentBranchNode.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            mAgentListAdapter.itemClick(0);
                        }
                    },10);
                }
            }
        });

    }



    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a RESULT_OK from the search screen is passed on, unchanged, to this screen's
        // caller, and then this screen closes. A cancelled search leaves the list open.
        switch (requestCode) {
            case AGENT_SEARCH_REQUEST_CODE:
                if (resultCode == Activity.RESULT_OK) {
                    setResult(Activity.RESULT_OK, data);
                    finish();
                }

                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        // Runs on every destroy, including recreation, so the next instance reads this state back.
        saveCache();
        super.onDestroy();
    }

    private void saveCache() {
        AgentDatabase instance=AgentDatabase.getInstance(this,mUser.Account);
        // The wipe and both inserts are queued on the database's diskIO executor, and this thread
        // does not wait for them. An empty list skips its insert and leaves that table empty after
        // the wipe, so the next visit falls back to the top-level agents.
        instance.cleanTable();
        List<ParentBean> saveParentList = new ArrayList<>();
        for (AgentModel model : mParentAgentList) {
            ParentBean agentBean = new ParentBean(model.AgentID);
            saveParentList.add(agentBean);
        }
        if(saveParentList.size()>0){
            instance.insertParentList(saveParentList);
        }
        List<AgentBean> saveList = new ArrayList<>();
        for (AgentModel model : mAgentList) {
            AgentBean agentBean = new AgentBean(model.AgentID,model.state);
            saveList.add(agentBean);
        }
        if(saveList.size()>0){
            instance.insertAgentList(saveList);
        }
        LinearLayoutManager linearManager = (LinearLayoutManager) mRvAgentBranchNode.getLayoutManager();
        // findFirstVisibleItemPosition gives RecyclerView.NO_POSITION (-1) when nothing is shown,
        // and that value is stored as it is.
        int firstItemPosition = linearManager.findFirstVisibleItemPosition();
        SPUtil.putInt("firstVisibleItemPosition"+mUser.Account,firstItemPosition);
    }

}
