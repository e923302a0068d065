/*
 * Unified-order reply; it adds prepay_id for JSAPI payment, the echoed trade_type and, for NATIVE,
 * code_url. The test expects JSAPI packages to start with prepay_id=wx.
 */
package com.dranenex.weixin.dto.pay;

import com.thoughtworks.xstream.annotations.XStreamAlias;

/**
 * <b>function:</b>微信支付统一下单结果
 */
@XStreamAlias("xml")
public class WxPayUnifiedOrderResult extends WxPayBaseResult {

	private static final long serialVersionUID = 7364529461385912817L;

	/**
	 * 预支付交易会话标识
	 */
	@XStreamAlias("prepay_id")
	private String prepayId;

	@XStreamAlias("trade_type")
	private String tradeType;

	/**
	 * 二维码链接（NATIVE）
	 */
	@XStreamAlias("code_url")
	private String codeURL;

	public String getPrepayId() {
		return prepayId;
	}

	public String getTradeType() {
		return tradeType;
	}

	public String getCodeURL() {
		return codeURL;
	}
}
