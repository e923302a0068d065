package com.dranenex.myqdp.server.utils;

import com.google.gson.GsonBuilder;
import com.google.gson.ToNumberPolicy;

import java.util.Map;

/**
 * 替身：代替作者另一个库中的转换工具，交给 Gson
 */
public class ConvertUtils {

	/**
	 * JSON 对象转为 Map，整数仍为整数
	 */
	public static Object json2Object(String json, boolean isList) {
		return new GsonBuilder().setObjectToNumberStrategy(ToNumberPolicy.LONG_OR_DOUBLE).create().fromJson(json, Map.class);
	}
}
