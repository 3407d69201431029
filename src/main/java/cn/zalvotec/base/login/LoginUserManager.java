/*
 * Delivers each refreshed User to every started observer. LoginObserverDyComponent.start adds a
 * component and stop removes it; refreshLoginUser walks the list and either calls the observer at
 * once or posts the call to the main looper, depending on the observer's answer and the calling
 * thread.
 */
package cn.zalvotec.base.login;

import android.os.Handler;
import android.os.Looper;

import cn.zalvotec.base.bean.User;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** Hands a refreshed login user to every started observer. */
public class LoginUserManager {
    /**
     * Copy-on-write, so a start or stop during a refresh does not disturb the loop that is
     * running.
     */
    private static final List<LoginObserverDyComponent> sObservers = new CopyOnWriteArrayList<>();

    static void add(LoginObserverDyComponent component) {
        // Skips a component that is already present, so a second start does not make it receive
        // each refresh twice.
        if (!sObservers.contains(component)) {
            sObservers.add(component);
        }
    }

    static void remove(LoginObserverDyComponent component) {
        sObservers.remove(component);
    }

    public static void refreshLoginUser(final User user) {
        Handler main = new Handler(Looper.getMainLooper());
        for (final LoginObserverDyComponent component : sObservers) {
            if (component.mObserver.isRefreshLoginUserRunOnMainThread() && Looper.myLooper() != Looper.getMainLooper()) {
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        // Checked again on the main thread because the component may have been
                        // stopped between the post and the run.
                        if (sObservers.contains(component)) {
                            component.mObserver.refreshLoginUser(user);
                        }
                    }
                });
            } else {
                component.mObserver.refreshLoginUser(user);
            }
        }
    }
}
