/*
 * Pulls bracketed signature tags out of an SMS text and splits tag strings with StringUtil.split.
 * A tag is the text inside a leading 【…】 and/or a trailing 【…】; when both exist they are joined
 * with "$;$". A fixed keyword list is also built once, when the class loads.
 */
package cn.cydatix.online.util;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

public class TagUtil {

    private final static List<String> keywords;

    static {
        keywords = new ArrayList<String>();
        keywords.add("感悟");
        keywords.add("转发");
        keywords.add("段子");
        keywords.add("TD");
        keywords.add("退订");
        keywords.add("提示");
        keywords
                .add("温馨");
        keywords.add("提醒");
        keywords.add("福利");
        keywords
                .add("注意");
        keywords.add("事项");
        keywords.add("优惠");
        keywords.add("月末");
        keywords.add("月初");
        keywords.add("年终");
        keywords.add("推荐");
        keywords.add("官方");
        keywords
                .add("节日");
        keywords.add("新春");
        keywords.add("新年");
        keywords.add("告知");
        keywords
                .add("流量");
        keywords.add("话费");
        keywords.add("2015");
        keywords.add("2016");
        keywords
                .add("2017");
        keywords.add("2018");
        keywords.add("2019");
        keywords.add("2020");
        keywords
                .add("抢红包");
        keywords.add("领红包");
        keywords.add("邀请");
        keywords.add("我爱");
        keywords
                .add("会员");
        keywords.add("注册");
        keywords.add("账号");
        keywords.add("登陆");
        keywords.add("彩铃");
        keywords.add("双11");
        keywords.add("618");
        keywords.add("818");
        keywords.add("生日");
        keywords.add("关怀");
        keywords.add("欢迎");
        keywords.add("大放送");
        keywords.add("气象局");
    }

    public static String extractTag(String msg) {
        String tags = null;
        // Null or empty text gives null, as does text with neither a leading nor a trailing
        // bracket pair.
        if (TextUtils.isEmpty(msg))
            return tags;
        // The leading tag spans the first 【 to the first 】, so "【A】hi【B】" gives "A".
        if (msg.startsWith("【") && msg.indexOf("】") != -1) {
            tags = msg.substring(msg.indexOf("【") + 1, msg.indexOf("】"));
        }
        // The trailing tag spans the last 【 to the last 】; for "【A】hi【B】" the result becomes
        // "A$;$B". A message that is only "【A】" passes both checks and gives "A$;$A".
        if (msg.endsWith("】") && msg.lastIndexOf("【") != -1) {
            if (TextUtils.isEmpty(tags))
                tags = msg.substring(msg.lastIndexOf("【") + 1,
                        msg.lastIndexOf("】"));
            else {
                // TextUtils.concat returns a CharSequence, hence toString.
                tags = TextUtils.concat(
                        tags,
                        "$;$",
                        msg.substring(msg.lastIndexOf("【") + 1,
                                msg.lastIndexOf("】"))).toString();
            }
        }
        return tags;
    }

    public static List<String> splitTags(String tags) {
        return StringUtil.split(tags);
    }
}
