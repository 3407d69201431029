package cn.zalvotec.base.utils;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/** diskIO runs its tasks one at a time, in order; mainThread posts to the main looper. */
public class AppExecutors {
    private static final Executor DISK_IO = Executors.newSingleThreadExecutor();
    private final Executor mMainThread = new Executor() {
        private final Handler mHandler = new Handler(Looper.getMainLooper());

        @Override
        public void execute(Runnable command) {
            mHandler.post(command);
        }
    };

    public Executor diskIO() {
        return DISK_IO;
    }

    public Executor mainThread() {
        return mMainThread;
    }
}
