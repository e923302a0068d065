/*
 * Produces the nonce and signatures for pay requests and replies. An object's fields, or a
 * name-value map, become a sorted name=value string ending in key=. That string is hashed with MD5
 * or HMAC-SHA256 and written as uppercase hex.
 */
package com.dranenex.weixin.utils;

import com.dranenex.weixin.common.base.WxConstants;
import com.thoughtworks.xstream.annotations.XStreamAlias;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * 【微信支付】 签名工具类
 */
public class WxSignUtils {

	/**
	 * 生成随机字符串（32位）
	 */
	public static String createNonceStr() {
		// A random UUID has 36 characters; removing its four hyphens leaves 32 hex digits.
		return UUID.randomUUID().toString().replace("-", "");
	}

	/**
	 * 按对象的字段（XStreamAlias 或字段名）生成签名
	 */
	public static String createSign(Object object, String signType, String key) {
		Map<String, String> params = new HashMap<>();
		try {
			// Walks from the runtime class up to Object, so inherited fields such as appid and
			// nonce_str are included. Static fields like serialVersionUID are skipped, and so are
			// transient ones; a null field stays null in the map, and the map overload leaves it
			// out.
			for (Class<?> clazz = object.getClass(); clazz != Object.class; clazz = clazz.getSuperclass()) {
				for (Field field : clazz.getDeclaredFields()) {
					if (Modifier.isStatic(field.getModifiers()) || Modifier.isTransient(field.getModifiers())) {
						continue;
					}
					field.setAccessible(true);
					XStreamAlias alias = field.getAnnotation(XStreamAlias.class);
					Object value = field.get(object);
					params.put(alias == null ? field.getName() : alias.value(), value == null ? null : value.toString());
				}
			}
		} catch (IllegalAccessException e) {
			throw new IllegalStateException(e);
		}
		return createSign(params, signType, key);
	}

	/**
	 * 生成签名：非空参数（除 sign、paySign）按名称 ASCII 排序，拼接 key 后 MD5 或 HMAC-SHA256，大写
	 */
	public static String createSign(Map<String, String> params, String signType, String key) {
		StringBuilder sb = new StringBuilder();
		// TreeMap sorts by name, so {body=b, appid=a, sign=s} with key K yields
		// appid=a&body=b&key=K; null and empty values are dropped as well.
		for (Map.Entry<String, String> entry : new TreeMap<>(params).entrySet()) {
			String name = entry.getKey();
			if (entry.getValue() != null && !entry.getValue().isEmpty() && !"sign".equals(name) && !"paySign".equals(name)) {
				sb.append(name).append('=').append(entry.getValue()).append('&');
			}
		}
		sb.append("key=").append(key);
		try {
			byte[] data = sb.toString().getBytes(StandardCharsets.UTF_8);
			byte[] digest;
			// Any signType other than HMAC-SHA256, null included, selects MD5.
			if (WxConstants.SignType.HMAC_SHA256.equals(signType)) {
				Mac mac = Mac.getInstance("HmacSHA256");
				mac.init(new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
				digest = mac.doFinal(data);
			} else {
				digest = MessageDigest.getInstance("MD5").digest(data);
			}
			StringBuilder hex = new StringBuilder();
			for (byte b : digest) {
				// %02X prints each byte as two uppercase digits, negative bytes included, so MD5
				// gives 32 characters and HMAC-SHA256 gives 64.
				hex.append(String.format("%02X", b));
			}
			return hex.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}
