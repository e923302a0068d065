/*
 * A close reply has only the base fields; the separate type gives fromXML a root class to map.
 */
package com.dranenex.weixin.dto.pay;

import com.thoughtworks.xstream.annotations.XStreamAlias;

/**
 * <b>function:</b>关闭微信支付订单的结果
 */
@XStreamAlias("xml")
public class WxPayOrderCloseResult extends WxPayBaseResult {

	private static final long serialVersionUID = 3178295743506258174L;
}
