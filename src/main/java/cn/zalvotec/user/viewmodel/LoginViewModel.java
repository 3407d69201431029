/*
 * Holds the login screen's state. login() packs the current user's credentials into a parameter
 * map, and each new map makes the repository run a login whose result loginResult() exposes.
 * Saved-account listing, deletion and the loading flag pass straight through to UserRepository.
 */
package cn.zalvotec.user.viewmodel;

import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MutableLiveData;
import android.arch.lifecycle.Transformations;
import android.arch.lifecycle.ViewModel;
import android.arch.lifecycle.ViewModelProvider;
import android.support.annotation.NonNull;

import cn.zalvotec.base.bean.User;
import cn.zalvotec.base.utils.Md5Util;
import cn.zalvotec.user.ComponentUser;
import cn.zalvotec.user.data.UserRepository;
import cn.zalvotec.user.data.local.UserBean;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LoginViewModel extends ViewModel {
    private final UserRepository mRepository;
    private final MutableLiveData<Map<String, String>> mLoginParams = new MutableLiveData<>();
    private final LiveData<User> mLoginResult;

    public LoginViewModel(UserRepository repository) {
        mRepository = repository;
        // switchMap calls login for each new params value and stops forwarding the previous call's
        // LiveData, so only the latest attempt reaches observers; nothing runs until loginResult
        // is observed.
        mLoginResult = Transformations.switchMap(mLoginParams, mRepository::login);
    }

    public LiveData<User> loginResult() {
        return mLoginResult;
    }

    public LiveData<Boolean> isLoading() {
        return mRepository.isLoading();
    }

    public LiveData<List<UserBean>> getUserList() {
        return mRepository.getUserList();
    }

    public void deleteUser(UserBean userBean) {
        mRepository.deleteUser(userBean);
    }

    public void login() {
        Map<String, String> params = new HashMap<>();
        params.put("Account", ComponentUser.sUser.Account);
        // The stored password is MD5-encoded before it goes into the request; both values are read
        // from the static ComponentUser.sUser at call time.
        params.put("password", Md5Util.encode(ComponentUser.sUser.password));
        params.put("loginType", "1");
        params.put("ver", "20160502");
        mLoginParams.setValue(params);
    }

    public static class Factory extends ViewModelProvider.NewInstanceFactory {
        private final UserRepository mRepository;

        public Factory(UserRepository repository) {
            mRepository = repository;
        }

        @NonNull
        @Override
        @SuppressWarnings("unchecked")
        public <T extends ViewModel> T create(@NonNull Class<T> modelClass) {
            // modelClass is not checked: every request to this factory gets a LoginViewModel
            // sharing the one repository.
            return (T) new LoginViewModel(mRepository);
        }
    }
}
