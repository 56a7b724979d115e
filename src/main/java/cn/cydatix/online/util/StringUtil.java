package cn.cydatix.online.util;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Text helpers and the card template engine. A template (model) is the text of an SMS with
 * placeholders: ${name} takes the shortest text that lets the rest of the template match, #{name}
 * the longest. A reserved field ${name[]sub} takes a run of items that each match the sub-template
 * sub, which holds placeholders of its own. Line breaks of an SMS show as ~br# in templates that
 * keep them.
 */
public class StringUtil {
    private static final String BREAK = "~br#";
    private static final String SPECIAL = "\\^$.|?*+()[]{}";
    private static final Pattern MOBILE = Pattern.compile("1[3-9]\\d{9}");

    public static boolean isEmpty(String text) {
        return text == null || text.length() == 0;
    }

    public static boolean isNotBlank(String text) {
        return text != null && text.trim().length() > 0;
    }

    /**
     * Runs of white space, line breaks included, become one space; the ends are trimmed.
     */
    public static String normalize(String text) {
        return text == null ? null : text.replaceAll("[\\s\\u3000]+", " ").trim();
    }

    /**
     * Like normalize, but every run of white space that holds a line break becomes ~br#.
     */
    public static String normalizeKeepBreaks(String text) {
        return text == null ? null : normalize(text.trim().replaceAll("[\\s\\u3000]*[\\r\\n][\\s\\u3000]*", BREAK));
    }

    /**
     * Whether the SMS matches the template: as a whole when exact, else anywhere in it.
     */
    public static boolean matchTemplate(String sms, String model, boolean exact) {
        return matcher(sms, model, exact) != null;
    }

    /**
     * The placeholder names in order; a reserved field gives "name[]".
     */
    public static List<String> extractKeys(String model) {
        List<String> keys = new ArrayList<String>();
        for (int[] p : placeholders(model)) {
            String name = model.substring(p[0] + 2, p[1] - 1);
            int reserved = name.indexOf("[]");
            keys.add(reserved < 0 ? name : name.substring(0, reserved + 2));
        }
        return keys;
    }

    /**
     * The text each placeholder took, in the order of extractKeys; empty when the SMS does not
     * match.
     */
    public static List<String> extractValues(String raw, String model, boolean exact) {
        List<String> values = new ArrayList<String>();
        Matcher m = matcher(raw, model, exact);
        for (int i = 1; m != null && i <= m.groupCount(); i++) {
            values.add(m.group(i).trim());
        }
        return values;
    }

    /**
     * The reserved fields as [name, sub-template, name, sub-template...]. Taking the sub-template
     * out of the model leaves ${name[]}.
     */
    public static List<String> findReservedFields(String model) {
        List<String> fields = new ArrayList<String>();
        for (int[] p : placeholders(model)) {
            String name = model.substring(p[0] + 2, p[1] - 1);
            int reserved = name.indexOf("[]");
            if (reserved > 0 && reserved + 2 < name.length()) {
                fields.add(name.substring(0, reserved));
                fields.add(name.substring(reserved + 2));
            }
        }
        return fields;
    }

    /**
     * The template as a regular expression: its literal text escaped, each placeholder a group
     * when capture is set, else left as written.
     */
    public static String toRegex(String template, boolean capture) {
        StringBuilder sb = new StringBuilder();
        int from = 0;
        for (int[] p : placeholders(template)) {
            escape(sb, template, from, p[0]);
            if (capture) {
                sb.append(template.charAt(p[0]) == '#' ? "(.*)" : "(.*?)");
            } else {
                sb.append(template, p[0], p[1]);
            }
            from = p[1];
        }
        escape(sb, template, from, template.length());
        return sb.toString();
    }

    /**
     * Every match of the regular expression in the text; none for an empty expression.
     */
    public static List<String> findAll(String text, String regex) {
        List<String> list = new ArrayList<String>();
        if (text != null && !isEmpty(regex)) {
            Matcher m = Pattern.compile(regex).matcher(text);
            while (m.find()) {
                list.add(m.group());
            }
        }
        return list;
    }

    /**
     * An empty port, or a personal mobile number, which no service template belongs to.
     */
    public static boolean isInvalidPort(String port) {
        return isEmpty(port) || isExcludedAddress(normalizeAddress(port));
    }

    /**
     * The sender without the +86 country code, spaces and dashes; null stays null.
     */
    public static String normalizeAddress(String address) {
        if (address == null) {
            return null;
        }
        address = address.replace(" ", "").replace("-", "");
        return address.startsWith("+86") ? address.substring(3) : address;
    }

    /**
     * Personal mobile numbers are no service ports.
     */
    public static boolean isExcludedAddress(String address) {
        return address != null && MOBILE.matcher(address).matches();
    }

    /**
     * The parts of a "$;$"-joined list.
     */
    public static List<String> split(String text) {
        return isEmpty(text) ? new ArrayList<String>() : new ArrayList<String>(Arrays.asList(text.split("\\$;\\$")));
    }

    private static Matcher matcher(String sms, String model, boolean exact) {
        if (sms == null || model == null) {
            return null;
        }
        Matcher m = Pattern.compile(toRegex(model, true), Pattern.DOTALL).matcher(sms);
        return (exact ? m.matches() : m.find()) ? m : null;
    }

    /**
     * Start and end of each ${...} or #{...}, nested braces included; an unclosed one is text.
     */
    private static List<int[]> placeholders(String model) {
        List<int[]> list = new ArrayList<int[]>();
        for (int i = 0; model != null && i < model.length() - 1; i++) {
            char c = model.charAt(i);
            if ((c == '$' || c == '#') && model.charAt(i + 1) == '{') {
                int depth = 0;
                for (int j = i + 1; j < model.length(); j++) {
                    char d = model.charAt(j);
                    depth += d == '{' ? 1 : d == '}' ? -1 : 0;
                    if (depth == 0) {
                        list.add(new int[]{i, j + 1});
                        i = j;
                        break;
                    }
                }
            }
        }
        return list;
    }

    private static void escape(StringBuilder sb, String text, int from, int to) {
        for (int i = from; i < to; i++) {
            char c = text.charAt(i);
            if (SPECIAL.indexOf(c) >= 0) {
                sb.append('\\');
            }
            sb.append(c);
        }
    }
}
