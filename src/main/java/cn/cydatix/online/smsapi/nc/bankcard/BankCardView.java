/*
 * Setters a bank bill card view offers its presenter: text for each field, the title color, a
 * details map and the visibility of the details section.
 */
package cn.cydatix.online.smsapi.nc.bankcard;

import cn.cydatix.online.smsapi.nc.base.CardContent;

import java.util.Map;

public interface BankCardView extends CardContent {
    void setContentVisibility(int visibility);

    void setTitle(String content);

    void setDetails(Map<String, String> map);

    void setTitleColor(int color);

    void setDate(String content);

    void setPeriod(String content);

    void setBankName(String name);

    void setAmount(String content);
}
