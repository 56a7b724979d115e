package cn.cydatix.online.smsapi.entity;

/**
 * 功能说明：存放关键信息（ID/端口/内容）的JSON
 */
public class Query {
	/**
	 * 消息ID
	 */
	public long mId;
	/**
	 * 端口号
	 */
	public String mPort;
	/**
	 * 短信内容
	 */
	public String mContent;
}
