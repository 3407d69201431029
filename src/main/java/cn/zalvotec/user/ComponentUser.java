/*
 * Provides the user component that other modules reach through CC action names, and keeps the
 * logged-in user in the static sUser. The action names cover handing out the main fragment,
 * opening the login screen, logging out, reporting the current user, listing saved accounts, and a
 * silent login from the saved "auto_login_key" JSON. The silent login retries along a fixed
 * ladder: it follows a server-supplied ApiUrl, then repeats once on the same base URL, then falls
 * back to a fixed base URL. On success, loginSuccess updates sUser, the saved JSON,
 * LoginUserManager and the account database.
 */
package cn.zalvotec.user;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import cn.zalvotec.base.bean.User;
import cn.zalvotec.base.login.LoginUserManager;
import cn.zalvotec.base.network.RequestT;
import cn.zalvotec.base.utils.LogUtil;
import cn.zalvotec.base.utils.Md5Util;
import cn.zalvotec.base.utils.SPUtil;
import cn.zalvotec.user.data.local.UserBean;
import cn.zalvotec.user.data.local.UserDatabase;
import cn.zalvotec.user.data.remote.LoginRequest;
import cn.zalvotec.user.ui.LoginActivity;
import cn.zalvotec.user.ui.MainFragment;

import com.billy.cc.core.component.CC;
import com.billy.cc.core.component.CCResult;
import com.billy.cc.core.component.IComponent;
import com.google.gson.Gson;

