/*
 * Launcher activity that shows the privacy agreement, optionally explains and requests
 * permissions, and then starts the game activity named in its manifest meta-data. It forces
 * fontScale to 1.0 and hides the system bars. The isAgreedPrivacy preference decides whether the
 * privacy dialog appears; refusing finishes the activity and kills the process. startMain is
 * reached from onCreate, from a permission result, from the permission dialog's dismissal, or when
 * the permission list is empty.
 */
package com.sollarix.csdk;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;

import com.sollarix.csdk.ui.PermiTipDialog;
import com.sollarix.csdk.ui.ProtoTipDialog;
import com.sollarix.psdk.SollaRix;
import com.sollarix.utils.SDKUtils;
import com.sollarix.utils.SignUtils;

import java.util.Objects;

import org.json.JSONArray;

public class LaunchActivity extends Activity {

    /**
     * 字体跟随系统变化的解决方案
     */
    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(getConfigurationContext(newBase));
    }

    /**
     * Returns a context built with fontScale pinned at 1.0, so sp-based sizes ignore the user's
     * font-size setting.
     */
    private static Context getConfigurationContext(Context context) {
        Configuration configuration = context.getResources().getConfiguration();
        configuration.fontScale = 1.0f;
        return context.createConfigurationContext(configuration);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Hide the status bar and the navigation bar.
        int uiOptions = getWindow().getDecorView().getSystemUiVisibility();
        uiOptions |= View.SYSTEM_UI_FLAG_FULLSCREEN;
        uiOptions |= View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
        uiOptions |= View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION;
        uiOptions |= View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
        uiOptions |= View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
        getWindow().getDecorView().setSystemUiVisibility(uiOptions);
        // Cutout mode needs API 28; from then on the content may extend into the display cutout
        // along the short edges.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            WindowManager.LayoutParams lp = getWindow().getAttributes();
            lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            getWindow().setAttributes(lp);
        }

        // The flag defaults to false, so a first launch always shows the privacy dialog.
        if (!SDKUtils.getSP(this, "isAgreedPrivacy", false)) {
            privacyTips();
        } else {
            startMain();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only request code 1861, used below, is handled, and startMain runs whether or not the
        // permission was granted.
        if (requestCode == 1861) {
            startMain();
        }
    }

    private void privacyTips() {
        ProtoTipDialog dialog = new ProtoTipDialog(this, new ProtoTipDialog.ReadCallBack() {
            @Override
            public void agree() {
                SollaRix.getInstance().agreedPrivacy();
                // A missing or unparsable asset leaves the array null, which is treated like an
                // empty list and starts the game at once.
                JSONArray permissionArray = null;
                try {
                    permissionArray = new JSONArray(SDKUtils.getAssetsFile(LaunchActivity.this, "sollarix/permissions/permissions.json"));
                } catch (Exception ignore) {

                }
                if (permissionArray == null || permissionArray.length() <= 0) {
                    startMain();
                    return;
                }
                PermiTipDialog permiTipDialog = new PermiTipDialog(LaunchActivity.this, permissionArray, new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        // READ_PHONE_STATE is requested only below Android 10 and only when it is
                        // not yet held; the answer comes back through onRequestPermissionsResult
                        // with code 1861.
                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                            if (!SDKUtils.checkPermission(LaunchActivity.this, Manifest.permission.READ_PHONE_STATE)) {
                                //动态申请权限
                                SDKUtils.requestPermission(LaunchActivity.this, new String[]{Manifest.permission.READ_PHONE_STATE}, 1861);
                                return;
                            }
                        }
                        //正常启动
                        startMain();
                    }
                });
                permiTipDialog.show();
            }

            @Override
            public void denial() {
                finish();
                //杀进程
                android.os.Process.killProcess(android.os.Process.myPid());
            }
        });
        // The dialog is not cancellable, so the back button cannot skip the choice.
        dialog.setCancelable(false);
        dialog.show();
    }

    private void startMain() {
        // When ffpSDKId is absent it defaults to 1002, so the signature check applies unless the
        // channel params name another id; a mismatch throws and stops the launch.
        if (SollaRix.getInstance().getChannelParams().optInt("ffpSDKId", 1002) == 1002) {
            if (!Objects.equals("c469544b845962c3fe042452fcf58077", SignUtils.getPackageSign(this))) {
                throw new RuntimeException("jks md5 verify failed");
            }
        }
        try {
            // The class name comes from main_activity meta-data on this activity's manifest entry.
            // Missing meta-data, an unknown class or any other failure is rethrown as a
            // RuntimeException.
            ActivityInfo actInfo = getPackageManager().getActivityInfo(getComponentName(), PackageManager.GET_META_DATA);
            String mainAct = actInfo.metaData.getString("main_activity");
            Intent intent = new Intent(this.getApplicationContext(), Class.forName(mainAct));
            startActivity(intent);
            // The zero animations remove the transition, and finish drops the launcher from the
            // back stack.
            overridePendingTransition(0, 0);
            finish();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
}
