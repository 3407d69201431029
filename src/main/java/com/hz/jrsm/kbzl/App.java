/*
 * Application startup: initialises preferences, toasts and CC, points RequestT at a base URL, then
 * registers every app component with CC.
 */
package com.hz.jrsm.kbzl;

import android.app.Application;

import cn.zalvotec.base.network.RequestT;
import cn.zalvotec.base.utils.SPUtil;
import cn.zalvotec.base.utils.ToastHelper;
import cn.zalvotec.camera.ComponentCamera;
import cn.zalvotec.msg.ComponentMsg;
import cn.zalvotec.update.ComponentUpdate;
import cn.zalvotec.user.ComponentUser;
import cn.zalvotec.web.ComponentWeb;

import com.billy.cc.core.component.CC;

public class App extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        SPUtil.init(this);
        ToastHelper.init(this);
        CC.init(this);
        // SPUtil must be initialised first because the base URL is read from it, falling back to
        // the built-in default when qipa_url has no stored value.
        RequestT.init(SPUtil.getString("qipa_url", "http://webapi.example:81/"), this);
        // The components, registered here in place of CC's build-time registration.
        CC.registerComponent(new ComponentApp());
        CC.registerComponent(new ComponentUpdate());
        CC.registerComponent(new ComponentUser());
        CC.registerComponent(new ComponentWeb());
        CC.registerComponent(new ComponentCamera());
        CC.registerComponent(new ComponentMsg());
    }
}
