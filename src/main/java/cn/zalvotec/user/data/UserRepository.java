/*
 * Runs the interactive login and password change for the user module's UI and exposes their
 * outcome as LiveData. login checks connectivity, sends the request, and applies the same ladder
 * as the silent login in ComponentUser. It posts either the server's user, a failed user carrying
 * only a message, or a success. On success, loginSuccess updates ComponentUser.sUser, the account
 * database and the saved auto-login JSON. mIsLoading is set true before each request and false on
 * each final outcome, though not on the offline early return.
 */
package cn.zalvotec.user.data;

import android.annotation.SuppressLint;
import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MutableLiveData;
import android.content.Context;

import cn.zalvotec.base.base.BaseModel;
import cn.zalvotec.base.bean.User;
import cn.zalvotec.base.network.AndroidSchedulers;
import cn.zalvotec.base.network.RequestT;
import cn.zalvotec.base.utils.LogUtil;
import cn.zalvotec.base.utils.NetworkUtil;
import cn.zalvotec.base.utils.SPUtil;
import cn.zalvotec.base.utils.ToastHelper;
import cn.zalvotec.user.ComponentUser;
import cn.zalvotec.user.R;
import cn.zalvotec.user.data.local.UserBean;
import cn.zalvotec.user.data.local.UserDatabase;
import cn.zalvotec.user.data.remote.LoginRequest;
import cn.zalvotec.user.data.remote.ModifyPswRequest;

import com.google.gson.Gson;

import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UserRepository {
    /**
     * Each of these is a single instance returned by every call, so observers see the outcome of
     * whichever request finished last.
     */
    private MutableLiveData<User> mUserData = new MutableLiveData<>();
    private MutableLiveData<Boolean> mIsLoading = new MutableLiveData<>();
    private MutableLiveData<BaseModel> mModifyPsw = new MutableLiveData<>();
    /**
     * Same retry flag as in ComponentUser, but kept per repository instance.
     */
    boolean defailTwice = false;
    private Context mContext;

    public UserRepository(Context context) {
        mContext = context;
    }


    @SuppressLint("CheckResult")
    public LiveData<User> login(final Map<String, String> params) {
        // Offline: shows a toast and returns the LiveData unchanged, without touching mIsLoading.
        if (!NetworkUtil.checkNetwork(mContext)) {
            ToastHelper.showToast(mContext.getResources().getString(R.string.toast_cannot_connect_the_network));
            return mUserData;
        }
        LoginRequest loginRequest = new LoginRequest();
        loginRequest.addParams(params);
        mIsLoading.setValue(true);
        loginRequest.request()
                .subscribeOn(Schedulers.computation())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<User>() {
                    @Override
                    public void accept(User userModel) {
                        if (userModel.IsSuccess && userModel.ExtraData != null) {
                            User extraData = userModel.ExtraData;
                            if (extraData.ApiUrl != null && !extraData.ApiUrl.isEmpty()) {
                                // Follows the server-supplied host: save it, re-init RequestT and
                                // resend the same params; defailTwice is reset so the new host
                                // gets its own retry.
                                if (!RequestT.sBaseUrl.equalsIgnoreCase(extraData.ApiUrl)) {
                                    defailTwice = false;
                                    SPUtil.putString("qipa_url", extraData.ApiUrl);
                                    RequestT.init(extraData.ApiUrl, mContext);
                                    login(params);
                                } else {
                                    loginSuccess(userModel);
                                }
                            } else {
                                loginSuccess(userModel);
                            }
                        } else if (!userModel.IsSuccess) {
                            // Second failure on the fallback host ends the ladder, and the
                            // server's failed user, with its Msg, is posted unchanged.
                            if (defailTwice) {
                                if (RequestT.sBaseUrl.equalsIgnoreCase("http://webapi.example:81/")) {
                                    mIsLoading.setValue(false);
                                    mUserData.setValue(userModel);
                                } else {
                                    defailTwice = false;
                                    RequestT.init("http://webapi.example:81/", mContext);
                                    login(params);
                                }
                            } else {
                                login(params);
                                defailTwice = true;
                            }
                        } else {
                            // a success without user data logs nobody in
                            loginError();
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        LogUtil.e(throwable.getMessage());
                        loginError();
                    }
                });
        return mUserData;
    }

    /**
     * Posts a blank user whose only content is the network-error text, so observers can tell a
     * failure by the missing ExtraData.
     */
    private void loginError() {
        mIsLoading.setValue(false);
        User failed = new User();
        failed.Msg = mContext.getResources().getString(R.string.text_network_error);
        mUserData.setValue(failed);
    }

    private void loginSuccess(User userModel) {
        mIsLoading.setValue(false);
        mUserData.setValue(userModel);
        // Requires ComponentUser.sUser to be set already, since its password is copied onto the
        // server's user before that user replaces it.
        userModel.ExtraData.password = ComponentUser.sUser.password;
        ComponentUser.sUser = userModel.ExtraData;
        String account = ComponentUser.sUser.Account;
        String password = ComponentUser.sUser.password;
        String role = ComponentUser.sUser.Role;
        String userId = ComponentUser.sUser.UserId;
        // This account is kept out of the account list; others are stored with the account
        // lower-cased.
        if (!"sampleaccount".equalsIgnoreCase(account)) {
            UserBean userBean = new UserBean(account.toLowerCase(), password, userId, role);
            insertUser(userBean);
        }
        Gson gson = new Gson();
        String params = gson.toJson(ComponentUser.sUser);
        // Saving the merged user, password included, is what lets ComponentUser's silent login run
        // later.
        SPUtil.putString("auto_login_key", params);
    }

    public LiveData<Boolean> isLoading() {
        return mIsLoading;
    }

    /**
     * Reads straight from the database, so the list updates whenever insertUser or deleteUser
     * change it.
     */
    public LiveData<List<UserBean>> getUserList() {
        return UserDatabase.getInstance(mContext).getUserList();
    }

    public void insertUser(UserBean userBean) {
        UserDatabase.getInstance(mContext).insertUser(userBean);
    }

    public void deleteUser(UserBean userBean) {
        UserDatabase.getInstance(mContext).deleteUser(userBean);
    }

    @SuppressLint("CheckResult")
    public LiveData<BaseModel> modifyPsw(String checkPsw) {
        ModifyPswRequest modifyPswRequest = new ModifyPswRequest();
        Map<String, String> params = new HashMap<>();
        // The old password is the one held in ComponentUser.sUser, and both new-password fields
        // get the same value.
        params.put("Account", ComponentUser.sUser.Account);
        params.put("OldPassword", ComponentUser.sUser.password);
        params.put("NewPassword", checkPsw);
        params.put("ConfirmPassword", checkPsw);
        modifyPswRequest.addParams(params);
        mIsLoading.setValue(true);
        modifyPswRequest.request()
                .subscribeOn(Schedulers.computation())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<BaseModel>() {
                    @Override
                    public void accept(BaseModel baseModel) throws Exception {
                        mIsLoading.setValue(false);
                        mModifyPsw.setValue(baseModel);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        mIsLoading.setValue(false);
                        LogUtil.e(throwable.getMessage());
                        BaseModel baseModel = new BaseModel();
                        baseModel.Msg = mContext.getResources().getString(R.string.text_network_error);
                        mModifyPsw.setValue(baseModel);
                    }
                });
        return mModifyPsw;
    }
}
