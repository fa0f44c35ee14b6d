/*
 * Bridges the game and the SollaRix SDK. It initialises the SDK, forwards login, logout, payment
 * and exit calls to it on the UI thread, and relays the SDK's listener callbacks to the game as
 * named messages through UnityMessageSender. Role details that the game sends through extraAPI are
 * kept in mRole, so that logout and exit can report the role again. Privacy consent and the
 * loading result may arrive before init succeeds; they are held in sentinel-valued fields and
 * replayed from onInit. I_init must run first, because every other call uses the activity it
 * stores.
 */
package com.pelvero.jz3d;

import static com.pelvero.jz3d.utils.LogUtil.LOGD;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;

import com.sollarix.csdk.contro.ApiClient;
import com.sollarix.csdk.ui.WebActivity;
import com.sollarix.psdk.SollaRix;
import com.sollarix.psdk.GameListener;
import com.sollarix.psdk.bean.Payment;
import com.sollarix.psdk.bean.RoleInfo;
import com.pelvero.jz3d.permission.PermissionParam;
import com.pelvero.jz3d.permission.api.IAction;
import com.pelvero.jz3d.sdk.api.IUserSystem;
import com.pelvero.jz3d.utils.LanguageUtil;
import com.pelvero.jz3d.utils.UtilsHelper;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class UserSystem implements IUserSystem {
    private static final String TAG = "SollaRix";
    protected Activity mActivity = null;
    /**
     * Set to true only by a successful init callback. extraAPI and setGameResStatus read it to
     * decide whether to act now or defer.
     */
    protected boolean mInited = false;
    /**
     * Last role reported through extraAPI keys 100, 101 or 102. It stays null until then, so
     * logout and exit resubmit a role only once one has been reported.
     */
    private RoleInfo mRole;
    /**
     * -100 means no loading result is pending, and onInit replays any value above it. A reported
     * status of -100 or lower is therefore never replayed.
     */
    private int gameResStatus = -100;
    /**
     * -1 means no privacy answer is pending, and onInit replays any value of 0 or more.
     */
    private int agreePrivacy = -1;
    @Override
    public boolean isInited() {
        return mInited;
    }

    @Override
    public void I_init(Activity activity) {
        mActivity = activity;

        // All SDK outcomes come back through this listener, possibly long after init returns.
        SollaRix.getInstance().init(activity, new GameListener() {
            @Override
            public void onInit(int statusCode) {
                // 1000 is the only status code treated as success, here and in onLogin and onPay.
                if (statusCode == 1000) {
                    LOGD("[%s initSuccess]",TAG);
                    mInited = true;

                    UnityMessageSender.sendToGame("OnInit");

                    // The replays run only after mInited is set and OnInit is sent, so deferred
                    // values reach the SDK once it is ready. Example: a stored consent of 1 calls
                    // agreedPrivacy now, while a stored 0 does nothing.
                    if (agreePrivacy > -1) {
                        setAgreePrivacy(agreePrivacy);
                    }
                    if (gameResStatus > -100) {
                        submitLoadingResult(gameResStatus);
                    }

                }else{
                    LOGD("[%s initFail] [%d]",TAG,statusCode);
                    mInited = false;
                    // The dialog cannot be cancelled. Its only button finishes the activity and
                    // ends the process with exit code 1, so the game does not continue after a
                    // failed init.
                    mActivity.runOnUiThread(() -> new AlertDialog.Builder(mActivity,android.R.style.Theme_DeviceDefault_Dialog_Alert)
                            .setTitle(LanguageUtil.getString("jy_hint"))
                            .setMessage(LanguageUtil.getString("jy_sdk_init_failed"))
                            .setCancelable(false)
                            .setPositiveButton(LanguageUtil.getString("jy_confirm"),(dialog, which) -> {
                                dialog.dismiss();
                                if (!mActivity.isFinishing()) {
                                    mActivity.finish();
                                }
                                System.exit(1);
                            })
                            .show());
                }
            }

            @Override
            @Deprecated
            public void onAntiAddiction(int info) {
                // 不用处理
            }

            @Override
            @Deprecated
            public void onRealName(int info) {
                // 不用处理
            }

            @Override
            public void onLogin(int statusCode, String sessionId) {
                if (statusCode == 1000) {
                    // 把sessionid传给游戏
                    LOGD("[%s onLoginSuccess] [%d]",TAG,statusCode);

                    JSONObject loginJson = new JSONObject();
                    try {
                        JSONObject reqParams = new JSONObject();
                        // The session id is URL-encoded as UTF-8, giving a message like
                        // {"type":"yinxiang","url_type":"gyLogin","phpReqParams":{"session_id":"..."}}.
                        // If building fails, the partly filled object is still sent.
                        reqParams.put("session_id", URLEncoder.encode(sessionId,"UTF-8"));

                        loginJson.put("type", "yinxiang");
                        loginJson.put("url_type", "gyLogin");
                        loginJson.put("phpReqParams", reqParams);
                    } catch (JSONException | UnsupportedEncodingException e) {
                        LOGD("json异常,登陆失败!!");
                        e.printStackTrace();
                    }
                    UnityMessageSender.sendToGame("OnLogin", loginJson.toString());

                } else {
                    // 失败
                    LOGD("[%s onLoginFail] [%d] [%s]",TAG,statusCode,sessionId);
                    // Every status other than 1000, a cancel included, reaches the game as type
                    // cancelLogin.
                    JSONObject errorMsg = new JSONObject();
                    try {
                        errorMsg.put("type", "cancelLogin");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    UnityMessageSender.sendToGame("OnLogin", errorMsg.toString());
                }
            }

            @Override
            public void onLogout() {
                // Before the game is told, the stored role is resubmitted with data type 4, the
                // same as on exit.
                if (null != mRole) {
                    mRole.setDataType(4);
                    SollaRix.getInstance().submitRoleData(mRole);
                }
                UnityMessageSender.sendToGame("OnLogout");
            }

            @Override
            public void onPay(int payStatus, String info) {
                // The game receives only result 1 or result 0. info is logged on success and never
                // forwarded.
                if (payStatus == 1000) {
                    LOGD("[%s paySuccess] [%d] [%s]",TAG,payStatus,info);
                    // 支付成功
                    try {
                        JSONObject result = new JSONObject();
                        result.put("result", 1);
                        UnityMessageSender.sendToGame("OnPurchase", result.toString());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    // 支付失败
                    try {
                        JSONObject result = new JSONObject();
                        result.put("result", 0);
                        UnityMessageSender.sendToGame("OnPurchase", result.toString());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onExit() {
                if (null != mRole) {
                    mRole.setDataType(4);
                    SollaRix.getInstance().submitRoleData(mRole);
                }
                // Exit finishes the activity but does not end the process.
                mActivity.finish();
            }
        });
    }

    @Override
    public void login() {
        // The call is posted to the UI thread, so login may start after this method has returned.
        mActivity.runOnUiThread(() -> SollaRix.getInstance().login());
    }

    @Override
    public void logout() {
        mActivity.runOnUiThread(() -> SollaRix.getInstance().logout());
    }

    @Override
    public String getSDKVersion() {
        return "";
    }

    @Override
    public void purchase(String orderJson) {
        // Parsing and payment run on the UI thread. Malformed JSON is caught and logged, and the
        // game then gets no OnPurchase for this call.
        mActivity.runOnUiThread(() -> {
            try {
                JSONObject json = new JSONObject(orderJson);
                String orderID = json.optString("orderId");
                int payMoney = json.optInt("payMoney");
                String roleId = json.optString("roleId");
                String roleName = json.optString("roleName");
                String serverId = json.optString("serverId");
                String productId = json.optString("productId");
                String productName = json.optString("productName");
                String productDesc = json.optString("productDesc");
                int productCount = json.optInt("productCount");
                String notifyUrl = json.optString("notifyURL");

                LOGD("支付参数: %s\n%s\n%s\n%s\n%s\n%s\n%s\n%s\n%s\n%s\n",orderID,payMoney,roleId,roleName,serverId,productId,productName,productDesc,productCount,notifyUrl);

                Payment payment = new Payment();
                payment.setOrderId(orderID);
                payment.setProductId(productId);
                payment.setProductName(productName);
                payment.setProductDesc(productDesc);
                // The ratio is fixed at 10 and the price is payMoney as given. productCount and
                // notifyUrl are read and logged but never put on the payment.
                payment.setRatio(10);
                payment.setProductPrice(payMoney);
                // Example: roleId r1, roleName Hero and serverId s2 give ext r1_Hero_s2.
                payment.setExt(String.format("%s_%s_%s",roleId,roleName,serverId));
                SollaRix.getInstance().pay(payment);

                LOGD("[%s pay]",TAG);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        });
    }

    @Override
    public void quitGame(boolean needConfirm) {
        // needConfirm is not used. SollaRix's exit flow reports back through onExit, which
        // finishes the activity.
        mActivity.runOnUiThread(() -> SollaRix.getInstance().exit());
    }

    @Override
    public boolean closeSDKUI() {
        return false;
    }

    @Override
    public String getChannelVar(int key) {
        String channelVal = "";
        // Only keys 1001, 1011 and 1014 produce a value; any other key returns an empty string.
        switch (key) {
            case 1001: {
                channelVal = getChannel();
            }
            break;
            case 1011: {
                channelVal = UtilsHelper.getMetaDataByKey("HIDE_CP_PRIVACY");
            }
            break;
            case 1014: {
                channelVal = UtilsHelper.getMetaDataByKey("SUB_PACKAGE_TYPE");
            }
            break;
            default:
                break;
        }
        return channelVal;
    }

    @Override
    public String getExtraKey(int key) {
        return null;
    }

    @Override
    public void extraAPI(int key, String val) {
        // Cases 100 and 102 have no break, so they fall into the 101 block, which then picks the
        // data type from key.
        switch (key) {
            case 100: {
                // 角色创建
            }
            case 102: {
                // 角色升级
            }
            case 101: {
                // 角色登录
                mActivity.runOnUiThread(() -> {
                    LOGD("[%s extraAPI] [%d]",TAG,key);
                    try {
                        // roleLevel, vipLevel and roleCreateTime are numbers or numeric strings. A
                        // missing or non-numeric field gives 0 from optInt or optLong.
                        JSONObject json = new JSONObject(val);
                        String serverId = json.optString("uServerId");
                        String serverName = json.optString("serverName");
                        String roleId = json.optString("roleId");
                        String roleName = json.optString("roleName");
                        int roleLevel = json.optInt("roleLevel");
                        int vipLevel = json.optInt("vipLevel");
                        long createTime = json.optLong("roleCreateTime");
                        String balance = json.optString("remainGold");
                        String partyName = json.optString("guildName");

                        // A fresh RoleInfo replaces the previous one on each report, so a later
                        // logout or exit resubmits the latest role.
                        mRole = new RoleInfo();

                        mRole.setServerId(serverId);
                        mRole.setServerName(serverName);
                        mRole.setRoleId(roleId);
                        mRole.setRoleName(roleName);
                        mRole.setRoleLevel(roleLevel);
                        mRole.setVipLevel(vipLevel);
                        mRole.setBalance(balance);
                        mRole.setPartyName(partyName);
                        mRole.setRoleCTime(createTime);

                        // Key 100 maps to data type 1, key 101 to 2 and key 102 to 3.
                        if (key == 100) {
                            mRole.setDataType(1);
                        } else if(key == 102) {
                            mRole.setDataType(3);
                        } else if(key == 101) {
                            mRole.setDataType(2);
                        }

                        SollaRix.getInstance().submitRoleData(mRole);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                });
            }
            break;
            // 退出角色
            case 103: {}
            break;
            case 104: {}
            break;
            //分区上报loading结果
            case 109: {
                // This runs on the caller's thread. The status is submitted now if init has
                // succeeded, and otherwise kept for onInit.
                setGameResStatus(val);
            }
            break;
            //用户协议
            case 107: {
                // Unlike the cases that post to the UI thread, this one starts the web activity
                // directly on the caller's thread.
                Intent intent = new Intent(mActivity, WebActivity.class);
                intent.putExtra("url", "https://s-sdk.example/web/ysdl_agt.html");
                mActivity.startActivity(intent);
            }
            break;
            case 1012: {
                //专服隐私协议
                mActivity.runOnUiThread(() -> {
                    try {
                        JSONObject json = new JSONObject(val);
                        // A missing agree field gives 0, which setAgreePrivacy ignores. Before
                        // init, the value is stored for onInit to replay.
                        int agree = json.optInt("agree");
                        if (mInited) {
                            setAgreePrivacy(agree);
                        } else {
                            agreePrivacy = agree;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                });
            }
            break;
            case 105: {
                // 事件上报
            }
            break;
            case 1015: {
                // 验证回调
                mActivity.runOnUiThread(() -> {
                    try {
                        JSONObject json = new JSONObject(val);
                        // Missing fields reach callMethod as an empty string or 0.
                        String callMethodName = json.optString("callMethodName");
                        int eventType = json.optInt("eventType");
                        int status = json.optInt("status");
                        String info = json.optString("msg");
                        SollaRix.getInstance().callMethod(callMethodName, eventType, status, info);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                });
            }
            break;
            default:
                break;
        }
    }

    /**
     * Example: {"status":2} before init stores 2, and onInit then sees 2 > -100 and submits it.
     * Invalid JSON is logged and nothing is stored.
     */
    void setGameResStatus(String json) {
        try {
            JSONObject jsonObject = new JSONObject(json);
            int status = jsonObject.optInt("status");
            LOGD("[%s gameInit] [%s]",TAG,status);
            if (mInited) {
                submitLoadingResult(status);
            } else {
                gameResStatus = status;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    void submitLoadingResult(int status) {
        // Called either directly, once init has succeeded, or from the replay in onInit.
        ApiClient.report(mActivity, 3, status, "loading");
    }

    void setAgreePrivacy(int agreed) {
        // Only 1 signals consent to the SDK; any other value, including a stored 0, leaves the SDK
        // untouched.
        if (agreed == 1) {
            //用户同意更新权限
            SollaRix.getInstance().agreedPrivacy();
        }
    }

    /**
     * 请求权限
     */
    void requestPermission() {
        // Requests phone-state access through the shared permission helper, passing a result
        // callback that takes no action.
        List<PermissionParam> permissions = new ArrayList<>();
        permissions.add(new PermissionParam(android.Manifest.permission.READ_PHONE_STATE, LanguageUtil.getString("permission_phone_state")));

        GYPermissionHelper.requestPermission(new IAction() {
            @Override
            public void onAction(int permissionResId, List<PermissionParam> granted, List<PermissionParam> denied) {
            }
        },mActivity, permissions);
    }


    @Override
    public String getChannel() {
        // The channel value is the SDK's game id as decimal text, which getChannelVar also returns
        // for key 1001.
        return String.valueOf(SollaRix.getInstance().getGameId());
    }
}
