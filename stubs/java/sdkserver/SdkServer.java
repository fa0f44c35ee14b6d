/*
 * Stand-in for the SDK's sign-in and billing server, for this machine only: HTTPS on port 443 of the
 * loopback address that stubs/hosts gives zs.sdkapi.example (127.0.0.1)
 * (stubs/keystore.p12; zs.sdkapi.example maps here through stubs/hosts). It opens the RSA "content"
 * envelope with the private key that pairs with RsaUtil's public key, keeps its state in memory and
 * answers {code, msg, data, extra} encrypted with that key. Tests drive it by the static hooks.
 */
package sdkserver;

import static java.nio.charset.StandardCharsets.UTF_8;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.*;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.security.*;
import java.security.spec.PKCS8EncodedKeySpec;
import java.time.LocalDate;
import java.time.Period;
import java.time.format.DateTimeFormatter;
import java.util.*;

import javax.crypto.Cipher;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class SdkServer {
    // PKCS#8 DER, Base64: pairs with RsaUtil's public key; lives only in stubs/
    private static final String PRIVATE_KEY = "MIICdwIBADANBgkqhkiG9w0BAQEFAASCAmEwggJdAgIZXmTSFO4Y2LaD3PmX7v64sNm+RvKc0TBE9qVbwzTbM0qv9QOxDmp5MJX/WSPlfEbjYOIPvebOWf0Mo3HF3iVeVQBVgtwzWLFq8f2/81SSxQKqgWucucHbRwFaOk81f7g7473qstoulDKXCs+ijoO+qSluDeta8QogTaVf1M0gDaBaL/h4MsKXIRYYwQTA4fcSjUK88m9PyPJJE6D+RG7zdvfgMnnE+EVSGFPSew7YVU1J6AOT60b2VCq4lGVg3Bg/jOzvGTidmMweEv+O2BBi3Y7oE1xjFDxvveMb4qDWK7IJ3GVirh4xasI42H0p3QT4uawRFmEnQ3/N9oulH2qXOdca0sL+cFZ8AHGjfQNJKBGKPQkHihCtU4YqsTnlIXcCB7HCaiejTOfrveXsueCC+VIEDqbb91MUv4qRk7bfRr8kQsQ5+oM7TBYT4TEAwGaIBTFgsd1SXq8qV/G5h+qUJPGO95u0339iSITDXCC05WOhjIas/EoOXI9fG8d8R+lzgqr1Xix2/eG473i8ZlVPFKoBWtZLxQwkvR8V/PHNqBZBLmR4HONU67QcX4M1PA4VPymwB7EV+beX/KdUnmth1paelP+C+qhi5qMuYPq1ClnUC3ZsuQWTQYlqahO5yC296mgU/mnWikmaLE4bAnW4RQ8VWTSjtCIfiV3G17InJcURbd3veJtkG/PpgSVwKObwgxFa3ayGGAVBZSGenmP27gjVT5bVkP8bYH6DW4qfaWysfjKAxflG9dAxwmVNdnloPtvPMUxbeZgYHg6BH/melhnBa+CSFIti4li=";
    private static final char[] STORE_PASS = "changeit".toCharArray();
    private static final SecureRandom RANDOM = new SecureRandom();

    private static SdkServer sRunning;
    // "phone:86+138..", "uname:..", "token:..", "device:..", "third:type:token" -> account
    private static final Map<String, JSONObject> sAccounts = new HashMap<>();
    private static final Map<String, String> sSmsCodes = new HashMap<>();
    private static final Map<String, Long> sActiveTimes = new HashMap<>();
    private static final Map<String, Integer> sAwards = new HashMap<>();
    private static final Map<String, Object> sInitData = new LinkedHashMap<>();
    private static final Set<Long> sVerified = new HashSet<>();
    private static final Set<String> sPaid = new HashSet<>();
    private static final List<JSONObject> sReports = new ArrayList<>();
    private static String sPopupUrl = "";
    private static boolean sRealNameCheck = false;
    private static long sNextUid = 10000;

    static {
        reset();
    }

    private final HttpsServer mServer;

    private SdkServer() throws Exception {
        KeyStore store = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream("stubs/keystore.p12")) {
            store.load(in, STORE_PASS);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(store, STORE_PASS);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);
        mServer = HttpsServer.create(new InetSocketAddress(InetAddress.getByName("zs.sdkapi.example"), 443), 0);
        mServer.setHttpsConfigurator(new HttpsConfigurator(ssl));
        mServer.createContext("/", SdkServer::handle);
        mServer.start();
    }

    /** Starts the stand-in, or returns the running one. */
    public static synchronized SdkServer start() {
        if (sRunning == null) {
            try {
                sRunning = new SdkServer();
            } catch (Exception e) {
                throw new IllegalStateException("SdkServer cannot listen on port 443", e);
            }
        }
        return sRunning;
    }

    public void stop() {
        mServer.stop(0);
        synchronized (SdkServer.class) {
            if (sRunning == this) {
                sRunning = null;
            }
        }
    }

    /** The last code sent to that phone (null if none). */
    public static synchronized String smsCode(String phone) {
        return sSmsCodes.get(phone);
    }

    public static synchronized void markPaid(String orderId) {
        sPaid.add(orderId);
    }

    public static synchronized void setAwards(String serverId, String roleId, int n) {
        sAwards.put(serverId + "/" + roleId, n);
    }

    public static synchronized void setPopupUrl(String url) {
        sPopupUrl = url;
    }

    public static synchronized void setRealNameCheck(boolean on) {
        sRealNameCheck = on;
    }

    /** Overrides one key of the init answer's data (e.g. touristAutoLogin, touristProtocol). */
    public static synchronized void setInitData(String key, Object value) {
        sInitData.put(key, value);
    }

    /** The behavior reports received, oldest first. */
    public static synchronized List<JSONObject> reports() {
        return new ArrayList<>(sReports);
    }

    /** Forgets all state. */
    public static synchronized void reset() {
        for (Map<?, ?> map : List.of(sAccounts, sSmsCodes, sActiveTimes, sAwards, sInitData)) {
            map.clear();
        }
        sVerified.clear();
        sPaid.clear();
        sReports.clear();
        sPopupUrl = "";
        sRealNameCheck = false;
        sInitData.put("customerQQ", "10000");
        sInitData.put("customerURL", "https://kf.sdkapi.example/chat");
        sInitData.put("customerTEL", "400-000-0000");
        sInitData.put("wxOfficeNo", "sdkapi_example");
        sInitData.put("aliPhoneAuthKey", "example-auth-key");
        sInitData.put("wxAppId", "wx0000000000000000");
        sInitData.put("areaCode", new JSONArray().put("中国大陆+86").put("中国香港+852").put("中国澳门+853").put("中国台湾+886"));
        sInitData.put("tourist", 1);
        sInitData.put("touristAutoLogin", 1);
        sInitData.put("touristProtocol", 0);
        sInitData.put("protocolUrl", "file:///android_asset/sollarix/protocols/user_protocol.html");
        sInitData.put("idCardCertReward", new JSONObject(Map.of("text", "完成实名认证即可领取新手礼包")));
    }

    private static void handle(HttpExchange ex) throws IOException {
        int status = 404;
        String out = "not found";
        try {
            String body = new String(ex.getRequestBody().readAllBytes(), UTF_8);
            JSONObject res = answer(ex.getRequestURI().getPath(), new JSONObject(rsa(Cipher.DECRYPT_MODE, new JSONObject(body).getString("content"))));
            if (res != null) {
                res.put("extra", new JSONObject().put("serverTime", System.currentTimeMillis()));
                status = 200;
                out = new JSONObject().put("content", rsa(Cipher.ENCRYPT_MODE, res.toString())).toString();
            }
        } catch (Exception e) {
            status = 400;
            out = "bad request: " + e;
        }
        byte[] bytes = out.getBytes(UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json");
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(bytes);
        }
    }

    private static synchronized JSONObject answer(String path, JSONObject req) throws Exception {
        String phone = req.optString("phone");
        String areaPhone = req.optString("areaCode") + "+" + phone;
        JSONObject user = sAccounts.get("token:" + req.optString("token"));
        // 这些接口需要有效 token
        if (user == null && path.matches("/user/sdk/(login/token|phone/bind|idCard/authentication)|/red-envelope/sdk/.*|/pay/sdk/order")) {
            return err(2006, "登录已失效，请重新登录");
        }
        switch (path) {
            case "/user/sdk/init":
                return init(req);
            case "/user/sdk/sms/send":
                if (!phone.matches("\\d{5,15}")) {
                    return err(2001, "手机号格式不正确");
                }
                String code = String.format("%06d", RANDOM.nextInt(1000000));
                sSmsCodes.put(phone, code);
                // The code is only printed and kept in memory for smsCode to read; no text message
                // is sent to the phone.
                System.out.println("[SdkServer SMS] +" + areaPhone + " 验证码 " + code);
                return ok(new JSONObject());
            case "/user/sdk/login/code":
                if (!checkCode(req)) {
                    return err(2002, "验证码错误");
                }
                return login(account("phone:" + areaPhone, 1, areaPhone));
            case "/user/sdk/login/pwd":
                user = sAccounts.get("uname:" + req.optString("uname"));
                if (user == null || !user.optString("pwd").equals(req.optString("password"))) {
                    return err(2003, "账号或密码错误");
                }
                return login(user);
            case "/user/sdk/login/tourist":
                return login(account("device:" + req.optString("deviceId"), 2, ""));
            case "/user/sdk/login/third":
                return login(account("third:" + req.optString("type") + ":" + req.optString("token"), 3, ""));
            case "/user/sdk/login/token":
                return login(user);
            case "/user/sdk/behavior/report":
                sReports.add(req);
                return ok(new JSONObject());
            case "/user/sdk/phone/bind":
                if (!checkCode(req)) {
                    return err(2002, "验证码错误");
                }
                JSONObject other = sAccounts.get("phone:" + areaPhone);
                if (other != null && other != user) {
                    return err(2004, "该手机号已绑定其他账号");
                }
                user.put("phone", areaPhone);
                sAccounts.put("phone:" + areaPhone, user);
                return ok(new JSONObject());
            case "/user/sdk/idCard/authentication":
                String idCard = req.optString("idCard");
                LocalDate birth;
                try {
                    birth = LocalDate.parse(idCard.substring(6, 14), DateTimeFormatter.BASIC_ISO_DATE);
                } catch (Exception e) {
                    birth = null;
                }
                if (req.optString("realName").isEmpty() || !idCard.matches("\\d{17}[\\dXx]") || birth == null) {
                    return err(2005, "姓名或身份证号码有误");
                }
                sVerified.add(user.getLong("uId"));
                user.put("age", Period.between(birth, LocalDate.now()).getYears());
                return login(user);
            case "/red-envelope/sdk/userPopupInfo":
                return ok(new JSONObject().put("popupUrl", sPopupUrl));
            case "/red-envelope/sdk/awardInfo":
                String roleKey = req.optString("serverId") + "/" + req.optString("roleId");
                return ok(new JSONObject().put("awardNum", sAwards.getOrDefault(roleKey, 0)));
            case "/pay/sdk/order":
                String orderId = req.optString("orderId");
                if (!sPaid.contains(orderId)) {
                    return err(3001, "订单未支付");
                }
                return ok(new JSONObject().put("orderId", orderId));
            default:
                return null;
        }
    }

    private static JSONObject init(JSONObject req) throws Exception {
        boolean emulator = req.optInt("emulator") == 1;
        // activeTime: 首次见到该设备的时间, 之后不变
        sActiveTimes.putIfAbsent(req.optString("deviceId"), System.currentTimeMillis());
        JSONObject data = new JSONObject()
                .put("activeTime", sActiveTimes.get(req.optString("deviceId")))
                .put("errorCode", emulator ? "检测到模拟器环境" : "")
                .put("popupMsg", emulator ? "检测到您正在使用模拟器，请使用真机进行游戏。如有疑问请联系客服。" : "");
        for (Map.Entry<String, Object> entry : sInitData.entrySet()) {
            data.put(entry.getKey(), entry.getValue());
        }
        return ok(data);
    }

    private static boolean checkCode(JSONObject req) {
        String code = sSmsCodes.get(req.optString("phone"));
        return code != null && code.equals(req.optString("vcode"));
    }

    /** The account under key, made on first use (isNew 1 until its first login answer). */
    private static JSONObject account(String key, int userType, String phone) throws Exception {
        JSONObject user = sAccounts.get(key);
        if (user == null) {
            long uId = ++sNextUid;
            user = new JSONObject().put("uId", uId).put("token", UUID.randomUUID().toString().replace("-", ""))
                    .put("uName", "sx" + uId).put("pwd", String.format("%08d", RANDOM.nextInt(100000000)))
                    .put("nickName", "玩家" + uId).put("phone", phone).put("age", 0).put("imageUrl", "")
                    .put("isThird", userType == 3).put("lastLoginTime", 0L).put("loginedTime", 0)
                    .put("userType", userType).put("isNew", 1);
            sAccounts.put(key, user);
            sAccounts.put("token:" + user.getString("token"), user);
            sAccounts.put("uname:" + user.getString("uName"), user);
        }
        return user;
    }

    /** A login answer: the account, or 2118 / 2117 when real-name verification is on. */
    private static JSONObject login(JSONObject user) throws Exception {
        if (sRealNameCheck && !sVerified.contains(user.getLong("uId"))) {
            return err(2118, "根据国家规定，游戏用户需进行实名认证").put("data", new JSONObject().put("token", user.getString("token")));
        }
        if (sRealNameCheck && user.getInt("age") < 18) {
            return err(2117, "根据国家规定，未成年人当前时段无法登录游戏");
        }
        user.put("lastLoginTime", System.currentTimeMillis()).put("loginedTime", user.getInt("loginedTime") + 1);
        JSONObject data = new JSONObject(user.toString());
        user.put("isNew", 0);
        return ok(data);
    }

    private static JSONObject ok(JSONObject data) throws Exception {
        return new JSONObject().put("code", 0).put("msg", "成功").put("data", data);
    }

    private static JSONObject err(int code, String msg) throws Exception {
        return new JSONObject().put("code", code).put("msg", msg);
    }

    /** RSA/ECB/PKCS1Padding with the private key: 117-byte blocks in, 128-byte blocks out. */
    private static String rsa(int mode, String text) throws Exception {
        PrivateKey key = KeyFactory.getInstance("RSA").generatePrivate(new PKCS8EncodedKeySpec(Base64.getDecoder().decode(PRIVATE_KEY)));
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(mode, key);
        boolean enc = mode == Cipher.ENCRYPT_MODE;
        byte[] in = enc ? text.getBytes(UTF_8) : Base64.getDecoder().decode(text);
        int block = enc ? 117 : 128;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (int i = 0; i < in.length; i += block) {
            out.write(cipher.doFinal(in, i, Math.min(block, in.length - i)));
        }
        return enc ? Base64.getEncoder().encodeToString(out.toByteArray()) : new String(out.toByteArray(), UTF_8);
    }
}
