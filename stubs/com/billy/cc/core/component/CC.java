package com.billy.cc.core.component;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Stand-in for the CC component bus, which is not served. Components are registered by name, and
 * a call runs the named component's onCall with the action and params of the builder.
 */
public class CC {
    private static final Map<String, IComponent> COMPONENTS = new ConcurrentHashMap<>();
    private static final Map<String, CC> PENDING = new ConcurrentHashMap<>();
    private static final AtomicInteger IDS = new AtomicInteger();
    private static final ExecutorService ASYNC = Executors.newCachedThreadPool();
    private static Context sContext;

    private final String componentName;
    private final String callId = "cc_" + IDS.incrementAndGet();
    private final Map<String, Object> params = new HashMap<>();
    private String actionName;
    private Context context;
    private Activity cancelWith;
    private CCResult result;

    private CC(String componentName) {
        this.componentName = componentName;
    }

    public static void init(Context context) {
        sContext = context.getApplicationContext();
    }

    public static void registerComponent(IComponent component) {
        COMPONENTS.put(component.getName(), component);
    }

    public static void unregisterComponent(IComponent component) {
        COMPONENTS.remove(component.getName(), component);
    }

    public static Builder obtainBuilder(String componentName) {
        return new Builder(componentName);
    }

    /** Hands the result of a call to its caller; later results for the same call are dropped. */
    public static void sendCCResult(String callId, CCResult result) {
        CC cc = PENDING.remove(callId);
        if (cc != null) {
            synchronized (cc) {
                cc.result = result == null ? CCResult.error("null result") : result;
                cc.notifyAll();
            }
        }
    }

    public String getActionName() {
        return actionName;
    }

    public String getCallId() {
        return callId;
    }

    public Context getContext() {
        return context != null ? context : sContext;
    }

    public Object getParamItem(String key) {
        return params.get(key);
    }

    /** Runs the component on this thread and waits for its result. */
    public CCResult call() {
        IComponent component = COMPONENTS.get(componentName);
        if (component == null) {
            return CCResult.error("no component named " + componentName);
        }
        PENDING.put(callId, this);
        boolean later = component.onCall(this);
        synchronized (this) {
            if (result == null && !later) {
                PENDING.remove(callId);
                result = CCResult.error("component " + componentName + " sent no result");
            }
            while (result == null) {
                try {
                    wait();
                } catch (InterruptedException e) {
                    return CCResult.error("interrupted");
                }
            }
            return result;
        }
    }

    /** Runs the component off the main thread and hands its result to the callback on the main thread. */
    public void callAsyncCallbackOnMainThread(final IComponentCallback callback) {
        final Handler main = new Handler(Looper.getMainLooper());
        ASYNC.execute(new Runnable() {
            @Override
            public void run() {
                final CCResult ccResult = call();
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        // Here a destroyed activity only stops the callback from running after the
                        // call has already finished. The CC library instead cancels the call
                        // itself when that activity is destroyed.
                        if (callback != null && (cancelWith == null || !cancelWith.isDestroyed())) {
                            callback.onResult(CC.this, ccResult);
                        }
                    }
                });
            }
        });
    }

    public static class Builder {
        private final CC cc;

        private Builder(String componentName) {
            cc = new CC(componentName);
        }

        public Builder setActionName(String actionName) {
            cc.actionName = actionName;
            return this;
        }

        public Builder addParam(String key, Object value) {
            cc.params.put(key, value);
            return this;
        }

        public Builder setContext(Context context) {
            cc.context = context;
            return this;
        }

        public Builder cancelOnDestroyWith(Activity activity) {
            cc.cancelWith = activity;
            return this;
        }

        public CC build() {
            return cc;
        }
    }
}
