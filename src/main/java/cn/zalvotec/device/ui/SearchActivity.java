/*
 * Lets the user pick an agent by typing part of its name. The agents arrive as a map in the
 * AGENT_LIST extra; each text change rebuilds two parallel lists, the matching models and their
 * names, and the list view shows the names. A tap finishes the screen with RESULT_OK, the chosen
 * agent's AgentID and its AgentName.
 */
package cn.zalvotec.device.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import cn.zalvotec.base.base.BaseActivity;
import cn.zalvotec.device.R;
import cn.zalvotec.device.data.remote.model.AgentModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/** Filters the agents of AGENT_LIST by name; choosing one finishes with AgentID and AgentName. */
public class SearchActivity extends BaseActivity {
    /**
     * Only the map's values are searched; its keys are not used here.
     */
    private HashMap<Integer, AgentModel> mAgentModelMap;
    /**
     * Kept in step with mNameList: row i shows the name of item i here, which the click handler
     * relies on.
     */
    private final List<AgentModel> mResultList = new ArrayList<>();
    private final List<String> mNameList = new ArrayList<>();
    private ArrayAdapter<String> mAdapter;

    @Override
    @SuppressWarnings("unchecked")
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_agent_search);
        findViewById(R.id.iv_head_agent).setVisibility(View.GONE);
        ((TextView) findViewById(R.id.tv_title)).setText(R.string.agentlist_title);
        addListener(R.id.rl_return);
        mAgentModelMap = (HashMap<Integer, AgentModel>) getIntent().getSerializableExtra("AGENT_LIST");

        ListView lvSearch = findViewById(R.id.lv_search);
        // The adapter wraps mNameList itself, so refilling that list and calling
        // notifyDataSetChanged refreshes the rows.
        mAdapter = new ArrayAdapter<>(this, R.layout.item_parent_agent, mNameList);
        lvSearch.setAdapter(mAdapter);
        lvSearch.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                AgentModel agentModel = mResultList.get(position);
                Intent intent = new Intent();
                intent.putExtra("AgentID", agentModel.AgentID);
                intent.putExtra("AgentName", agentModel.AgentName);
                setResult(Activity.RESULT_OK, intent);
                finish();
            }
        });
        ((EditText) findViewById(R.id.et_search)).addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Trimmed, so input of spaces alone counts as empty and clears the results.
                search(s.toString().trim());
            }
        });
    }

    private void search(String key) {
        mResultList.clear();
        mNameList.clear();
        // An empty key shows no rows rather than every agent.
        if (!key.isEmpty()) {
            for (AgentModel model : mAgentModelMap.values()) {
                // A case-sensitive substring match that skips agents without a name; results
                // follow the map's iteration order.
                if (model.AgentName != null && model.AgentName.contains(key)) {
                    mResultList.add(model);
                    mNameList.add(model.AgentName);
                }
            }
        }
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.rl_return) {
            finish();
        }
    }
}
