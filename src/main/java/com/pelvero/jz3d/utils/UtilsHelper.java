package com.pelvero.jz3d.utils;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.unity3d.player.UnityPlayer;

public class UtilsHelper {
    /**
     * The application's meta-data value as a string, "" when absent. aapt stores "0" as an int,
     * so the value is not read with getString.
     */
    public static String getMetaDataByKey(String key) {
        Activity activity = UnityPlayer.currentActivity;
        try {
            Bundle metaData = activity.getPackageManager().getApplicationInfo(activity.getPackageName(), PackageManager.GET_META_DATA).metaData;
            if (metaData != null && metaData.containsKey(key)) {
                return String.valueOf(metaData.get(key));
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return "";
    }
}
