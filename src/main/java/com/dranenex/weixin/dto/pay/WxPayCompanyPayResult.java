/*
 * Reply to a company payment. It overrides checkResult to skip both the signature and return_code,
 * and to translate two error codes into this module's own codes.
 */
package com.dranenex.weixin.dto.pay;

import com.dranenex.myqdp.server.utils.exception.CustomException;
import com.dranenex.weixin.common.base.WxConstants;
import com.dranenex.weixin.common.base.WxResultCode;
import com.thoughtworks.xstream.annotations.XStreamAlias;

/**
 * <b>function:</b>企业付款结果
 */
@XStreamAlias("xml")
public class WxPayCompanyPayResult extends WxPayBaseResult {

	private static final long serialVersionUID = 1252826213694356458L;

	@XStreamAlias("partner_trade_no")
	private String partnerTradeNo;

	/**
	 * 微信付款单号
	 */
	@XStreamAlias("payment_no")
	private String paymentNo;

	@XStreamAlias("payment_time")
	private String paymentTime;

	/**
	 * 微信不签名企业付款的结果，所以只看result_code：余额不足、姓名不匹配转为本模块的代码
	 */
	@Override
	public void checkResult(String signType) throws CustomException {
		// Example: err_code NOTENOUGH throws code WxResultCode.CompanyPay.NO_MONEY with the text
		// WxResultCode.get gives for it. An unmapped err_code is thrown as received, with
		// err_code_des. A null or SUCCESS result_code returns normally.
		if (WxConstants.ResultCode.FAIL.equals(getResultCode())) {
			String code;
			if (WxResultCode.ErrorCode.NOTENOUGH.equals(getErrCode())) {
				code = WxResultCode.CompanyPay.NO_MONEY;
			} else if (WxResultCode.ErrorCode.NAME_MISMATCH.equals(getErrCode())) {
				code = WxResultCode.CompanyPay.USER_NAME_ERROR;
			} else {
				throw new CustomException(getErrCode(), getErrCodeDes());
			}
			throw new CustomException(code, WxResultCode.get(code));
		}
	}

	public String getPartnerTradeNo() {
		return partnerTradeNo;
	}

	public String getPaymentNo() {
		return paymentNo;
	}

	public String getPaymentTime() {
		return paymentTime;
	}
}
