package com.hz.jrsm.kbzl;

import android.app.Application;

import cn.zalvotec.base.network.RequestT;
import cn.zalvotec.base.utils.SPUtil;
import cn.zalvotec.base.utils.ToastHelper;
import cn.zalvotec.msg.ComponentMsg;

import com.billy.cc.core.component.CC;

public class App extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        SPUtil.init(this);
        ToastHelper.init(this);
        CC.init(this);
        RequestT.init(SPUtil.getString("qipa_url", "http://webapi.example:81/"), this);
        // The components, registered here in place of CC's build-time registration.
        CC.registerComponent(new ComponentMsg());
    }
}
