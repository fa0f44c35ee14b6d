package com.unity3d.player;

import android.app.Activity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Stand-in for Unity's UnityPlayer (the host engine, not in any registry): the game's current
 * activity, and UnitySendMessage, which prints each message and keeps it in MESSAGES
 * ({gameObject, method, msg}) for a run to read.
 */
public class UnityPlayer {
    public static Activity currentActivity;
    public static final List<String[]> MESSAGES = Collections.synchronizedList(new ArrayList<>());

    public static void UnitySendMessage(String obj, String method, String msg) {
        System.out.println("UnitySendMessage " + obj + "." + method + "(" + msg + ")");
        MESSAGES.add(new String[]{obj, method, msg});
    }
}
