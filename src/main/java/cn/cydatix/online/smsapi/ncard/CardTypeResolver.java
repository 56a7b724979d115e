/*
 * Maps parsed SMS card data to an integer card type, then maps that type to a presenter.
 * resolveCardType first rejects null data, and unmatched data that is not fraud. It then picks a
 * type from the style id and collects the field keys that type needs. It falls back to type 1 when
 * those keys are not filled, and forces type 8 when the data has neither map values nor progress
 * entries. createHandler turns the resulting number into a new CardPresenter, and returns null for
 * -1 or any number it has no case for.
 */
package cn.cydatix.online.smsapi.ncard;

import android.content.Context;
import android.text.TextUtils;

import cn.cydatix.online.smsapi.entity.SmsCardData;
import cn.cydatix.online.smsapi.entity.SmsProgress;
import cn.cydatix.online.smsapi.nc.base.CardPresenter;
import cn.cydatix.online.smsapi.nc.bankcard.BankCardPresenter;
import cn.cydatix.online.smsapi.nc.coupon.CouponPresenter;
import cn.cydatix.online.smsapi.nc.expand2.ExpandPresenter;
import cn.cydatix.online.smsapi.nc.expand3.ExpandCardPresenter;
import cn.cydatix.online.smsapi.nc.card.flight.FlightCardPresenter;
import cn.cydatix.online.smsapi.nc.card.text.SmsTextCard;
import cn.cydatix.online.smsapi.nc.expand.ExpandCard;
import cn.cydatix.online.smsapi.nc.sender.SenderCard;
import cn.cydatix.online.smsapi.nc.options.OptionCard;
import cn.cydatix.online.smsapi.nc.progress.ProgressPresenter;
import cn.cydatix.online.smsapi.nc.train.TrainCardPresenter;
import cn.cydatix.online.smsapi.nc.validity.ValidityCard;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 卡片类型解析器
 */
