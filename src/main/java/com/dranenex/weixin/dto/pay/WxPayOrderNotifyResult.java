/*
 * Payment notification parsed through WxPayBaseResult.fromXML. It adds the order numbers,
 * total_fee, openid, time_end and the notification's own sign_type, none of which the base class
 * maps.
 */
package com.dranenex.weixin.dto.pay;

import com.thoughtworks.xstream.annotations.XStreamAlias;

/**
 * <b>function:</b>微信支付结果通知
 */
@XStreamAlias("xml")
public class WxPayOrderNotifyResult extends WxPayBaseResult {

	private static final long serialVersionUID = -1806439461424717390L;

	@XStreamAlias("out_trade_no")
	private String outTradeNo;

	@XStreamAlias("transaction_id")
	private String transactionId;

	@XStreamAlias("total_fee")
	private Integer totalFee;

	@XStreamAlias("openid")
	private String openid;

	/**
	 * 支付完成时间
	 */
	@XStreamAlias("time_end")
	private String timeEnd;

	@XStreamAlias("sign_type")
	private String signType;

	public String getOutTradeNo() {
		return outTradeNo;
	}

	public String getTransactionId() {
		return transactionId;
	}

	public Integer getTotalFee() {
		return totalFee;
	}

	public String getOpenid() {
		return openid;
	}

	public String getTimeEnd() {
		return timeEnd;
	}

	/**
	 * Returns the notification's sign_type element, or null when it is absent;
	 * WxPayBaseResult.checkResult takes the sign type as an argument, so callers can pass this
	 * value.
	 */
	public String getSignType() {
		return signType;
	}
}
