/*
 * Shows one tab of the message centre: the stored alarms of one type, refreshed from the server.
 * Each tab observes its own type in the repository, and only the current tab fetches. New alarms
 * are saved and sorted to tabs by AlarmCode, and the newest creation time is stored and broadcast
 * as the next start point. The parent fragment drives the tab through setCurrentFragment,
 * setParentVisibility, setRead and cleanMsg.
 */
package cn.zalvotec.msg.ui;

import android.arch.lifecycle.Observer;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import cn.zalvotec.base.base.BaseFragment;
import cn.zalvotec.base.utils.SPUtil;
import cn.zalvotec.msg.R;
import cn.zalvotec.msg.data.MsgRepository;
import cn.zalvotec.msg.data.local.Alarm;
import cn.zalvotec.msg.utils.TimeUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** 一个标签的消息列表,类型见 MsgDatabase.queryAlarms */
public class MsgListFragment extends BaseFragment implements Observer<List<Alarm>> {
    /**
     * Alarm type for each tab position: index 0 queries 101, index 1 queries 102, index 2 queries
     * 103.
     */
    private static final int[] TYPES = {101, 102, 103};
    // 当前标签,三个列表共用
    private static int sCurrentFragment;
    private int mIndex;
    private MsgRepository mRepository;
    private final List<Alarm> mAlarms = new ArrayList<>();
    private ArrayAdapter<Alarm> mAdapter;
    private final Observer<List<Alarm>> mNewAlarmObserver = this::onNewAlarms;

    public static MsgListFragment newInstance(int index) {
        // 新的消息中心从第 0 个标签开始
        sCurrentFragment = 0;
        MsgListFragment fragment = new MsgListFragment();
        Bundle args = new Bundle();
        args.putInt("index", index);
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull final LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mIndex = getArguments().getInt("index");
        ListView listView = (ListView) inflater.inflate(R.layout.fragment_msg_list, container, false);
        // Resource 0 works because getView is overridden; it inflates msg_item_alarm itself and
        // reuses convertView when one is given.
        mAdapter = new ArrayAdapter<Alarm>(getContext(), 0, mAlarms) {
            @NonNull
            @Override
            public View getView(int position, View convertView, @NonNull ViewGroup parent) {
                View view = convertView != null ? convertView : inflater.inflate(R.layout.msg_item_alarm, parent, false);
                Alarm alarm = getItem(position);
                ((TextView) view.findViewById(R.id.tv_msg_content)).setText(alarm.TerName + " " + alarm.AlarmContent + "\n" + alarm.CreateTime);
                view.findViewById(R.id.v_unread).setVisibility(alarm.IsRead ? View.GONE : View.VISIBLE);
                return view;
            }
        };
        listView.setAdapter(mAdapter);
        mRepository = new MsgRepository(getContext(), mUser);
        mRepository.queryAlarms(TYPES[mIndex]).observe(this, this);
        // Only the current tab fetches on creation; the other tabs fetch through
        // setParentVisibility.
        if (mIndex == sCurrentFragment) {
            fetch();
        }
        return listView;
    }

    @Override
    public void onChanged(@Nullable List<Alarm> alarms) {
        // Replaces the whole list with the repository's rows for this tab, in place, so the
        // adapter keeps the same list.
        mAlarms.clear();
        mAlarms.addAll(alarms);
        mAdapter.notifyDataSetChanged();
    }

    // 从服务器取上次刷新时间之后的新消息
    private void fetch() {
        Map<String, String> params = new HashMap<>();
        long startTime = SPUtil.getLong(mUser.UserId + "refresh_start_time", 0);
        if (startTime > 0) {
            // Adds one second to the stored time, so a saved time t gives StartTime t + 1000 ms, a
            // second after the newest alarm seen last time. With nothing saved, the parameter is
            // left out.
            params.put("StartTime", TimeUtil.getStringFromLong(startTime + 1000));
        }
        mRepository.getAlarm(params).observe(this, mNewAlarmObserver);
    }

    private void onNewAlarms(List<Alarm> alarms) {
        if (alarms.isEmpty()) return;
        mRepository.insertAlarms(alarms);
        long newest = 0;
        for (Alarm alarm : alarms) {
            // GGG goes to tab 2, LLK and LLKC go to tab 1, and every other code goes to tab 0.
            int index = "GGG".equals(alarm.AlarmCode) ? 2 : "LLK".equals(alarm.AlarmCode) || "LLKC".equals(alarm.AlarmCode) ? 1 : 0;
            // Tab 0 is never flagged, and neither is the tab being shown.
            if (index > 0 && index != sCurrentFragment) {
                ((MsgFragment) getParentFragment()).setNewAlarmType(TYPES[index]);
            }
            // Keeps the latest CreateTime in milliseconds; it becomes the next refresh start.
            newest = Math.max(newest, TimeUtil.getLongFromString(alarm.CreateTime));
        }
        for (int type : TYPES) {
            mRepository.queryAlarms(type);
        }
        // 服务只为代理运行,故列表自己记下刷新时间
        SPUtil.putLong(mUser.UserId + "refresh_start_time", newest);
        Intent intent = new Intent("action_send_refresh_time" + getContext().getPackageName());
        getContext().sendBroadcast(intent.putExtra("refresh_start_time", newest));
    }

    public void setCurrentFragment(int index) {
        // Static, so setting it on one tab sets it for all three.
        sCurrentFragment = index;
    }

    // 消息页显示时取新消息
    public void setParentVisibility(boolean visible) {
        if (visible && mRepository != null) {
            fetch();
        }
    }

    public void setRead() {
        // Before onCreateView runs there is no repository or adapter, so nothing is marked.
        if (mRepository == null) return;
        for (Alarm alarm : mAlarms) {
            alarm.IsRead = true;
        }
        // Passes a copy, so later changes to mAlarms do not change what the repository received.
        mRepository.updateAlarmRead(new ArrayList<>(mAlarms));
        mAdapter.notifyDataSetChanged();
    }

    public void cleanMsg() {
        // Deletes a copy of the shown rows, then empties the list straight away.
        mRepository.delectAll(new ArrayList<>(mAlarms));
        mAlarms.clear();
        mAdapter.notifyDataSetChanged();
    }
}
