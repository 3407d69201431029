/*
 * Exposes the loading flag and the agent list LiveData for a screen. Both come from
 * DeviceRepository when the model is built, so the agent request starts in the constructor and its
 * LiveData lives as long as the ViewModel. Factory exists because the constructor needs a
 * repository and a user.
 */
package cn.zalvotec.device.viewmodel;

import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.ViewModel;
import android.arch.lifecycle.ViewModelProvider;
import android.support.annotation.NonNull;

import cn.zalvotec.base.bean.User;
import cn.zalvotec.device.data.DeviceRepository;
import cn.zalvotec.device.data.remote.model.AgentModel;

import java.util.List;

public class AgentListViewModel extends ViewModel {
    private final LiveData<Boolean> mIsLoading;
    private final LiveData<List<AgentModel>> mAgentList;

    public AgentListViewModel(DeviceRepository repository, User user) {
        mIsLoading = repository.getIsLoading();
        mAgentList = repository.getAgentList(user);
    }

    public LiveData<Boolean> getIsLoading() {
        return mIsLoading;
    }

    public LiveData<List<AgentModel>> getAgentList() {
        return mAgentList;
    }

    public static class Factory extends ViewModelProvider.NewInstanceFactory {
        private final DeviceRepository mRepository;
        private final User mUser;

        public Factory(DeviceRepository repository, User user) {
            mRepository = repository;
            mUser = user;
        }

        @NonNull
        @Override
        @SuppressWarnings("unchecked")
        public <T extends ViewModel> T create(@NonNull Class<T> modelClass) {
            // Ignores modelClass and always builds an AgentListViewModel, so this factory serves
            // only that class.
            return (T) new AgentListViewModel(mRepository, mUser);
        }
    }
}
