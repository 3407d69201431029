/*
 * Runs the three-tab main screen: a ViewPager tied to a TabLayout whose custom tab views show a
 * title, an icon and, on the message tab, a badge with the new alarm count. That count is stored
 * in SPUtil under the user id plus "new_alarm_count". initView reads it at startup, MsgReceiver
 * updates the badge from broadcasts, and selecting the message tab clears it. onCreate builds the
 * views before registering the receiver because the receiver writes to the badge view. A one-time
 * tips overlay steps through images on each tap, and leaving by back needs two presses within two
 * seconds, after which the process is killed.
 */
package com.hz.jrsm.kbzl.ui;

import android.Manifest;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.zalvotec.base.base.BaseActivity;
import cn.zalvotec.base.utils.SPUtil;
import cn.zalvotec.base.utils.ToastHelper;
import cn.zalvotec.duasmaop.permission.DuPermission;
import cn.zalvotec.duasmaop.permission.PermissionCallback;

import com.billy.cc.core.component.CC;
import com.billy.cc.core.component.CCResult;
import com.billy.cc.core.component.IComponentCallback;
import com.hz.jrsm.kbzl.R;
import com.hz.jrsm.kbzl.adapter.MainPagerAdapter;

import java.util.List;

/** 主界面 */
public class MainActivity extends BaseActivity {
    /** 是否是开发者模式 */
    private static final boolean DEVELOPER_MODE = false;
    /** 新信息提示消息条数 */
    private TextView mTvNewMsg;
    /** 当前选中的标签页 */
    private int selectedTabPostion = -1;
    /** 新消息广播接收者 */
    private MsgReceiver mMsgReceiver;
    /** 提示信息第一个 */
    private ImageView mIvTipsTop;
    /** 提示信息第二个 */
    private ImageView mIvTipsBottom;

