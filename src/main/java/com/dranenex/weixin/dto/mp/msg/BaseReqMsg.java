/*
 * Abstract base that gives every request message a settable msgType.
 */
package com.dranenex.weixin.dto.mp.msg;

/**
 * 请求消息的基类
 */
public abstract class BaseReqMsg {

	private String msgType;

	public String getMsgType() {
		return msgType;
	}

	public void setMsgType(String msgType) {
		this.msgType = msgType;
	}
}
