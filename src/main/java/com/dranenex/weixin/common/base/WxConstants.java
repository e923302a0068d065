/*
 * String constants for WeChat messaging and payment: the XML element names of an incoming message
 * (ToUserName, FromUserName, MsgType), message and event type values, signature type names, and
 * the SUCCESS/FAIL result codes. Nested static classes only group the values; nothing here holds
 * state or has behavior.
 */
package com.dranenex.weixin.common.base;

/**
 * Each member is a static final String set from a literal, so it is a compile-time constant that
 * Java inlines into the classes using it. Changing a value therefore needs those classes
 * recompiled too. ReqMsgType.TEXT and RespMsgType.TEXT hold the same text.
 */
public class WxConstants {
    
    /**
     * 【微信】
     */
    public static final String WEIXIN = "【微信】";
    
    /**
     * 接收方UserName
     */
    public static final String TO_USER_NAME = "ToUserName";
    
    /**
     * 发送方UserName
     */
    public static final String FROM_USER_NAME = "FromUserName";
    
    /**
     * 消息类型
     */
    public static final String MSG_TYPE = "MsgType";
    
    /**
     * 请求消息类型
     */
    public static class ReqMsgType {
        // 文本消息
        public static final String TEXT = "text";
        // 事件消息
        public static final String EVENT = "Event";
        // 消息内容
        public static final String Content = "Content";
    }
    
    /**
     * 响应消息类型
     */
    public static class RespMsgType {
        // 文本消息
        public static final String TEXT = "text";
    }
    
    /**
     * 事件类型
     */
    public static class EventType {
        //订阅
        public static final String SUBSCRIBE = "subscribe";
        //取消订阅
        public static final String UNSUBSCRIBE = "unsubscribe";
        //自定义菜单点击事件
        public static final String CLICK = "CLICK";
    }
    
    /**
     * 签名类型
     */
    public static class SignType {
        // md5
        public static final String MD5 = "MD5";
        // sha256
        public static final String HMAC_SHA256 = "HMAC-SHA256";
    }
    
    /**
     * 微信响应结果代码
     */
    public static class ResultCode {
        /**
         * 成功
         */
        public static final String SUCCESS = "SUCCESS";
        
        /**
         * 失败
         */
        public static final String FAIL = "FAIL";
    }
}
