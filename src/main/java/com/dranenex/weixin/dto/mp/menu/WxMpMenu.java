/*
 * Official-account menu made of a list of buttons; toJson gives JsonUtil's JSON form of the whole
 * object.
 */
package com.dranenex.weixin.dto.mp.menu;

import com.dranenex.json.utils.JsonUtil;

import java.io.Serializable;
import java.util.List;

/**
 * 公众号菜单
 */
public class WxMpMenu implements Serializable {
    
    private static final long serialVersionUID = -2481279159947475801L;
    
    private List<WxMpMenuButton> button;
    
    public List<WxMpMenuButton> getButton() {
        return button;
    }
    
    public void setButton(List<WxMpMenuButton> button) {
        this.button = button;
    }
    
    public String toJson() {
        return JsonUtil.objecte2JsonString(this);
    }
}