public class CardTypeResolver {
    /**
     * Returns -1 for data that cannot be shown as a card and 0 for fraud. Otherwise it returns a
     * type chosen from the style id, which the checks at the end may lower to 1 or override to 8.
     */
    public static int resolveCardType(SmsCardData data) {
        if (null == data) {
            return -1;
        }
        // Fraud data passes this gate even when it is not matched, since only data that is both
        // unmatched and not fraud is rejected.
        if (!data.isMatched() && !data.isFraud()) {
            return -1;
        }

        int cardType;

        // 是否是诈骗卡片
        boolean isFraud = data.isFraud();
        // Fraud wins over any style id: the method returns here, so fraud data never reaches the
        // field or emptiness checks below.
        if (isFraud) {
            return 0;
        } else {
            // This initial 1 is always replaced, because every case of the switch below assigns
            // cardType, and its default also gives 1.
            cardType = 1;
        }

        // Keys that must all hold non-empty values in the data's key-value map for the chosen type
        // to be kept.
        List<String> requiredFields = new ArrayList<>();
        // Keys of which at least one must hold a non-empty value; when the list is left empty it
        // imposes no condition.
        List<String> optionalFields = new ArrayList<>();

        // 判断样式
        switch (data.getStyleId()) {
            // Styles that add no keys to either list still face the check below, which then only
            // asks for a non-empty map or a non-empty progress list.
            case 10024:
                cardType = 3;
                break;
            // 还款
            case 10004:
                cardType = 2;
                requiredFields.add("txt_已还金额");

                requiredFields.add("txt_还款时间");
                break;
            // 账单
            case 10002:
                cardType = 2;

                requiredFields.add("txt_账单金额");

                requiredFields.add("txt_还款日");

                break;
            case 10003:
                cardType = 2;
                requiredFields.add("txt_本期须还金额");
                requiredFields.add("txt_扣款日期");
                break;
            // 航班
            case 10007:
                cardType = 7;

                requiredFields.add("txt_出发机场");

                requiredFields.add("txt_出发时间");
                requiredFields.add("txt_出发日期");
                requiredFields.add("txt_航班号");
                break;
            // 车次
            case 10005:
                cardType = 9;

                requiredFields.add("txt_出发地");

                requiredFields.add("txt_发车时间");

                requiredFields.add("txt_发车日期");

                requiredFields.add("txt_车次");
                break;
            // This is the only style exempt from the field check below, so it keeps type 8 even
            // with no fields filled.
            case 10026:
                cardType = 8;
                break;
            // 活动短信
            case 10047:
                cardType = 4;
                requiredFields.add("txt_优惠内容");

                requiredFields.add("txt_提示");

                break;
            // 取票
            case 10009:
                // Both required keys must be present, plus any one of the four optional code keys.
                // A film name and showing time without any code lower the card to type 1.
                cardType = 6;
                requiredFields.add("txt_影片名称");

                requiredFields.add("txt_观影时间");

                optionalFields.add("txt_取票码");
                optionalFields.add("txt_取票号");
                optionalFields.add("txt_序列号");
                optionalFields.add("txt_验证码");
                break;
            case 10038:
            case 10042:
                cardType = 4;
                requiredFields.add("txt_奖励");
                requiredFields.add("txt_提示");
                break;
            // 礼包
            case 10014:
                cardType = 4;
                requiredFields.add("txt_礼品名称");
                requiredFields.add("txt_备注");
                break;
            // 授权码
            case 10018:
                // Only the optional list is filled here, so one non-empty value under any of these
                // keys keeps type 10. If none is set, the card becomes type 1 unless the data has
                // progress entries.
                cardType = 10;

                // 其中满足一个即可
                optionalFields.add("txt_动态密码");

                optionalFields.add("txt_动态登录密码");
                optionalFields.add("txt_验证码");

                optionalFields.add("txt_动态码");
                optionalFields.add("txt_随机码");
                optionalFields.add("txt_随机密码");
                optionalFields.add("txt_校验码");
                optionalFields.add("txt_代码");
                optionalFields.add("txt_验证代码");
                optionalFields.add("txt_授权码");
                optionalFields.add("txt_激活码");
                optionalFields.add("txt_解锁码");
                optionalFields.add("txt_短信密码");
                optionalFields.add("txt_操作码");
                optionalFields.add("txt_认证码");

                optionalFields.add("txt_安全码");
                optionalFields.add("txt_邀请码");
                optionalFields.add("txt_交易码");
                optionalFields.add("txt_动态口令");
                //口令
                optionalFields.add("txt_口令");
                optionalFields.add("txt_短信码");

                optionalFields.add("txt_一次性口令");
                optionalFields.add("txt_认证密码");
                optionalFields.add("txt_认证代码");
                optionalFields.add("txt_短信口令");
                optionalFields.add("txt_验证密码");
                optionalFields.add("txt_钥匙串");
                optionalFields.add("txt_补给码");
                optionalFields.add("txt_验证符");
                optionalFields.add("txt_校验符");
                optionalFields.add("txt_鉴权码");
                optionalFields.add("txt_检验码");
                optionalFields.add("txt_签到码");

                optionalFields.add("txt_动态密钥");
                optionalFields.add("txt_上网密码");
                optionalFields.add("txt_确认码");
                optionalFields.add("txt_挑战码");
                optionalFields.add("txt_效验码");
                optionalFields.add("txt_服务码");
                optionalFields.add("txt_安全代码");

                optionalFields.add("txt_查询码");
                optionalFields.add("txt_打印码");
                optionalFields.add("txt_校证码");
                optionalFields.add("txt_兑换码");
                optionalFields.add("txt_重置码");
                optionalFields.add("txt_登录码");
                optionalFields.add("txt_标记代码");
                optionalFields.add("txt_动态登录密码");
                optionalFields.add("txt_用途码");
                optionalFields.add("txt_注册码");

                optionalFields.add("txt_验证号");
                break;
            //邮件
            case 10087:
                // The sender key is required, and either the title or the content key satisfies
                // the optional part.
                cardType = 5;
                requiredFields.add("txt_发件人");

                optionalFields.add("txt_邮件标题");

                optionalFields.add("txt_邮件内容");

                break;
            case 11000:
                cardType = 11;
                break;
            case 11001:
                cardType = 99;
                break;
            case 11002:
                cardType = 100;
                break;
            // Unknown style ids fall back to type 1, which createHandler maps to ExpandCard.
            default:
                cardType = 1;
                break;
        }
        // 必要字段未填充时使用通用卡片
        if (data != null
                && data.getStyleId() != 10026
                && !hasRequiredFields(data, requiredFields, optionalFields)) {
            // Lowered to type 1 when hasRequiredFields fails. For style 10004, a map holding only
            // txt_已还金额 and no progress list ends here with 1 instead of 2.
            cardType = 1;
        }
          //数据与进度均为空
        if (isEmptyCard(data)) {
            // Applied last, so an empty card becomes 8 whatever style or fallback came before.
            // Data with an empty map and no progress is first lowered to 1 above, then overridden
            // to 8 here.
            cardType = 8;
        }
        return cardType;
    }

