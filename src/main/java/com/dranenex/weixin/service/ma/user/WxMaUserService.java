/*
 * Exchanges a mini-program login code for a session result. It builds a GET URL to the
 * jscode2session endpoint from the app id, secret and code, sends it through
 * WxHttpUtils.doSimpleGet, and maps the JSON reply onto WxMaCode2SessionResult. A reply with a
 * nonzero errcode becomes a CustomException, never an empty result.
 */
package com.dranenex.weixin.service.ma.user;

import com.dranenex.json.utils.JsonUtil;
import com.dranenex.myqdp.server.utils.exception.CustomException;
import com.dranenex.weixin.common.base.WxParam;
import com.dranenex.weixin.dto.ma.user.WxMaCode2SessionResult;
import com.dranenex.weixin.utils.WxHttpUtils;

/**
 * 【微信小程序】用户相关Service
 * 
 */
public class WxMaUserService {

	/**
	 * jscode2session 的URL
	 */
	private static final String JSCODE_TO_SESSION_URL = "/sns/jscode2session";

	/**
	 * 通过登录凭证换取用户信息（session_key 和 openid）
	 * 
	 * @param code
	 *            登录时获取的 code
	 * @return WxMaCode2SessionResult 对象
	 * @throws CustomException
	 */
	public static WxMaCode2SessionResult getUserInfo(String code) throws CustomException {
		// The base URL is joined into the format pattern itself, so a '%' in it would be read as a
		// format specifier; the code is inserted without URL encoding.
		String url = String.format(WxParam.getApiBaseUrl() + JSCODE_TO_SESSION_URL + "?appid=%s&secret=%s&js_code=%s&grant_type=authorization_code",
				WxParam.getMaAppId(), WxParam.getMaAppSecret(), code);
		String restr = WxHttpUtils.doSimpleGet(url);
		// Fields the reply lacks stay unset on the result object.
		return (WxMaCode2SessionResult) JsonUtil.fromJson(restr, WxMaCode2SessionResult.class);
	}
}
