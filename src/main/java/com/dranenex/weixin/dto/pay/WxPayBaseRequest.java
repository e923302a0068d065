/*
 * Base for pay request beans. It holds the common appid, mch_id, nonce_str, sign and sign_type
 * fields, signs the whole object with the merchant key, and writes it as an <xml> document through
 * XStream. Subclasses add their own aliased fields, and both the signature and the XML include
 * them, because processAnnotations uses the runtime class.
 */
package com.dranenex.weixin.dto.pay;

import com.dranenex.weixin.common.base.WxConstants;
import com.dranenex.weixin.utils.WxSignUtils;
import com.dranenex.weixin.utils.WxXmlUtils;
import com.thoughtworks.xstream.XStream;
import com.thoughtworks.xstream.annotations.XStreamAlias;

import java.io.Serializable;

/**
 * <b>function:</b>微信支付请求参数的基类
 */
@XStreamAlias("xml")
public abstract class WxPayBaseRequest implements Serializable {

	private static final long serialVersionUID = -4766915659779847060L;

	@XStreamAlias("appid")
	private String appid;

	@XStreamAlias("mch_id")
	private String mchId;

	@XStreamAlias("nonce_str")
	private String nonceStr;

	@XStreamAlias("sign")
	private String sign;

	/**
	 * 签名类型，默认MD5
	 */
	@XStreamAlias("sign_type")
	private String signType = WxConstants.SignType.MD5;

	/**
	 * 用商户Key生成签名（须在设置完其它参数后调用）
	 */
	public void checkAndSign(String mchKey) {
		// Every non-static, non-transient field up the class chain is signed except sign itself,
		// so any later field change or setSignType needs another call.
		this.sign = WxSignUtils.createSign(this, signType, mchKey);
	}

	/**
	 * 转化为xml字符串
	 */
	public String toXML() {
		XStream xstream = WxXmlUtils.getXStream();
		xstream.processAnnotations(getClass());
		return xstream.toXML(this);
	}

	public void setAppid(String appid) {
		this.appid = appid;
	}

	public void setMchId(String mchId) {
		this.mchId = mchId;
	}

	public void setNonceStr(String nonceStr) {
		this.nonceStr = nonceStr;
	}

	public String getSignType() {
		return signType;
	}

	public void setSignType(String signType) {
		this.signType = signType;
	}
}
