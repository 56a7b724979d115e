package cn.cydatix.online.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import javax.crypto.BadPaddingException;

import org.junit.Test;

/** Identify records are written with toMessageId and read with digest; the codec round-trips. */
public class Md5UtilTest {

    @Test
    public void digestIsMessageIdAndMd5() {
        assertEquals("900150983cd24fb0d6963f7d28e17f72", Md5Util.digest("abc"));
        assertEquals(Md5Util.digest("您的验证码123456"), Md5Util.toMessageId("您的验证码123456"));
    }

    @Test
    public void codecRoundTripsAndRejectsForeignText() throws Exception {
        String text = "【工商银行】您尾号1234的卡支出58.00元";
        assertEquals(text, Md5Util.decrypt(null, Md5Util.encrypt(null, text)));
        assertEquals(text, Md5Util.decode(null, Md5Util.encode(null, text)));
        assertNull(Md5Util.decode("普通短信"));
        try {
            Md5Util.decrypt(null, "普通短信");
            throw new AssertionError("no BadPaddingException");
        } catch (BadPaddingException expected) {
        }
    }
}
