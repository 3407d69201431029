/*
 * Drives the settings screen: opening the white-list web page, changing the password, going back,
 * logging out and switching the map engine. The engine choice is a boolean preference under
 * "is_bai_du" (default true), read once into mIsBaiDu; the selection dialog compares against it
 * and, on a change, saves the new value, closes every activity and reopens the main page. Logging
 * out calls the user component's logout action and then closes all activities, both from the
 * logout button and after the password screen returns RESULT_OK.
 */
package cn.zalvotec.user.ui;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import cn.zalvotec.base.base.BaseActivity;
import cn.zalvotec.base.utils.SPUtil;
import cn.zalvotec.base.utils.UmengStatisticUtil;
import cn.zalvotec.user.R;

import com.billy.cc.core.component.CC;

public class MainSettingActivity extends BaseActivity {
    private AlertDialog mMapTypeDialog;
    /**
     * Snapshot of the stored engine flag taken in onCreate; it is not refreshed while this screen
     * is open.
     */
    private boolean mIsBaiDu;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_setting);
        TextView tv_title = findViewById(R.id.tv_title);
        tv_title.setText(getString(R.string.setting));
        addListener(R.id.rl_white_list, R.id.rl_return, R.id.btn_login_out, R.id.rl_change_map_engine, R.id.rl_modify_psw);
        final TextView tv_map_type = findViewById(R.id.tv_map_type);
        mIsBaiDu = SPUtil.getBoolean("is_bai_du", true);
        if (mIsBaiDu) {
            tv_map_type.setText("百度地图");
        } else {
            tv_map_type.setText("高德地图");
        }
    }

    @Override
    protected void setOrientation() {
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.rl_white_list) {
            CC.obtainBuilder("component_web").setActionName("web_show_url")
                    .addParam("web_key_url", "http://www3.vendor.example:82/StaticPage/index.html")
                    .addParam("web_key_title", getString(R.string.white_list)).build().call();
        } else if (id == R.id.rl_modify_psw) {
            Intent intent = new Intent(this, ModifyPSWActivity.class);
            // Started for a result so that a successful password change can be followed by a
            // logout in onActivityResult.
            startActivityForResult(intent, 1011);
        } else if (id == R.id.rl_return) {
            finish();
        } else if (id == R.id.btn_login_out) {
            UmengStatisticUtil.setUmengOnEvent(this, "VKLogoutEvent", "退出登录事件");
            loginout();
        } else if (id == R.id.rl_change_map_engine) {
            showTypeSelect();
        }
    }

    private void showTypeSelect() {
        // A fresh dialog is built on every open, so the checkbox states always start from
        // mIsBaiDu.
        mMapTypeDialog = new AlertDialog.Builder(this, R.style.AlertDialog).create();
        View dialogView = View.inflate(this, R.layout.dialog_map_type, null);
        final CheckBox cbBaiDu = dialogView.findViewById(R.id.tv_filter_type_weixing);
        final CheckBox cbGaoDe = dialogView.findViewById(R.id.tv_filter_type_wifi);
        if (mIsBaiDu) {
            cbBaiDu.setChecked(true);
            cbGaoDe.setChecked(false);
        } else {
            cbBaiDu.setChecked(false);
            cbGaoDe.setChecked(true);
        }
        // The two boxes act as a radio pair: each click forces its own box checked and the other
        // unchecked, so clicking an already checked box leaves it checked.
        cbBaiDu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                cbBaiDu.setChecked(true);
                cbGaoDe.setChecked(false);
            }
        });
        cbGaoDe.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                cbBaiDu.setChecked(false);
                cbGaoDe.setChecked(true);
            }
        });
        dialogView.findViewById(R.id.tv_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mMapTypeDialog.dismiss();
            }
        });
        dialogView.findViewById(R.id.tv_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mMapTypeDialog.dismiss();
                // Nothing happens beyond closing the dialog unless the selection differs from the
                // stored flag.
                if (cbBaiDu.isChecked() != mIsBaiDu) {
                    if (mIsBaiDu) {
                        UmengStatisticUtil.setUmengOnEvent(MainSettingActivity.this, "VKChangeToBaiduEvent", "使用百度地图");
                    } else {
                        UmengStatisticUtil.setUmengOnEvent(MainSettingActivity.this, "VKChangeToGapdeEvent", "使用高德地图");
                    }
                    mLoadingDialog.show();
                    // The flag is saved before all activities are finished and the main page is
                    // reopened, so the new main page reads the new engine.
                    SPUtil.putBoolean("is_bai_du", cbBaiDu.isChecked());
                    BaseActivity.finishAll();
                    CC.obtainBuilder("component_app").setActionName("app_open_main").build().call();
                    finish();
                }
            }
        });
        mMapTypeDialog.setView(dialogView);
        mMapTypeDialog.show();
    }

    private void loginout() {
        CC.obtainBuilder("component_user").setActionName("user_logout").build().call();
        //将栈中已存在的 Activity 清除
        finishAll();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The request code is not compared; ModifyPSWActivity is the only activity started for a
        // result here.
        if (resultCode == RESULT_OK) {
            loginout();
        }
    }

    @Override
    protected void onDestroy() {
        // Dismisses the loading dialog shown by the engine switch before the window goes away.
        if (mLoadingDialog.isShow()) {
            mLoadingDialog.dismiss();
        }
        super.onDestroy();
    }
}
