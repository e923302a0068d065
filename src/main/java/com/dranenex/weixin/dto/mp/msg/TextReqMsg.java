/*
 * Text request message: the constructor stores the content and sets the inherited message type to
 * ReqMsgType.TEXT.
 */
package com.dranenex.weixin.dto.mp.msg;

import com.dranenex.weixin.common.base.WxConstants;

public final class TextReqMsg extends BaseReqMsg {
    
    private String content;
    
    public TextReqMsg(String content) {
        this.content = content;
        setMsgType(WxConstants.ReqMsgType.TEXT);
    }
    
    public String getContent() {
        return content;
    }
}
