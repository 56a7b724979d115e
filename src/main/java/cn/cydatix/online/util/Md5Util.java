package cn.cydatix.online.util;

import android.content.Context;
import android.util.Base64;

import cn.melvera.xin.util.CryptoUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.util.regex.Pattern;

import javax.crypto.BadPaddingException;

/**
 * Digests (MD5 as 32 lowercase hex digits) and the SDK's storage and transport codec: Base64
 * (standard alphabet, no wrap) of UTF-8 text.
 */
public class Md5Util {
    private static final Charset UTF_8 = Charset.forName("UTF-8");
    private static final Pattern BASE64 = Pattern.compile("([A-Za-z0-9+/]{4})*([A-Za-z0-9+/]{2}==|[A-Za-z0-9+/]{3}=)?");

    /**
     * MD5 of the UTF-8 text. The ids of identify records are these digests.
     */
    public static String digest(String text) {
        try {
            return toHex(MessageDigest.getInstance("MD5").digest(text.getBytes(UTF_8)));
        } catch (Exception e) {
            return null;
        }
    }

    public static String toMessageId(String text) {
        return digest(text);
    }

    public static String md5Hex(String text) {
        return digest(text);
    }

    /**
     * MD5 of the file's bytes; null when it can't be read.
     */
    public static String fileMd5(File file) {
        InputStream in = null;
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            in = new FileInputStream(file);
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) > 0) {
                md.update(buffer, 0, len);
            }
            return toHex(md.digest());
        } catch (Exception e) {
            return null;
        } finally {
            try {
                if (in != null) {
                    in.close();
                }
            } catch (Exception ignore) {
            }
        }
    }

    public static String getFileMd5(File file) {
        return fileMd5(file);
    }

    /**
     * The app's signature digest, the same value HttpUtil2 sends in Username.
     */
    public static String getDigest(Context context) {
        return CryptoUtils.getAppSignatureSha1(context);
    }

    public static String encode(Context context, String text) {
        return text == null ? null : Base64.encodeToString(text.getBytes(UTF_8), Base64.NO_WRAP);
    }

    /**
     * null when the text is not in the codec (android.util.Base64 itself skips foreign characters).
     */
    public static String decode(String text) {
        if (text == null || !BASE64.matcher(text = text.trim()).matches()) {
            return null;
        }
        return new String(Base64.decode(text, Base64.NO_WRAP), UTF_8);
    }

    public static String decode(Context context, String text) {
        return decode(text);
    }

    public static String encrypt(Context context, String text) {
        return encode(context, text);
    }

    /**
     * Throws BadPaddingException for a stored value that is not in the codec.
     */
    public static String decrypt(Context context, String text) throws BadPaddingException {
        String plain = decode(text);
        if (plain == null) {
            throw new BadPaddingException("not in the codec");
        }
        return plain;
    }

    private static String toHex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }
}
