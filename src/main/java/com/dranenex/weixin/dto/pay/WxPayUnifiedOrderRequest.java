/*
 * Builds a signed unified-order request for JSAPI or NATIVE payment, fills the common fields from
 * WxParam or from explicit arguments, and signs last.
 */
package com.dranenex.weixin.dto.pay;

import com.dranenex.weixin.common.base.WxParam;
import com.dranenex.weixin.utils.WxSignUtils;
import com.thoughtworks.xstream.annotations.XStreamAlias;

/**
 * <b>function:</b>微信支付统一下单请求参数
 */
@XStreamAlias("xml")
public class WxPayUnifiedOrderRequest extends WxPayBaseRequest {

	private static final long serialVersionUID = -3549422617219213409L;

	/**
	 * 商品描述
	 */
	@XStreamAlias("body")
	private String body;

	@XStreamAlias("out_trade_no")
	private String outTradeNo;

	/**
	 * 订单总金额，单位为分
	 */
	@XStreamAlias("total_fee")
	private Integer totalFee;

	/**
	 * 终端IP
	 */
	@XStreamAlias("spbill_create_ip")
	private String spbillCreateIp;

	/**
	 * 支付结果通知地址
	 */
	@XStreamAlias("notify_url")
	private String notifyUrl;

	/**
	 * 交易类型：JSAPI、NATIVE
	 */
	@XStreamAlias("trade_type")
	private String tradeType;

	/**
	 * 用户标识（JSAPI必传）
	 */
	@XStreamAlias("openid")
	private String openid;

	/**
	 * 商品ID（NATIVE必传）
	 */
	@XStreamAlias("product_id")
	private String productId;

	/**
	 * isMp 为 true 用公众号的 app id，否则用小程序的；商户号、Key和通知地址取自 WxParam
	 */
	public static WxPayUnifiedOrderRequest createUnifiedOrderRequest(String body, String outTradeNo, Integer totalFee, String spbillCreateIp,
			String tradeType, String openid, String productId, boolean isMp) {
		String appId = isMp ? WxParam.getMpAppId() : WxParam.getMaAppId();
		return createUnifiedOrderRequest(body, outTradeNo, totalFee, spbillCreateIp, tradeType, openid, productId, appId, WxParam.getMchId(),
				WxParam.getMchKey(), WxParam.getPayNotifyUrl());
	}

	public static WxPayUnifiedOrderRequest createUnifiedOrderRequest(String body, String outTradeNo, Integer totalFee, String spbillCreateIp,
			String tradeType, String openid, String productId, String appId, String mchId, String mchKey, String notifyUrl) {
		WxPayUnifiedOrderRequest request = new WxPayUnifiedOrderRequest();
		request.setAppid(appId);
		request.setMchId(mchId);
		request.setNonceStr(WxSignUtils.createNonceStr());
		request.body = body;
		request.outTradeNo = outTradeNo;
		// Example: 100 means 1.00 yuan.
		request.totalFee = totalFee;
		request.spbillCreateIp = spbillCreateIp;
		request.notifyUrl = notifyUrl;
		request.tradeType = tradeType;
		// openid matters for JSAPI and productId for NATIVE. The unused one is passed as null, and
		// createSign skips null values, so it does not enter the signature.
		request.openid = openid;
		request.productId = productId;
		// Signs with the MD5 default. For HMAC-SHA256, call setSignType and then checkAndSign
		// again, as the test does for JS-2; otherwise sign no longer matches sign_type.
		request.checkAndSign(mchKey);
		return request;
	}

	/**
	 * Returns the trade type as given, such as JSAPI or NATIVE; the test's APP order is rejected
	 * as unsupported.
	 */
	public String getTradeType() {
		return tradeType;
	}
}
