/*
 * Mutable holder for one port's display data: a name, company fields, logo URLs, a colour string
 * and a menu list. It has plain getters and setters with no checks, so every reference field stays
 * null until it is set. Unlike SmsCardData, it is neither Parcelable nor Serializable, so it
 * cannot be put into a Parcel or Intent as it stands.
 */
package cn.cydatix.online.smsapi.entity;

import java.util.List;

public class SmsPortData {
    private String logoUrl;
    /**
     * Kept as text. SmsCardData.getIntPrimaryColor can turn such a value into an int colour, and
     * gives -1 for null, empty or unparsable text.
     */
    private String primaryColor;
    private String smallLogoUrl;
    private String proName;
    private boolean hasData;
    private boolean supportTruth;
    /**
     * A long field that defaults to 0, so an id of 0 looks the same as one that was never set.
     */
    private long companyInfoId;
    private String destnumDesc;
    private String company;
    private String name;
    private String port;
    /**
     * The list reference is stored and returned as it is, so changes made through getMenuList show
     * up in this object.
     */
    private List<Menu> menuList;

    public String getCompany() {
        return this.company;
    }

    public long getCompanyInfoId() {
        return this.companyInfoId;
    }

    public String getDestnumDesc() {
        return this.destnumDesc;
    }

    public String getLogoUrl() {
        return this.logoUrl;
    }

    public List<Menu> getMenuList() {
        return this.menuList;
    }

    public String getName() {
        return this.name;
    }

    public String getPort() {
        return this.port;
    }

    public String getPrimaryColor() {
        return this.primaryColor;
    }

    public String getProName() {
        return this.proName;
    }

    public String getSmallLogoUrl() {
        return this.smallLogoUrl;
    }

    public boolean isHasData() {
        return this.hasData;
    }

    public boolean isSupportTruth() {
        return this.supportTruth;
    }

    public void setCompany(String company) {
        this.company = company;
    }

    public void setCompanyInfoId(long companyInfoId) {
        this.companyInfoId = companyInfoId;
    }

    public void setDestnumDesc(String destnumDesc) {
        this.destnumDesc = destnumDesc;
    }

    public void setHasData(boolean hasData) {
        this.hasData = hasData;
    }

    public void setLogoUrl(String logoUrl) {
        this.logoUrl = logoUrl;
    }

    public void setMenuList(List<Menu> menuList) {
        this.menuList = menuList;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPort(String port) {
        this.port = port;
    }

    public void setPrimaryColor(String primaryColor) {
        this.primaryColor = primaryColor;
    }

    public void setProName(String proName) {
        this.proName = proName;
    }

    public void setSmallLogoUrl(String smallLogoUrl) {
        this.smallLogoUrl = smallLogoUrl;
    }

    public void setSupportTruth(boolean supportTruth) {
        this.supportTruth = supportTruth;
    }
}
