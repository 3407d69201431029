package cn.zalvotec.base.network;

import io.reactivex.Observable;

import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;

/** A request whose answer is the body as it comes; request(true, seconds, false) reuses a cached answer. */
public abstract class StringRequest extends RequestT<String> {
    private static final Map<String, Long> sCacheTimes = new ConcurrentHashMap<>();
    private static final Map<String, String> sCache = new ConcurrentHashMap<>();

    @Override
    protected String parse(String body) {
        return body;
    }

    /**
     * @param useCache     whether an answer cached for the same url and params may serve
     * @param cacheSeconds how long a cached answer stays valid
     * @param refresh      true asks the server even when a valid answer is cached
     */
    public Observable<String> request(final boolean useCache, final long cacheSeconds, final boolean refresh) {
        return Observable.fromCallable(new Callable<String>() {
            @Override
            public String call() throws Exception {
                String url = sBaseUrl + getUrl();
                String key = url + "?" + formBody();
                Long time = sCacheTimes.get(key);
                if (useCache && !refresh && time != null && System.currentTimeMillis() - time < cacheSeconds * 1000) {
                    return sCache.get(key);
                }
                String answer = post(url, formBody());
                if (useCache) {
                    sCache.put(key, answer);
                    sCacheTimes.put(key, System.currentTimeMillis());
                }
                return answer;
            }
        });
    }
}
