/*
 * Mutable record of one message log entry: a message id, its content and a time value.
 */
package cn.cydatix.online.smsapi.entity;

public class SafeLog {
	/**
	 * The fields have package access, so other classes in this package can read and write them
	 * without the getters and setters.
	 */
	String content;
	String id;
	long time;

	/**
	 * 构造函数
	 *
	 * @param id
	 *            短信ID
	 * @param content
	 *            短信内容
	 * @param time
	 *            时间
	 */
	public SafeLog(String id, String content, long time) {
		this.id = id; //NOSONAR
		this.content = content; //NOSONAR
		this.time = time; //NOSONAR
	}

	public String getContent() {
		return this.content;
	}

	public String getId() {
		return this.id;
	}

	public long getTime() {
		return this.time;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setTime(long time) {
		this.time = time;
	}
}
