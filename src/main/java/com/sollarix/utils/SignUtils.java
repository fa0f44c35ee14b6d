/*
 * Reads the app's own signing certificate through PackageManager and returns the digest
 * SDKUtils.md5 makes of its encoded bytes.
 */
package com.sollarix.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Build;

/**
 * MD5 of the package's signing certificate.
 */
public class SignUtils {

    /**
     * Lowercase hex MD5 of the first signing certificate, "" when none or on error.
     */
    public static String getPackageSign(Context ctx) {
        try {
            Signature[] signs;
            PackageManager pm = ctx.getPackageManager();
            // From API 28 the signers come from SigningInfo, requested with
            // GET_SIGNING_CERTIFICATES; older releases only fill the signatures field, requested
            // with GET_SIGNATURES.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                PackageInfo info = pm.getPackageInfo(ctx.getPackageName(), PackageManager.GET_SIGNING_CERTIFICATES);
                // signingInfo can be null, so it is checked before getApkContentsSigners is
                // called.
                signs = info.signingInfo == null ? null : info.signingInfo.getApkContentsSigners();
            } else {
                PackageInfo info = pm.getPackageInfo(ctx.getPackageName(), PackageManager.GET_SIGNATURES);
                signs = info.signatures;
            }
            if (signs == null || signs.length == 0) {
                return "";
            }
            // Only the first signer is hashed; any further signers are ignored.
            return SDKUtils.md5(signs[0].toByteArray());
        } catch (Exception e) {
            // A failure, such as the package not being found, is logged and gives the same empty
            // result as having no signers, so callers cannot tell the two apart.
            SDKLogger.e("SignUtils", "getPackageSign: " + e.getLocalizedMessage());
            return "";
        }
    }
}
