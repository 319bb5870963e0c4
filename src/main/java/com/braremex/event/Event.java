/*
 * Holds one event's kind in flag and its payload in the other fields; a sender fills only the
 * fields that kind uses, so receivers see 0, false or null for the rest.
 */
package com.braremex.event;

/**
 * EventBus事件基类
 * flag为事件类型，其余字段为事件携带的数据
 * content1~content4为微信注册成功事件携带的账号、密码、头像地址、openid
 */
public class Event {
	private int flag;
	private int value;
	private int value2;
	private boolean boolValue;
	/**
	 * The array reference is kept and handed back as is, so the sender and every receiver share
	 * the same buffer.
	 */
	private byte[] data;
	private String content1;
	private String content2;
	private String content3;
	private String content4;

	public int getFlag() {
		return flag;
	}

	public void setFlag(int flag) {
		this.flag = flag;
	}

	public int getValue() {
		return value;
	}

	public void setValue(int value) {
		this.value = value;
	}

	public int getValue2() {
		return value2;
	}

	public void setValue2(int value2) {
		this.value2 = value2;
	}

	public boolean isBoolValue() {
		return boolValue;
	}

	public void setBoolValue(boolean boolValue) {
		this.boolValue = boolValue;
	}

	public byte[] getData() {
		return data;
	}

	public void setData(byte[] data) {
		this.data = data;
	}

	public String getContent1() {
		return content1;
	}

	public String getContent2() {
		return content2;
	}

	public String getContent3() {
		return content3;
	}

	public String getContent4() {
		return content4;
	}
}
