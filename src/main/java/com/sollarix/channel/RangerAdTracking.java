/*
 * Forwards SollaRix activation, registration and purchase callbacks for one channel to the AppLog
 * analytics library. The constructor may first replace the SollaRix channel id with the HumeSDK
 * channel, then reads AppId and Controllable from the channel params. An AppId of "0" turns every
 * tracking call into a no-op. AppLog is started by active(), which is reached either from the
 * activity adapter's onCreate when Controllable is false, or from onActive when it is true, so
 * only one of the two paths ever starts it.
 */
package com.sollarix.channel;

import android.text.TextUtils;

import com.bytedance.applog.AppLog;
import com.bytedance.applog.ILogger;
import com.bytedance.applog.IOaidObserver;
import com.bytedance.applog.InitConfig;
import com.bytedance.applog.convert.hume.readapk.HumeSDK;
import com.bytedance.applog.game.GameReportHelper;
import com.sollarix.psdk.SollaRix;
import com.sollarix.psdk.adapter.ActivityAdapter;
import com.sollarix.psdk.adapter.AdtAdapter;
import com.sollarix.utils.SDKLogger;

import java.util.Map;
import java.util.Objects;

public class RangerAdTracking extends AdtAdapter {
    private String ttAppId = "0";
    private boolean controllable;

    public RangerAdTracking() {
        try{
            String ttChannelId = HumeSDK.getChannel(SollaRix.getInstance().getApplication());
            SDKLogger.d("ranger", "ttChannelId: "+ttChannelId);
            // Only a non-empty HumeSDK channel replaces the SollaRix channel id. A non-numeric
            // value throws NumberFormatException, is caught below and leaves the id as it was.
            if (!TextUtils.isEmpty(ttChannelId)) {
                SollaRix.getInstance().setChannelId(Integer.parseInt(ttChannelId));
            }
        }catch (Exception e) {
            SDKLogger.e("ranger", "getTTChannelId: "+e.getLocalizedMessage());
        }

        // optString with the default "0" makes a missing AppId and an explicit "0" behave the
        // same.
        ttAppId = SollaRix.getInstance().getChannelParams().optString("AppId", "0");
        if (!Objects.equals(ttAppId, "0")) {
            // parseBoolean is true only for "true" in any case, so a missing or other value leaves
            // controllable false and activation happens in onCreate.
            controllable = Boolean.parseBoolean(SollaRix.getInstance().getChannelParams().optString("Controllable"));
            // The adapter is registered only when an AppId is set; with Controllable false, AppLog
            // starts as soon as this adapter's onCreate is called, without waiting for onActive.
            SollaRix.getInstance().setActivity(new ActivityAdapter() {
                @Override
                public void onCreate() {
                    if (!controllable) {
                        active();
                    }
                }
            });
        }
    }

    @Override
    public void onActive(Map<String, Object> map) {
        // With Controllable true, starting AppLog waits until the host calls onActive.
        if (controllable) {
            active();
        }
    }

    private void active() {
        if (!Objects.equals(ttAppId, "0")) {
            SDKLogger.d("ranger", "onActive");
            // The channel id passed here is the one the constructor may have overwritten from
            // HumeSDK.
            InitConfig config = new InitConfig(ttAppId, String.valueOf(SollaRix.getInstance().getChannelId()));
            config.setUriConfig(0);
            config.setEnablePlay(true);

            // Library logging is routed to SDKLogger, and encryption and compression are turned
            // off, only when SDKLogger.DEBUG is set.
            config.setLogEnable(SDKLogger.DEBUG);
            AppLog.setEncryptAndCompress(!SDKLogger.DEBUG);
            if (SDKLogger.DEBUG) {
                config.setLogger(new ILogger() {
                    @Override
                    public void log(String s, Throwable throwable) {
                        SDKLogger.d("ranger", s);
                    }
                });
            }
            AppLog.setOaidObserver(new IOaidObserver() {
                @Override
                public void onOaidLoaded(Oaid oaid) {
                    SDKLogger.d("ranger", "oaid: "+oaid.id);
                }
            });
            AppLog.init(SollaRix.getInstance().getApplication(), config, SollaRix.getInstance().getMainActivity());
        }
    }

    @Override
    public void onRegister(Map<String, Object> map) {
        if (!Objects.equals(ttAppId, "0")) {
            SDKLogger.d("ranger", "onRegister: "+map.toString());
            // The register method comes from the map's "type" entry, and the event is always sent
            // as successful.
            GameReportHelper.onEventRegister((String) map.get("type"), true);
        }
    }

    @Override
    public void onPurchase(Map<String, Object> map) {
        if (!Objects.equals(ttAppId, "0")) {
            SDKLogger.d("ranger", "onPurchase: "+map.toString());
            // productPrice has to be stored in the map as a Double for this cast to unbox; the
            // value is then truncated to a whole number, so 6.99 is sent as 6, with a count of 1,
            // payment type "unKnown" and currency "¥".
            double price = (double)map.get("productPrice");
            GameReportHelper.onEventPurchase("", (String) map.get("productName"), (String) map.get("productId"), 1, "unKnown", "¥", true, (int) price);
        }
    }
}
