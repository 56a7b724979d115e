package cn.com.drateria.autoidfy.urlidfy;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Keeps a regex hit when it is a real address: an IPv4 address with octets up to 255, a link with
 * its scheme, or a host whose last label is a known top-level domain.
 */
class UrlAnalyzerImpl extends UrlAnalyzer {

    private static final Pattern IPV4 = Pattern.compile("(?i)([a-z]+://)?(\\d+)\\.(\\d+)\\.(\\d+)\\.(\\d+)([:/?#].*)?");
    private static final Pattern HOST = Pattern.compile("(?i)(([a-z]+)://)?([^:/?#]+).*");
    private static final Pattern TLD = Pattern.compile("(?i)com|cn|net|org|top|xyz|info|biz|cc|tv|me|co|io|vip|wang|shop|club|site|online|mobi|gov|edu|hk|tw|us|uk|jp|asia|ink|ltd|pub|link|store|tech|fun|live|work|red|win|app");

    public UrlAnalyzerImpl() {
    }

    @Override
    String analyze(String s) throws Exception {
        Matcher ip = IPV4.matcher(s);
        if (ip.matches()) {
            for (int i = 2; i <= 5; i++) {
                if (Integer.parseInt(ip.group(i)) > 255) {
                    return null;
                }
            }
            return s;
        }
        Matcher host = HOST.matcher(s);
        if (!host.matches()) {
            return null;
        }
        String name = host.group(3);
        return host.group(2) != null || TLD.matcher(name.substring(name.lastIndexOf('.') + 1)).matches() ? s : null;
    }
}
