/*
 * Looks up company details for an SMS port number: CompanyInfoThread fetches a raw JSON string for
 * the port, and parseCompanyInfo turns it into a CompanyInfo with its list of PortItem entries.
 * Both methods are static and keep no state between calls.
 */
package cn.cydatix.online.smsapi;

import android.content.Context;
import android.text.TextUtils;

import cn.cydatix.online.smsapi.core.CompanyInfoThread;
import cn.cydatix.online.smsapi.entity.CompanyInfo;
import cn.cydatix.online.smsapi.entity.PortItem;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 类名称	： 　　CompanyInfoParser<br>
 * 功能描述	： 　　企业信息解析器<br>
 */
public class CompanyInfoParser {
    /**
     * 功能简述　　#获取企业信息<br>
     * 功能详述　　#获取企业信息<br>
     *
     * @param port 企业端口号
     * @return 命中企业信息时返回结果，否则返回null
     */
    public static CompanyInfo getCompanyInfo(Context context, long port) {
        // 获取原始字符串
        String rawData = CompanyInfoThread.fetchCompanyInfo(context, port);
        return parseCompanyInfo(rawData);
    }

    /**
     * Returns null for empty input, for a "Returncode" other than the string "200", or when
     * parsing fails before the CompanyInfo is created; in every other case it returns a
     * CompanyInfo, which may be only partly filled.
     */
    private static CompanyInfo parseCompanyInfo(String data) {
        if (TextUtils.isEmpty(data)) {
            return null;
        }


        CompanyInfo ci = null;
        try {
            JSONObject jo = new JSONObject(data);
            String returnCode = jo.getString("Returncode");
            if (!"200".equals(returnCode)) {
                return null;
            }
            jo = jo.getJSONObject("Info");
            if (jo == null) {
                return null;
            }
            ci = new CompanyInfo();

            // getString throws when a key is missing, so fields are set in this order up to the
            // first absent key; for example, with no "chanid" the result keeps logo, name and
            // abbreviation and has no ports.
            ci.setLogo(jo.getString("ext1")); // logo
            ci.setName(jo.getString("companyName")); // 企业名称
            ci.setAbb(jo.getString("companyAbb")); // 企业简称
            ci.setChanId(jo.getString("chanid")); // 渠道id
            ci.setTel(jo.getString("serviceTel")); // 客服电话
            ci.setType(jo.getString("companyType")); // 行业类型
            ci.setPhoneWeb(jo.getString("phoneWeb")); // 官方网站
            ci.setWeChat(jo.getString("wechatPublic")); // 官方微信
            ci.setLicense(jo.getString("licenseNumber")); // 信息播发许可证

            // 解析端口
            JSONArray ja = jo.getJSONArray("dest");
            if (ja != null) {
                for (int i = 0; i < ja.length(); i++) {
                    JSONObject joItem = ja.getJSONObject(i);
                    if (joItem != null) {
                        // optString yields an empty string for a missing key, so an entry without
                        // "destnum" or "name" still adds a PortItem.
                        ci.addItem(new PortItem(joItem.optString("destnum"), joItem.optString("name")));
                    }
                }
            }
        } catch (Exception e) {
            // 解析出错时返回已解析的部分
        }
        return ci;
    }
}
