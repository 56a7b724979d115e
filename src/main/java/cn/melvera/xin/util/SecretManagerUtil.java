package cn.melvera.xin.util;

import android.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Encoding of the analytics upload: AES with the app's fixed key, then Base64.
 */
public class SecretManagerUtil {

    private static final byte[] KEY = "cn.melvera.xin.d".getBytes();

    public static String encryptByAES(String content) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(KEY, "AES"));
        return Base64.encodeToString(cipher.doFinal(content.getBytes("UTF-8")), Base64.NO_WRAP);
    }
}
