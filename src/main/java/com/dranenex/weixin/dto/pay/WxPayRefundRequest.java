/*
 * Builds a signed refund request on the common appid, mch_id and nonce fields; the sign type stays
 * at its MD5 default unless it is changed and the request re-signed.
 */
package com.dranenex.weixin.dto.pay;

import com.dranenex.weixin.common.base.WxParam;
import com.dranenex.weixin.utils.WxSignUtils;
import com.thoughtworks.xstream.annotations.XStreamAlias;

/**
 * <b>function:</b>微信支付申请退款请求参数
 */
@XStreamAlias("xml")
public class WxPayRefundRequest extends WxPayBaseRequest {

	private static final long serialVersionUID = 4183525837431283645L;

	@XStreamAlias("out_trade_no")
	private String outTradeNo;

	/**
	 * 商户退款单号
	 */
	@XStreamAlias("out_refund_no")
	private String outRefundNo;

	@XStreamAlias("total_fee")
	private Integer totalFee;

	@XStreamAlias("refund_fee")
	private Integer refundFee;

	/**
	 * isMp 为 true 用公众号的 app id，否则用小程序的；商户号和Key取自 WxParam
	 */
	public static WxPayRefundRequest createRefundRequest(String outTradeNo, String outRefundNo, Integer totalFee, Integer refundFee, boolean isMp) {
		String appId = isMp ? WxParam.getMpAppId() : WxParam.getMaAppId();
		return createRefundRequest(outTradeNo, outRefundNo, totalFee, refundFee, appId, WxParam.getMchId(), WxParam.getMchKey());
	}

	public static WxPayRefundRequest createRefundRequest(String outTradeNo, String outRefundNo, Integer totalFee, Integer refundFee, String appId,
			String mchId, String mchKey) {
		WxPayRefundRequest request = new WxPayRefundRequest();
		request.setAppid(appId);
		request.setMchId(mchId);
		request.setNonceStr(WxSignUtils.createNonceStr());
		request.outTradeNo = outTradeNo;
		request.outRefundNo = outRefundNo;
		// total_fee is the order's full amount and refund_fee is the part returned; the test
		// refunds 60 of a 100 order.
		request.totalFee = totalFee;
		request.refundFee = refundFee;
		// Signed last so the signature covers every field set above; the fresh random nonce on
		// each call means two requests with equal fields still sign differently.
		request.checkAndSign(mchKey);
		return request;
	}
}
