/*
 * Supplies the three main tabs. The location fragment is built here, while the message and user
 * fragments are fetched through synchronous CC calls to their components.
 */
package com.hz.jrsm.kbzl.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.billy.cc.core.component.CC;
import com.hz.jrsm.kbzl.ui.LocationFragment;

/** 主页三个标签页：定位、消息、我的 */
public class MainPagerAdapter extends FragmentPagerAdapter {

    public MainPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {
        switch (position) {
            case 0:
                return new LocationFragment();
            case 1:
                return (Fragment) CC.obtainBuilder("component_msg").setActionName("msg_get_msg_fragment")
                        .build().call().getDataItem("msg_key_msg_fragment");
            default:
                // Every position other than 0 and 1, in practice 2 since getCount is 3, goes to
                // the user component.
                return (Fragment) CC.obtainBuilder("component_user").setActionName("user_get_main_fragment")
                        .build().call().getDataItem("user_key_main_fragment");
        }
    }

    @Override
    public int getCount() {
        return 3;
    }
}
