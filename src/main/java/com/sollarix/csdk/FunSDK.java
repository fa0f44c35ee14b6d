/*
 * Singleton front end that a game calls to init, log in, report roles, log out and exit. init
 * stores the activity and listener, prepares the local DB and requests configuration from the
 * server. The response is saved to shared preferences and pushed into LoginController, and it
 * decides whether status becomes Initialized or an emulator dialog blocks the game. The Status
 * field gates the later calls; this class itself sets only Initialized and Logouted, while Logined
 * arrives through setStatus. Results go to SDKListener with 1000 for success and 1001 for failure.
 */
package com.sollarix.csdk;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.ArrayMap;
import android.view.View;

import com.sollarix.csdk.bean.RoleBean;
import com.sollarix.csdk.contro.ApiClient;
import com.sollarix.csdk.contro.DBHelper;
import com.sollarix.csdk.contro.Floating;
import com.sollarix.csdk.contro.LoginController;
import com.sollarix.csdk.ui.FirstWebDialog;
import com.sollarix.csdk.ui.NormalDialog;
import com.sollarix.csdk.ui.ToastUtil;
import com.sollarix.psdk.task.ApiListener;
import com.sollarix.utils.ResourceHelper;
import com.sollarix.utils.SDKUtils;
import com.sollarix.utils.SignUtils;

