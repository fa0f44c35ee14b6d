package com.pelvero.jz3d;

import com.unity3d.player.UnityPlayer;

/**
 * Sends SDK results to the game object in Unity.
 */
public class UnityMessageSender {
    private static final String GAME_OBJECT = "SDKManager";

    public static void sendToGame(String method) {
        sendToGame(method, "");
    }

    public static void sendToGame(String method, String msg) {
        UnityPlayer.UnitySendMessage(GAME_OBJECT, method, msg);
    }
}
