/*
 * String map of request parameters; putParam is a plain put, so a later value replaces an earlier
 * one.
 */
package com.alrerix.xiaomi.request;

import java.util.HashMap;

public class RequestParams extends HashMap<String, String> {

    public void putParam(String key, String value) {
        put(key, value);
    }
}
