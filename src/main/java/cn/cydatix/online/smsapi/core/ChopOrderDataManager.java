/*
 * Builds a JSON record of an order event and posts it to ConfigConstants.CHOP_ORDER_URL through
 * HttpUtil2, returning the response text. The short overload forwards to the full one with every
 * optional field null. The full one nests the record under "params" next to an "apiKey" read from
 * manifest meta-data and a "userName" built from the package name and Md5Util.getDigest. Any
 * exception while building or sending is logged and turns into a null return.
 */
package cn.cydatix.online.smsapi.core;

import android.content.Context;
import android.support.annotation.Keep;
import android.text.TextUtils;

import cn.cydatix.online.util.ConfigConstants;
import cn.cydatix.online.util.HttpUtil2;
import cn.cydatix.online.util.MetaDataReader;
import cn.cydatix.online.util.Md5Util;

import org.json.JSONObject;

@Keep
public class ChopOrderDataManager {

    private static final String TAG = "ChopOrderDataManager";

    /**
     * Short overload: passes null for secondChannelCode, ruleName, normRemark, normNumber and all
     * category, order and reason fields, so none of those keys appear in the request.
     */
    public static String uploadChopOrderRecord(Context context,String mobile,String channelCode,long createTime,String provinceCode,
                                                String cityCode,int type,
                                                String productName,int price){
        return uploadChopOrderRecord(context, mobile, channelCode, null, createTime, provinceCode, cityCode, null, type, productName, null, null, price, null, null, null, null, null);
    }

    public static String uploadChopOrderRecord(Context context,String mobile,String channelCode, String secondChannelCode,long createTime,String provinceCode,
                                                String cityCode,String ruleName,int type,
                                                String productName,String normRemark,String normNumber,int price,
                                                String firstCategoryName,String secondCategoryName,String orderNumber,
                                                String failedReason,String reason){
        // Stays null unless the post returns, so callers must treat null as failure.
        String rValue=null;
        String url=new String(ConfigConstants.CHOP_ORDER_URL);
        JSONObject jparams=new JSONObject();
        JSONObject pjp = new JSONObject();
        try {
            pjp.put("mobile",mobile);
            pjp.put("channelCode",channelCode);
            // Optional strings are added only when non-empty, so null and "" are both omitted
            // rather than sent as empty values; mobile, channelCode, provinceCode and productName
            // are always put, though JSONObject.put with a null value leaves the key out.
            if (!TextUtils.isEmpty(secondChannelCode)) {
                pjp.put("secondChannelCode", secondChannelCode);
            }
            // createTime, type and price are primitives and so are always present; e.g. a price of
            // 1999 is sent as the number 1999 with no conversion here.
            pjp.put("createTime",createTime);
            pjp.put("provinceCode",provinceCode);
            if (!TextUtils.isEmpty(cityCode)) {
                pjp.put("cityCode", cityCode);
            }
            if (!TextUtils.isEmpty(ruleName)) {
                pjp.put("ruleName", ruleName);
            }
            pjp.put("type",type);
            pjp.put("productName",productName);
            if (!TextUtils.isEmpty(normRemark)) {
                pjp.put("normRemark", normRemark);
            }
            if (!TextUtils.isEmpty(normNumber)) {
                pjp.put("normNumber", normNumber);
            }
            pjp.put("price",price);
            if (!TextUtils.isEmpty(firstCategoryName)) {
                pjp.put("firstCategoryName", firstCategoryName);
            }
            if (!TextUtils.isEmpty(secondCategoryName)) {
                pjp.put("secondCategoryName", secondCategoryName);
            }
            if (!TextUtils.isEmpty(orderNumber)) {
                pjp.put("orderNumber", orderNumber);
            }
            if (!TextUtils.isEmpty(failedReason)) {
                pjp.put("failedReason", failedReason);
            }
            if (!TextUtils.isEmpty(reason)) {
                pjp.put("reason", reason);
            }

            // Envelope around the record: the key comes from the named meta-data entry, and
            // userName is the package name, a hyphen, then the digest string.
            jparams.put("apiKey", MetaDataReader.readMetaData(context,
                "cn.cydatix.online.smsapi.API_KEY"));
            jparams.put("userName", context.getPackageName() + "-"
                + Md5Util.getDigest(context));
            jparams.put("params",pjp);


            // The body is the envelope's JSON text, and whatever HttpUtil2.post returns is passed
            // back unchanged.
            rValue = HttpUtil2.post(url, jparams.toString());
        } catch (Exception e) {
            // Any failure, whether a JSON error or a network exception, is only logged at debug
            // level and leaves rValue null.
            android.util.Log.d(TAG, "异常 >>>>>>>>>>>>>>>>>>> "+e+" <<<<<<<<<<<<<<<<");
        }


        return  rValue;

    }
}
