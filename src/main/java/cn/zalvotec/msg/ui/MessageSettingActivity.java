/*
 * Edits message alerts: sound and vibration, do-not-disturb, and which alarm types are received.
 * Four repository LiveData feed the screen. Each value shown is pushed out the same way a click
 * is, by calling onClick, which saves the disturb flag locally and broadcasts the other settings.
 * The type checkboxes are built only after both the type list and the current warn setting have
 * arrived, in either order.
 */
package cn.zalvotec.msg.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.zalvotec.base.base.BaseActivity;
import cn.zalvotec.base.utils.SPUtil;
import cn.zalvotec.msg.R;
import cn.zalvotec.msg.data.MsgRepository;
import cn.zalvotec.msg.data.remote.model.MsgSetModel;
import cn.zalvotec.msg.data.remote.model.SettingModel;

import java.util.Arrays;
import java.util.List;

/** 消息设置:提醒方式、免打扰、接收的消息类型 */
public class MessageSettingActivity extends BaseActivity {
    private CheckBox mCbSound;
    private CheckBox mCbVibration;
    private CheckBox mCbDisturb;
    private LinearLayout mLlTypes;
    /**
     * Filled by separate observers; showTypes waits until both this and mWarnSetting are non-null.
     */
    private List<MsgSetModel> mTypes;
    private SettingModel mWarnSetting;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message_setting);
        ((TextView) findViewById(R.id.tv_title)).setText(R.string.msg_setting);
        mCbSound = findViewById(R.id.cb_sound);
        mCbVibration = findViewById(R.id.cb_vibration);
        mCbDisturb = findViewById(R.id.cb_disturb);
        mLlTypes = findViewById(R.id.ll_types);
        addListener(R.id.rl_return, R.id.cb_sound, R.id.cb_vibration, R.id.cb_disturb);

        MsgRepository repository = new MsgRepository(this, mUser);
        repository.getMsgSetList().observe(this, types -> {
            mTypes = types;
            showTypes();
        });
        repository.getWarnSetting().observe(this, setting -> {
            mWarnSetting = setting;
            showTypes();
        });
        // 显示本地保存的选择,没有时显示服务器的值;显示的值同点击一样交给服务
        // 免打扰时段 "开始-结束,标记",开启的标记为 01
        repository.getDontDisturb().observe(this, setting -> {
            // A locally saved flag wins; without one, the server value decides, and a value
            // containing ",01" turns the flag on.
            mCbDisturb.setChecked(SPUtil.getBoolean(mUser.UserId + "do_not_disturb", setting.SettingValue.contains(",01")));
            onClick(mCbDisturb);
        });
        // "声音,振动"
        repository.getWarnStyle().observe(this, setting -> {
            // Expects at least two parts, sound then vibration, each "1" for on; "1,0" means sound
            // only.
            String[] style = setting.SettingValue.split(",");
            mCbSound.setChecked(SPUtil.getBoolean(mUser.UserId + "sound_toggle", "1".equals(style[0])));
            mCbVibration.setChecked(SPUtil.getBoolean(mUser.UserId + "vibration_switches", "1".equals(style[1])));
            // One call sends both flags, because the sound and vibration branch reads both boxes.
            onClick(mCbSound);
        });
    }

    // 未保存过时全部类型都选中
    private void showTypes() {
        if (mTypes == null || mWarnSetting == null) return;
        mLlTypes.removeAllViews();
        // The saved choice is keyed by account, while the disturb and style flags are keyed by
        // user id.
        String chosen = SPUtil.getString("MSG_WARN_TYPE" + mUser.Account, mWarnSetting.SettingValue);
        for (MsgSetModel type : mTypes) {
            CheckBox checkBox = new CheckBox(this);
            checkBox.setText(type.Name);
            checkBox.setTag(type.Code);
            checkBox.setChecked(chosen == null || Arrays.asList(chosen.split(",")).contains(type.Code));
            // These boxes have no id, so their clicks reach the final branch of onClick and resend
            // every chosen code.
            checkBox.setOnClickListener(this);
            mLlTypes.addView(checkBox);
        }
        // The container's id matches no branch either, so this call sends the list as it was just
        // built.
        onClick(mLlTypes);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.rl_return) {
            finish();
        } else if (id == R.id.cb_disturb) {
            SPUtil.putBoolean(mUser.UserId + "do_not_disturb", mCbDisturb.isChecked());
        } else if (id == R.id.cb_sound || id == R.id.cb_vibration) {
            send("MSG_WARN_SET", (mCbSound.isChecked() ? "1" : "0") + "," + (mCbVibration.isChecked() ? "1" : "0"));
        } else {
            StringBuilder codes = new StringBuilder();
            for (int i = 0; i < mLlTypes.getChildCount(); i++) {
                CheckBox checkBox = (CheckBox) mLlTypes.getChildAt(i);
                if (checkBox.isChecked()) {
                    // Checked codes are joined with commas: boxes A and C checked give "A,C", and
                    // none checked gives an empty string.
                    codes.append(codes.length() > 0 ? "," : "").append(checkBox.getTag());
                }
            }
            send("MSG_WARN_TYPE", codes.toString());
        }
    }

    // 经刷新广播交给 AlarmPollingService 保存
    private void send(String key, String value) {
        sendBroadcast(new Intent("action_send_refresh_time" + getPackageName()).putExtra(key, value));
    }
}
