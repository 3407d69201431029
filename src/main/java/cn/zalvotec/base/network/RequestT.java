/*
 * Sends one form-encoded POST per subscription and turns the JSON answer into the subclass's
 * result type. request() wraps the work in a cold Observable: the url is sBaseUrl plus getUrl(),
 * the body comes from the params added so far, post sends it and parse reads it. Subclasses fix T
 * by extending RequestT with a concrete type argument, which resultType reads by reflection.
 */
package cn.zalvotec.base.network;

import android.content.Context;

import com.google.gson.Gson;

import io.reactivex.Observable;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.Callable;

/**
 * One call of the web API: the params are posted as a form to sBaseUrl + getUrl(), and the JSON
 * answer is parsed into T, the type that the subclass gives RequestT.
 */
public abstract class RequestT<T> {
    /**
     * Read when each subscription runs, so a later init affects every request sent after it.
     */
    public static String sBaseUrl = "http://webapi.example:81/";
    /**
     * Insertion order is kept in the body; adding the same key twice keeps the last value in the
     * first place.
     */
    private final Map<String, String> mParams = new LinkedHashMap<>();

    public static void init(String url, Context context) {
        sBaseUrl = url;
    }

    /** The endpoint's path, relative to sBaseUrl. */
    public abstract String getUrl();

    public void addParams(String key, String value) {
        mParams.put(key, value);
    }

    public void addParams(Map<String, String> params) {
        mParams.putAll(params);
    }

    /**
     * Nothing is sent until subscription, and each subscriber triggers its own POST on whatever
     * scheduler it subscribes on.
     */
    public Observable<T> request() {
        return Observable.fromCallable(new Callable<T>() {
            @Override
            public T call() throws Exception {
                String url = sBaseUrl + getUrl();
                return parse(post(url, formBody()));
            }
        });
    }

    /**
     * Joins URL-encoded key=value pairs with '&'; e.g. UserId "5" and Name "a b" give
     * "UserId=5&Name=a+b". A null value goes through String.valueOf and is sent as the text
     * "null".
     */
    protected String formBody() throws IOException {
        StringBuilder body = new StringBuilder();
        for (Map.Entry<String, String> param : mParams.entrySet()) {
            if (body.length() > 0) {
                body.append('&');
            }
            body.append(URLEncoder.encode(param.getKey(), "UTF-8")).append('=')
                    .append(URLEncoder.encode(String.valueOf(param.getValue()), "UTF-8"));
        }
        return body.toString();
    }

    protected String post(String url, String body) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(20000);
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body.getBytes(StandardCharsets.UTF_8));
            }
            // Any status other than 200 becomes an IOException, which reaches the subscriber's
            // error path.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + connection.getResponseCode() + " from " + url);
            }
            ByteArrayOutputStream answer = new ByteArrayOutputStream();
            try (InputStream in = connection.getInputStream()) {
                byte[] buffer = new byte[8192];
                // Copies the answer in 8 KB chunks until read returns no bytes.
                for (int n; (n = in.read(buffer)) > 0; ) {
                    answer.write(buffer, 0, n);
                }
            }
            return answer.toString("UTF-8");
        } finally {
            // In finally, so the connection is released on errors as well as on success.
            connection.disconnect();
        }
    }

    protected T parse(String body) {
        return new Gson().fromJson(body, resultType());
    }

    /**
     * Walks up from the runtime class to the class whose generic superclass is RequestT<X> and
     * returns X; e.g. for AgentListRequest it finds List<AgentModel>, so Gson builds AgentModel
     * objects instead of plain maps.
     */
    private Type resultType() {
        Class<?> type = getClass();
        while (!(type.getGenericSuperclass() instanceof ParameterizedType)
                || ((ParameterizedType) type.getGenericSuperclass()).getRawType() != RequestT.class) {
            type = type.getSuperclass();
        }
        return ((ParameterizedType) type.getGenericSuperclass()).getActualTypeArguments()[0];
    }
}
