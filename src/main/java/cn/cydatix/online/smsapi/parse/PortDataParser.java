/*
 * Converts one server JSON reply for a port into SmsPortData with card fields and a two-level menu
 * tree. The returned object always carries the port. hasData becomes true only when Returncode is
 * "200", and any parse error is swallowed so the caller still gets that object.
 */
package cn.cydatix.online.smsapi.parse;

import cn.cydatix.online.smsapi.entity.Menu;
import cn.cydatix.online.smsapi.entity.SmsPortData;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 服务端 JSON 响应解析为 {@link SmsPortData}（卡片 + 一/二级菜单），出错时返回只含 port 的对象，不抛异常。
 * 缺 {@code CompanyInfoId} 字段时默认 -1。
 */
class PortDataParser {

    private static Menu parseMenu(JSONObject jsonObject) {
        // Missing fields fall back to 0 and the empty string. So a menu without Opentype matches
        // neither openType branch in MenuClickHelper when clicked.
        long menuId = jsonObject.optLong("MenuID");
        String menuName = jsonObject.optString("Menuname");
        String openType = jsonObject.optString("Opentype");
        String openUrl = jsonObject.optString("Openurl");
        return new Menu(menuId, menuName, openType, openUrl);
    }

    static SmsPortData parsePortData(final String port, String str) {
        SmsPortData portData = new SmsPortData();
        portData.setPort(port);
        try {
            JSONObject jsonObject = new JSONObject(str);
            // getString throws when Returncode is absent, which lands in the catch and leaves only
            // the port set.
            if ("200".equals(jsonObject.getString("Returncode"))) {
                portData.setHasData(true);
                portData.setName(jsonObject.optString("ManuAlias"));
                portData.setLogoUrl(jsonObject.optString("Logo"));
                portData.setSmallLogoUrl(jsonObject.optString("smallogo"));
                portData.setPrimaryColor(jsonObject.optString("BackGround"));
                portData.setProName(jsonObject.optString("ProName"));
                portData.setDestnumDesc(jsonObject.optString("DestnumDesc"));
                portData.setCompany(jsonObject.optString("Company"));
                portData.setCompanyInfoId(jsonObject.optLong("CompanyInfoId", -1));
                portData.setSupportTruth(jsonObject.optBoolean("supportVerify"));

                JSONArray jsonArrayMenu = jsonObject.optJSONArray("Menu");
                // An absent or empty Menu array leaves the menu list untouched.
                if (jsonArrayMenu != null && jsonArrayMenu.length() > 0) {
                    List<Menu> menuList = new ArrayList<Menu>();
                    for (int i = 0; i < jsonArrayMenu.length(); i++) {
                        JSONObject j = jsonArrayMenu.getJSONObject(i);
                        Menu menu = parseMenu(j);
                        // Only one level of Submenu is read; a Submenu nested inside a submenu is
                        // ignored.
                        JSONArray jsonArraySubMenu = j.optJSONArray("Submenu");
                        if (jsonArraySubMenu != null && jsonArraySubMenu.length() > 0) {
                            List<Menu> subMenuList = new ArrayList<Menu>();
                            for (int k = 0; k < jsonArraySubMenu.length(); k++) {
                                JSONObject jsonObjectSubMenu = jsonArraySubMenu.getJSONObject(k);
                                Menu subMenu = parseMenu(jsonObjectSubMenu);
                                subMenuList.add(subMenu);
                            }
                            menu.setSubMenuList(subMenuList);
                        }
                        menuList.add(menu);
                    }

                    // If any menu entry fails to parse, the exception skips this assignment. The
                    // card fields set above stay, hasData stays true, and there is no menu list.
                    portData.setMenuList(menuList);
                }
            }
        } catch (Exception e) {
        }
        return portData;
    }
}
