/*
 * Carries the parameters a JSAPI client call needs. App id, timestamp, nonce, package and sign
 * type are fixed by the constructor, and paySign is set afterwards because it is computed over
 * those values.
 */
package com.dranenex.weixin.dto.pay;

import com.thoughtworks.xstream.annotations.XStreamAlias;

import java.io.Serializable;

/**
 * <b>function:</b>公众号、小程序发起支付（JSAPI）所需的参数
 */
public class WxPayMpOrderResult implements Serializable {

	private static final long serialVersionUID = -7966682379048446567L;

	private String appId;

	private String timeStamp;

	private String nonceStr;

	/**
	 * 即 prepay_id=***
	 */
	@XStreamAlias("package")
	private String packageValue;

	private String signType;

	private String paySign;

	public WxPayMpOrderResult(String appId, String timeStamp, String nonceStr, String packageValue, String signType) {
		this.appId = appId;
		this.timeStamp = timeStamp;
		this.nonceStr = nonceStr;
		this.packageValue = packageValue;
		this.signType = signType;
	}

	public String getAppId() {
		return appId;
	}

	public String getTimeStamp() {
		return timeStamp;
	}

	public String getNonceStr() {
		return nonceStr;
	}

	/**
	 * Named packageValue because package is a Java keyword; the signed parameter name is package,
	 * as the test's payParams map shows.
	 */
	public String getPackageValue() {
		return packageValue;
	}

	public String getSignType() {
		return signType;
	}

	public String getPaySign() {
		return paySign;
	}

	public void setPaySign(String paySign) {
		this.paySign = paySign;
	}
}
