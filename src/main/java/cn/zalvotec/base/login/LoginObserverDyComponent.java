package cn.zalvotec.base.login;

/** Joins one observer to LoginUserManager between start() and stop(). */
public class LoginObserverDyComponent {
    final ILoginObserver mObserver;

    public LoginObserverDyComponent(ILoginObserver observer) {
        mObserver = observer;
    }

    public void start() {
        LoginUserManager.add(this);
    }

    public void stop() {
        LoginUserManager.remove(this);
    }
}
