package cn.zalvotec.base.network;

import cn.zalvotec.base.utils.AppExecutors;

import io.reactivex.Scheduler;
import io.reactivex.schedulers.Schedulers;

public class AndroidSchedulers {
    private static final Scheduler MAIN = Schedulers.from(new AppExecutors().mainThread());

    /** A scheduler that runs its work on the main looper. */
    public static Scheduler mainThread() {
        return MAIN;
    }
}
