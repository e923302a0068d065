/*
 * Sends every request to the WeChat OAuth2 authorize page, which returns the user to the callback
 * URL with a code. Subclasses must supply getBackUrl and may override getAppId and getScope; the
 * incoming state parameter is passed through unchanged.
 */
package com.dranenex.weixin.servlet.mp;

import com.dranenex.weixin.common.base.WxParam;

import java.io.IOException;
import java.net.URLEncoder;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 【微信】 公众号 OAuth2 网页授权的Servlet
 * <p>
 * 引导用户授权登录,使用redirect_url回调，获取code
 * </p>
 * 
 * 
 */
public abstract class MpLoginServlet extends HttpServlet {
	private static final long serialVersionUID = 5025077691216235374L;

	@Override
	protected void service(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException {
		String backUrl = getBackUrl();
		String state = req.getParameter("state");

		// Only the callback URL is encoded, with the platform default charset. A missing state
		// becomes the text "null" through string concatenation.
		String url = "https://open.weixin.qq.com/connect/oauth2/authorize?appid=" + getAppId() + "&redirect_uri=" + URLEncoder.encode(backUrl)
				+ "&response_type=code" + "&scope=" + getScope() + "&state=" + state + "#wechat_redirect";

		resp.sendRedirect(url);

	}

	/**
	 * 获取回调路径
	 * 
	 * @return
	 */
	public abstract String getBackUrl();

	/**
	 * 获取公众号的ID
	 * 
	 * @return
	 */
	protected String getAppId() {
		return WxParam.getMpAppId();
	}

	/**
	 * 获取scope(默认是snsapi_userinfo)
	 * 
	 * @return
	 */
	protected String getScope() {
		// Requests profile access, not only the openid; override this to narrow the scope.
		return "snsapi_userinfo";
	}
}
