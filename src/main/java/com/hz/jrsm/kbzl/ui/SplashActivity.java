/*
 * Routes app launch. If another activity already lies below this one in its task, it simply
 * finishes. Otherwise it shows the splash layout, asks the web component to initialise its
 * WebView, and after 1000 ms opens the guide, the login component or MainActivity, then finishes
 * itself.
 */
package com.hz.jrsm.kbzl.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;

import cn.zalvotec.base.base.BaseActivity;
import cn.zalvotec.base.bean.User;
import cn.zalvotec.base.utils.SPUtil;

import com.billy.cc.core.component.CC;
import com.hz.jrsm.kbzl.R;

/** 启动界面 */
public class SplashActivity extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When this activity is not the task root, it sits on top of an existing task, so
        // finishing reveals that task instead of starting over.
        if (!isTaskRoot()) {
            finish();
        } else {
            setContentView(R.layout.activity_splash);
            CC.obtainBuilder("component_web").setActionName("web_init_webview").build().call();
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // A missing key counts as a first run, which leads to the guide screen.
                    boolean isFirstRun = SPUtil.getBoolean("is_first_run", true);
                    if (isFirstRun) {
                        Intent intent = new Intent(SplashActivity.this, GuideActivity.class);
                        startActivity(intent);
                    } else {
                        // The user comes from a synchronous component call. A null user, a null
                        // account, or the one listed account (matched ignoring case) sends the app
                        // to login.
                        User user = (User) CC.obtainBuilder("component_user").setActionName("user_get_user").build().call().getDataItem("user_key_user");
                        if(user == null || user.Account == null || "electrombiletest".equalsIgnoreCase(user.Account)){
                            //启动登录组件
                            CC.obtainBuilder("component_user").setActionName("user_open_login").build().call();
                        } else {
                            Intent intent = new Intent(SplashActivity.this, MainActivity.class);
                            startActivity(intent);
                        }
                    }
                    // Finishing after the next screen starts keeps the splash out of the back
                    // stack.
                    finish();
                }
            }, 1000);
        }
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    protected boolean enableSliding() {
        return false;
    }
}
