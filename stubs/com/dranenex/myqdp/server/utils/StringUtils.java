package com.dranenex.myqdp.server.utils;

/**
 * 替身：代替作者另一个库中的字符串工具，只有本模块调用的方法
 */
public class StringUtils {

	/**
	 * null 或空白为 true
	 */
	public static boolean isStrNull(String str) {
		return str == null || str.trim().isEmpty();
	}

	/**
	 * "true"（不分大小写）为 true，其余（含 null）为 false
	 */
	public static boolean isTrue(String str) {
		return "true".equalsIgnoreCase(str);
	}
}
