/*
 * Sends one encrypted JSON POST per call and reports the result to an ApiListener. post shows the
 * optional dialog, copies the caller's params and then runs a Task. The Task's doInBackground
 * builds the URL, adds shared device and game fields through assembleParams, and RSA-encrypts the
 * JSON into a "content" wrapper. It then sends the request and decrypts the reply. onSuccess,
 * onFail or onCancel closes the dialog and maps the outcome to onResponse or onFailed. The static
 * extJson keeps the "extra" object of the last decrypted reply, and later requests send it back as
 * "extMap".
 */
package com.sollarix.csdk.contro;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.util.ArrayMap;

import com.sollarix.psdk.SollaRix;
import com.sollarix.psdk.task.ApiListener;
import com.sollarix.utils.ResourceHelper;
import com.sollarix.utils.RsaUtil;
import com.sollarix.utils.SDKLogger;
import com.sollarix.utils.SDKUtils;
import com.sollarix.utils.async.Task;
import com.sollarix.utils.async.TaskScheduler;
import com.sollarix.utils.oaid.DeviceIdentifier;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ApiTask {
    private static final String RESPONSE_STATUS = "code";
    private static final String RESPONSE_MSG = "msg";
    private static final String RESPONSE_DATA = "data";
    private static final int RESPONSE_STATUS_OK = 0;
    private static final String TAG = ApiTask.class.getSimpleName();
    /**
     * Shared by all requests: overwritten by each reply that decrypts, left as is when a reply
     * fails, and read by assembleParams. A reply without "extra" sets it to null, so the next
     * request sends "" for extMap.
     */
    private static JSONObject extJson;

    public static void post(final Context context, final String url, Map<String, Object> params, Dialog dialog, final ApiListener listener) {
        if (dialog != null)
            dialog.show();
        // Working on a copy leaves the caller's map untouched when assembleParams adds fields.
        final Map<String, Object> postParams = new ArrayMap<>();
        if (params != null) {
            postParams.putAll(params);
        }
        TaskScheduler.execute(new Task<JSONObject>() {
            @Override
            public JSONObject doInBackground() throws InterruptedException {
                String fullUrl = url;
                // Relative paths such as "/user/sdk/init" are appended to the default host.
                if (!url.startsWith("http")){
                    fullUrl = "https://fs.sdkapi.example" + url;
                    // This rewrites the "fs" of the default host; absolute URLs are left as given.
                    fullUrl = fullUrl.replaceFirst("fs","zs");
                }
                SDKLogger.d(TAG, "URL: " + fullUrl);

                // This runs after putAll, so a caller key that shares a name with a shared field,
                // such as "gameId" or "version", is overwritten; only "extra" keeps a value the
                // caller set.
                assembleParams(context, postParams);
                String json = map2jsonStr(postParams);
                SDKLogger.d(TAG, "Request keys: " + postParams.keySet());
                try {
                    // Request and response bodies are RSA-encrypted inside a "content" field
                    // Built by concatenation, so the encrypted text must hold no characters that
                    // need JSON escaping.
                    json = "{\"content\":\""+RsaUtil.rsaEncrypt(json)+"\"}";
                    json = SDKUtils.httpConnect(fullUrl, "POST", "application/json", json);
                    // A null body from httpConnect becomes a null result, which onSuccess reports
                    // with code -1.
                    if (json == null) {
                        return null;
                    }else{
                        // The reply must be a JSON object whose "content" holds the encrypted
                        // text; any parse or decrypt error falls into the catch below and also
                        // yields null.
                        String decrypted = RsaUtil.rsaDecrypt(new JSONObject(json).getString("content"));
                        SDKLogger.d(TAG, "Response received, length: " + decrypted.length());
                        JSONObject result = new JSONObject(decrypted);
                        extJson = result.optJSONObject("extra");
                        return result;
                    }
                } catch (Exception e) {
                    SDKLogger.d(TAG,"Exception: "+e.getLocalizedMessage());
                    e.printStackTrace();
                    return null;
                }
            }

            @Override
            public void onSuccess(JSONObject response) {
                if (dialog != null && dialog.isShowing())
                    dialog.dismiss();
                // Without a listener the dialog is still closed, but nothing else happens.
                if (listener == null) return;
                if (response != null) {
                    try {
                        // A reply that lacks "code", or that has a nonzero code but no "msg",
                        // throws JSONException and is reported as -2.
                        int status = response.getInt(RESPONSE_STATUS);
                        if (status == RESPONSE_STATUS_OK) {
                            listener.onResponse(response.optJSONObject(RESPONSE_DATA));
                        } else {
                            listener.onFailed(status, response.getString(RESPONSE_MSG), response.optJSONObject(RESPONSE_DATA));
                        }
                    } catch (JSONException e) {
                        SDKLogger.d(TAG, "Http response body wasn't json format!");
                        listener.onFailed(-2, ResourceHelper.getStringById(context,"ffunc_http_error"), null);
                        e.printStackTrace();
                    }
                } else {
                    SDKLogger.d(TAG, "Http connect exception or http code wasn't 200!");
                    // Both branches report -1; only the message tells a cancelled task apart from
                    // a failed request.
                    if (this.isCanceled()) {
                        listener.onFailed(-1, "Api task was cancelled!", null);
                    } else {
                        listener.onFailed(-1, ResourceHelper.getStringById(context,"ffunc_http_error"), null);
                    }
                }
                // onCompleted follows either callback on this path only; onFail and onCancel end
                // after onFailed without calling it.
                listener.onCompleted();
            }

            @Override
            public void onFail(Throwable throwable) {
                if (dialog != null && dialog.isShowing())
                    dialog.dismiss();
                SDKLogger.d(TAG, "api task failed: " + throwable.getLocalizedMessage());
                if (listener == null) return;
                listener.onFailed(-1, "Api task was failed!", null);
            }

            @Override
            public void onCancel() {
                if (dialog != null && dialog.isShowing())
                    dialog.dismiss();
                if (listener == null) return;
                listener.onFailed(-1, "Api task was cancelled!", null);
            }
        });
    }

    public static void assembleParams(Context context, Map<String, Object> params) {
        if (params == null) {
            params = new ArrayMap<>();
        }
        params.put("gameId", SollaRix.getInstance().getGameId());
        // Uses the "ffpSDKId" value from the channel params, or 1002 when that key is absent or
        // not a number.
        params.put("sdkTypeId", SollaRix.getInstance().getChannelParams().optInt("ffpSDKId",1002));
        params.put("subChannelId", SollaRix.getInstance().getChannelId());
        params.put("idfa", SDKUtils.getUUID(context));
        params.put("imei", SDKUtils.getIMEI(context,true));
        params.put("androidId", SDKUtils.getAndroidID(context));
        // The device id falls back to DeviceIdentifier.getOAID() when getIMEI gives null or "".
        String deviceID = SDKUtils.getIMEI(context);
        if (TextUtils.isEmpty(deviceID)) {
            deviceID = DeviceIdentifier.getOAID();
        }
        params.put("deviceId",deviceID);
        params.put("macAddress", SDKUtils.getMacAddress(context));
        params.put("model", SDKUtils.getModel());
        if (SDKUtils.isHarmonyOs()){
            // For example, release "10" with Harmony version "2.0" gives "AND10+Harmony2.0".
            params.put("release", "AND"+SDKUtils.getRelease()+"+"+"Harmony"+SDKUtils.getHarmonyVersion());
        }else{
            params.put("release", "AND"+SDKUtils.getRelease());
        }
        params.put("version", "5.3.1");
        params.put("session", SDKUtils.getSession());
        // Keeps a caller-supplied "extra" and otherwise sends "".
        params.put("extra", params.containsKey("extra")?params.get("extra"):"");
        params.put("extMap",extJson==null?"":extJson.toString());
    }

    public static String map2jsonStr(Map<String, Object> params) {
        if (params == null) return "";
        JSONObject json = new JSONObject(params);
        return json.toString();
    }

    /**
     * {a=1, b="x y"} gives "a=1&b=x+y", and a null value gives "key=". Order follows keySet. An
     * empty map gives "".
     */
    public static String map2formStr(Map<String, Object> params) {
        if (params == null) return "";
        String formData = "";
        for (String key : params.keySet()) {
            String val = "";
            if (params.get(key) != null) {
                try {
                    // If encoding throws, val stays "" and the pair becomes "key=".
                    val = URLEncoder.encode(String.valueOf(params.get(key)), "UTF-8");
                } catch (UnsupportedEncodingException ignored) {
                }
            }
            formData += key + "=" + val + "&";
        }
        // Each pair ends in "&", so the last one is cut off; an empty string skips the substring.
        return formData.isEmpty() ? formData : formData.substring(0, formData.lastIndexOf("&"));
    }
}
