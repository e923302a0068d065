/*
 * Base for parsed pay replies. fromXML maps an <xml> reply onto a subclass and keeps the raw text.
 * checkResult then verifies the reply's sign over every received element using the merchant key,
 * and it turns a FAIL result_code into a CustomException that carries err_code and err_code_des.
 * Subclasses add aliased fields; WxPayCompanyPayResult replaces the checks.
 */
package com.dranenex.weixin.dto.pay;

import com.dranenex.myqdp.server.utils.exception.CustomException;
import com.dranenex.weixin.common.base.WxConstants;
import com.dranenex.weixin.common.base.WxParam;
import com.dranenex.weixin.utils.WxSignUtils;
import com.dranenex.weixin.utils.WxXmlUtils;
import com.thoughtworks.xstream.XStream;
import com.thoughtworks.xstream.annotations.XStreamAlias;

import java.io.Serializable;
import java.io.StringReader;
import java.util.HashMap;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * <b>function:</b>微信支付结果的基类
 */
@XStreamAlias("xml")
public class WxPayBaseResult implements Serializable {

	private static final long serialVersionUID = 5312469378231830226L;

	@XStreamAlias("return_code")
	private String returnCode;

	@XStreamAlias("return_msg")
	private String returnMsg;

	@XStreamAlias("result_code")
	private String resultCode;

	@XStreamAlias("err_code")
	private String errCode;

	@XStreamAlias("err_code_des")
	private String errCodeDes;

	@XStreamAlias("appid")
	private String appid;

	@XStreamAlias("mch_id")
	private String mchId;

	@XStreamAlias("nonce_str")
	private String nonceStr;

	@XStreamAlias("sign")
	private String sign;

	/**
	 * 收到的xml字符串
	 */
	private transient String xmlString;

	/**
	 * 从xml字符串生成结果对象
	 */
	public static <T> T fromXML(String xml, Class<T> clazz) {
		XStream xstream = WxXmlUtils.getXStream();
		xstream.processAnnotations(clazz);
		// 父类也用了别名 xml，须指定根元素对应的类
		xstream.alias("xml", clazz);
		// Keeping the raw xml lets checkResult sign what was actually received, including elements
		// with no field here, which ignoreUnknownElements leaves out of the object.
		T result = clazz.cast(xstream.fromXML(xml));
		((WxPayBaseResult) result).xmlString = xml;
		return result;
	}

	/**
	 * 校验返回结果：return_code为SUCCESS时校验签名（收到的全部元素），result_code为FAIL时抛出异常
	 */
	public void checkResult(String signType) throws CustomException {
		if (WxConstants.ResultCode.SUCCESS.equals(returnCode)) {
			Map<String, String> params = new HashMap<>();
			try {
				// Rebuilds the parameters from the raw XML, with each direct child element of the
				// root becoming name=text. Whitespace text nodes between elements fail the
				// instanceof check and are skipped, and any parse error becomes a CustomException.
				NodeList nodes = DocumentBuilderFactory.newInstance().newDocumentBuilder()
						.parse(new InputSource(new StringReader(xmlString))).getDocumentElement().getChildNodes();
				for (int i = 0; i < nodes.getLength(); i++) {
					if (nodes.item(i) instanceof Element) {
						params.put(nodes.item(i).getNodeName(), nodes.item(i).getTextContent());
					}
				}
			} catch (Exception e) {
				throw new CustomException(e);
			}
			// The signature check runs before the result_code check, so a reply with a bad sign
			// fails with an empty code even when it is also FAIL. A reply whose return_code is not
			// SUCCESS, null included, gets no signature check.
			if (!WxSignUtils.createSign(params, signType, WxParam.getMchKey()).equals(sign)) {
				throw new CustomException("", "签名错误");
			}
		}
		if (WxConstants.ResultCode.FAIL.equals(resultCode)) {
			throw new CustomException(errCode, errCodeDes);
		}
	}

	public String getReturnCode() {
		return returnCode;
	}

	public String getReturnMsg() {
		return returnMsg;
	}

	public String getResultCode() {
		return resultCode;
	}

	public String getErrCode() {
		return errCode;
	}

	public String getErrCodeDes() {
		return errCodeDes;
	}

	public String getAppid() {
		return appid;
	}

	public String getMchId() {
		return mchId;
	}

	public String getNonceStr() {
		return nonceStr;
	}

	public String getSign() {
		return sign;
	}
}
