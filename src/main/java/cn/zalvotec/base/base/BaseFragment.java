/*
 * Fragment counterpart of the activity base: it loads the current user from the "component_user"
 * component in onCreate, keeps mUser updated through refreshLoginUser while its login observer
 * runs, and stops that observer in onDestroy. It has no activity registry, loading dialog or
 * status-bar handling.
 */
package cn.zalvotec.base.base;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;

import cn.zalvotec.base.bean.User;
import cn.zalvotec.base.login.ILoginObserver;
import cn.zalvotec.base.login.LoginObserverDyComponent;

import com.billy.cc.core.component.CC;

public class BaseFragment extends Fragment implements ILoginObserver {
    /**
     * Tracks the resumed state only: set in onResume and cleared in onPause.
     */
    protected boolean isVisiable = false;
    protected User mUser;
    private LoginObserverDyComponent mLoginObserverDyComponent;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mUser = (User) CC.obtainBuilder("component_user")
                .setActionName("user_get_user")
                .build()
                .call()
                .getDataItem("user_key_user");
        startListenLoginState();
    }

    @Override
    public void onResume() {
        super.onResume();
        isVisiable = true;
    }

    @Override
    public void onPause() {
        super.onPause();
        isVisiable = false;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        stopListenLoginState();
    }

    @Override
    public void refreshLoginUser(User user) {
        mUser = user;
    }

    @Override
    public boolean isRefreshLoginUserRunOnMainThread() {
        return true;
    }

    /**
     * Creates the observer lazily on the first call and starts it on every call; stop is skipped
     * when it was never created.
     */
    protected void startListenLoginState() {
        if (mLoginObserverDyComponent == null) {
            mLoginObserverDyComponent = new LoginObserverDyComponent(this);
        }
        mLoginObserverDyComponent.start();

    }


    protected void stopListenLoginState() {
        if (mLoginObserverDyComponent != null) {
            mLoginObserverDyComponent.stop();
        }
    }
}
