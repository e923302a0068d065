/*
 * Builds a signed request to query a WeChat Pay order, which XStream writes with the root element
 * xml and the fields transaction_id and out_trade_no. The boolean factory chooses the app id from
 * WxParam and passes the merchant id and key from WxParam to the explicit factory, which fills the
 * request, adds a random nonce and signs it. Both factories look an order up by the merchant order
 * number only and never set transactionId.
 */
package com.dranenex.weixin.dto.pay;

import com.dranenex.weixin.common.base.WxParam;
import com.dranenex.weixin.utils.WxSignUtils;
import com.thoughtworks.xstream.annotations.XStreamAlias;

/**
 * <b>function:</b>微信支付查询订单请求参数
 */
@XStreamAlias("xml")
public class WxPayOrderQueryRequest extends WxPayBaseRequest {

	private static final long serialVersionUID = 2635605937170960873L;
	
	/**
	 * 微信的订单号，优先使用
	 */
	@XStreamAlias("transaction_id")
	private String transactionId;
	
	/**
	 * 商户系统内部的订单号,当没提供transaction_id时需要传这个。
	 */
	@XStreamAlias("out_trade_no")
	private String outTradeNo;
	
	/**
	 * isMp true takes the official-account app id and false the mini-program one. The merchant id
	 * and key also come from WxParam, so they are null if initParam did not load them.
	 */
	public static WxPayOrderQueryRequest createQueryRequest(String outTradeNo, boolean isMp) {
		String appId;
		if (isMp) {
			appId = WxParam.getMpAppId();
		} else {
			appId = WxParam.getMaAppId();
		}
		
		return createQueryRequest(outTradeNo, appId, WxParam.getMchId(), WxParam.getMchKey());
	}
	
	public static WxPayOrderQueryRequest createQueryRequest(String outTradeNo, String appId, String mchId, String mchKey) {
		WxPayOrderQueryRequest request = new WxPayOrderQueryRequest();
		request.setAppid(appId);
		request.setMchId(mchId);
		request.setNonceStr(WxSignUtils.createNonceStr());

		// 用商户订单号查询
		request.setOutTradeNo(outTradeNo);
		
		// Signing runs after every field the factory sets, including the nonce and out_trade_no.
		// transactionId is still null at this point.
		request.checkAndSign(mchKey);
		return request;
	}
	
	public String getTransactionId() {
		return transactionId;
	}

	public void setTransactionId(String transactionId) {
		this.transactionId = transactionId;
	}

	public String getOutTradeNo() {
		return outTradeNo;
	}

	public void setOutTradeNo(String outTradeNo) {
		this.outTradeNo = outTradeNo;
	}
}
