package com.veltefen.reader;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Build;

import com.veltefen.idocr.comm.HexUtils;

import java.security.MessageDigest;

/**
 * 应用签名及包名
 */
public class SignatureHelper {

    /**
     * 读取应用签名证书，返回其 SHA-1 摘要（十六进制大写）；无法读取时返回空字符串
     */
    @SuppressWarnings("deprecation")
    public static String getSignature(Context context) {
        try {
            PackageManager pm = context.getPackageManager();
            Signature[] signatures;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                PackageInfo info = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNING_CERTIFICATES);
                signatures = info.signingInfo.getApkContentsSigners();
            } else {
                PackageInfo info = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
                signatures = info.signatures;
            }
            MessageDigest digest = MessageDigest.getInstance("SHA1");
            return HexUtils.bytesToHex(digest.digest(signatures[0].toByteArray()));
        } catch (Exception e) {
            return "";
        }
    }

    public static String getPackageName(Context context) {
        return context == null ? "" : context.getPackageName();
    }
}
