package cn.com.drateria.base.utils;

import android.util.Base64;

import java.security.MessageDigest;

/**
 * The library's one encode/digest helper: Base64 of the UTF-8 text (deterministic, so encoded
 * bodies can be compared in SQL) and MD5 hex.
 */
public class SmsCodec {

    public static String encode(String text) {
        try {
            return Base64.encodeToString(text.getBytes("UTF-8"), Base64.NO_WRAP);
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Gives "" (never null) for text that is not Base64.
     */
    public static String decode(String text) {
        try {
            return new String(Base64.decode(text, Base64.NO_WRAP), "UTF-8");
        } catch (Exception e) {
            return "";
        }
    }

    public static String digest(String text) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"))) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            return "";
        }
    }
}
