package com.unity3d.player;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.sollarix.csdk.FunSDK;

/**
 * Stand-in for the Unity game's activity (the host, named by LaunchActivity's main_activity
 * meta-data): it becomes UnityPlayer.currentActivity and, as the host must, forwards activity
 * results to FunSDK.
 */
public class UnityPlayerActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        UnityPlayer.currentActivity = this;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        FunSDK.getInstance().onActivityResult(requestCode, resultCode, data);
    }
}
