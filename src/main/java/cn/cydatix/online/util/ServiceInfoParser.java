/*
 * Turns a map of labelled message fields into a three-element string array holding a key field, a
 * primary value and a remark. parseFields chooses, by unit code, an ordered list of labels that
 * may hold the primary value, an optional key-field label and two remark labels, all built with
 * the prefix from detectPrefix. extractValues then looks those labels up and removes each match
 * from the caller's map, so the map is changed and a second call on the same map finds less. A
 * null or empty map yields three empty strings.
 */
package cn.cydatix.online.util;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Holds no state; every member is static, so calls share nothing but the map passed in.
 */
public class ServiceInfoParser {

    // Returns "txt_" when any key of the map carries that prefix, otherwise "".
    private static String detectPrefix(Map<String, String> map) {
        String prefix = "";
        // A single prefixed key switches every label to its prefixed form, even when other keys
        // are bare: for the keys "txt_店名" and "备注" the prefix is "txt_", so the remark label
        // "txt_备注" does not match "备注".
        for (Map.Entry<String, String> entry : map.entrySet()) {
            if (entry.getKey().startsWith("txt_")) {
                prefix = "txt_";
                break;
            }
        }

        return prefix;
    }

    /**
     * Tries primaryKeys in list order, and the first label whose removal returns non-null supplies
     * the value; remarkKeys are then tried the same way. The result is {primaryField, value,
     * remarkField}, with null turned into "". A key mapped to a null value counts as absent,
     * because remove returns null for it too.
     */
    private static String[] extractValues(String unitCode, String keyField, List<String> primaryKeys, List<String> remarkKeys, Map<String, String> dataMap) {
        String primaryField = null;
        String value = null;
        String remarkField = null;

        // One iterator variable serves both the primary loop and the remark loop.
        Iterator<String> iterator;
        if (primaryKeys.size() > 0) {
            iterator = primaryKeys.iterator();

            while (iterator.hasNext()) {
                String amountKey = iterator.next();

                // A placeholder amount key matches the first map key that names an amount.
                if (amountKey.contains("xx金额")) {
                    // The chosen amount key depends on the map's iteration order, which is
                    // unspecified for a HashMap. When no key contains "金额", amountKey keeps the
                    // placeholder and the removal below usually finds nothing.
                    Iterator<Map.Entry<String, String>> entries = dataMap.entrySet().iterator();

                    while (entries.hasNext()) {
                        String key = entries.next().getKey();
                        if (key.contains("金额")) {
                            amountKey = key;
                            break;
                        }
                    }
                }

                // Removing rather than reading means a matched entry cannot be found again as a
                // remark or key field, and the caller's map loses it.
                value = dataMap.remove(amountKey);
                if (value != null) {
                    // An empty keyField means the unit has no key-field label, so the matched
                    // label's own name becomes the key field. For example, unit 10017 with
                    // {"消费金额": "12.50"} gives {"消费金额", "12.50", ""}.
                    if (!keyField.equals("")) {
                        // The key-field entry is looked up and removed only once a primary value
                        // has been found; otherwise it stays in the map.
                        primaryField = dataMap.remove(keyField);
                        // Except for unit 10018, fall back to the matched key's name when the key field is missing.
                        if (!"10018".equals(unitCode) && (primaryField == null || primaryField.length() == 0)) {
                            // For unit 10009 with only {"txt_观影时间": "19:30"}, primaryField becomes
                            // "观影时间". Unit 41 shares 10018's key field but not its exemption, so a
                            // missing "有效期" falls back to the label name for 41 and yields "" for
                            // 10018. Note that replace strips every "txt_" in the label, not just
                            // a leading one.
                            primaryField = amountKey.replace("txt_", "");
                        }
                    } else {
                        primaryField = amountKey.replace("txt_", "");
                    }
                    // The first hit ends the search, so later candidate labels stay in the map.
                    break;
                }
            }
        }

        // Remarks are searched even when no primary value was found, so an unknown unit can still
        // return a remark.
        if (remarkKeys.size() > 0) {
            iterator = remarkKeys.iterator();

            while (iterator.hasNext()) {
                // "提示" is tried before "备注"; when both exist, only the first is removed and
                // returned, and "备注" stays in the map.
                remarkField = dataMap.remove(iterator.next());
                if (remarkField != null) {
                    break;
                }
            }
        }

        // Nulls become "", so callers cannot tell a missing field from one whose value was an
        // empty string.
        return new String[]{primaryField == null ? "" : primaryField, value == null ? "" : value, remarkField == null ? "" : remarkField};
    }

