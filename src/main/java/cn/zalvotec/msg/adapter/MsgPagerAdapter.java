/*
 * Builds the three message-list tabs up front, with indices 0 to 2, and hands back the same
 * instance for each position.
 */
package cn.zalvotec.msg.adapter;

import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import cn.zalvotec.msg.ui.MsgListFragment;

/** 告警、流量卡、公告三个列表 */
public class MsgPagerAdapter extends FragmentPagerAdapter {
    private MsgListFragment[] mFragments = new MsgListFragment[3];

    public MsgPagerAdapter(FragmentManager fm) {
        super(fm);
        for (int i = 0; i < mFragments.length; i++) {
            // Each newInstance call also resets the shared current tab to 0.
            mFragments[i] = MsgListFragment.newInstance(i);
        }
    }

    @Override
    public MsgListFragment getItem(int i) {
        return mFragments[i];
    }

    @Override
    public int getCount() {
        return mFragments.length;
    }
}
