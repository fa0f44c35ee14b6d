/*
 * Robolectric tests of UserSystem after login. They cover role reports through extraAPI 1015 and
 * 101, purchases settled by SdkServer, channel variables, the agreement page, runtime permissions
 * through GYPermissionHelper, and the AppLog and GameReportHelper tracking controlled by the AppId
 * and Controllable channel params. The helpers build on one another (start, then login, then pay),
 * so each test runs only as far as it needs.
 */
package com.pelvero.jz3d;

import static android.Manifest.permission.CAMERA;
import static android.Manifest.permission.READ_MEDIA_IMAGES;
import static android.content.pm.PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES;
import static android.content.pm.PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS;
import static com.sollarix.TestKit.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.bytedance.applog.AppLog;
import com.bytedance.applog.convert.hume.readapk.HumeSDK;
import com.bytedance.applog.game.GameReportHelper;
import com.pelvero.jz3d.permission.PermissionParam;
import com.pelvero.jz3d.permission.api.IAction;
import com.sollarix.TestKit;
import com.sollarix.csdk.ui.FirstWebDialog;
import com.sollarix.csdk.ui.PhoneBindDialog;
import com.sollarix.csdk.ui.WebActivity;
import com.sollarix.psdk.SollaRix;
import com.sollarix.utils.SDKUtils;
import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import sdkserver.SdkServer;

@RunWith(RobolectricTestRunner.class)
public class UserSystemTest {
    private UnityPlayerActivity act;
    private UserSystem us;

    @Before
    public void setUp() {
        TestKit.reset();
        // AppLog.initConfig, HumeSDK.channel and GameReportHelper.EVENTS are statics that outlive
        // a test, so they are cleared here by hand.
        AppLog.initConfig = null;
        HumeSDK.channel = "";
        GameReportHelper.EVENTS.clear();
        act = Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();
        us = new UserSystem();
    }

    private void start() {
        us.I_init(act);
        await(() -> message("OnInit") != null);
    }

    private void login() {
        start();
        us.login();
        // Login brings up PhoneBindDialog, and OnLogin reaches the game only once that dialog is
        // closed.
        click(awaitDialog(PhoneBindDialog.class), "iv_close");
        await(() -> message("OnLogin") != null);
    }

    private String pay(String id) {
        // Messages are cleared first, so message returns this order's OnPurchase and not an
        // earlier one.
        UnityPlayer.MESSAGES.clear();
        us.purchase("{\"orderId\":\"" + id + "\",\"payMoney\":6.99,\"productId\":\"g\",\"productName\":\"n\"}");
        await(() -> message("OnPurchase") != null);
        return message("OnPurchase");
    }

    private boolean reported(int type, String msg) {
        // Matches a report by dataType and message text; for example, the 1015 event in roleReport
        // is dataType 5 with message m.
        return SdkServer.reports().stream().anyMatch(r -> r.optInt("dataType") == type && r.optString("message").equals(msg));
    }

    @Test // 1015 reports; role login, even without vip level or create time, marks the role created (no more reports), shows award dot and popup 3 s later
    public void roleReport() {
        String report = "{\"callMethodName\":\"report\",\"eventType\":5,\"status\":1,\"msg\":\"m\"}";
        // The awards registered for server s1 and role r1 are what make the award dot appear once
        // that role logs in.
        SdkServer.setAwards("s1", "r1", 2);
        SdkServer.setPopupUrl("https://pop.example/");
        login();
        us.extraAPI(1015, report);
        // A count of 3 after the first 1015 call means two reports were already sent during init
        // and login. The final check that the count is still 3 shows that the second 1015 call,
        // made after the role is marked created, sends nothing.
        await(() -> SdkServer.reports().size() == 3);
        assertTrue(reported(5, "m"));
        // A 101 role login that carries no vip level and no create time still sets isCreatedRole.
        us.extraAPI(101, "{\"uServerId\":\"s1\",\"roleId\":\"r1\",\"roleLevel\":\"3\"}");
        assertTrue(SDKUtils.getSP(act, "isCreatedRole", false));
        us.extraAPI(1015, report);
        ViewGroup content = act.findViewById(android.R.id.content);
        // The floating ball is the last child added to the content view, and its child at index 1
        // is the award dot.
        View dot = ((ViewGroup) content.getChildAt(content.getChildCount() - 1)).getChildAt(1);
        await(() -> dot.getVisibility() == View.VISIBLE);
        // Waits until the next main-looper task is more than 2 s away, which means the popup is
        // scheduled and has not run yet.
        await(() -> shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime().toMillis() > SystemClock.uptimeMillis() + 2000);
        assertFalse(dialog() instanceof FirstWebDialog);
        // Advancing the clock by 3 s runs the delayed popup, which loads the URL given to
        // setPopupUrl.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertTrue(dialog() instanceof FirstWebDialog && dialog().isShowing());
        assertEquals("https://pop.example/", shadowOf((WebView) view(dialog(), "web_webview")).getLastLoadedUrl());
        assertEquals(3, SdkServer.reports().size());
    }

