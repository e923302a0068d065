/*
 * Builds a signed company-payment request. The payment API uses its own names, mch_appid and
 * mchid, so the inherited appid and mch_id stay null; like the nulled sign_type, they are left out
 * of the signature. With no sign type, the signature is MD5.
 */
package com.dranenex.weixin.dto.pay;

import com.dranenex.weixin.common.base.WxParam;
import com.dranenex.weixin.utils.WxSignUtils;
import com.thoughtworks.xstream.annotations.XStreamAlias;

/**
 * <b>function:</b>企业付款请求参数（付款API用自己的参数名，不传sign_type，用MD5签名）
 */
@XStreamAlias("xml")
public class WxPayCompanyPayRequest extends WxPayBaseRequest {

	private static final long serialVersionUID = -6548314735519385017L;

	@XStreamAlias("mch_appid")
	private String mchAppid;

	@XStreamAlias("mchid")
	private String mchid;

	/**
	 * 商户订单号
	 */
	@XStreamAlias("partner_trade_no")
	private String partnerTradeNo;

	@XStreamAlias("openid")
	private String openid;

	/**
	 * 校验用户姓名：NO_CHECK、FORCE_CHECK
	 */
	@XStreamAlias("check_name")
	private String checkName;

	/**
	 * 收款用户姓名（FORCE_CHECK时必传）
	 */
	@XStreamAlias("re_user_name")
	private String reUserName;

	/**
	 * 金额，单位为分
	 */
	@XStreamAlias("amount")
	private Integer amount;

	/**
	 * 付款备注
	 */
	@XStreamAlias("desc")
	private String desc;

	@XStreamAlias("spbill_create_ip")
	private String spbillCreateIp;

	/**
	 * isMp 为 true 用公众号的 app id，否则用小程序的；商户号和Key取自 WxParam
	 */
	public static WxPayCompanyPayRequest createCompanyPayRequest(String partnerTradeNo, String openid, String checkName, String reUserName,
			Integer amount, String desc, String spbillCreateIp, boolean isMp) {
		String appId = isMp ? WxParam.getMpAppId() : WxParam.getMaAppId();
		return createCompanyPayRequest(partnerTradeNo, openid, checkName, reUserName, amount, desc, spbillCreateIp, appId, WxParam.getMchId(),
				WxParam.getMchKey());
	}

	public static WxPayCompanyPayRequest createCompanyPayRequest(String partnerTradeNo, String openid, String checkName, String reUserName,
			Integer amount, String desc, String spbillCreateIp, String appId, String mchId, String mchKey) {
		WxPayCompanyPayRequest request = new WxPayCompanyPayRequest();
		request.mchAppid = appId;
		request.mchid = mchId;
		request.setNonceStr(WxSignUtils.createNonceStr());
		// A null sign type makes createSign take its MD5 branch and drops sign_type from the
		// signed string.
		request.setSignType(null);
		request.partnerTradeNo = partnerTradeNo;
		request.openid = openid;
		// With NO_CHECK, a null reUserName is simply left out of the signature, as the test's C-2
		// request does.
		request.checkName = checkName;
		request.reUserName = reUserName;
		// Example: 600 pays 6.00 yuan.
		request.amount = amount;
		request.desc = desc;
		request.spbillCreateIp = spbillCreateIp;
		// Signing comes last, after every field is set, because the signature covers all of them.
		request.checkAndSign(mchKey);
		return request;
	}
}