import java.util.Map;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FunSDK {
    /**
     * Set back to null by exit and by the emulator dialog's exit button, so the next getInstance
     * builds a fresh instance whose status is Default.
     */
    private static volatile FunSDK mCenter;
    private SDKListener mListener;
    private Activity mActivity;
    private Status status = Status.Default;
    private RoleBean roleBean;
    /**
     * Seconds since the epoch of the last accepted login call; it is used to reject repeat calls
     * within 3 seconds.
     */
    private long lastLoginTime;

    public static synchronized FunSDK getInstance() {
        if (mCenter == null) {
            mCenter = new FunSDK();
        }
        return mCenter;
    }

    public void setStatus(Status status) {
        this.status = status;
    }

    /**
     * Declaration order matters because login and logout compare ordinals, so Logouted ranks above
     * Logined and counts as initialised.
     */
    public enum Status {
        Default,
        Initialized,
        Logined,
        Logouted,
    }

    public void init(Activity activity, SDKListener listener) {
        mActivity = activity;
        mListener = listener;
        //缓存本地
        DBHelper.getInstance().init(mActivity);
        // The callback runs only once the server answers; until then status stays Default and
        // login is refused.
        ApiClient.init(activity, new ApiListener() {
            @Override
            public void onResponse(JSONObject data) {
                Map<String, String> values = new ArrayMap<>();
                values.put("customerQQ", data.optString("customerQQ"));
                values.put("customerURL", data.optString("customerURL"));
                values.put("customerTEL", data.optString("customerTEL"));
                values.put("wxOfficeNo", data.optString("wxOfficeNo"));
                // aliPhoneAuthKey is cached only when the package signature equals the fixed value
                // that LaunchActivity also checks.
                if (Objects.equals("c469544b845962c3fe042452fcf58077", SignUtils.getPackageSign(mActivity))) {
                    values.put("aliPhoneAuthKey", data.optString("aliPhoneAuthKey"));
                }
                values.put("wxAppId", data.optString("wxAppId"));
                JSONArray array = data.optJSONArray("areaCode");
                // A missing areaCode array is saved as an empty string rather than being left out.
                values.put("areas", array == null ? "" : array.toString());
                values.put("activeTime", data.optString("activeTime"));
                SDKUtils.saveSP(mActivity, values);

                // Each flag is true only when the server sends exactly 1; a missing field reads as
                // 0.
                LoginController.getInstance().setVisitorOn(data.optInt("tourist") == 1, data.optInt("touristAutoLogin") == 1, data.optInt("touristProtocol") == 1);
                LoginController.getInstance().setProtocolUrl(data.optString("protocolUrl"));
                LoginController.getInstance().setIdVerifyReward(data.optJSONObject("idCardCertReward"));

                // An empty or missing errorCode means success. Any non-empty code leaves status
                // unchanged, reports 1001 with that code and shows the blocking emulator dialog.
                if (TextUtils.isEmpty(data.optString("errorCode"))) {
                    status = Status.Initialized;
                    mListener.onInit(1000, "init success!");
                    ApiClient.report(activity, 1, 1, "SDK初始化成功");
                } else {
                    mListener.onInit(1001, data.optString("errorCode"));
                    ApiClient.report(activity, 1, 0, "模拟器环境启动");
                    emulatorTip(data.optString("popupMsg"), data.optString("customerURL"));
                }
            }

            @Override
            public void onFailed(int code, String msg, JSONObject data) {
                ToastUtil.showToast(mActivity, msg, false, true);
                mListener.onInit(1001, msg);
                ApiClient.report(activity, 1, 0, msg);
            }
        });
    }

    /**
     * The dialog can be neither cancelled nor dismissed, so the user can only exit, which tears
     * down the DB and the singleton and finishes the activity, or open the contact dialog.
     */
    private void emulatorTip(String msg, String contactUrl) {
        NormalDialog dialog = new NormalDialog(mActivity, msg, ResourceHelper.getStringById(mActivity, "ffunc_exit_yes"), new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DBHelper.getInstance().destroy();
                mListener = null;
                mCenter = null;
                mActivity.finish();
            }
        }, ResourceHelper.getStringById(mActivity, "ffunc_not_bind"), new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Floating.getInstance().getContactDialog().show(contactUrl);
            }
        });
        dialog.setCancelable(false);
        dialog.setCanDismiss(false);
        dialog.show();
    }

    public void login() {
        // The checks run in order: not initialised, then already logged in, then throttled. For
        // example, an accepted call at second 100 sets lastLoginTime to 100; a call at 102 gives 2
        // < 3 and is rejected, while one at 103 passes.
        if (status.ordinal() < Status.Initialized.ordinal()) {
            if (mListener != null) {
                mListener.onLogin(1001, "not init success!");
            }
        } else if (status.ordinal() == Status.Logined.ordinal()) {
            if (mListener != null) {
                mListener.onLogin(1001, "sdk is already logged in!");
            }
        } else if (System.currentTimeMillis() / 1000 - lastLoginTime < 3) {
            if (mListener != null) {
                mListener.onLogin(1001, "frequently call login!");
            }
        } else {
            lastLoginTime = System.currentTimeMillis() / 1000;
            // The previous role is dropped before a new login starts.
            roleBean = null;
            ApiClient.report(mActivity, 2, 1, "success");
            LoginController.getInstance().login(mActivity);
        }
    }

    public int getUserAge() {
        // Any status other than Logined returns 0 without consulting LoginController.
        if (status.ordinal() != Status.Logined.ordinal()) {
            return 0;
        }
        return LoginController.getInstance().getCurrUser().getAge();
    }

    public void setRoleBean(RoleBean roleBean) {
        this.roleBean = roleBean;
        // Type 1 only records that a role exists. Type 2 also queries awards and asks the server
        // whether a popup should be shown for this server and role. Any other type only stores the
        // bean.
        if (roleBean.getDataType() == 1) {
            SDKUtils.saveSP(getMainAct(), "isCreatedRole", true);
        } else if (roleBean.getDataType() == 2) {
            SDKUtils.saveSP(getMainAct(), "isCreatedRole", true);
            Floating.getInstance().queryAward();
            //请求是否展示SDK自定义弹窗
            ApiClient.getPopupInfo(getMainAct(), LoginController.getInstance().getCurrUser().getToken(), roleBean.getServerId(), roleBean.getRoleId(), new ApiListener() {
                @Override
                public void onResponse(JSONObject data) throws JSONException {
                    // getString throws JSONException when popupUrl is absent, which the listener
                    // declares; an empty value shows nothing.
                    String popupUrl = data.getString("popupUrl");
                    if (!TextUtils.isEmpty(popupUrl)) {
                        //三秒后弹窗
                        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                new FirstWebDialog(getMainAct(), popupUrl).show();
                            }
                        }, 3000);
                    }
                }
            });
        }
    }

    public void logout() {
        // Calls made before login return silently; from Logouted the teardown runs again and
        // onLogout fires again.
        if (status.ordinal() < Status.Logined.ordinal()) {
            return;
        }
        LoginController.getInstance().destroy();
        Floating.getInstance().destroyFloat();
        status = Status.Logouted;
        if (mListener != null) {
            mListener.onLogout();
        }
    }

    public void exit() {
        if (mActivity == null) {
            return;
        }
        // The button labelled ffunc_exit_no has no listener; only the ffunc_exit_yes button tears
        // down the controllers, the DB and the singleton.
        new NormalDialog(mActivity, ResourceHelper.getStringById(mActivity, "ffunc_exit_tips"), ResourceHelper.getStringById(mActivity, "ffunc_exit_no"), null, ResourceHelper.getStringById(mActivity, "ffunc_exit_yes"), new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                LoginController.getInstance().destroy();
                Floating.getInstance().destroyFloat();
                DBHelper.getInstance().destroy();
                if (mListener != null) {
                    mListener.onExit();
                }
                mListener = null;
                mCenter = null;
            }
        }).show();
    }

    /**
     * Before init has stored an activity, this falls back to the current activity that SDKUtils
     * reports.
     */
    public Activity getMainAct() {
        if (mActivity != null) {
            return mActivity;
        }
        return SDKUtils.getCurActivity();
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Floating.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    public SDKListener getListener() {
        return mListener;
    }

    public RoleBean getRoleBean() {
        return roleBean;
    }

    public Status getStatus() {
        return status;
    }
}