import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ComponentUser implements IComponent {
    /**
     * Process-wide current user. It is read and replaced here and also by UserRepository, which
     * copies its password on login and uses it as the old password when changing it.
     */
    public static User sUser;
    private Gson mGson;
    /**
     * Records that one failed attempt on the current base URL has already been retried, so the
     * next failure moves on to the fallback base URL or gives up.
     */
    boolean defailTwice = false;

    @Override
    public String getName() {
        return "component_user";
    }

    @Override
    public boolean onCall(CC cc) {
        // Created on the first call and reused for every later JSON restore.
        if (mGson == null) {
            mGson = new Gson();
        }
        String actionName = cc.getActionName();
        switch (actionName) {
            case "user_get_main_fragment":
                MainFragment mainFragment = new MainFragment();
                CC.sendCCResult(cc.getCallId(), CCResult.success("user_key_main_fragment", mainFragment));
                // The result was already sent above, so returning false tells CC not to wait for
                // an asynchronous one.
                return false;
            case "user_open_login":
                // Forgets both the in-memory user and the saved JSON, so a later
                // "user_login_without_interface" or "user_get_user" cannot restore the old
                // account.
                sUser = null;
                SPUtil.putString("auto_login_key", "");
                openLogin(cc);
                break;
            case "user_logout":
                //取消自启动msg_service
                sUser = null;
                // Stops the message service, clears auto login and cancels every notification of
                // this app before the login screen opens; afterwards control falls through to the
                // shared success result at the end of the switch.
                CC.obtainBuilder("component_msg")
                        .setActionName("msg_stop_msg_service")
                        .build()
                        .call();
                //清除自动登录
                SPUtil.putString("auto_login_key", "");
                //清除消息通知
                NotificationManager notificationManager = (NotificationManager) cc.getContext()
                        .getSystemService(Context.NOTIFICATION_SERVICE);
                notificationManager.cancelAll();
                //打开登录
                openLogin(cc);
                break;
            case "user_login_without_interface":
                loginWithoutInterface(cc);
                // Returning true keeps the CC call open until the subscriber in
                // loginWithoutInterface sends the result from another thread.
                return true;
            case "user_get_user":
                // Restores the user from the saved JSON when none is held, or when the held one
                // has no AgentID.
                if (sUser == null || sUser.AgentID == null) {
                    String key = SPUtil.getString("auto_login_key", "");
                    sUser = mGson.fromJson(key, User.class);
                }
                CC.sendCCResult(cc.getCallId(), CCResult.success("user_key_user", sUser));
                return false;
            case "user_get_login_users":
                //用户列表去除当前登录的用户
                List<UserBean> users = UserDatabase.getInstance(cc.getContext()).getUsers();
                ArrayList<User> userList = new ArrayList<>();
                //防止异常
                if (sUser == null) {
                    String key = SPUtil.getString("auto_login_key", "");
                    sUser = mGson.fromJson(key, User.class);
                }
                for (UserBean user : users) {
                    // Accounts are compared without regard to case, so "Abc" in the database hides
                    // the current user "abc"; with no current user, every saved account is
                    // returned.
                    if (sUser == null || !user.account.equalsIgnoreCase(sUser.Account))
                        userList.add(new User(user.account, user.password));
                }
                CC.sendCCResult(cc.getCallId(), CCResult.success("user_key_users", userList));
                return false;
        }
        CC.sendCCResult(cc.getCallId(), CCResult.success());
        return false;
    }

    private void openLogin(CC cc) {
        Context context = cc.getContext();
        Intent intent = new Intent(context, LoginActivity.class);
        // Starting an activity from a non-Activity context, such as the application context,
        // requires a new task.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @SuppressLint("CheckResult")
    private void loginWithoutInterface(final CC cc) {
        // Requires a saved user JSON with Account and password; the plain saved password is
        // MD5-encoded only for the request.
        String key = SPUtil.getString("auto_login_key", "");
        final User user = mGson.fromJson(key, User.class);
        Map<String, String> params = new HashMap<>();
        params.put("Account", user.Account);
        params.put("password", Md5Util.encode(user.password));
        params.put("loginType", "1");
        params.put("ver", "20160502");
        LoginRequest loginRequest = new LoginRequest();
        loginRequest.addParams(params);
        loginRequest.request()
                .subscribeOn(Schedulers.computation())
                .subscribe(new Consumer<User>() {
                    @Override
                    public void accept(User userModel) throws Exception {
                        if (userModel.IsSuccess && userModel.ExtraData != null) {
                            User extraData = userModel.ExtraData;
                            if (extraData.ApiUrl != null && !extraData.ApiUrl.isEmpty()) {
                                // The server named a different API host: the flag is reset, the
                                // host is saved under "qipa_url", RequestT is re-pointed and the
                                // same login is sent again there.
                                if (!RequestT.sBaseUrl.equalsIgnoreCase(extraData.ApiUrl)) {
                                    defailTwice = false;
                                    SPUtil.putString("qipa_url", extraData.ApiUrl);
                                    RequestT.init(extraData.ApiUrl, cc.getContext());
                                    loginWithoutInterface(cc);
                                } else {
                                    extraData.password = user.password;
                                    loginSuccess(extraData, cc);
                                }
                            } else {
                                extraData.password = user.password;
                                loginSuccess(extraData, cc);
                            }
                        } else if (!userModel.IsSuccess) {
                            // Failure ladder: first failure → retry and set the flag; second
                            // failure on another host → reset the flag, switch to the fallback
                            // base URL and retry; second failure on the fallback → clear the saved
                            // login and return the server message as an error.
                            if (defailTwice) {
                                if (RequestT.sBaseUrl.equalsIgnoreCase("http://webapi.example:81/")) {
                                    LogUtil.e("无界面登录失败:" + userModel.Msg);
                                    SPUtil.putString("auto_login_key", "");
                                    CC.sendCCResult(cc.getCallId(), CCResult.error(userModel.Msg));
                                } else {
                                    defailTwice = false;
                                    RequestT.init("http://webapi.example:81/", cc.getContext());
                                    loginWithoutInterface(cc);
                                }
                            } else {
                                loginWithoutInterface(cc);
                                defailTwice = true;
                            }
                        } else {
                            // Success without ExtraData yields an error carrying the server
                            // message.
                            CC.sendCCResult(cc.getCallId(), CCResult.error(userModel.Msg));
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        LogUtil.e("无界面登录异常:" + throwable.getMessage());
                        CC.sendCCResult(cc.getCallId(), CCResult.success());
                    }
                });
    }

    private void loginSuccess(User extraData, CC cc) {
        // extraData already carries the plain password from the saved JSON, so re-saving it here
        // keeps the next silent login possible.
        sUser = extraData;
        LogUtil.e("无界面登录成功,刷新登录信息：" + extraData.Account);
        Gson gson = new Gson();
        String params = gson.toJson(extraData);
        SPUtil.putString("auto_login_key", params);
        LoginUserManager.refreshLoginUser(extraData);
        //插入到数据库
        if (!"sampleaccount".equalsIgnoreCase(extraData.Account)) {
            UserBean userBean = new UserBean(extraData.Account.toLowerCase(), extraData.password, extraData.UserId, extraData.Role);
            UserDatabase.getInstance(cc.getContext()).insertUser(userBean);
        }
        CC.sendCCResult(cc.getCallId(), CCResult.success());
    }
}
