/*
 * Lists the calls the game makes into the SDK: setup with its activity, login and logout,
 * purchases from order JSON, quitting, and keyed extra values and calls.
 */
package com.pelvero.jz3d.sdk.api;

import android.app.Activity;

/**
 * What the game calls on the SDK.
 */
public interface IUserSystem {
    boolean isInited();

    void I_init(Activity activity);

    void login();

    void logout();

    String getSDKVersion();

    void purchase(String orderJson);

    void quitGame(boolean needConfirm);

    boolean closeSDKUI();

    String getChannelVar(int key);

    String getExtraKey(int key);

    void extraAPI(int key, String val);

    String getChannel();
}
