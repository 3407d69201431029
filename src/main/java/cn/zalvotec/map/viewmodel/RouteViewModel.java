/*
 * Exposes the route list and loading flag of a MapRepository to the UI. Every call passes straight
 * through, so the LiveData objects returned are the repository's own. The nested Factory lets
 * ViewModelProvider build it with a repository supplied by the caller.
 */
package cn.zalvotec.map.viewmodel;

import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.ViewModel;
import android.arch.lifecycle.ViewModelProvider;
import android.support.annotation.NonNull;

import cn.zalvotec.map.data.MapRepository;
import cn.zalvotec.map.data.remote.model.RouteListModel;

public class RouteViewModel extends ViewModel {
    private MapRepository mMapRepository;

    public RouteViewModel(MapRepository mapRepository) {
        mMapRepository = mapRepository;
    }

    public LiveData<Boolean> getIsLoading() {
        return mMapRepository.getIsLoading();
    }

    public LiveData<RouteListModel> getRouteList(int pageIndex, int pageSize, String startTime, String endTime, String terId) {
        return mMapRepository.getRouteList(pageIndex, pageSize, startTime, endTime, terId);
    }

    public static class Factory extends ViewModelProvider.NewInstanceFactory {
        private MapRepository mMapRepository;

        public Factory(MapRepository mapRepository) {
            mMapRepository = mapRepository;
        }

        @NonNull
        @Override
        @SuppressWarnings("unchecked")
        public <T extends ViewModel> T create(@NonNull Class<T> modelClass) {
            // Whatever class is asked for, this builds a RouteViewModel around the factory's
            // repository; the cast is unchecked.
            return (T) new RouteViewModel(mMapRepository);
        }
    }
}
