/*
 * Holds the openid, session_key and unionid of a jscode2session reply; field names match the JSON
 * keys, and there are getters only.
 */
package com.dranenex.weixin.dto.ma.user;

/**
 * 【微信小程序】jscode2session 的结果
 */
public class WxMaCode2SessionResult {

	private String openid;

	private String session_key;

	private String unionid;

	public String getOpenid() {
		return openid;
	}

	public String getSession_key() {
		return session_key;
	}

	public String getUnionid() {
		return unionid;
	}
}