    /**
     * Builds a new presenter for a number from resolveCardType; 1, 6 and 10 all get ExpandCard.
     * For -1 or any number not listed, handler stays null and null is returned.
     */
    public static CardPresenter createHandler(Context context, int type) {
        CardPresenter handler = null;
        switch (type) {
            case 0:
                handler = new SmsTextCard(context);
                break;
            case 1:
                handler = new ExpandCard(context);
                break;
            case 2:
                handler = new BankCardPresenter(context);
                break;
            case 3:
                handler = new ProgressPresenter(context);
                break;
            case 4:
                handler = new ValidityCard(context);
                break;
            case 5:
                handler = new SenderCard(context);
                break;
            case 6:
                handler = new ExpandCard(context);
                break;
            case 7:
                handler = new FlightCardPresenter(context);
                break;
            case 8:
                handler = new ExpandCardPresenter(context);
                break;
            case 9:
                handler = new TrainCardPresenter(context);
                break;
            case 10:
                handler = new ExpandCard(context);
                break;
            case 11:
                handler = new OptionCard(context);
                break;
            case 99:
                handler = new CouponPresenter(context);
                break;
            case 100:
                handler = new ExpandPresenter(context);
                break;
        }
        return handler;
    }

    /**
     * 检查必要字段是否填充
     *
     * @param data 卡片数据
     * @param requiredFields 必须同时存在的字段
     * @param optionalFields 至少存在一个的字段
     * @return true表示填充了，有进度数据时也为true
     */
    private static boolean hasRequiredFields(SmsCardData data,
                                             List<String> requiredFields,
                                             List<String> optionalFields) {
        // A non-empty progress list overrides every failure of the field checks, so data with
        // progress entries passes even when its map is null.
        Map<String, String> valueMap = data.getKeyValueMap();
        List<SmsProgress> smsProgressList = data.getProgressList();
        boolean hasFieldFilled = true;
        if (valueMap == null
                || valueMap.size() <= 0
                || !allValuesPresent(valueMap, requiredFields)
                || !hasAnyValue(valueMap, optionalFields)) {
            hasFieldFilled = false;
        }
        if (smsProgressList != null && smsProgressList.size() > 0) {
            hasFieldFilled = true;
        }

        return hasFieldFilled;
    }

    /**
     * 所有必要字段是否都有值
     *
     * @param valueMap 字段值
     * @param requiredFields 必要字段
     * @return 有一个字段为空则false
     */
    private static boolean allValuesPresent(Map<String, String> valueMap,
                                            List<String> requiredFields) {
        // Stops at the first key whose value is null or empty; a missing key and an empty string
        // count the same, and an empty key list gives true.
        boolean result = true;
        for (String field : requiredFields) {
            String targetValue = valueMap.get(field);
            if (TextUtils.isEmpty(targetValue)) {
                result = false;
                break;
            }
        }
        return result;
    }

    /**
     * 可选字段中是否至少有一个有值
     *
     * @param valueMap 字段值
     * @param optionalFields 可选字段
     * @return N 个都不存在 false，列表为空时 true
     */
    private static boolean hasAnyValue(Map<String, String> valueMap, List<String> optionalFields) {
        //有一个就行
        boolean hasOne = true;
        // With an empty list the result stays true, so styles without optional keys are not
        // rejected here. Otherwise it becomes true at the first non-empty value.
        if (optionalFields.size() > 0) {
            hasOne = false;
            for (String field : optionalFields) {
                String targetValue = valueMap.get(field);
                if (!TextUtils.isEmpty(targetValue)) {
                    hasOne = true;
                    break;
                }
            }
        }
        return hasOne;
    }

    /**
     * 只有数据为空和Progress都为空或者长度都为0才行
     *
     * @param data 卡片数据
     * @return true表示卡片为空
     */
    private static boolean isEmptyCard(SmsCardData data) {
        // Empty means both a null or empty map and a null or empty progress list; content in
        // either one makes the card non-empty.
        boolean isEmptyData = false;
        Map<String, String> valueMap = data.getKeyValueMap();
        List<SmsProgress> smsProgressList = data.getProgressList();
        if (valueMap == null
                || valueMap.size() <= 0) {
            if (smsProgressList == null || smsProgressList.size() <= 0) {
                isEmptyData = true;
            }
        }
        return isEmptyData;
    }
}
