/*
 * Result codes for the application's responses, some of which map to Chinese messages that get
 * returns. WX_SUCCESS, WX_FAIL and the ErrorCode values have no entry in the map, so get returns
 * null for them, as it does for any unknown or null code.
 */
package com.dranenex.weixin.common.base;

import java.util.HashMap;
import java.util.Map;

public class WxResultCode {
    /**
     * 操作成功
     */
    public static final String OPER_SUCCESS = "0";
    /**
     * 操作失败
     */
    public static final String OPER_FAIL = "-1";
    /**
     * code不能为空
     */
    public static final String WX_CODE_NULL = "50001";
    /**
     * code错误
     */
    public static final String WX_CODE_ERROR = "50002";
    /**
     * 微信接入参数错误
     */
    public static final String WX_AUTH_ERROR = "30003";
    /**
     * 微信返回成功
     */
    public static final String WX_SUCCESS = "SUCCESS";
    
    /**
     * 微信返回错误
     */
    public static final String WX_FAIL = "FAIL";
    
    /**
     * 企业付款时的响应代码
     */
    public static class CompanyPay {
        /**
         * 企业余额不足，无法付款，请联系客服
         */
        public static final String NO_MONEY = "30004";
        
        /**
         * 您绑定的用户名字与微信支付实名的名字不一致，请检查
         */
        public static final String USER_NAME_ERROR = "30005";
    }
    
    /**
     * 企业付款响应结果错误代码
     */
    public static class ErrorCode {
        
        /**
         * 余额不足
         */
        public static final String NOTENOUGH = "NOTENOUGH";
        
        /**
         * 姓名不匹配
         */
        public static final String NAME_MISMATCH = "NAME_MISMATCH";
    }
    
    /**
     * Filled once by the static block during class initialization, before any call to get can run,
     * and never changed afterwards.
     */
    private static final Map<String, String> codes = new HashMap<>();
    
    static {
        codes.put(OPER_SUCCESS, "操作成功");
        codes.put(OPER_FAIL, "操作失败");
        codes.put(WX_CODE_NULL, "code不能为空");
        codes.put(WX_CODE_ERROR, "code错误");
        codes.put(WX_AUTH_ERROR, "微信接入参数错误");
        codes.put(CompanyPay.NO_MONEY, "企业余额不足，无法付款，请联系客服");
        codes.put(CompanyPay.USER_NAME_ERROR, "您绑定的用户名字与微信支付实名的名字不一致，请检查");
    }
    
    /**
     * A plain HashMap lookup, so a null key or a code with no entry returns null rather than
     * throwing.
     */
    public static String get(String key) {
        return codes.get(key);
    }
}
