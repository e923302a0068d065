/*
 * Holds a jsapi_ticket and its lifetime, timed from object creation.
 */
package com.dranenex.weixin.dto.mp.user;

/**
 * 【微信】JS-SDK 的 jsapi_ticket
 */
public class Ticket {

	private String ticket;

	/**
	 * 有效时间（秒）
	 */
	private int expires_in;

	/**
	 * 获取的时间（毫秒）
	 */
	private transient long createTime = System.currentTimeMillis();

	public String getTicket() {
		return ticket;
	}

	/**
	 * 获取后是否已过 expires_in 秒
	 */
	public boolean isExpired() {
		// Uses long arithmetic, so 7200 s becomes 7,200,000 ms; with expires_in 0 the ticket is
		// expired immediately.
		return System.currentTimeMillis() - createTime >= expires_in * 1000L;
	}
}
