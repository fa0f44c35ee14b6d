/*
 * Builds the parameter map for each account-related server call and hands it to ApiTask.post with
 * a relative path. ApiTask turns that path into a full URL and adds the device and game fields.
 * Most calls add an "activeTime" value read through SDKUtils.getSP; bind and getPopupInfo do not.
 * The calls token, smsLogin, login, visitorLogin, bind and idVerify pass a new BaseDialog, which
 * ApiTask shows until the reply arrives; the rest pass null. Results reach the ApiListener along
 * the paths defined in ApiTask.
 */
package com.sollarix.csdk.contro;

import android.content.Context;
import android.util.ArrayMap;

import com.sollarix.csdk.ui.BaseDialog;
import com.sollarix.psdk.task.ApiListener;
import com.sollarix.utils.CheckEmulatorUtil;
import com.sollarix.utils.SDKUtils;

import java.util.ArrayList;
import java.util.List;

public class ApiClient {

    /**
     * Server status codes that callers can match against the status passed to
     * ApiListener.onFailed, which ApiTask calls for any nonzero code.
     */
    public static final int CODE_TOKEN_ERROR = 2006;
    public static final int CODE_ANTI_LOGIN = 2117;
    public static final int CODE_ANTI_VERIFY = 2118;

    public static void init(Context cxt, ApiListener listener) {
        // readSysProperty gets this list along with the context; whatever entries the list holds
        // afterwards are sent as an array under "hardwareHitSerialId".
        List<String> serialIds = new ArrayList<>();
        CheckEmulatorUtil.CheckResult checkHardware = CheckEmulatorUtil.readSysProperty(cxt, serialIds);

        String[] hardwareHitSerialId = serialIds.toArray(new String[serialIds.size()]);
        ArrayMap<String, Object> params = new ArrayMap<>();
        params.put("emulator", checkHardware.getResult());
        params.put("hardwareHitSerialId", hardwareHitSerialId);
        params.put("hardwareInfo", checkHardware.getValue());
        // activeTime comes from SDKUtils.getSP, with "" given as the default.
        params.put("activeTime", SDKUtils.getSP(cxt,"activeTime",""));
        // No dialog is shown while init runs.
        ApiTask.post(cxt, "/user/sdk/init", params, null, listener);
    }

    /**
     * 游戏 token 登录
     *
     * @param cxt
     * @param token
     * @param listener
     */
    public static void token(Context cxt, String token, ApiListener listener) {
        ArrayMap<String, Object> params = new ArrayMap<>();
        // The token is the only credential sent; no user name or password goes with it.
        params.put("token", token);
        params.put("activeTime", SDKUtils.getSP(cxt,"activeTime",""));
        ApiTask.post(cxt, "/user/sdk/login/token", params, new BaseDialog(cxt,false), listener);
    }

    /**
     * 通过验证码登录
     *
     * @param cxt
     * @param areaCode 区号
     * @param phone    手机号
     * @param vcode    验证码
     * @param listener
     */
    public static void smsLogin(Context cxt, int areaCode, String phone, String vcode, ApiListener listener) {
        ArrayMap<String, Object> params = new ArrayMap<>();
        params.put("activeTime", SDKUtils.getSP(cxt,"activeTime",""));
        // areaCode is sent as a number and phone as the text the caller passes, separate from the
        // "area+number" form that UserBean stores.
        params.put("areaCode", areaCode);
        params.put("phone", phone);
        params.put("vcode", vcode);
        ApiTask.post(cxt, "/user/sdk/login/code", params, new BaseDialog(cxt,false), listener);
    }

    /**
     * 通过用户名,密码登录
     *
     * @param cxt
     * @param uname
     * @param pwd
     * @param listener
     */
    public static void login(Context cxt, String uname, String pwd, ApiListener listener) {
        ArrayMap<String, Object> params = new ArrayMap<>();
        params.put("activeTime", SDKUtils.getSP(cxt,"activeTime",""));
        params.put("uname", uname);
        // The password goes into the map as given; ApiTask RSA-encrypts the whole request body
        // before sending it.
        params.put("password", pwd);
        ApiTask.post(cxt, "/user/sdk/login/pwd", params, new BaseDialog(cxt,false), listener);
    }

