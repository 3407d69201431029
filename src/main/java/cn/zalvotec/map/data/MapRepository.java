/*
 * Fetches one page of routes from the server and publishes it through LiveData, together with a
 * loading flag. Every call to getRouteList reuses the same two LiveData objects, so observers from
 * an earlier call also receive later pages. Success and failure both clear the loading flag before
 * setting the page.
 */
package cn.zalvotec.map.data;

import android.annotation.SuppressLint;
import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MutableLiveData;

import cn.zalvotec.base.network.AndroidSchedulers;
import cn.zalvotec.base.utils.LogUtil;
import cn.zalvotec.map.data.remote.RouteListRequest;
import cn.zalvotec.map.data.remote.model.RouteListModel;

import io.reactivex.schedulers.Schedulers;

public class MapRepository {
    private MutableLiveData<Boolean> mIsLoading = new MutableLiveData<>();
    private MutableLiveData<RouteListModel> mRouteList = new MutableLiveData<>();

    public LiveData<Boolean> getIsLoading() {
        return mIsLoading;
    }

    /** Loads one page into the same LiveData on every call; a failed load gives an empty page. */
    @SuppressLint("CheckResult")
    public LiveData<RouteListModel> getRouteList(int pageIndex, int pageSize, String startTime, String endTime, String terId) {
        RouteListRequest request = new RouteListRequest();
        request.addParams("TerId", terId);
        request.addParams("StartTime", startTime);
        request.addParams("EndTime", endTime);
        request.addParams("PageIndex", String.valueOf(pageIndex));
        request.addParams("PageSize", String.valueOf(pageSize));
        // Set on the calling thread before the request starts; setValue must be called on the main
        // thread.
        mIsLoading.setValue(true);
        request.request()
                .subscribeOn(Schedulers.computation())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(routeListModel -> {
                    mIsLoading.setValue(false);
                    mRouteList.setValue(routeListModel);
                }, throwable -> {
                    LogUtil.e(throwable.getMessage());
                    mIsLoading.setValue(false);
                    mRouteList.setValue(new RouteListModel());
                });
        return mRouteList;
    }
}
