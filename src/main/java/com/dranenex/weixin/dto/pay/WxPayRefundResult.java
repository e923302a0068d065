package com.dranenex.weixin.dto.pay;

import com.thoughtworks.xstream.annotations.XStreamAlias;

/**
 * <b>function:</b>微信支付申请退款结果
 */
@XStreamAlias("xml")
public class WxPayRefundResult extends WxPayBaseResult {

	private static final long serialVersionUID = -3392333879907788033L;

	/**
	 * Echoes the merchant refund number sent in the request.
	 */
	@XStreamAlias("out_refund_no")
	private String outRefundNo;

	/**
	 * 微信退款单号
	 */
	@XStreamAlias("refund_id")
	private String refundId;

	/**
	 * In fen, for example 60 for a partial refund of a 100 order.
	 */
	@XStreamAlias("refund_fee")
	private Integer refundFee;

	public String getOutRefundNo() {
		return outRefundNo;
	}

	public String getRefundId() {
		return refundId;
	}

	public Integer getRefundFee() {
		return refundFee;
	}
}
