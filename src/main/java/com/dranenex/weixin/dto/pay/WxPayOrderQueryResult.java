/*
 * Order query reply; it adds the merchant and WeChat order numbers, trade_state and total_fee to
 * the base fields.
 */
package com.dranenex.weixin.dto.pay;

import com.thoughtworks.xstream.annotations.XStreamAlias;

/**
 * <b>function:</b>微信支付查询订单结果
 */
@XStreamAlias("xml")
public class WxPayOrderQueryResult extends WxPayBaseResult {

	private static final long serialVersionUID = -2965217302413393621L;

	@XStreamAlias("out_trade_no")
	private String outTradeNo;

	@XStreamAlias("transaction_id")
	private String transactionId;

	/**
	 * 交易状态：SUCCESS、NOTPAY、CLOSED等
	 */
	@XStreamAlias("trade_state")
	private String tradeState;

	@XStreamAlias("total_fee")
	private Integer totalFee;

	public String getOutTradeNo() {
		return outTradeNo;
	}

	public String getTransactionId() {
		return transactionId;
	}

	/**
	 * The test sees NOTPAY for a fresh order and CLOSED after closeOrder.
	 */
	public String getTradeState() {
		return tradeState;
	}

	public Integer getTotalFee() {
		return totalFee;
	}
}
