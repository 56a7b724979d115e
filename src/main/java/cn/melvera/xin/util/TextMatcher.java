package cn.melvera.xin.util;

import java.util.regex.Pattern;

/**
 * Sender numbers and message text: whether a sender is a mainland mobile number, and the category
 * of a service message by its keywords (100001 finance to 100007 verification code, 100008 none).
 */
public class TextMatcher {

    private static final Pattern MOBILE = Pattern.compile("1[3-9]\\d{9}");
    private static final int[] CATEGORIES = {100007, 100006, 100001, 100002, 100003, 100004, 100005};
    private static final String[][] KEYWORDS = {
            {"验证码", "校验码", "动态码", "动态密码"},
            {"优惠券", "代金券", "红包", "折扣", "满减", "优惠"},
            {"银行", "信用卡", "还款", "账单", "保险", "保单", "理财", "转账"},
            {"快递", "包裹", "取件", "驿站", "运单", "派送", "签收"},
            {"航班", "车次", "列车", "机票", "酒店", "登机", "出行"},
            {"话费", "流量", "套餐", "营业厅", "移动", "联通", "电信"},
            {"水费", "电费", "燃气", "供电", "自来水", "物业", "缴费"}};

    public static String stripWhitespace(String text) {
        return text == null ? null : text.replaceAll("\\s", "");
    }

    public static boolean isMobileNumber(String number) {
        String n = stripWhitespace(number);
        if (n == null) {
            return false;
        }
        if (n.startsWith("+86")) {
            n = n.substring(3);
        } else if (n.startsWith("86") && n.length() == 13) {
            n = n.substring(2);
        }
        return MOBILE.matcher(n).matches();
    }

    public static int classify(String smsBody) {
        if (smsBody != null) {
            for (int i = 0; i < KEYWORDS.length; i++) {
                for (String word : KEYWORDS[i]) {
                    if (smsBody.contains(word)) {
                        return CATEGORIES[i];
                    }
                }
            }
        }
        return 100008;
    }
}
