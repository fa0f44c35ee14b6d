/*
 * Robolectric tests of UserSystem start-up against SdkServer. They cover a normal init that saves
 * settings sent by the server and replays answers given before init, an unreachable server that
 * shows a fatal dialog, and an emulator build that blocks login behind a dialog. Each test starts
 * from TestKit.reset and a fresh UnityPlayerActivity.
 */
package com.pelvero.jz3d;

import static com.sollarix.TestKit.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.webkit.WebView;

import com.pelvero.jz3d.utils.LanguageUtil;
import com.sollarix.TestKit;
import com.sollarix.csdk.FunSDK;
import com.sollarix.csdk.contro.Floating;
import com.sollarix.csdk.ui.FirstWebDialog;
import com.sollarix.csdk.ui.NormalDialog;
import com.sollarix.utils.ResourceHelper;
import com.sollarix.utils.SDKUtils;
import com.unity3d.player.UnityPlayerActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowToast;

import sdkserver.SdkServer;

@RunWith(RobolectricTestRunner.class)
public class InitTest {
    private UnityPlayerActivity a;
    private UserSystem u;

    @Before
    public void setUp() {
        // reset clears the SDK singletons and the server state, so an earlier test leaves nothing
        // behind.
        TestKit.reset();
        a = Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();
        u = new UserSystem();
    }

    // I_init -> OnInit, saved values, answers given before init replayed after
    @Test
    public void init() {
        u.I_init(a);
        // Calls 109 and 1012 arrive before OnInit. The next assertion shows that consent is not
        // saved yet, and the later checks show that both answers are applied once init finishes.
        u.extraAPI(109, "{\"status\":1}");
        u.extraAPI(1012, "{\"agree\":1}");
        assertFalse(SDKUtils.getSP(a, "isAgreedPrivacy", false));
        await(() -> message("OnInit") != null);
        assertTrue(u.isInited());
        assertEquals("https://kf.sdkapi.example/chat", SDKUtils.getSP(a, "customerURL", ""));
        assertTrue(SDKUtils.getSP(a, "areas", "").contains("中国香港+852"));
        assertNull(SDKUtils.getSP(a, "aliPhoneAuthKey", null));
        assertTrue(SDKUtils.getSP(a, "isAgreedPrivacy", false));
        // A report with dataType 3 and status 1 is the 109 loading status given before init
        // reaching the server.
        await(() -> SdkServer.reports().stream().anyMatch(r -> r.optInt("dataType") == 3 && r.optInt("status") == 1));
    }

    // unreachable server -> toast and the fatal dialog, no OnInit
    @Test
    public void serverDown() {
        // start().stop() leaves the server down while init runs. The server is started again after
        // the dialog appears, so later tests and reset find it running.
        SdkServer.start().stop();
        u.I_init(a);
        await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        SdkServer.start();
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(LanguageUtil.getString("jy_sdk_init_failed"), shadowOf(d).getMessage().toString());
        // The failure dialog cannot be cancelled, which leaves the game no way past it.
        assertFalse(shadowOf(d).isCancelable());
        assertEquals(ResourceHelper.getStringById(a, "ffunc_http_error"), ShadowToast.getTextOfLatestToast());
        assertFalse(u.isInited());
        assertNull(message("OnInit"));
    }

    // emulator -> popupMsg dialog, login refused, contact opens, exit finishes
    @Test
    public void emulator() {
        // Setting the hardware to ranchu is what makes the SDK treat this device as an emulator.
        ShadowBuild.setHardware("ranchu");
        u.I_init(a);
        NormalDialog d = awaitDialog(NormalDialog.class);
        assertEquals("检测到您正在使用模拟器，请使用真机进行游戏。如有疑问请联系客服。\n", text(view(d, "tv_msg")));
        assertFalse(shadowOf(d).isCancelable());
        // FunSDK stays in the Default status while the emulator dialog is up.
        assertEquals(FunSDK.Status.Default, FunSDK.getInstance().getStatus());
        // A login request made behind the dialog is answered at once with cancelLogin.
        u.login();
        assertEquals("{\"type\":\"cancelLogin\"}", message("OnLogin"));
        // btn_right opens the contact page on top of the dialog, which keeps showing; btn_left
        // finishes the activity and also leaves the dialog up.
        click(d, "btn_right");
        FirstWebDialog c = Floating.getInstance().getContactDialog();
        assertTrue(c.isShowing() && d.isShowing());
        assertEquals("https://kf.sdkapi.example/chat", shadowOf((WebView) view(c, "web_webview")).getLastLoadedUrl());
        click(d, "btn_left");
        assertTrue(a.isFinishing() && d.isShowing());
    }
}
