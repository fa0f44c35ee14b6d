package com.sollarix.psdk;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.util.ArrayMap;

import com.sollarix.csdk.FunSDK;
import com.sollarix.csdk.SDKListener;
import com.sollarix.csdk.bean.RoleBean;
import com.sollarix.csdk.contro.ApiClient;
import com.sollarix.csdk.contro.ApiTask;
import com.sollarix.csdk.contro.LoginController;
import com.sollarix.csdk.ui.BaseDialog;
import com.sollarix.psdk.adapter.ActivityAdapter;
import com.sollarix.psdk.adapter.AdtAdapter;
import com.sollarix.psdk.bean.Payment;
import com.sollarix.psdk.bean.RoleInfo;
import com.sollarix.psdk.task.ApiListener;
import com.sollarix.utils.SDKLogger;
import com.sollarix.utils.SDKUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Platform facade the game calls: drives FunSDK and the ad-tracking adapters. The config asset is
 * read on first use.
 */
public class SollaRix {
    private static final String TAG = "SollaRix";
    private static volatile SollaRix mInstance;
    private JSONObject mConfig;
    private JSONObject mChannelParams;
    private int mChannelId;
    private Activity mActivity;
    private GameListener mListener;
    private ActivityAdapter mActivityAdapter;
    private final List<AdtAdapter> mAdapters = new ArrayList<>();

    public static synchronized SollaRix getInstance() {
        if (mInstance == null) {
            mInstance = new SollaRix();
        }
        return mInstance;
    }

    private synchronized JSONObject getConfig() {
        if (mConfig == null) {
            mConfig = new JSONObject();
            try {
                mConfig = new JSONObject(SDKUtils.getAssetsFile(getApplication(), "sollarix/config.json"));
            } catch (Exception e) {
                SDKLogger.e(TAG, "config: " + e);
            }
            SDKLogger.DEBUG = mConfig.optBoolean("debug");
            mChannelId = mConfig.optInt("channelId");
            mChannelParams = mConfig.optJSONObject("channelParams");
            if (mChannelParams == null) {
                mChannelParams = new JSONObject();
            }
        }
        return mConfig;
    }

    public int getGameId() {
        return getConfig().optInt("gameId");
    }

    public int getChannelId() {
        getConfig();
        return mChannelId;
    }

    public void setChannelId(int channelId) {
        getConfig();
        mChannelId = channelId;
    }

    public JSONObject getChannelParams() {
        getConfig();
        return mChannelParams;
    }

    public Application getApplication() {
        if (mActivity != null) {
            return mActivity.getApplication();
        }
        // 初始化前(LaunchActivity)取进程的Application
        try {
            return (Application) Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
        } catch (Exception e) {
            SDKLogger.e(TAG, "currentApplication: " + e);
            return null;
        }
    }

    public void setActivity(ActivityAdapter adapter) {
        mActivityAdapter = adapter;
    }

    public Activity getMainActivity() {
        return mActivity;
    }

    public void init(Activity activity, GameListener listener) {
        mActivity = activity;
        mListener = listener;
        // 适配器构造时可能调用setActivity, 所以先保存activity
        mActivityAdapter = null;
        mAdapters.clear();
        JSONArray names = getConfig().optJSONArray("adtAdapters");
        for (int i = 0; names != null && i < names.length(); i++) {
            try {
                mAdapters.add((AdtAdapter) Class.forName(names.getString(i)).getConstructor().newInstance());
            } catch (Exception e) {
                SDKLogger.e(TAG, "adapter: " + e);
            }
        }
        if (mActivityAdapter != null) {
            mActivityAdapter.onCreate();
        }
        if (SDKUtils.getSP(activity, "isAgreedPrivacy", false)) {
            activeAdapters();
        }
        FunSDK.getInstance().init(activity, new SDKListener() {
            @Override
            public void onInit(int code, String msg) {
                mListener.onInit(code);
            }

            @Override
            public void onLogin(int code, String msg) {
                mListener.onLogin(code, msg);
            }

            @Override
            public void onLogout() {
                mListener.onLogout();
            }

            @Override
            public void onExit() {
                mListener.onExit();
            }

            @Override
            public void onRegister(String type) {
                Map<String, Object> map = new HashMap<>();
                map.put("type", type);
                for (AdtAdapter adapter : mAdapters) {
                    adapter.onRegister(map);
                }
            }
        });
    }

    public void login() {
        FunSDK.getInstance().login();
    }

    public void logout() {
        FunSDK.getInstance().logout();
    }

    public void exit() {
        FunSDK.getInstance().exit();
    }

    public void pay(final Payment payment) {
        Map<String, Object> params = new ArrayMap<>();
        params.put("token", LoginController.getInstance().getCurrUser().getToken());
        params.put("orderId", payment.getOrderId());
        params.put("productId", payment.getProductId());
        params.put("productName", payment.getProductName());
        params.put("productDesc", payment.getProductDesc());
        params.put("ratio", payment.getRatio());
        params.put("productPrice", payment.getProductPrice());
        params.put("ext", payment.getExt());
        RoleBean role = FunSDK.getInstance().getRoleBean();
        if (role != null) {
            params.put("serverId", role.getServerId());
            params.put("roleId", role.getRoleId());
        }
        ApiTask.post(mActivity, "/pay/sdk/order", params, new BaseDialog(mActivity, false), new ApiListener() {
            @Override
            public void onResponse(JSONObject data) {
                mListener.onPay(1000, payment.getOrderId());
                Map<String, Object> map = new HashMap<>();
                map.put("productPrice", payment.getProductPrice());
                map.put("productName", payment.getProductName());
                map.put("productId", payment.getProductId());
                for (AdtAdapter adapter : mAdapters) {
                    adapter.onPurchase(map);
                }
            }

            @Override
            public void onFailed(int code, String msg, JSONObject data) {
                mListener.onPay(code, msg);
            }
        });
    }

    public void submitRoleData(RoleInfo info) {
        FunSDK.getInstance().setRoleBean(new RoleBean(info.getDataType(), info.getServerId(), info.getRoleId()));
    }

    public void agreedPrivacy() {
        SDKUtils.saveSP(getApplication(), "isAgreedPrivacy", true);
        activeAdapters();
    }

    private void activeAdapters() {
        for (AdtAdapter adapter : mAdapters) {
            adapter.onActive(new HashMap<>());
        }
    }

    /**
     * 游戏回调: ApiClient中同名的 public static (Context, int, int, String) 方法, 如 report
     */
    public void callMethod(String name, int eventType, int status, String info) {
        try {
            ApiClient.class.getMethod(name, Context.class, int.class, int.class, String.class)
                    .invoke(null, getMainActivity(), eventType, status, info);
        } catch (Exception e) {
            SDKLogger.e(TAG, "callMethod " + name + ": " + e);
        }
    }
}