    /**
     * unitCode must not be null when the map has entries, because a switch on a null String throws
     * NullPointerException.
     */
    public static String[] parseFields(String unitCode, Map<String, String> dataMap) {

        if (dataMap != null && !dataMap.isEmpty()) {
            String keyField = "";
            List<String> primaryKeys = new ArrayList();
            List<String> remarkKeys = new ArrayList();
            // The prefix is found once, and every label below is built from it, so all lookups use
            // either the prefixed or the bare form, never a mix.
            String prefix = detectPrefix(dataMap);
            // The order of addition is the priority order used by extractValues.
            remarkKeys.add(prefix + "提示");
            remarkKeys.add(prefix + "备注");

            // Each case fills primaryKeys in priority order and sometimes sets keyField; a code
            // not listed leaves both empty.
            switch (unitCode) {

                case "10001":
                    primaryKeys.add(prefix + "存入金额");
                    primaryKeys.add(prefix + "支出金额");
                    // falls through
                case "10002":
                    // Reached by 10002 and, through fall-through, by 10001, which therefore tries
                    // "存入金额", then "支出金额", then "账单金额".
                    primaryKeys.add(prefix + "账单金额");
                    break;
                case "10003":
                    primaryKeys.add(prefix + "本期须还金额");
                    break;
                case "10004":
                    primaryKeys.add(prefix + "已还金额");
                    break;
                case "10006":
                    primaryKeys.add(prefix + "退票结果");
                    break;
                case "10009":
                    keyField = prefix + "影片名称";
                    primaryKeys.add(prefix + "观影时间");
                    break;
                case "10010":
                    keyField = prefix + "使用日期";
                    primaryKeys.add(prefix + "项目名称");
                    break;
                case "10011":
                    primaryKeys.add(prefix + "订单状态");
                    break;
                case "10012":
                    keyField = prefix + "入住时间";
                    primaryKeys.add(prefix + "店名");
                    break;
                case "10013":
                    keyField = prefix + "项目名称";
                    primaryKeys.add(prefix + "券号");
                    break;
                case "10014":
                    primaryKeys.add(prefix + "礼品名称");
                    break;
                case "10015":
                    primaryKeys.add(prefix + "状态");
                    break;
                case "10016":
                    primaryKeys.add(prefix + "取件状态");
                    break;
                case "10017":
                    primaryKeys.add(prefix + "消费金额");
                    break;
                case "41":
                case "10018":
                    // The validity label serves as the key field for both codes; for 10018, when
                    // it is missing, the key field comes back empty.
                    keyField = prefix + "有效期";
                    // The list order decides which code-like label wins: a map holding both "验证码"
                    // and "口令" yields the "验证码" value, because it is tried first. Each label is
                    // tried against a map that earlier failed tries have not changed.
                    primaryKeys.add(prefix + "动态密码");
                    primaryKeys.add(prefix + "动态登录密码");
                    primaryKeys.add(prefix + "验证码");
                    primaryKeys.add(prefix + "动态码");
                    primaryKeys.add(prefix + "随机码");
                    primaryKeys.add(prefix + "随机密码");
                    primaryKeys.add(prefix + "校验码");
                    primaryKeys.add(prefix + "代码");
                    primaryKeys.add(prefix + "验证代码");
                    primaryKeys.add(prefix + "授权码");
                    primaryKeys.add(prefix + "激活码");
                    primaryKeys.add(prefix + "解锁码");
                    primaryKeys.add(prefix + "短信密码");
                    primaryKeys.add(prefix + "操作码");
                    primaryKeys.add(prefix + "认证码");
                    primaryKeys.add(prefix + "安全码");
                    primaryKeys.add(prefix + "邀请码");
                    primaryKeys.add(prefix + "交易码");
                    primaryKeys.add(prefix + "动态口令");
                    primaryKeys.add(prefix + "口令");
                    primaryKeys.add(prefix + "短信码");
                    primaryKeys.add(prefix + "一次性口令");
                    primaryKeys.add(prefix + "认证密码");
                    primaryKeys.add(prefix + "认证代码");
                    primaryKeys.add(prefix + "短信口令");
                    primaryKeys.add(prefix + "验证密码");
                    primaryKeys.add(prefix + "钥匙串");
                    primaryKeys.add(prefix + "补给码");
                    primaryKeys.add(prefix + "验证符");
                    primaryKeys.add(prefix + "校验符");
                    primaryKeys.add(prefix + "鉴权码");
                    primaryKeys.add(prefix + "检验码");
                    primaryKeys.add(prefix + "签到码");
                    primaryKeys.add(prefix + "动态密钥");
                    primaryKeys.add(prefix + "上网密码");
                    primaryKeys.add(prefix + "确认码");
                    primaryKeys.add(prefix + "挑战码");
                    primaryKeys.add(prefix + "效验码");
                    primaryKeys.add(prefix + "服务码");
                    primaryKeys.add(prefix + "安全代码");
                    primaryKeys.add(prefix + "查询码");
                    primaryKeys.add(prefix + "打印码");
                    primaryKeys.add(prefix + "校证码");
                    primaryKeys.add(prefix + "兑换码");
                    primaryKeys.add(prefix + "重置码");
                    primaryKeys.add(prefix + "登录码");
                    primaryKeys.add(prefix + "标记代码");
                    primaryKeys.add(prefix + "动态登录密码");
                    primaryKeys.add(prefix + "用途码");
                    primaryKeys.add(prefix + "注册码");
                    primaryKeys.add(prefix + "验证号");
                    break;
                case "10019":
                    primaryKeys.add(prefix + "还款日");
                    break;
                case "10020":
                    // The placeholder label is resolved in extractValues to the first map key
                    // containing "金额". With the prefix it reads "txt_xx金额", which still contains
                    // the placeholder text, so resolution happens either way.
                    primaryKeys.add(prefix + "xx金额");
                    break;
                case "10021":
                    primaryKeys.add(prefix + "缴费时间");
                    break;
                case "10022":
                    primaryKeys.add(prefix + "用量");
                    break;
                case "10027":
                    primaryKeys.add(prefix + "缴费金额");
                    break;
                case "10028":
                    primaryKeys.add(prefix + "缴费日");
                    break;
                case "10029":
                    primaryKeys.add(prefix + "保费");
                    break;
                case "10030":
                    primaryKeys.add(prefix + "承保状态");
                    break;
                case "10031":
                    keyField = prefix + "报案日期";
                    primaryKeys.add(prefix + "报案状态");
                    break;
                case "10032":
                    primaryKeys.add(prefix + "车险到期状态");
                    break;
                case "10033":
                    primaryKeys.add(prefix + "贷款金额");
                    break;
                case "10034":
                    primaryKeys.add(prefix + "需还款金额");
                    break;
                case "10035":
                    primaryKeys.add(prefix + "逾期状态");
                    break;
                case "10036":
                    primaryKeys.add(prefix + "支出金额");
                    break;
                case "10037":
                    primaryKeys.add(prefix + "退款金额");
                    break;
                case "10039":
                    primaryKeys.add(prefix + "购买金额");
                    break;
                case "10040":
                    primaryKeys.add(prefix + "收益");
                    break;
                case "10041":
                    primaryKeys.add(prefix + "开户状态");
                    break;
                case "10043":
                    primaryKeys.add(prefix + "车辆动态");
                    break;
                case "10044":
                    primaryKeys.add(prefix + "订单状态");
                    break;
                case "10045":
                    primaryKeys.add(prefix + "提现金额");
                    break;
                case "10046":
                    primaryKeys.add(prefix + "支付金额");
                    break;
                case "10047":
                    primaryKeys.add(prefix + "优惠内容");
                    break;
                case "10048":
                    primaryKeys.add(prefix + "新增积分");
                    break;
                case "10049":
                    primaryKeys.add(prefix + "可兑换积分");
                    break;
                case "10050":
                    primaryKeys.add(prefix + "账户余额");
                    break;
                case "10051":
                    primaryKeys.add(prefix + "话费总额");
                    break;
                case "10052":
                    primaryKeys.add(prefix + "缴费金额");
                    break;
                case "10053":
                    primaryKeys.add(prefix + "兑换积分");
                    break;
                case "10054":
                    keyField = prefix + "截止日期";
                    primaryKeys.add(prefix + "余额状态");
                    break;
                case "10055":
                    primaryKeys.add(prefix + "消费金额");
                    break;
                case "10056":
                    keyField = prefix + "截止时间";
                    primaryKeys.add(prefix + "剩余流量");
                    break;
                case "10057":
                    primaryKeys.add(prefix + "收到话费");
                    break;
                case "10058":
                    primaryKeys.add(prefix + "赠送流量");
                    break;
                case "10059":
                    primaryKeys.add(prefix + "积分数量");
                    break;
                case "10060":
                case "10061":
                case "10062":
                    // Codes 10060 to 10062 share the same key-field and primary labels.
                    keyField = prefix + "截止时间";
                    primaryKeys.add(prefix + "流量状态");
                    break;
                case "10063":
                    primaryKeys.add(prefix + "停机状态");
                    break;
                case "10065":
                    primaryKeys.add(prefix + "新办理的产品");
                    break;
                case "10066":
                    primaryKeys.add(prefix + "中国移动业务");
                    break;
                case "10067":
                    primaryKeys.add(prefix + "套餐名称");
                    break;
                case "10068":
                    primaryKeys.add(prefix + "将开通的业务");
                    break;
                case "10071":
                case "10072":
                    primaryKeys.add(prefix + "点播业务");
                    break;
                case "10073":
                    primaryKeys.add(prefix + "套餐名称");
                    break;
                case "10075":
                    primaryKeys.add(prefix + "您的星级");
                    break;
                case "10076":
                case "10077":
                    primaryKeys.add(prefix + "您现在的星级");
                    break;
                case "10078":
                    primaryKeys.add(prefix + "订购业务");
                    break;
                case "10079":
                    primaryKeys.add(prefix + "开通业务");
                    break;
                case "10080":
                    primaryKeys.add(prefix + "业务名称");
                    break;
                case "10084":
                    primaryKeys.add(prefix + "参与活动");
                    break;
                case "10085":
                    primaryKeys.add(prefix + "交费金额");
                    break;
                case "10086":
                    primaryKeys.add(prefix + "您的网龄");
                    break;
                case "10088":
                    primaryKeys.add(prefix + "上课时间");
                    break;
                case "10091":
                    primaryKeys.add(prefix + "考试时间");
                    break;
                case "10092":
                    primaryKeys.add(prefix + "预约状态");
                    break;
                case "10093":
                    primaryKeys.add(prefix + "受理状态");
                    break;
                case "10094":
                    keyField = prefix + "登录时间";
                    primaryKeys.add(prefix + "登录状态");
                    break;
                case "10095":
                    primaryKeys.add(prefix + "车辆状态");
                    break;
                case "10096":
                    keyField = prefix + "震动时间";
                    primaryKeys.add(prefix + "报警状态");
                    break;
                // For an unlisted code such as "99999", primaryKeys stays empty and the result is
                // {"", "", remark}, with the remark empty unless "提示" or "备注" is present.
                default:
                    break;
            }

            // Matched entries are removed from dataMap during this call, so the caller sees a
            // smaller map afterwards.
            return extractValues(unitCode, keyField, primaryKeys, remarkKeys, dataMap);
        } else {
            // The map is left untouched here, and the caller still gets a three-element array,
            // never null.
            return new String[]{"", "", ""};
        }
    }
}
