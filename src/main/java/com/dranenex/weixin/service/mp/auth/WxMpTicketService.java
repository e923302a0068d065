/*
 * Fetches a jsapi_ticket with one GET. It appends the path to WxParam.getApiBaseUrl(), fills the
 * access token into %s, and maps the JSON reply onto Ticket.
 */
package com.dranenex.weixin.service.mp.auth;

import com.dranenex.json.utils.JsonUtil;
import com.dranenex.myqdp.server.utils.exception.CustomException;
import com.dranenex.weixin.common.base.WxParam;
import com.dranenex.weixin.dto.mp.user.Ticket;
import com.dranenex.weixin.utils.WxHttpUtils;

/**
 * 【微信】JS-SDK ticket 相关Service
 */
public class WxMpTicketService {

	/**
	 * The only %s takes the access token; type=jsapi is fixed.
	 */
	private static final String TICKET_URL = "/cgi-bin/ticket/getticket?access_token=%s&type=jsapi";

	/**
	 * 获取 jsapi_ticket
	 */
	public static Ticket getTicket(String accessToken) throws CustomException {
		String restr = WxHttpUtils.doSimpleGet(String.format(WxParam.getApiBaseUrl() + TICKET_URL, accessToken));
		return (Ticket) JsonUtil.fromJson(restr, Ticket.class);
	}
}
