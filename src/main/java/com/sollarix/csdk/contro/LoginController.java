/*
 * Runs login through one shared instance, choosing between the saved token, visitor login and the
 * login dialog, and turning each server answer into the SDK listener's callbacks. Settings from
 * setVisitorOn, setProtocolUrl and setIdVerifyReward are read during login, so they belong before
 * it. Every success goes through loginListener to finishLogin, which saves the user, marks FunSDK
 * logged in, reports onRegister then onLogin, and shows the float ball.
 */
package com.sollarix.csdk.contro;

import android.app.Activity;

import com.sollarix.csdk.FunSDK;
import com.sollarix.csdk.SDKListener;
import com.sollarix.csdk.bean.UserBean;
import com.sollarix.csdk.ui.IdVerifyDialog;
import com.sollarix.csdk.ui.LoginDialog;
import com.sollarix.csdk.ui.PhoneBindDialog;
import com.sollarix.csdk.ui.ProtocolDialog;
import com.sollarix.csdk.ui.ToastUtil;
import com.sollarix.psdk.task.ApiListener;

import java.util.List;

import org.json.JSONObject;

/**
 * Login flow: auto login (saved token or visitor) on the first login of a run, otherwise the
 * login dialog. Every login way ends in loginListener.
 */
public class LoginController {
    private static volatile LoginController mInstance;
    private boolean mVisitorOn;
    private boolean mAutoLogin;
    private boolean mProtocol;
    private String mProtocolUrl;
    /**
     * Only its text field is used, as the message of the id-verify dialog; null gives an empty
     * message.
     */
    private JSONObject mIdVerifyReward;
    private UserBean mCurrUser;
    // 只有本次运行的第一次登录自动登录，注销后总是弹登录框
    private boolean mFirstLogin = true;
    /**
     * The dialog last shown, if any; loginListener checks whether it is showing to tell a dialog
     * login from an automatic one.
     */
    private LoginDialog mLoginDialog;

    public static synchronized LoginController getInstance() {
        if (mInstance == null) {
            mInstance = new LoginController();
        }
        return mInstance;
    }

    public void setVisitorOn(boolean on, boolean autoLogin, boolean protocol) {
        mVisitorOn = on;
        mAutoLogin = autoLogin;
        mProtocol = protocol;
    }

    public void setProtocolUrl(String url) {
        mProtocolUrl = url;
    }

    public void setIdVerifyReward(JSONObject reward) {
        mIdVerifyReward = reward;
    }

    /**
     * On a first login a saved account wins and logs in with its token, else visitor auto login
     * runs when both flags are on (after the protocol dialog if required), else the dialog opens.
     */
    public void login(final Activity act) {
        if (!mFirstLogin) {
            showLoginDialog(act);
            return;
        }
        // Cleared before any request, so a second call while the first is pending already goes to
        // the dialog.
        mFirstLogin = false;
        List<UserBean> users = DBHelper.getInstance().getUsers();
        if (!users.isEmpty()) {
            // 最近登录的账号
            ApiClient.token(act, users.get(0).getToken(), loginListener(act, "token"));
        } else if (mVisitorOn && mAutoLogin) {
            if (mProtocol) {
                new ProtocolDialog(act, mProtocolUrl, new ProtocolDialog.ReadCallBack() {
                    @Override
                    public void agree() {
                        ApiClient.visitorLogin(act, loginListener(act, "visitor"));
                    }

                    @Override
                    public void denial() {
                        // Declining the protocol falls back to the dialog instead of logging in as
                        // visitor.
                        showLoginDialog(act);
                    }
                }).show();
            } else {
                ApiClient.visitorLogin(act, loginListener(act, "visitor"));
            }
        } else {
            showLoginDialog(act);
        }
    }

    private void showLoginDialog(final Activity act) {
        // Each way chosen in the dialog gets its own listener, carrying the type that onRegister
        // will report.
        mLoginDialog = new LoginDialog(act, mVisitorOn, type -> loginListener(act, type));
        // 用户关闭登录框
        mLoginDialog.setOnCancelListener(dialog -> FunSDK.getInstance().getListener().onLogin(1001, "cancel login"));
        mLoginDialog.show();
    }

    /**
     * The answer of every login way; type is what onRegister reports for a new account.
     */
    private ApiListener loginListener(final Activity act, final String type) {
        return new ApiListener() {
            @Override
            public void onResponse(JSONObject data) {
                if (mLoginDialog != null) {
                    mLoginDialog.dismiss();
                }
                mCurrUser = toUser(data);
                // isNew is true only for the integer 1; a missing field reads as 0.
                final boolean isNew = data.optInt("isNew") == 1;
                if ("visitor".equals(type)) {
                    // 游客先强制绑定手机，关闭后再完成登录
                    new PhoneBindDialog(act, true, dialog -> finishLogin(act, type, isNew)).show();
                } else {
                    finishLogin(act, type, isNew);
                }
            }

            @Override
            public void onFailed(int code, String msg, JSONObject data) {
                // The verify dialog submits with this same listener, so its answer is handled as a
                // login answer and can succeed, fail or ask again.
                if (code == ApiClient.CODE_ANTI_VERIFY) {
                    // 实名认证，认证结果同样是登录结果
                    new IdVerifyDialog(act, mIdVerifyReward == null ? "" : mIdVerifyReward.optString("text"),
                            (name, idCard) -> ApiClient.idVerify(act, data.optString("token"), name, idCard, this)).show();
                    return;
                }
                // 自动登录失败时打开登录框，token 失效不提示
                boolean auto = mLoginDialog == null || !mLoginDialog.isShowing();
                // Example: an automatic token login failing with the token error opens the dialog
                // silently; the same error while the dialog is open shows a toast and keeps that
                // dialog.
                if (!auto || code != ApiClient.CODE_TOKEN_ERROR) {
                    ToastUtil.showToast(act, msg, false, true);
                }
                if (auto) {
                    showLoginDialog(act);
                }
            }
        };
    }

    private void finishLogin(Activity act, String type, boolean isNew) {
        // Saving first lets the next run's first login find this account and use its token.
        DBHelper.getInstance().saveUser(mCurrUser);
        FunSDK.getInstance().setStatus(FunSDK.Status.Logined);
        SDKListener listener = FunSDK.getInstance().getListener();
        // A new account is reported through onRegister before onLogin.
        if (isNew) {
            listener.onRegister(type);
        }
        listener.onLogin(1000, mCurrUser.getToken());
        Floating.getInstance().showFloat(act);
    }

    private UserBean toUser(JSONObject data) {
        UserBean user = new UserBean();
        user.setUId(data.optLong("uId"));
        user.setToken(data.optString("token"));
        user.setUName(data.optString("uName"));
        user.setPwd(data.optString("pwd"));
        user.setNickName(data.optString("nickName"));
        user.setPhone(data.optString("phone"));
        user.setAge(data.optInt("age"));
        user.setImageUrl(data.optString("imageUrl"));
        // int 或 boolean 均可
        user.setThird(data.optBoolean("isThird") || data.optInt("isThird") == 1);
        user.setLastLoginTime(data.optLong("lastLoginTime"));
        user.setLoginedTime(data.optInt("loginedTime"));
        user.setUserType(data.optInt("userType"));
        return user;
    }

    public UserBean getCurrUser() {
        return mCurrUser;
    }

    /**
     * 注销或退出：之后的登录总是弹登录框
     */
    public void destroy() {
        mFirstLogin = false;
    }
}