    /** 提示信息点击事件监听 */
    private View.OnClickListener tipsClick = new View.OnClickListener() {
        /** 点击次数 */
        int count = 0;
        // The count field lives in this single listener instance, so taps on either tips image
        // advance the same sequence.
        @Override
        public void onClick(View v) {
            // Step 0 swaps the top image and hides the bottom one. Step 1 shows the bottom image
            // with a darker background and hides the top one. Step 2 hides both. Later values
            // match no case.
            switch (count) {
                case 0:
                    mIvTipsTop.setImageResource(R.mipmap.iv_tips_for_once2);
                    mIvTipsBottom.setVisibility(View.GONE);
                    break;
                case 1:
                    mIvTipsBottom.setImageResource(R.mipmap.iv_tips_for_once3);
                    mIvTipsBottom.setBackgroundColor(Color.parseColor("#50000000"));
                    mIvTipsBottom.setVisibility(View.VISIBLE);
                    mIvTipsTop.setVisibility(View.GONE);
                    break;
                case 2:
                    // Storing false makes initView skip showTips on every later launch.
                    SPUtil.putBoolean("tips_first_show", false);
                    mIvTipsBottom.setVisibility(View.GONE);
                    mIvTipsTop.setVisibility(View.GONE);
                    break;
            }
            // The increment comes after the switch, so the first tap runs step 0.
            count++;
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initView looks up its views.
        setContentView(R.layout.activity_main);

        initView();

        addListener();

        checkPermission();

        mMsgReceiver = new MsgReceiver();
        // The action is the fixed text followed by the package name, so a sender must build
        // exactly the same string for this receiver to get the broadcast.
        IntentFilter intentFilter = new IntentFilter("action_send_agent_alarm_count" + getPackageName());
        registerReceiver(mMsgReceiver, intentFilter);

        // autoLogin runs after the receiver is registered, and its result arrives later on the
        // main thread.
        autoLogin();

        //在主页面检查是否有更新
        CC.obtainBuilder("component_update").setActionName("update_check_and_update")
                .addParam("update_key_auto_check",true).setContext(this).build().call();
    }

    @Override
    protected boolean enableSliding() {
        return false;
    }

    /** 自动登录 */
    private void autoLogin(){
        // The login component runs asynchronously, and its callback is delivered on the main
        // thread so it can show a dialog.
        CC.obtainBuilder("component_user")
                .setActionName("user_login_without_interface")
                .build().callAsyncCallbackOnMainThread(new IComponentCallback() {
            @Override
            public void onResult(CC cc, CCResult result) {
                if(!result.isSuccess()){
                    // The dialog's button has a null listener, but clicking it still dismisses the
                    // dialog. Any dismissal, by the button or by back, opens the login screen and
                    // finishes this activity.
                    new AlertDialog.Builder(MainActivity.this)
                            .setTitle(R.string.dialog_tips)
                            .setMessage(R.string.user_check_error)
                            .setOnDismissListener(new DialogInterface.OnDismissListener() {
                                @Override
                                public void onDismiss(DialogInterface dialogInterface) {
                                    CC.obtainBuilder("component_user")
                                            .setActionName("user_open_login")
                                            .build().call();
                                    finish();
                                }
                            }).setPositiveButton(R.string.playback_confirm,null).show();
                } else {
                    //重新开始地图轮询
                    CC.obtainBuilder("component_dynamic_main_map")
                            .setActionName("dynamic_main_map_restart_loop").build().call();
                }
            }
        });
    }
    /** 初始化视图 */
    private void initView() {
        ViewPager vp_content = findViewById(R.id.vp_content);
        // A limit of 2 keeps the pages on both sides alive, so all three pages stay in memory.
        vp_content.setOffscreenPageLimit(2);
        TabLayout tl_tab = findViewById(R.id.tl_tab);
        // The tabs are created from the adapter once it is set below, so the loop that customises
        // them has to run after setAdapter.
        tl_tab.setupWithViewPager(vp_content);
        mIvTipsTop = findViewById(R.id.iv_tips_top);
        mIvTipsBottom = findViewById(R.id.iv_tips_bottom);

        MainPagerAdapter pagerAdapter = new MainPagerAdapter(getSupportFragmentManager());
        vp_content.setAdapter(pagerAdapter);
        // Each tab gets the same custom layout, and its title and icon are chosen by index. Only
        // index 1 keeps its badge view in mTvNewMsg, and any index above 2 gets an empty title.
        for (int i = 0; i < pagerAdapter.getCount(); i++) {
            TabLayout.Tab itemTab = tl_tab.getTabAt(i);
            if (itemTab != null) {
                itemTab.setCustomView(R.layout.item_tab_layout_custom);
                final TextView itemTv = itemTab.getCustomView().findViewById(R.id.tv_menu_item);
                ImageView iv_icon = itemTab.getCustomView().findViewById(R.id.iv_icon);
                String title = "";
                switch (i) {
                    case 0:
                        title = getResources().getString(R.string.title_location);
                        iv_icon.setImageResource(R.drawable.selector_menu_location);
                        break;
                    case 1:
                        title = getResources().getString(R.string.title_msg);
                        mTvNewMsg = itemTab.getCustomView().findViewById(R.id.tv_new_msg);
                        iv_icon.setImageResource(R.drawable.selector_menu_msg);
                        break;
                    case 2:
                        title = getResources().getString(R.string.title_mine);
                        iv_icon.setImageResource(R.drawable.selector_menu_main);
                        break;
                }
                itemTv.setText(title);
            }
        }
        tl_tab.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // The receiver reads this position to decide whether the message tab is open.
                selectedTabPostion = tab.getPosition();
                // Opening the message tab hides the badge, zeroes the stored count for the current
                // user and cancels every notification this app has shown.
                if(tab.getPosition() == 1){
                    mTvNewMsg.setVisibility(View.GONE);
                    if(mUser != null){
                        SPUtil.putInt(mUser.UserId + "new_alarm_count",0);
                    }
                    NotificationManager notificationManager  = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
                    notificationManager .cancelAll();
                }
            }
            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }
            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });

        //判断是否展示tips
        boolean isTipsFirstShow = SPUtil.getBoolean("tips_first_show", true);
        if(isTipsFirstShow){
            showTips();
        }

        //判断是否展示新信息提示
        int newMsgCount = SPUtil.getInt(mUser.UserId + "new_alarm_count",0);
        if(newMsgCount > 0){
            mTvNewMsg.setVisibility(View.VISIBLE);
            // The count is padded with spaces and capped: 5 shows " 5 " and 150 shows " 99+ ".
            mTvNewMsg.setText(" " +(newMsgCount > 99 ? "99+" :newMsgCount )+" ");
        }
    }

    /** 显示提示信息 */
    private void showTips() {
        // These are the first-step images, and tipsClick picks up the sequence from here.
        mIvTipsTop.setImageResource(R.mipmap.iv_tips_for_once1_1);
        mIvTipsBottom.setImageResource(R.mipmap.iv_tips_for_once1_2);
        mIvTipsTop.setVisibility(View.VISIBLE);
        mIvTipsBottom.setVisibility(View.VISIBLE);
        // Both images share tipsClick, so a tap on either one advances its count.
        mIvTipsBottom.setBackgroundColor(Color.parseColor("#01000000"));
        mIvTipsTop.setOnClickListener(tipsClick);
        mIvTipsBottom.setOnClickListener(tipsClick);
    }

    @Override
    public void onClick(View v) {

    }


    /**
     * 检查权限
     */

    private void checkPermission() {
        final String[] permissions = new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE,Manifest.permission.READ_PHONE_STATE};
        // Two permissions are requested: storage write and phone state.
        DuPermission.with(this).permissions(permissions).request(new PermissionCallback() {
            @Override
            public void hasPermission(List<String> succeedPermissions, List<String> failPermissions) {
                // Starts the message service component whenever this callback fires, without
                // looking at failPermissions.
                CC.obtainBuilder("component_msg").setActionName("msg_start_msg_service").build().call();
            }

            @Override
            public void noPermissions(List<String> failPermissions, List<String> permanentDeniedPermissions) {
                // When permissions are refused, the system settings page for the app is opened.
                DuPermission.startSettingPage(MainActivity.this.getApplicationContext());
            }
        });
    }


    /** 两次返回退出 */
    private long mExitTime = 0;
    /** 是否退出 */
    private boolean exit = false;
    @Override
    public void onBackPressed() {
        _exit();
    }

    private void _exit() {
        // The first press compares against 0 and so always shows the toast. For example, presses
        // at t and t+1500 ms exit, while a second press at t+2500 ms only shows the toast again
        // and restarts the window.
        if ((System.currentTimeMillis() - mExitTime) > 2000)  // 如果两次按键时间间隔大于2秒，则不退出
        {
            ToastHelper.showToast(getResources().getString(R.string.toast_press_again_will_quit));// 提示用户
            mExitTime = System.currentTimeMillis();// 更新mExitTime
        } else {
            super.onBackPressed();
            // The flag is read in onDestroy to decide whether to kill the process.
            exit = true;
        }
    }

    @Override
    protected void onDestroy() {
        // This pairs with the registration in onCreate and is done before the superclass teardown.
        unregisterReceiver(mMsgReceiver);
        super.onDestroy();
        // Only an exit made through a double back press kills the process. Other destroys leave it
        // running, and the flag is cleared first.
        if (exit) {
            exit = false;
            android.os.Process.killProcess(android.os.Process.myPid());
        }
    }


    /**
     * As an inner class it reads the activity's mUser, selectedTabPostion and mTvNewMsg directly.
     */
    public class MsgReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A broadcast without the extra counts as 0 and takes the clearing path below.
            int newMsgCount = intent.getIntExtra("new_alarm_count", 0);
            // For a user whose role is "agent", a positive count is also saved under a separate
            // key with a suffix.
            if (newMsgCount > 0 && "agent".equalsIgnoreCase(mUser.Role)) {
                //当代理用户接收到信息
                SPUtil.putInt(mUser.UserId + "new_alarm_countlunxun", newMsgCount);
            }
            // The stored count is only ever reset here, never raised. On this path the badge is
            // hidden.
            if(newMsgCount == 0 || selectedTabPostion == 1){
                //没有新消息或已在消息页时清除提醒
                mTvNewMsg.setVisibility(View.GONE);
                SPUtil.putInt(mUser.UserId + "new_alarm_count", 0);
                NotificationManager notificationManager  = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
                notificationManager .cancelAll();
                return;
            }
            // Otherwise the badge shows the count, capped the same way as in initView.
            mTvNewMsg.setVisibility(View.VISIBLE);
            mTvNewMsg.setText(" " +(newMsgCount > 99 ? "99+" :newMsgCount )+" ");
        }
    }


}
