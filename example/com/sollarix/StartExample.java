/*
 * Drives the SDK end to end as one JUnit test under Robolectric: it walks the launch consent and
 * permission dialogs, then acts as the game on UnityPlayerActivity, calling UserSystem and waiting
 * on the messages the SDK sends to Unity. Each stage awaits the dialog or Unity message the
 * previous call should produce, so the steps must run in this order. Clicks and typing find their
 * views by resource id names.
 */
package com.sollarix;

import static com.sollarix.TestKit.await;
import static com.sollarix.TestKit.awaitDialog;
import static com.sollarix.TestKit.click;
import static com.sollarix.TestKit.message;
import static com.sollarix.TestKit.text;
import static com.sollarix.TestKit.type;

import android.app.Dialog;

import com.pelvero.jz3d.UserSystem;
import com.sollarix.csdk.LaunchActivity;
import com.sollarix.csdk.ui.LoginDialog;
import com.sollarix.csdk.ui.NormalDialog;
import com.sollarix.csdk.ui.PermiTipDialog;
import com.sollarix.csdk.ui.PhoneBindDialog;
import com.sollarix.csdk.ui.ProtoTipDialog;
import com.sollarix.csdk.contro.LoginController;
import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The README's start command: under Robolectric, with the SDK server stand-in running, the app is
 * launched as a player would, then this plays the Unity game's part on the game activity.
 */
@RunWith(RobolectricTestRunner.class)
public class StartExample {

    /**
     * Prints the visible text of the dialog's whole window, so the console shows what a player
     * would read at each step.
     */
    private static void show(String what, Dialog d) {
        System.out.println("---- dialog: " + what + "\n" + text(d.getWindow().getDecorView()).trim() + "\n----");
    }

    @Test
    public void start() throws Exception {
        TestKit.reset();
        System.out.println("== LaunchActivity");
        Robolectric.buildActivity(LaunchActivity.class).setup();
        ProtoTipDialog consent = awaitDialog(ProtoTipDialog.class);
        show("consent", consent);
        click(consent, "btn_agree");
        PermiTipDialog permissions = awaitDialog(PermiTipDialog.class);
        show("permissions", permissions);
        // A failure here is only printed, so the game-activity steps still run when the launch
        // stops at the signature check.
        try {
            click(permissions, "btn_confirm");
        } catch (RuntimeException e) {
            System.out.println("launch stopped by the signature check: " + e.getMessage());
        }

        System.out.println("== the game activity: UserSystem.I_init");
        UnityPlayerActivity game = Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();
        UserSystem user = new UserSystem();
        user.I_init(game);
        // Waits until an OnInit message is recorded before logging in.
        await(() -> message("OnInit") != null);

        System.out.println("== login: visitor auto-login");
        user.login();
        PhoneBindDialog bind = awaitDialog(PhoneBindDialog.class);
        show("phone bind", bind);
        // The current user is set before the phone-bind dialog opens, so the visitor's name and
        // password can be read here and reused for the account login further down.
        String uname = LoginController.getInstance().getCurrUser().getUName();
        String pwd = LoginController.getInstance().getCurrUser().getPwd();
        // Closing the bind dialog is what completes the visitor login, so OnLogin is awaited only
        // after this click.
        click(bind, "iv_close");
        await(() -> message("OnLogin") != null);

        System.out.println("== role report, purchase");
        user.extraAPI(101, "{\"uServerId\":\"s1\",\"serverName\":\"一区\",\"roleId\":\"r1\",\"roleName\":\"Hero\","
                + "\"roleLevel\":\"3\",\"vipLevel\":\"0\",\"roleCreateTime\":\"1700000000\",\"remainGold\":\"10\",\"guildName\":\"\"}");
        user.purchase("{\"orderId\":\"o-1\",\"payMoney\":6,\"roleId\":\"r1\",\"roleName\":\"Hero\",\"serverId\":\"s1\","
                + "\"productId\":\"gem6\",\"productName\":\"60 gems\",\"productDesc\":\"gems\",\"productCount\":1}");
        await(() -> message("OnPurchase") != null);

        System.out.println("== logout, then login with the visitor's account and password");
        user.logout();
        await(() -> message("OnLogout") != null);
        // 3100 ms leaves a 100 ms margin over that limit.
        Thread.sleep(3100); // FunSDK refuses a second login within 3 s
        // Drops the recorded OnLogin messages so the await after the second login cannot be met by
        // the first login's message.
        UnityPlayer.MESSAGES.removeIf(m -> m[1].equals("OnLogin"));
        user.login();
        LoginDialog login = awaitDialog(LoginDialog.class);
        show("login", login);
        // Switches to the account tab before the account and password fields are typed into.
        click(login, "tv_tab_account");
        type(login, "et_account", uname);
        type(login, "et_pwd", pwd);
        click(login, "btn_login_account");
        await(() -> message("OnLogin") != null);

        System.out.println("== quitGame");
        user.quitGame(false);
        NormalDialog exit = awaitDialog(NormalDialog.class);
        show("exit", exit);
        click(exit, "btn_right");
        // Shows whether confirming the exit dialog finished the game activity.
        System.out.println("game activity finished: " + game.isFinishing());
    }
}
