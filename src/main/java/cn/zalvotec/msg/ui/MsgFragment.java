/*
 * Builds the message-center screen: a header whose left button opens MessageSettingActivity and
 * whose right button clears the current page, above a three-page ViewPager bound to a TabLayout.
 * The tabs use custom views for alarms, data cards and notices. initView keeps the unread-dot
 * views of tabs 1 and 2, which setNewAlarmType shows and tab selection hides. Visibility changes
 * from the parent are passed on to the selected page, and hiding the fragment marks every page
 * read.
 */
package cn.zalvotec.msg.ui;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.IdRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.zalvotec.base.base.BaseFragment;
import cn.zalvotec.base.utils.ScreenUtil;
import cn.zalvotec.base.utils.UmengStatisticUtil;
import cn.zalvotec.msg.R;
import cn.zalvotec.msg.adapter.MsgPagerAdapter;

public class MsgFragment extends BaseFragment implements View.OnClickListener {
    private ViewPager mVpMsgContainer;
    private MsgPagerAdapter mMsgPagerAdapter;
    private TabLayout mTabLayout;
    private View mVDataCardUnread;
    private View mVNoticeUnread;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_msg, container, false);
        initView(view);
        // rl_return serves as the settings button here; initView swaps its icon.
        addListener(view, R.id.rl_return, R.id.iv_head_right);
        return view;
    }

    /**
     * 添加点击监听
     */
    protected void addListener(View view, @IdRes int... ids) {
        // Every id given is looked up in view and gets this fragment as its listener, so onClick
        // tells them apart by id.
        for (int i : ids) {
            view.findViewById(i).setOnClickListener(this);
        }
    }

    private void initView(View view) {

        // Below API 19 the header height is set to 48dp, converted to pixels; the cast requires
        // the header's parent to be a LinearLayout.
        if (Build.VERSION.SDK_INT < 19) {
            RelativeLayout rl_head = view.findViewById(R.id.head);
            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) rl_head.getLayoutParams();
            lp.height = ScreenUtil.dip2px(getActivity(), 48);
            rl_head.setLayoutParams(lp);
        }
        ImageView iv_return = view.findViewById(R.id.iv_return);
        iv_return.setImageResource(R.mipmap.icon_setting);
        view.findViewById(R.id.iv_head_right).setVisibility(View.VISIBLE);
        TextView tv_title = view.findViewById(R.id.tv_title);
        tv_title.setText(R.string.msg_center_text);

        mVpMsgContainer = view.findViewById(R.id.vp_msg_container);
        //设置预加载
        mVpMsgContainer.setOffscreenPageLimit(2);
        mMsgPagerAdapter = new MsgPagerAdapter(getChildFragmentManager());
        mVpMsgContainer.setAdapter(mMsgPagerAdapter);

        mTabLayout = view.findViewById(R.id.tl_tab);
        // setupWithViewPager creates one tab per adapter page, so the tabs exist for the
        // customisation loop below.
        mTabLayout.setupWithViewPager(mVpMsgContainer);

        // Titles and unread dots are set only for positions 0 to 2; any further page would get an
        // empty title.
        for (int i = 0; i < mMsgPagerAdapter.getCount(); i++) {
            TabLayout.Tab itemTab = mTabLayout.getTabAt(i);
            if (itemTab != null) {
                itemTab.setCustomView(R.layout.msg_item_tab_layout_custom);
                TextView itemTv = itemTab.getCustomView().findViewById(R.id.tv_menu_item);
                View indicator = itemTab.getCustomView().findViewById(R.id.v_indicator);
                String title = "";
                if (i == 0) {
                    // 显示告警消息
                    title = "告警";
                    // Tab 0 is already selected before the listener is added below, so its
                    // indicator is shown here directly.
                    indicator.setVisibility(View.VISIBLE);
                } else if (i == 1) {

                    title = "流量卡";
                    // This dot view is kept for later: setNewAlarmType shows it and selecting this
                    // tab hides it.
                    mVDataCardUnread = itemTab.getCustomView().findViewById(R.id.v_new_alarm);

                } else if (i == 2) {
                    title = "公告";
                    mVNoticeUnread = itemTab.getCustomView().findViewById(R.id.v_new_alarm);
                }
                itemTv.setText(title);
            }
        }


        mTabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                View tv_menu_item = tab.getCustomView().findViewById(R.id.tv_menu_item);
                // The indicator is resized to the label's measured width, so it spans only the
                // text.
                int width = tv_menu_item.getWidth();
                View indicator = tab.getCustomView().findViewById(R.id.v_indicator);
                ViewGroup.LayoutParams layoutParams = indicator.getLayoutParams();
                layoutParams.width = width;
                indicator.setLayoutParams(layoutParams);
                indicator.setVisibility(View.VISIBLE);

                // Every selection, including position 0, reports its position to the page at index
                // 1.
                if (tab.getPosition() == 0) {
                    mMsgPagerAdapter.getItem(1).setCurrentFragment(0);
                }

                if (tab.getPosition() == 1) {
                    mVDataCardUnread.setVisibility(View.GONE);
                    mMsgPagerAdapter.getItem(1).setCurrentFragment(1);
                } else if (tab.getPosition() == 2) {
                    mVNoticeUnread.setVisibility(View.GONE);

                    mMsgPagerAdapter.getItem(1).setCurrentFragment(2);
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                // Hiding the indicator here leaves it visible only on the selected tab.
                tab.getCustomView().findViewById(R.id.v_indicator).setVisibility(View.GONE);
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });
    }

    @Override
    public void onClick(View v) {

        int id = v.getId();
        if (id == R.id.rl_return) {//设置
            Intent intent = new Intent(getContext(), MessageSettingActivity.class);
            getActivity().startActivity(intent);
        } else if (id == R.id.iv_head_right) {//清空
            // Clears the page currently shown in the pager, which follows the selected tab.
            int currentItem = mVpMsgContainer.getCurrentItem();
            MsgListFragment currentFragment = mMsgPagerAdapter.getItem(currentItem);
            currentFragment.cleanMsg();
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // The parent can call this before onCreateView, so the adapter null check guards both
        // uses; mTabLayout is set in the same initView call as the adapter.
        if (mMsgPagerAdapter != null) {
            mMsgPagerAdapter.getItem(mTabLayout.getSelectedTabPosition()).setParentVisibility(isVisibleToUser);
        }

        //如果是隐藏的设置已读
        if (!isVisibleToUser && mMsgPagerAdapter != null) {
            // Becoming hidden marks all pages read, not just the selected one.
            for (int i = 0; i < mMsgPagerAdapter.getCount(); i++) {
                mMsgPagerAdapter.getItem(i).setRead();
            }
        }
    }


    public void setNewAlarmType(int type) {
        // 102 selects the data-card dot; any other value selects the notices dot.
        if (type == 102) {
            mVDataCardUnread.setVisibility(View.VISIBLE);
        } else {
            mVNoticeUnread.setVisibility(View.VISIBLE);
        }
    }



    @Override
    public void onResume() {
        // Page start and end are reported under the class's simple name, as a pair across onResume
        // and onPause.
        UmengStatisticUtil.setPageStart(getClass() != null ? getClass().getSimpleName() : "_");
        super.onResume();
    }

    @Override
    public void onPause() {
        UmengStatisticUtil.setPageEnd(getClass() != null ? getClass().getSimpleName() : "_");
        super.onPause();
    }

}
