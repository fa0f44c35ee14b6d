/*
 * Reads a string resource by name from the current Unity activity, resolving the name to an
 * identifier in that activity's package first.
 */
package com.pelvero.jz3d.utils;

import android.app.Activity;

import com.unity3d.player.UnityPlayer;

/**
 * Strings of the game's resources, by name.
 */
public class LanguageUtil {
    public static String getString(String name) {
        Activity activity = UnityPlayer.currentActivity;
        return activity.getString(activity.getResources().getIdentifier(name, "string", activity.getPackageName()));
    }
}
