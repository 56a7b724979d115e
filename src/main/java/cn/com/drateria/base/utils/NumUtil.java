package cn.com.drateria.base.utils;

/**
 * Sender number class: 0 mobile, 1 service number (95xxx, 96xxx, 100xx, 12xxx), 2 SMS gateway port
 * (106...), 3 other.
 */
public class NumUtil {

    public static int getNumType(String num) {
        String n = num == null ? "" : num.replaceAll("[\\s-]", "").replaceFirst("^(\\+?86)(?=1)", "");
        if (n.matches("1[3-9]\\d{9}")) {
            return 0;
        }
        if (n.startsWith("106")) {
            return 2;
        }
        return n.matches("(95|96|12)\\d{1,6}|100\\d{2,3}") ? 1 : 3;
    }
}
