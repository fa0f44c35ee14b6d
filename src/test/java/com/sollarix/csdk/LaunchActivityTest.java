/*
 * Robolectric tests of LaunchActivity's first-run flow and of ProtocolDialog. The flow runs
 * consent dialog, then permission tip, then a signing check that throws a RuntimeException in this
 * environment. A saved consent skips straight to that check, and a denial ends the process. Each
 * clickable protocol title opens a local asset page, and ProtocolDialog hands its answer to the
 * callback and destroys its WebView.
 */
package com.sollarix.csdk;

import static com.sollarix.TestKit.awaitDialog;
import static com.sollarix.TestKit.click;
import static com.sollarix.TestKit.view;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Process;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.webkit.WebView;
import android.widget.TextView;

import com.sollarix.TestKit;
import com.sollarix.csdk.ui.PermiTipDialog;
import com.sollarix.csdk.ui.ProtoTipDialog;
import com.sollarix.csdk.ui.ProtocolDialog;
import com.sollarix.utils.SDKUtils;
import com.unity3d.player.UnityPlayerActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowProcess;

@RunWith(RobolectricTestRunner.class)
public class LaunchActivityTest {

    @Before
    public void setUp() {
        TestKit.reset();
    }

    @Test
    public void consentThenPermissionsThenSignatureCheckRefuses() {
        // setup runs onCreate, which shows the consent dialog because isAgreedPrivacy has not been
        // saved yet.
        Robolectric.buildActivity(LaunchActivity.class).setup();
        ProtoTipDialog consent = awaitDialog(ProtoTipDialog.class);
        click(consent, "btn_agree");
        assertTrue(SDKUtils.getSP(RuntimeEnvironment.getApplication(), "isAgreedPrivacy", false));
        PermiTipDialog permissions = awaitDialog(PermiTipDialog.class);
        // Confirming the permission tip reaches the signature check, and its RuntimeException
        // propagates out through click to the test.
        RuntimeException e = assertThrows(RuntimeException.class, () -> click(permissions, "btn_confirm"));
        assertEquals("jks md5 verify failed", e.getMessage());
    }

    // once agreed, a launch goes straight to the signature check
    @Test
    public void agreedLaunchSkipsConsent() {
        // With consent saved in advance, setup itself runs into the check, so no dialog is ever
        // shown.
        SDKUtils.saveSP(RuntimeEnvironment.getApplication(), "isAgreedPrivacy", true);
        RuntimeException e = assertThrows(RuntimeException.class, () -> Robolectric.buildActivity(LaunchActivity.class).setup());
        assertEquals("jks md5 verify failed", e.getMessage());
        assertNull(ShadowDialog.getLatestDialog());
    }

    // denial finishes and kills; each linked title opens its asset page
    @Test
    public void denialAndLinks() {
        Activity a = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        ProtoTipDialog d = awaitDialog(ProtoTipDialog.class);
        TextView tv = view(d, "tv_msg");
        Spanned s = (Spanned) tv.getText();
        String[] pages = {"user_protocol", "privacy_protocol", "children_privacy", "third_lists"};
        // The message holds four clickable titles in text order, each starting with the bracket
        // character. Clicking the i-th title starts an activity whose url extra names the i-th
        // asset page.
        ClickableSpan[] spans = s.getSpans(0, s.length(), ClickableSpan.class);
        assertEquals(4, spans.length);
        for (int i = 0; i < 4; i++) {
            assertEquals("《", s.subSequence(s.getSpanStart(spans[i]), s.getSpanEnd(spans[i])).toString().substring(0, 1));
            spans[i].onClick(tv);
            assertEquals("file:///android_asset/sollarix/protocols/" + pages[i] + ".html",
                    shadowOf(a).getNextStartedActivity().getStringExtra("url"));
        }
        click(d, "btn_denial");
        // Denial both finishes the activity and kills the process, which ShadowProcess records.
        assertTrue(a.isFinishing() && ShadowProcess.wasKilled(Process.myPid()));
    }

    // page in the WebView, answer to the callback, WebView destroyed on dismiss
    @Test
    public void protocolDialog() {
        // ProtocolDialog is shown on a plain UnityPlayerActivity, outside the launch flow.
        Activity a = Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();
        StringBuilder sb = new StringBuilder();
        // One dialog is shown per button, agree first and then denial, so the callback log must
        // read a then d.
        for (String b : new String[]{"btn_agree", "btn_denial"}) {
            ProtocolDialog d = new ProtocolDialog(a, "file:///p.html", new ProtocolDialog.ReadCallBack() {
                public void agree() { sb.append('a'); }
                public void denial() { sb.append('d'); }
            });
            d.show();
            WebView w = view(d, "proto_webview");
            assertEquals("file:///p.html", shadowOf(w).getLastLoadedUrl());
            click(d, b);
            // Either button dismisses the dialog, destroys its WebView and detaches the WebView
            // from its parent.
            assertTrue(!d.isShowing() && shadowOf(w).wasDestroyCalled() && w.getParent() == null);
        }
        assertEquals("ad", sb.toString());
    }
}