    /**
     * 通过三方 token 登录
     *
     * @param cxt
     * @param type
     * @param token
     * @param listener
     */
    public static void thirdLogin(Context cxt, int type, String token, ApiListener listener) {
        ArrayMap<String, Object> params = new ArrayMap<>();
        params.put("activeTime", SDKUtils.getSP(cxt,"activeTime",""));
        params.put("type", type);
        params.put("token", token);
        // Third-party login passes no dialog, unlike the password and code logins.
        ApiTask.post(cxt, "/user/sdk/login/third", params, null, listener);
    }

    /**
     * 游客登录
     *
     * @param cxt
     * @param listener
     */
    public static void visitorLogin(Context cxt, ApiListener listener) {
        ArrayMap<String, Object> params = new ArrayMap<>();
        // Visitor login sends only activeTime; ApiTask adds the device and game fields that
        // identify the caller.
        params.put("activeTime", SDKUtils.getSP(cxt,"activeTime",""));
        ApiTask.post(cxt, "/user/sdk/login/tourist", params, new BaseDialog(cxt,false), listener);
    }

    /**
     * 发送验证码
     *
     * @param cxt
     * @param type     类型
     * @param areaCode 区号
     * @param phone    手机号
     * @param listener
     */
    public static void sendVCode(Context cxt, int type, int areaCode, String phone, ApiListener listener) {
        ArrayMap<String, Object> params = new ArrayMap<>();
        params.put("activeTime", SDKUtils.getSP(cxt,"activeTime",""));
        params.put("type", type);
        params.put("areaCode", areaCode);
        params.put("phone", phone);
        ApiTask.post(cxt, "/user/sdk/sms/send", params, null, listener);
    }

    /**
     * 绑定手机号
     *
     * @param cxt
     * @param token
     * @param areaCode
     * @param phone
     * @param vcode
     * @param listener
     */
    public static void bind(Context cxt, String token, int areaCode, String phone, String vcode, ApiListener listener) {
        ArrayMap<String, Object> params = new ArrayMap<>();
        // bind sends the token but no "activeTime", unlike the login calls.
        params.put("token", token);
        params.put("areaCode", areaCode);
        params.put("phone", phone);
        params.put("vcode", vcode);
        ApiTask.post(cxt, "/user/sdk/phone/bind", params, new BaseDialog(cxt,false), listener);
    }

    /**
     * 实名认证
     *
     * @param cxt
     * @param token
     * @param realName 真实姓名
     * @param idCard   身份证
     * @param listener
     */
    public static void idVerify(Context cxt, String token, String realName, String idCard, ApiListener listener) {
        ArrayMap<String, Object> params = new ArrayMap<>();
        params.put("token", token);
        params.put("realName", realName);
        params.put("idCard", idCard);
        // The order of puts does not matter, because ApiTask copies the map and serializes it as
        // JSON.
        params.put("activeTime", SDKUtils.getSP(cxt,"activeTime",""));
        ApiTask.post(cxt, "/user/sdk/idCard/authentication", params, new BaseDialog(cxt,false), listener);
    }

    /**
     * 上报行为数据，已创角后不再上报
     *
     * @param type
     * @param status
     * @param msg
     */
    public static void report(Context cxt, int type, int status, String msg) {
        // Once "isCreatedRole" is true, no report request is ever made.
        if (SDKUtils.getSP(cxt,"isCreatedRole",false))return;
        ArrayMap<String, Object> params = new ArrayMap<>();
        params.put("activeTime", SDKUtils.getSP(cxt,"activeTime",""));
        params.put("dataType", type);
        params.put("status", status);
        params.put("message", msg);
        // Both dialog and listener are null, so the outcome of a report is never delivered to any
        // caller.
        ApiTask.post(cxt, "/user/sdk/behavior/report", params, null, null);
    }

    public static void getPopupInfo(Context cxt,String token ,String serverId,String roleId, ApiListener listener) {
        ArrayMap<String, Object> params = new ArrayMap<>();
        params.put("token", token);
        params.put("serverId", serverId);
        params.put("roleId", roleId);
        // The path lies outside /user/sdk but is still relative, so ApiTask prefixes the same
        // default host.
        ApiTask.post(cxt, "/red-envelope/sdk/userPopupInfo", params, null, listener);
    }
}
