/*
 * Builds a signed request to close a WeChat Pay order, which XStream writes with the root element
 * xml and the order number as out_trade_no. The boolean factory picks the app id from WxParam and
 * passes the merchant id and key from WxParam to the explicit factory. That factory sets the
 * fields and a random nonce, then signs last with the merchant key.
 */
package com.dranenex.weixin.dto.pay;

import com.dranenex.weixin.common.base.WxParam;
import com.dranenex.weixin.utils.WxSignUtils;
import com.thoughtworks.xstream.annotations.XStreamAlias;

/**
 * <b>function:</b>关闭微信支付订单
 */
@XStreamAlias("xml")
public class WxPayOrderCloseRequest extends WxPayBaseRequest {
    
    private static final long serialVersionUID = 272466021208496155L;
    
    @XStreamAlias("out_trade_no")
    private String outTradeNo;
    
    /**
     * isMp true uses the official-account app id and false the mini-program one. Any value WxParam
     * has not loaded arrives here as null.
     */
    public static WxPayOrderCloseRequest createCloseRequest(String outTradeNo, boolean isMp) {
        String appId;
        if (isMp) {
            appId = WxParam.getMpAppId();
        } else {
            appId = WxParam.getMaAppId();
        }
        
        return createCloseRequest(outTradeNo, appId, WxParam.getMchId(), WxParam.getMchKey());
    }
    
    public static WxPayOrderCloseRequest createCloseRequest(String outTradeNo, String appId, String mchId, String mchKey) {
        WxPayOrderCloseRequest closeRequest = new WxPayOrderCloseRequest();
        closeRequest.setAppid(appId);
        closeRequest.setMchId(mchId);
        closeRequest.setOutTradeNo(outTradeNo);
        closeRequest.setNonceStr(WxSignUtils.createNonceStr());
        // Signing comes after the app id, merchant id, order number and nonce are all set. mchKey
        // is passed only to signing and is not stored in a field of this class.
        closeRequest.checkAndSign(mchKey);
        
        return closeRequest;
    }
    
    public String getOutTradeNo() {
        return outTradeNo;
    }
    
    public void setOutTradeNo(String outTradeNo) {
        this.outTradeNo = outTradeNo;
    }
}
