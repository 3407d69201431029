/*
 * Shows a geofence screen: it passes the FenceBean from the intent to a new FenceFragment and
 * places that fragment in fl_fence; the return button closes the activity.
 */
package cn.zalvotec.map.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import cn.zalvotec.base.base.BaseActivity;
import cn.zalvotec.base.bean.FenceBean;
import cn.zalvotec.map.R;

/** Hosts FenceFragment for the FenceBean extra "fence_key_device_fence_digital". */
public class FenceActivity extends BaseActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fence);
        ((TextView) findViewById(R.id.tv_title)).setText(R.string.fence_title);
        FenceFragment fenceFragment = new FenceFragment();
        // The data is handed over before the transaction commits, so it is in place before the
        // fragment is added.
        fenceFragment.setData((FenceBean) getIntent().getSerializableExtra("fence_key_device_fence_digital"));
        getSupportFragmentManager().beginTransaction().replace(R.id.fl_fence, fenceFragment).commit();
        addListener(R.id.rl_return);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.rl_return) {
            finish();
        }
    }
}
