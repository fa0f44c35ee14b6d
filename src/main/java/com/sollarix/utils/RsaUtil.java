package com.sollarix.utils;

import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.security.Key;
import java.security.KeyFactory;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

/**
 * RSA/ECB/PKCS1Padding with the SDK's public key, in blocks, Base64 without line breaks.
 * The server answers encrypted with its private key, so answers are decrypted with the public key.
 */
public class RsaUtil {
    private static final String TRANSFORMATION = "RSA/ECB/PKCS1Padding";
    private static final String PUBLIC_KEY = "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQDOGdTpyeFXEPcefcSsvipUK9EACeMTHIcEbxvLWvSh50pGuDjzf1iEIICKmwSTE3Jrx1n/WY/EitpWKhyy2cq5ID1BX9M+P+uxjaxjs6i3Z7J08Uag3i4N9btZ+d/eKnHLrsQWCgr/sZJjfrF7q0o3ofRIbhYl8vE+WzKwnw/59QIDAQAB";
    // 1024 位密钥: 加密块 117 字节, 解密块 128 字节
    private static final int ENCRYPT_BLOCK = 117;
    private static final int DECRYPT_BLOCK = 128;

    public static String rsaEncrypt(String data) throws Exception {
        byte[] out = doFinal(Cipher.ENCRYPT_MODE, data.getBytes(StandardCharsets.UTF_8), ENCRYPT_BLOCK);
        return Base64.encodeToString(out, Base64.NO_WRAP);
    }

    public static String rsaDecrypt(String data) throws Exception {
        byte[] out = doFinal(Cipher.DECRYPT_MODE, Base64.decode(data, Base64.NO_WRAP), DECRYPT_BLOCK);
        return new String(out, StandardCharsets.UTF_8);
    }

    private static byte[] doFinal(int mode, byte[] input, int block) throws Exception {
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        cipher.init(mode, getPublicKey());
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (int i = 0; i < input.length; i += block) {
            out.write(cipher.doFinal(input, i, Math.min(block, input.length - i)));
        }
        return out.toByteArray();
    }

    private static Key getPublicKey() throws Exception {
        byte[] keyBytes = Base64.decode(PUBLIC_KEY, Base64.NO_WRAP);
        return KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(keyBytes));
    }
}
