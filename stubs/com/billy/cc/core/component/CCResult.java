package com.billy.cc.core.component;

import java.util.HashMap;
import java.util.Map;

/** Stand-in for the CC component bus: the result of one call. */
public class CCResult {
    private final boolean success;
    private final String errorMessage;
    private final Map<String, Object> data = new HashMap<>();

    private CCResult(boolean success, String errorMessage) {
        this.success = success;
        this.errorMessage = errorMessage;
    }

    public static CCResult success() {
        return new CCResult(true, null);
    }

    public static CCResult success(String key, Object value) {
        CCResult result = success();
        result.data.put(key, value);
        return result;
    }

    /**
     * An error here carries only a message. The library's CCResult also gives each result a
     * numeric code.
     */
    public static CCResult error(String message) {
        return new CCResult(false, message);
    }

    public boolean isSuccess() {
        return success;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public Object getDataItem(String key) {
        return data.get(key);
    }
}
