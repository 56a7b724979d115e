/*
 * Lists each province with its name, a two-digit code found at IMSI characters 9-10, an area code
 * and an abbreviation, and turns an IMSI into an area code. QUANGUO, the nationwide entry, is the
 * fallback whose area code is "0".
 */
package cn.cydatix.online.util;

import android.text.TextUtils;

public enum Province {
    BEIJING("北京", "01", "110", "BJ"), TIANJING("天津", "02", "220", "TJ"), HEBEI("河北", "03", "311", "HB"),
    SHANXIJIN("山西", "04", "351", "SX"), NEIMENGGU("内蒙古", "05", "471", "NM"), LIAONING("辽宁", "06", "240", "LN"),
    JILIN("吉林", "07", "431", "JL"), HEILONGJIANG("黑龙江", "08", "451", "HL"), SHANGHAI("上海", "09", "210", "SH"),
    JIANGSU("江苏", "10", "250", "JS"), ZHEJIANG("浙江", "11", "571", "ZJ"), ANHUI("安徽", "12", "551", "AW"),
    FUJIAN("福建", "13", "591", "FJ"), JIANGXI("江西", "14", "791", "JX"), SHANDONG("山东", "15", "531", "SD"),
    HENAN("河南", "16", "371", "HN"), HUBEI("湖北", "17", "270", "WH"), HUNAN("湖南", "18", "731", "CS"),
    GUANGDONG("广东", "19", "200", "GD"), GUANGXI("广西", "20", "771", "GX"), HAINAN("海南", "21", "898", "HK"),
    SICHUAN("四川", "22", "280", "SC"), GUIZHOU("贵州", "23", "851", "GZ"), YUNNAN("云南", "24", "871", "YN"),
    XIZANG("西藏", "25", "891", "XZ"), SHANXISHAN("陕西", "26", "290", "XA"), GANSU("甘肃", "27", "931", "GS"),
    QINGHAI("青海", "28", "971", "QH"), NINGXIA("宁夏", "29", "951", "NX"), XINJIANG("新疆", "30", "991", "XJ"),
    CHONGQING("重庆", "31", "230", "CQ"), QUANGUO("全国", "0", "0", "CN");

    private String chineseName; //省份名称
    /**
     * Matched against characters 9-10 of a 20-character IMSI; QUANGUO's one-character code can
     * never equal a two-character slice.
     */
    private String provinceCode; //9-10位
    private String areaCode; //区号
    private String abbreviation; //简称

    private Province(String chineseName, String provinceCode, String areaCode, String abbreviation) {
        this.chineseName = chineseName;
        this.provinceCode = provinceCode;
        this.areaCode = areaCode;
        this.abbreviation = abbreviation;
    }

    public String getAreaCode() {
        return areaCode;
    }

    /**
     * 传入的号码为空、长度不为20或未匹配到省份时，返回全国的区号（即0）。
     */
    public static String getAreaCodeFromImsi(String imsi) {
        // A 20-character value whose 9th-10th characters are "19" matches GUANGDONG and yields
        // "200"; "99" matches nothing and yields "0". The codes are distinct, so at most one entry
        // matches.
        if (!TextUtils.isEmpty(imsi) && imsi.length() == 20) {
            String provinceCodeFromImsi = imsi.substring(8, 10);
            for (Province p : Province.values()) {
                if (p.provinceCode.equals(provinceCodeFromImsi)) {
                    return p.areaCode;
                }
            }
        }
        return QUANGUO.getAreaCode();
    }
}