    @Test // unpaid -> result 0, paid -> 1, bad JSON starts nothing; AppId "0" tracks nothing
    public void purchase() {
        login();
        // o1 was never marked paid, so the purchase answers result 0; o2 was marked paid and
        // answers 1.
        assertEquals("{\"result\":0}", pay("o1"));
        SdkServer.markPaid("o2");
        assertEquals("{\"result\":1}", pay("o2"));
        Dialog d = dialog();
        // Malformed JSON opens nothing new: the latest dialog is still the same object.
        us.purchase("{bad");
        assertSame(d, dialog());
        // With the default channel params, no tracking event is recorded and AppLog is never
        // configured.
        assertTrue(GameReportHelper.EVENTS.isEmpty() && AppLog.initConfig == null);
    }

    @Test // game id, manifest meta-data, unknown key; 107 opens the agreement page
    public void channelVarsAndAgreement() {
        start();
        assertEquals("101", us.getChannelVar(1001));
        assertEquals("0", us.getChannelVar(1011));
        assertEquals("1", us.getChannelVar(1014));
        assertEquals("", us.getChannelVar(1));
        // Call 107 starts WebActivity with the agreement page in its url extra and does not open a
        // dialog.
        us.extraAPI(107, "");
        Intent i = shadowOf(act).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), i.getComponent().getClassName());
        assertEquals("https://s-sdk.example/web/ysdl_agt.html", i.getStringExtra("url"));
    }

    @Test // missing permissions asked, answer handed back once; granted ones not asked
    public void permissions() {
        List<String> got = new ArrayList<>();
        // The callback records the granted names, then the denied names, for each answer. The
        // expected list therefore reads in pairs: album denied, camera granted after a prompt,
        // camera granted without a prompt.
        IAction cb = (id, granted, denied) -> {
            for (List<PermissionParam> l : List.of(granted, denied)) {
                got.add(l.stream().map(PermissionParam::getPermission).toList().toString());
            }
        };
        GYPermissionHelper.openAlbum(cb, act);
        // Result -1 is PERMISSION_DENIED and 0 is PERMISSION_GRANTED.
        answer(READ_MEDIA_IMAGES, -1);
        GYPermissionHelper.openCamera(cb, act);
        shadowOf(act.getApplication()).grantPermissions(CAMERA);
        answer(CAMERA, 0);
        GYPermissionHelper.openCamera(cb, act);
        // Because CAMERA is now granted, the second openCamera starts no request and calls back
        // straight away.
        assertNull(shadowOf(act).peekNextStartedActivityForResult());
        assertEquals("[[], [" + READ_MEDIA_IMAGES + "], [" + CAMERA + "], [], [" + CAMERA + "], []]", got.toString());
    }

    private void answer(String perm, int result) {
        // Idling lets the permission request activity start before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        IntentForResult r = shadowOf(act).getNextStartedActivityForResult();
        assertArrayEquals(new String[]{perm}, r.intent.getStringArrayExtra(EXTRA_REQUEST_PERMISSIONS_NAMES));
        // Sends the permission result back with RESULT_OK (-1) and one-element arrays that mirror
        // the request.
        shadowOf(act).receiveResult(r.intent, -1, new Intent().putExtra(EXTRA_REQUEST_PERMISSIONS_NAMES, new String[]{perm})
                .putExtra(EXTRA_REQUEST_PERMISSIONS_RESULTS, new int[]{result}));
    }

    @Test // AppId set: Hume channel replaces the id, AppLog starts on onCreate, register and paid purchase tracked
    public void rangerTracking() throws Exception {
        // Hume channel 77 becomes the AppLog channel, and AppId 123 becomes its appId.
        HumeSDK.channel = "77";
        SollaRix.getInstance().getChannelParams().put("AppId", "123");
        login();
        assertEquals("123 77", AppLog.initConfig.appId + " " + AppLog.initConfig.channel);
        SdkServer.markPaid("o3");
        pay("o3");
        // The visitor register event comes from login, and the purchase event from the paid order
        // o3, with its 6.99 recorded as 6.
        assertEquals("[register:visitor:true, purchase::n:g:1:unKnown:¥:true:6]", GameReportHelper.EVENTS.toString());
    }

    @Test // Controllable "true": AppLog waits for consent; consent and loading status given before init replay on init
    public void rangerWaitsForConsent() throws Exception {
        // With Controllable set to true, AppLog waits for consent, so initConfig is still null
        // right after the 1012 and 109 calls.
        SollaRix.getInstance().getChannelParams().put("AppId", "123").put("Controllable", "true");
        us.I_init(act);
        us.extraAPI(1012, "{\"agree\":1}");
        us.extraAPI(109, "{\"status\":7}");
        assertNull(AppLog.initConfig);
        await(() -> message("OnInit") != null);
        // With HumeSDK.channel left empty, the configured channel is 1.
        assertEquals("1", AppLog.initConfig.channel);
        // The status 7 given before init is the one reported once init completes.
        await(() -> SdkServer.reports().stream().anyMatch(r -> r.optInt("dataType") == 3 && r.optInt("status") == 7));
    }
}
