package com.sollarix.csdk;

/**
 * Callbacks of the channel SDK to the platform layer.
 */
public interface SDKListener {
    void onInit(int code, String msg);

    // code 1000 carries the user's token in msg
    void onLogin(int code, String msg);

    void onLogout();

    void onExit();

    // a new account was registered, type is the login type
    void onRegister(String type);
}
