package com.bytedance.applog.convert.hume.readapk;

import android.content.Context;

/**
 * Stand-in for the ad-tracking SDK's HumeSDK, which reads the sub-channel a packer wrote into the
 * APK. No packer runs here, so the APK carries none: channel is "" unless a run sets it.
 */
public class HumeSDK {
    public static String channel = "";

    public static String getChannel(Context context) {
        return channel;
    }
}
