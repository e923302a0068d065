package com.dranenex.weixin.dto.pay;

import java.io.Serializable;

/**
 * <b>function:</b>扫码支付（NATIVE）的二维码链接
 */
public class WxPayNativeOrderResult implements Serializable {

	private static final long serialVersionUID = 887792717425241444L;

	private String codeUrl;

	public WxPayNativeOrderResult(String codeUrl) {
		this.codeUrl = codeUrl;
	}

	public String getCodeUrl() {
		return codeUrl;
	}
}
