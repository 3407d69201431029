/*
 * Starts one server request per getter call on a computation thread and posts the result into
 * LiveData the repository keeps. getAgentList and getDeviceList return the same LiveData object
 * every time, so observers from an earlier call also receive later results. mIsLoading is shared
 * by both getters: each load sets it true at the start and false when it succeeds or fails.
 */
package cn.zalvotec.device.data;

import android.annotation.SuppressLint;
import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MutableLiveData;

import cn.zalvotec.base.bean.Device;
import cn.zalvotec.base.bean.User;
import cn.zalvotec.base.network.AndroidSchedulers;
import cn.zalvotec.base.network.RequestT;
import cn.zalvotec.base.utils.LogUtil;
import cn.zalvotec.device.data.remote.AgentListRequest;
import cn.zalvotec.device.data.remote.DeviceListRequest;
import cn.zalvotec.device.data.remote.model.AgentModel;

import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.List;

/** Loads agents and devices from the server; each getter feeds the same LiveData on every call. */
public class DeviceRepository {
    /**
     * One flag for all loads, set true by each start and false by each finish.
     */
    private MutableLiveData<Boolean> mIsLoading = new MutableLiveData<>();
    private MutableLiveData<List<AgentModel>> mAgentList = new MutableLiveData<>();
    private MutableLiveData<List<Device>> mDeviceList = new MutableLiveData<>();

    public LiveData<Boolean> getIsLoading() {
        return mIsLoading;
    }

    public LiveData<List<AgentModel>> getAgentList(User user) {
        AgentListRequest request = new AgentListRequest();
        request.addParams("UserId", user.UserId);
        load(request, mAgentList);
        return mAgentList;
    }

    /** agentId 0 loads the user's own devices, otherwise that agent's devices. */
    public LiveData<List<Device>> getDeviceList(User user, int agentId) {
        DeviceListRequest request = new DeviceListRequest();
        request.addParams("UserId", user.UserId);
        request.addParams("AgentID", String.valueOf(agentId));
        load(request, mDeviceList);
        return mDeviceList;
    }

    @SuppressLint("CheckResult")
    private <T> void load(RequestT<T> request, final MutableLiveData<T> liveData) {
        // setValue must be called on the main thread, so the getters must be called there too.
        mIsLoading.setValue(true);
        // The request runs on the computation pool and its result comes back through the
        // main-looper scheduler, where setValue is allowed.
        request.request().subscribeOn(Schedulers.computation()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<T>() {
                    @Override
                    public void accept(T t) {
                        mIsLoading.setValue(false);
                        // The flag is cleared before the data is set, so list observers already
                        // see loading as false.
                        liveData.setValue(t);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) {
                        mIsLoading.setValue(false);
                        // A failure only clears the flag and logs; the list LiveData keeps its
                        // previous value.
                        LogUtil.e(throwable.getMessage());
                    }
                });
    }
}
