/*
 * Fetches an access_token with one GET to WxParam.getApiBaseUrl() plus the token path, then maps
 * the JSON reply onto AccessToken, whose creation time starts its expiry clock.
 */
package com.dranenex.weixin.service.mp.auth;

import com.dranenex.json.utils.JsonUtil;
import com.dranenex.myqdp.server.utils.exception.CustomException;
import com.dranenex.weixin.common.base.WxParam;
import com.dranenex.weixin.dto.mp.user.AccessToken;
import com.dranenex.weixin.utils.WxHttpUtils;

/**
 * 【微信】access_token 相关Service
 */
public class WxMpTokenService {

	/**
	 * The two %s take the app id and then the secret, in that order.
	 */
	private static final String TOKEN_URL = "/cgi-bin/token?grant_type=client_credential&appid=%s&secret=%s";

	/**
	 * 获取 access_token
	 */
	public static AccessToken getAccessToken(String appId, String secret) throws CustomException {
		String restr = WxHttpUtils.doSimpleGet(String.format(WxParam.getApiBaseUrl() + TOKEN_URL, appId, secret));
		return (AccessToken) JsonUtil.fromJson(restr, AccessToken.class);
	}
}
