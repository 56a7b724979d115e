/*
 * Mutable holder for one company's details, including a list of PortItem entries that is built up
 * through addItem or replaced whole through setItems.
 */
package cn.cydatix.online.smsapi.entity;

import java.util.ArrayList;

/**
 *
 * 功能说明：企业信息
 */
public class CompanyInfo {
	private String chanId;
	private String logo;
	private String name;
	/**
	 * Stays null until addItem or setItems runs, so getItems returns null for a company that has
	 * no items.
	 */
	private ArrayList<PortItem> items;
	private String license;
	private String tel;
	private String id;
	private String type;
	private String abb;
	private String weChat;
	private String phoneWeb;

	/**
	 * Creates the list lazily on the first call. Duplicates are kept, because nothing checks for
	 * them before add.
	 */
	public void addItem(PortItem item) {
		if (this.items == null) {
			this.items = new ArrayList<PortItem>();
		}
		this.items.add(item);
	}

	public String getAbb() {
		return this.abb;
	}

	public String getChanId() {
		return this.chanId;
	}

	public String getId() {
		return this.id;
	}

	public ArrayList<PortItem> getItems() {
		return this.items;
	}

	public String getLicense() {
		return this.license;
	}

	public String getLogo() {
		return this.logo;
	}

	public String getName() {
		return this.name;
	}

	public String getPhoneWeb() {
		return this.phoneWeb;
	}

	public String getTel() {
		return this.tel;
	}

	public String getType() {
		return this.type;
	}

	public String getWeChat() {
		return this.weChat;
	}

	public void setAbb(String abb) {
		this.abb = abb;
	}

	public void setChanId(String chanId) {
		this.chanId = chanId;
	}

	public void setId(String id) {
		this.id = id;
	}

	/**
	 * Stores the given list reference, so later addItem calls append to the caller's own list.
	 * Passing null makes the next addItem start a fresh list.
	 */
	public void setItems(ArrayList<PortItem> items) {
		this.items = items;
	}

	public void setLicense(String license) {
		this.license = license;
	}

	public void setLogo(String logo) {
		this.logo = logo;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setPhoneWeb(String phoneWeb) {
		this.phoneWeb = phoneWeb;
	}

	public void setTel(String tel) {
		this.tel = tel;
	}


	public void setType(String type) {
		this.type = type;
	}

	public void setWeChat(String weChat) {
		this.weChat = weChat;
	}
}
