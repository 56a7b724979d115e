package cn.cydatix.online.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;

/** The card template engine's rules that CardParseEngine rests on. */
public class StringUtilTest {

    /** ${} takes the shortest text, #{} (12306 seats) the longest; regex characters in the text are literal. */
    @Test
    public void placeholdersTakeShortestOrLongestText() {
        String sms = "05车12A号，05车12B号，北京南(二等)站";
        assertEquals(Arrays.asList("05车12A", "05车12B号，北京南"), StringUtil.extractValues(sms, "${txt_座号}号，${txt_出发地}(二等)站", true));
        assertEquals(Arrays.asList("05车12A号，05车12B", "北京南"), StringUtil.extractValues(sms, "#{txt_座号}号，${txt_出发地}(二等)站", true));
        assertFalse(StringUtil.matchTemplate(sms, "${txt_座号}号，", true));
        assertTrue(StringUtil.matchTemplate(sms, "${txt_座号}号，", false));
    }

    /** A reserved field gives its key and sub-template; without the sub-template the model holds key[]. */
    @Test
    public void reservedFieldsSplitIntoKeyAndSubTemplate() {
        String model = "您的套餐余量：${txt_套餐[]${txt_业务名称}剩余${txt_剩余}M}。";
        List<String> reserved = StringUtil.findReservedFields(model);
        assertEquals(Arrays.asList("txt_套餐", "${txt_业务名称}剩余${txt_剩余}M"), reserved);
        String main = model.replace(reserved.get(1), "");
        assertEquals(Arrays.asList("txt_套餐[]"), StringUtil.extractKeys(main));
        String sms = "您的套餐余量：国内流量剩余500M，省内流量剩余1.5M。";
        String items = StringUtil.extractValues(sms, main, true).get(0);
        // CardParseEngine's item pattern: toRegex without groups, placeholders made lazy.
        String item = StringUtil.toRegex(reserved.get(1), false).replaceAll("\\$\\{([^\\$\\{]*?)\\}", ".*?");
        Matcher m = Pattern.compile(item).matcher(items);
        assertTrue(m.find());
        assertEquals(Arrays.asList("国内流量", "500"), StringUtil.extractValues(m.group(), reserved.get(1), false));
    }

    /** Line breaks survive as ~br# only where the template keeps them. */
    @Test
    public void normalizeKeepsBreaksOnlyWhenAsked() {
        String sms = "取件码 5-2-3012\r\n\n 地址  幸福小区";
        assertEquals("取件码 5-2-3012 地址 幸福小区", StringUtil.normalize(sms));
        assertEquals("取件码 5-2-3012~br#地址 幸福小区", StringUtil.normalizeKeepBreaks(sms));
        assertTrue(StringUtil.matchTemplate(StringUtil.normalizeKeepBreaks(sms), "取件码 ${txt_取件码}~br#地址 ${txt_地址}", true));
    }
}
