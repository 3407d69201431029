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
    private AlertDialog mTimeSelectDialog;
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
        mTimeSelectDialog = new AlertDialog.Builder(this, R.style.AlertDialog).create();
        View view2 = View.inflate(this, R.layout.dialog_map_type, null);
        final CheckBox tv_filter_type_weixing = view2.findViewById(R.id.tv_filter_type_weixing);
        final CheckBox tv_filter_type_wifi = view2.findViewById(R.id.tv_filter_type_wifi);
        if (mIsBaiDu) {
            tv_filter_type_weixing.setChecked(true);
            tv_filter_type_wifi.setChecked(false);
        } else {
            tv_filter_type_weixing.setChecked(false);
            tv_filter_type_wifi.setChecked(true);
        }
        tv_filter_type_weixing.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                tv_filter_type_weixing.setChecked(true);
                tv_filter_type_wifi.setChecked(false);
            }
        });
        tv_filter_type_wifi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                tv_filter_type_weixing.setChecked(false);
                tv_filter_type_wifi.setChecked(true);
            }
        });
        view2.findViewById(R.id.tv_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mTimeSelectDialog.dismiss();
            }
        });
        view2.findViewById(R.id.tv_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mTimeSelectDialog.dismiss();
                if (tv_filter_type_weixing.isChecked() != mIsBaiDu) {
                    if (mIsBaiDu) {
                        UmengStatisticUtil.setUmengOnEvent(MainSettingActivity.this, "VKChangeToBaiduEvent", "使用百度地图");
                    } else {
                        UmengStatisticUtil.setUmengOnEvent(MainSettingActivity.this, "VKChangeToGapdeEvent", "使用高德地图");
                    }
                    mLoadingDialog.show();
                    SPUtil.putBoolean("is_bai_du", tv_filter_type_weixing.isChecked());
                    BaseActivity.finishAll();
                    CC.obtainBuilder("component_app").setActionName("app_open_main").build().call();
                    finish();
                }
            }
        });
        mTimeSelectDialog.setView(view2);
        mTimeSelectDialog.show();
    }

    private void loginout() {
        CC.obtainBuilder("component_user").setActionName("user_logout").build().call();
        //将栈中已存在的 Activity 清除
        finishAll();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            loginout();
        }
    }

    @Override
    protected void onDestroy() {
        if (mLoadingDialog.isShow()) {
            mLoadingDialog.dismiss();
        }
        super.onDestroy();
    }
}
