/*
 * Runs ApiClient calls under Robolectric against the SdkServer reached over HTTPS, and checks what
 * reaches the listener, the loading dialog and the server's report list. Each test gets a fresh
 * activity after TestKit.reset. It uses SdkServer's static hooks (smsCode, setRealNameCheck,
 * reports) to read or shape the server's answers. Every call is waited on through run, so a test
 * only asserts once the listener has been answered.
 */
package com.sollarix.csdk.contro;

import static com.sollarix.TestKit.await;
import static com.sollarix.TestKit.dialog;
import static org.junit.Assert.*;

import android.app.Activity;
import android.app.Dialog;

import com.sollarix.TestKit;
import com.sollarix.psdk.task.ApiListener;
import com.sollarix.utils.ResourceHelper;
import com.sollarix.utils.SDKUtils;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.LocalDate;
import java.time.Period;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Consumer;

import sdkserver.SdkServer;

@RunWith(RobolectricTestRunner.class)
public class ApiClientTest {
    private Activity a;

    /**
     * Records the last callback; code stays null until onResponse (stored as 0) or onFailed sets
     * it, so a non-null code is what the waits poll for, while done records onCompleted
     * separately.
     */
    static class L extends ApiListener {
        Integer code;
        String msg;
        JSONObject data;
        boolean done;

        public void onResponse(JSONObject d) {
            code = 0;
            data = d;
        }

        public void onFailed(int c, String m, JSONObject d) {
            code = c;
            msg = m;
            data = d;
        }

        public void onCompleted() {
            done = true;
        }
    }

    /**
     * Hands a fresh listener to the call, then waits until code is set and returns the listener
     * whether the call succeeded or failed.
     */
    private static L run(Consumer<L> call) {
        L l = new L();
        call.accept(l);
        await(() -> l.code != null);
        return l;
    }

    /**
     * Sends a code first so the server holds one for p; the wrong value "000000x" can never equal
     * the server's six-digit code, so right=false yields 2002.
     */
    private L phone(String p, boolean right) {
        run(l -> ApiClient.sendVCode(a, 1, 86, p, l));
        return run(l -> ApiClient.smsLogin(a, 86, p, right ? SdkServer.smsCode(p) : "000000x", l));
    }

    @Before
    public void setUp() {
        TestKit.reset();
        a = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @Test // phone login answers a token behind a loading dialog; a report carries the common fields and the last answer's extra
    public void phoneLoginThenReport() throws Exception {
        String p = "13800000000";
        run(l -> ApiClient.sendVCode(a, 1, 86, p, l));
        // t and t2 bracket the login, so the serverTime the login answer carried must fall between
        // them.
        long t = System.currentTimeMillis();
        L l = new L();
        ApiClient.smsLogin(a, 86, p, SdkServer.smsCode(p), l);
        // Taken before awaiting, so the dialog is checked while the request is still in flight and
        // again after the answer.
        Dialog d = dialog();
        assertTrue(d.isShowing());
        await(() -> l.code != null);
        long t2 = System.currentTimeMillis();
        assertFalse(d.isShowing());
        assertEquals(0, (int) l.code);
        assertTrue(l.done);
        assertFalse(l.data.getString("token").isEmpty());
        ApiClient.report(a.getApplication(), 2, 1, "ok");
        await(() -> !SdkServer.reports().isEmpty());
        JSONObject r = SdkServer.reports().get(0);
        assertEquals("2 1 ok 101 1002", r.get("dataType") + " " + r.get("status") + " " + r.get("message") + " "
                + r.get("gameId") + " " + r.get("sdkTypeId"));
        // The report's extMap carries the serverTime from the login answer's extra, not the
        // report's own answer.
        long s = new JSONObject(r.getString("extMap")).getLong("serverTime");
        assertTrue(s >= t && s <= t2);
    }

    @Test // the server's refusals reach onFailed with its code and msg
    public void refusals() throws Exception {
        L l = phone("13800000001", false);
        assertEquals(2002, (int) l.code);
        assertEquals("验证码错误", l.msg);
        // A successful code login returns the account data, including uName and pwd, which the
        // password logins below reuse.
        JSONObject u = phone("13800000001", true).data;
        String n = u.getString("uName");
        l = run(x -> ApiClient.login(a, n, "bad", x));
        assertEquals(2003, (int) l.code);
        assertEquals("账号或密码错误", l.msg);
        assertEquals(u.get("uId"), run(x -> ApiClient.login(a, n, u.optString("pwd"), x)).data.get("uId"));
        assertEquals(ApiClient.CODE_TOKEN_ERROR, (int) run(x -> ApiClient.token(a, "nope", x)).code);
    }

    @Test // once a role is created, report sends nothing
    public void noReportAfterRoleCreated() {
        // The phone login is awaited afterwards, so a report, had one been sent, has had time to
        // reach the server before reports() is read.
        SDKUtils.saveSP(a, "isCreatedRole", true);
        ApiClient.report(a, 1, 1, "x");
        phone("13800000002", true);
        assertTrue(SdkServer.reports().isEmpty());
    }

    @Test // no server: onFailed(-1, ffunc_http_error)
    public void serverDown() {
        // Stopping the just-started server leaves nothing listening during the token call; start
        // runs again so later tests have a server.
        SdkServer.start().stop();
        L l = run(x -> ApiClient.token(a, "t", x));
        SdkServer.start();
        assertEquals(-1, (int) l.code);
        assertEquals(ResourceHelper.getStringById(a, "ffunc_http_error"), l.msg);
    }

    @Test // real-name check: 2118 hands data.token to onFailed; idVerify with it answers the age
    public void realName() throws Exception {
        SdkServer.setRealNameCheck(true);
        // With the check on, an account never verified is refused with 2118, and the token comes
        // back in data.
        L l = phone("13800000003", true);
        assertEquals(ApiClient.CODE_ANTI_VERIFY, (int) l.code);
        String t = l.data.getString("token");
        // Digits 7 to 14 of this id give the birth date 20000101, from which the server derives
        // the age that the assertion recomputes.
        l = run(x -> ApiClient.idVerify(a, t, "张三", "11010120000101001X", x));
        assertEquals(Period.between(LocalDate.of(2000, 1, 1), LocalDate.now()).getYears(), l.data.getInt("age"));
    }

    @Test // map2formStr: form-encoded in key order, null -> "key="
    public void map2formStr() {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("a", 1);
        m.put("b", "x y");
        m.put("c", null);
        // LinkedHashMap keeps insertion order; the space in "x y" is form-encoded as "+", and the
        // null value leaves "c=" with nothing after it.
        assertEquals("a=1&b=x+y&c=", ApiTask.map2formStr(m));
    }
}
