/*
 * Robolectric tests of the login dialogs, driven through UserSystem against SdkServer. They cover
 * visitor login through the protocol and bind dialogs, phone code, account password, binding, the
 * saved-account list, real-name checks, exit, and token login on a later run. run builds a fresh
 * activity and UserSystem, waits for OnInit, then appends an AdtAdapter to SollaRix's private
 * adapter list to capture the register type. next clears the game's messages, performs an action
 * and waits for the named reply. relogin logs out and zeroes FunSDK.lastLoginTime before calling
 * login again.
 */
package com.sollarix.csdk;

import static com.sollarix.TestKit.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowToast.getTextOfLatestToast;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;

import com.pelvero.jz3d.UserSystem;
import com.sollarix.TestKit;
import com.sollarix.csdk.bean.UserBean;
import com.sollarix.csdk.contro.DBHelper;
import com.sollarix.csdk.contro.LoginController;
import com.sollarix.csdk.ui.*;
import com.sollarix.psdk.SollaRix;
import com.sollarix.psdk.adapter.AdtAdapter;
import com.sollarix.utils.ResourceHelper;
import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

import sdkserver.SdkServer;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.LocalDate;
import java.time.Period;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {
    private static final String CANCEL = "{\"type\":\"cancelLogin\"}";
    private UnityPlayerActivity act;
    private UserSystem user;
    private String reg;
    private Uri[] got;

    @Before
    public void setUp() {
        TestKit.reset();
    }

    @SuppressWarnings("unchecked")
    private void run() throws Exception {
        // Messages are cleared first, so the OnInit wait sees this run's init and not a previous
        // run's.
        UnityPlayer.MESSAGES.clear();
        act = Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();
        user = new UserSystem();
        user.I_init(act);
        await(() -> message("OnInit") != null);
        ((List<AdtAdapter>) field(SollaRix.class, "mAdapters").get(SollaRix.getInstance())).add(new AdtAdapter() {
            // The adapter is added after init, so reg holds only the type of a later registration.
            @Override
            public void onRegister(Map<String, Object> m) {
                reg = (String) m.get("type");
            }
        });
    }

    private String next(String m, Runnable r) {
        UnityPlayer.MESSAGES.clear();
        r.run();
        await(() -> message(m) != null);
        return message(m);
    }

    private void zero() throws Exception {
        // The tests zero lastLoginTime through reflection each time they call login again after an
        // earlier login.
        field(FunSDK.class, "lastLoginTime").set(FunSDK.getInstance(), 0L);
    }

    private LoginDialog relogin() throws Exception {
        next("OnLogout", user::logout);
        zero();
        user.login();
        return awaitDialog(LoginDialog.class);
    }

    private String token() {
        return LoginController.getInstance().getCurrUser().getToken();
    }

    private ViewGroup content() {
        return act.findViewById(android.R.id.content);
    }

    /**
     * Types the phone and taps the code link, waits until the server has issued a code for that
     * number, then types the code.
     */
    private void sms(android.app.Dialog d, String phone) {
        type(d, "et_phone", phone);
        click(d, "tv_vcode");
        await(() -> SdkServer.smsCode(phone) != null);
        type(d, "et_code", SdkServer.smsCode(phone));
    }

    private View row(LoginDialog d, String id) {
        ListView lv = view(d, "lv_users");
        // Builds a fresh view for the first row from the adapter, so its visibility reflects the
        // adapter's current edit state.
        return lv.getAdapter().getView(0, null, lv).findViewById(ResourceHelper.getIdByName(act, "id", id));
    }

    // job: visitor auto-login past the protocol, forced bind closed, logged in with ball; gates, contact page, logout, cancel
    @Test
    public void visitorLoginBallLogoutAndGates() throws Exception {
        // With touristProtocol set to 1, a visitor login first shows ProtocolDialog.
        SdkServer.setInitData("touristProtocol", 1);
        run();
        user.login();
        ProtocolDialog p = awaitDialog(ProtocolDialog.class);
        // Back is ignored, and the dialog stays up until a button is pressed.
        p.onBackPressed();
        assertTrue(p.isShowing());
        click(p, "btn_agree");
        PhoneBindDialog bind = awaitDialog(PhoneBindDialog.class);
        UserBean u = LoginController.getInstance().getCurrUser();
        String tip = text(view(bind, "tv_bind_desc"));
        // The bind tip shows the generated visitor account name and password.
        assertTrue(tip, tip.contains(u.getUName()) && tip.contains(u.getPwd()));
        assertTrue(next("OnLogin", () -> click(bind, "iv_close")).contains("\"session_id\":\"" + u.getToken() + "\""));
        // The visitor is stored with the same token that OnLogin sent as session_id.
        assertEquals(u.getToken(), DBHelper.getInstance().getUsers().get(0).getToken());
        assertEquals("visitor", reg);
        // The single child in the content view is the floating ball added on login.
        assertEquals(1, content().getChildCount());
        zero();
        // Calling login while already logged in answers cancelLogin.
        assertEquals(CANCEL, next("OnLogin", user::login));

        ((ViewGroup) content().getChildAt(0)).getChildAt(0).performClick();
        // Tapping the ball's first child opens the contact page.
        FirstWebDialog web = awaitDialog(FirstWebDialog.class);
        WebView wv = view(web, "web_webview");
        assertEquals("https://kf.sdkapi.example/chat", shadowOf(wv).getLastLoadedUrl());
        // The file chooser starts an activity for result, and the picked Uri is handed back to the
        // callback as a one-element array.
        shadowOf(wv).getWebChromeClient().onShowFileChooser(wv, v -> got = v, null);
        Uri file = Uri.parse("content://pick/1");
        shadowOf(act).receiveResult(shadowOf(act).getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent().setData(file));
        assertArrayEquals(new Uri[]{file}, got);

        LoginDialog d = relogin();
        // Logging out removes the ball.
        assertEquals(0, content().getChildCount());
        assertEquals(CANCEL, next("OnLogin", () -> click(d, "iv_close")));
        // While LoginDialog is up, a further login call cancels and leaves the same dialog in
        // place.
        assertEquals(CANCEL, next("OnLogin", user::login));
        assertSame(d, dialog());
    }

    // login dialog: field checks, phone+code, account+password, visitor + bind, saved accounts edit/delete/tap
    @Test
    public void loginDialogWays() throws Exception {
        // With touristAutoLogin set to 0, login shows LoginDialog instead of signing a visitor in.
        SdkServer.setInitData("touristAutoLogin", 0);
        run();
        user.login();
        LoginDialog d = awaitDialog(LoginDialog.class);
        click(d, "btn_login_phone");
        // An empty phone field gives the hint toast. A five-digit number fails the format check at
        // the code request, and no code is issued for it.
        assertEquals(ResourceHelper.getStringById(act, "ffunc_hint_phone"), getTextOfLatestToast());
        type(d, "et_phone", "12345");
        click(d, "tv_vcode");
        assertEquals(ResourceHelper.getStringById(act, "ffunc_phone_error"), getTextOfLatestToast());
        sms(d, "13800138000");
        assertNull(SdkServer.smsCode("12345"));
        assertTrue(next("OnLogin", () -> click(d, "btn_login_phone")).contains(token()));
        assertEquals("phone", reg);
        UserBean u = LoginController.getInstance().getCurrUser();
        // The phone is stored with the 86+ prefix.
        assertEquals("86+13800138000", u.getPhone());

        LoginDialog a = relogin();
        click(a, "tv_tab_account");
        // The phone account's generated name and password then log in through the account tab.
        type(a, "et_account", u.getUName());
        type(a, "et_pwd", u.getPwd());
        assertTrue(next("OnLogin", () -> click(a, "btn_login_account")).contains(u.getToken()));

        click(relogin(), "btn_visitor");
        PhoneBindDialog b = awaitDialog(PhoneBindDialog.class);
        sms(b, "13900139000");
        next("OnLogin", () -> click(b, "btn_bind"));
        // Binding adds the phone to the visitor, who is the first entry that getUsers returns.
        assertEquals("86+13900139000", DBHelper.getInstance().getUsers().get(0).getPhone());

        LoginDialog s = relogin();
        // Delete icons stay hidden until tv_edit turns on edit mode.
        assertEquals(View.GONE, row(s, "ffunc_iv_del_user").getVisibility());
        click(s, "tv_edit");
        View del = row(s, "ffunc_iv_del_user");
        assertEquals(View.VISIBLE, del.getVisibility());
        // Deleting the first row leaves one user in both the database and the list.
        del.performClick();
        List<UserBean> left = DBHelper.getInstance().getUsers();
        assertEquals(1, left.size());
        assertEquals(1, ((ListView) view(s, "lv_users")).getAdapter().getCount());
        // Tapping the remaining row logs in account u with its stored token.
        assertTrue(next("OnLogin", () -> row(s, "ffunc_rl_item").performClick()).contains(u.getToken()));
    }

    // real-name check, exit, a second run's token login, unknown token, minor refused with no reward set
    @Test
    public void realNameExitAndNextRuns() throws Exception {
        // Turning on the real-name check makes login ask for verification before the bind dialog
        // appears.
        SdkServer.setRealNameCheck(true);
        run();
        user.login();
        IdVerifyDialog v = awaitDialog(IdVerifyDialog.class);
        // The reward line is shown while idCardCertReward has a value.
        assertEquals("完成实名认证即可领取新手礼包", text(view(v, "tv_reward")).trim());
        type(v, "et_real_name", "张三");
        type(v, "et_id_card", "110101199001011234");
        click(v, "btn_submit");
        PhoneBindDialog b = awaitDialog(PhoneBindDialog.class);
        next("OnLogin", () -> click(b, "iv_close"));
        String tk = token();
        // The age is the number of whole years from the birth date in the ID number up to today.
        assertEquals(Period.between(LocalDate.of(1990, 1, 1), LocalDate.now()).getYears(), FunSDK.getInstance().getUserAge());

        // The exit dialog's btn_left only closes the dialog; btn_right finishes the activity and
        // removes the ball.
        user.quitGame(false);
        NormalDialog n = awaitDialog(NormalDialog.class);
        click(n, "btn_left");
        assertFalse(n.isShowing() || act.isFinishing());
        user.quitGame(false);
        click(awaitDialog(NormalDialog.class), "btn_right");
        assertTrue(act.isFinishing());
        assertEquals(0, content().getChildCount());

        // Dropping the LoginController singleton keeps the saved users but forgets the current
        // one, so the next run's login reuses the stored token.
        field(LoginController.class, "mInstance").set(null, null);
        run();
        assertTrue(next("OnLogin", user::login).contains(tk));

        TestKit.reset();
        // After a full reset, idCardCertReward is set to JSON null, which leaves the reward text
        // empty.
        SdkServer.setInitData("idCardCertReward", JSONObject.NULL);
        run();
        user.login();
        LoginDialog d = awaitDialog(LoginDialog.class);
        // A real-name check turned on after LoginDialog is already up still applies to the visitor
        // button.
        SdkServer.setRealNameCheck(true);
        click(d, "btn_visitor");
        IdVerifyDialog m = awaitDialog(IdVerifyDialog.class);
        assertEquals("", text(view(m, "tv_reward")));
        type(m, "et_real_name", "李四");
        // The birth year in this ID makes the user a minor, so login is refused with a toast and
        // LoginDialog stays showing.
        type(m, "et_id_card", "110101201501011234");
        click(m, "btn_submit");
        await(() -> "根据国家规定，未成年人当前时段无法登录游戏".equals(getTextOfLatestToast()));
        assertTrue(d.isShowing());
    }
}
