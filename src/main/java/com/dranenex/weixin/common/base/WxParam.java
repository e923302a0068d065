/*
 * Loads key/value settings from a properties file into one static map and reads them back through
 * static getters, one per key. initParam has to run before any getter gives configured values. The
 * two base URL getters fall back to fixed WeChat addresses, and the two token-start flags pass
 * whatever is stored, including null, to StringUtils.isTrue.
 */
package com.dranenex.weixin.common.base;

import com.dranenex.myqdp.server.utils.StringUtils;
import com.dranenex.myqdp.server.utils.exception.CustomException;
import com.dranenex.myqdp.server.utils.properties.PropertiesFile;

import java.util.HashMap;
import java.util.Map;

/**
 * Static configuration read from a properties file; every getter but the two base URLs returns
 * null until initParam has loaded the matching key.
 */
public class WxParam {
    /**
     * Shared by every getter. initParam merges into it with putAll, so a second call with another
     * file adds or overwrites keys but never removes keys loaded earlier.
     */
    private static Map<String, String> paramValueMap = new HashMap<>();
    
    /**
     * Used when initParam gets a path that StringUtils.isStrNull reports as missing.
     */
    public static final String PATH = "weixin.properties";
    
    /**
     * 公众号相关
     */
    public static final String MP_APPID = "mpAppId";
    /**
     * Every constant of this kind is a key looked up in paramValueMap, not a value, so it must
     * match the key as written in the properties file.
     */
    public static final String MP_APPSECRET = "mpAppSecret";
    
    /**
     * 微信支付使用公众号相关
     */
    public static final String MP_PAY_APPID = "mpPayAppId";
    public static final String MP_PAY_APPSECRET = "mpPayAppSecret";
    
    /**
     * 公众号相关
     */
    public static final String TOKEN = "token";
    
    /**
     * 小程序相关
     */
    public static final String MA_APPID = "maAppId";
    public static final String MA_APPSECRET = "maAppSecret";
    
    /**
     * APP相关
     */
    public static final String APP_APPID = "appAppId";
    public static final String APP_APPSECRET = "appAppSecret";
    
    /**
     * 微信支付相关
     */
    public static final String MCHID = "payMchId";
    /**
     * Constant names and keys differ here: getMchKey reads the property payMchSecret and getMchId
     * reads payMchId.
     */
    public static final String MCHKEY = "payMchSecret";
    public static final String MCH_KEY_PATH = "payMchKeyPath";
    public static final String PAY_NOTIFY_URL = "payNotifyUrl";
    
    /**
     * 小程序 token 是否启动
     */
    public static final String MA_TOKEN_START = "maTokenStart";
    
    /**
     * 公众号 token 是否启动
     */
    public static final String MP_TOKEN_START = "mpTokenStart";
    
    /**
     * 微信接口与微信支付接口的地址，缺省为微信的正式地址
     */
    public static final String API_BASE_URL = "apiBaseUrl";
    /**
     * Both base URL keys are optional; they are read only through getOrDefault in getApiBaseUrl
     * and getPayBaseUrl.
     */
    public static final String PAY_BASE_URL = "payBaseUrl";
    
    /**
     * 初始化参数
     * @param path 配置文件路径，不传默认取 `weixin.properties`
     *             例如：    weixin.properties
     *                      config/weixin.properties
     */
    public static void initParam(String path) {
        if (StringUtils.isStrNull(path)) {
            path = PATH;
        }
        
        try {
            // A CustomException from loading is printed and swallowed, so initParam returns
            // normally and the map keeps only what it held before. Getters then return null, the
            // URL defaults, or isTrue(null) for the flags.
            paramValueMap.putAll(PropertiesFile.properties2Map(path));
        } catch (CustomException e) {
            e.printStackTrace();
        }
    }
    
    public static String getMpPayAppId() {
        return paramValueMap.get(MP_PAY_APPID);
    }
    
    public static String getMpPayAppSecret() {
        return paramValueMap.get(MP_PAY_APPSECRET);
    }
    
    public static String getMpAppId() {
        return paramValueMap.get(MP_APPID);
    }
    
    public static String getMpAppSecret() {
        return paramValueMap.get(MP_APPSECRET);
    }
    
    public static String getMaAppId() {
        return paramValueMap.get(MA_APPID);
    }
    
    public static String getMaAppSecret() {
        return paramValueMap.get(MA_APPSECRET);
    }
    
    public static String getAppAppId() {
        return paramValueMap.get(APP_APPID);
    }
    
    public static String getAppAppSecret() {
        return paramValueMap.get(APP_APPSECRET);
    }
    
    public static String getToken() {
        return paramValueMap.get(TOKEN);
    }
    
    public static String getMchKey() {
        return paramValueMap.get(MCHKEY);
    }
    
    public static String getMchId() {
        return paramValueMap.get(MCHID);
    }
    
    public static String getPayNotifyUrl() {
        return paramValueMap.get(PAY_NOTIFY_URL);
    }
    
    public static String getPayMchKeyPath() {
        return paramValueMap.get(MCH_KEY_PATH);
    }
    
    public static String getApiBaseUrl() {
        // getOrDefault falls back only when the key is absent or maps to null, so a key present
        // with an empty value returns the empty string, not the default address.
        return paramValueMap.getOrDefault(API_BASE_URL, "https://api.weixin.qq.com");
    }
    
    public static String getPayBaseUrl() {
        return paramValueMap.getOrDefault(PAY_BASE_URL, "https://api.mch.weixin.qq.com");
    }
    
    public static boolean isMaTokenStart() {
        // The result comes straight from StringUtils.isTrue on the stored text; when the key is
        // absent it receives null.
        return StringUtils.isTrue(paramValueMap.get(MA_TOKEN_START));
    }
    
    public static boolean isMpTokenStart() {
        return StringUtils.isTrue(paramValueMap.get(MP_TOKEN_START));
    }
}
