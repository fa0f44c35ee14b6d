package com.sollarix.psdk;

/**
 * Callbacks of the platform to the game. Status 1000 means success.
 */
public interface GameListener {
    void onInit(int statusCode);

    @Deprecated
    void onAntiAddiction(int info);

    @Deprecated
    void onRealName(int info);

    void onLogin(int statusCode, String sessionId);

    void onLogout();

    void onPay(int payStatus, String info);

    void onExit();
}
