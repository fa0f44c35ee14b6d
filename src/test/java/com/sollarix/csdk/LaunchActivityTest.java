package com.sollarix.csdk;

import static com.sollarix.TestKit.awaitDialog;
import static com.sollarix.TestKit.click;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.sollarix.TestKit;
import com.sollarix.csdk.ui.PermiTipDialog;
import com.sollarix.csdk.ui.ProtoTipDialog;
import com.sollarix.utils.SDKUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LaunchActivityTest {

    @Before
    public void setUp() {
        TestKit.reset();
    }

    @Test
    public void consentThenPermissionsThenSignatureCheckRefuses() {
        Robolectric.buildActivity(LaunchActivity.class).setup();
        ProtoTipDialog consent = awaitDialog(ProtoTipDialog.class);
        click(consent, "btn_agree");
        assertTrue(SDKUtils.getSP(RuntimeEnvironment.getApplication(), "isAgreedPrivacy", false));
        PermiTipDialog permissions = awaitDialog(PermiTipDialog.class);
        RuntimeException e = assertThrows(RuntimeException.class, () -> click(permissions, "btn_confirm"));
        assertEquals("jks md5 verify failed", e.getMessage());
    }
}
