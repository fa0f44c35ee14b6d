package com.sollarix.psdk.task;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Result of an ApiTask request: onResponse for code 0, onFailed otherwise.
 */
public abstract class ApiListener {
    public abstract void onResponse(JSONObject data) throws JSONException;

    public void onFailed(int code, String msg, JSONObject data) {
    }

    public void onCompleted() {
    }
}
