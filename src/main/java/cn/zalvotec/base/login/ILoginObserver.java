/*
 * Receives refreshed login users and says whether each delivery must happen on the main thread.
 */
package cn.zalvotec.base.login;

import cn.zalvotec.base.bean.User;

public interface ILoginObserver {
    void refreshLoginUser(User user);

    boolean isRefreshLoginUserRunOnMainThread();
}
