package com.bytedance.applog;

import android.app.Activity;
import android.content.Context;

/**
 * Stand-in for the ad-tracking SDK's AppLog (not served by any registry here): keeps what it is
 * given in public static fields for a run to read, and prints the init.
 */
public class AppLog {
    public static boolean encryptAndCompress = true;
    public static IOaidObserver oaidObserver;
    public static Context initContext;
    public static InitConfig initConfig;
    public static Activity initActivity;

    public static void setEncryptAndCompress(boolean enable) {
        encryptAndCompress = enable;
    }

    public static void setOaidObserver(IOaidObserver observer) {
        oaidObserver = observer;
    }

    public static void init(Context context, InitConfig config, Activity activity) {
        initContext = context;
        initConfig = config;
        initActivity = activity;
        System.out.println("AppLog.init appId=" + config.appId + " channel=" + config.channel);
    }
}
