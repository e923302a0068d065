/*
 * Holds an access_token and its lifetime, timed from the moment the object was created.
 */
package com.dranenex.weixin.dto.mp.user;

/**
 * 【微信】接口调用凭证 access_token
 */
public class AccessToken {

	private String access_token;

	/**
	 * 有效时间（秒）
	 */
	private int expires_in;

	/**
	 * 获取的时间（毫秒）
	 */
	private transient long createTime = System.currentTimeMillis();

	public String getAccess_token() {
		return access_token;
	}

	/**
	 * 获取后是否已过 expires_in 秒
	 */
	public boolean isExpired() {
		// The multiplication is done in long, so expires_in 7200 gives 7,200,000 ms; expires_in 0
		// counts as expired at once.
		return System.currentTimeMillis() - createTime >= expires_in * 1000L;
	}
}
