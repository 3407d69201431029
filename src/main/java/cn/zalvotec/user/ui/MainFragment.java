/*
 * Builds the user tab view: it shows the current user's account and opens the settings screen from
 * the setting row.
 */
package cn.zalvotec.user.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.zalvotec.base.base.BaseFragment;
import cn.zalvotec.user.R;

/** "我的"页 */
public class MainFragment extends BaseFragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_user_main, container, false);
        ((TextView) view.findViewById(R.id.tv_account)).setText(mUser == null ? "" : mUser.Account);
        view.findViewById(R.id.tv_setting).setOnClickListener(
                v -> startActivity(new Intent(getActivity(), MainSettingActivity.class)));
        return view;
    }
}
