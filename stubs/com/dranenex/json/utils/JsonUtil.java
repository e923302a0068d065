package com.dranenex.json.utils;

import com.google.gson.Gson;

/**
 * 替身：代替作者的 JSON 库，交给 Gson（JSON 名即字段名）
 */
public class JsonUtil {

	public static String objecte2JsonString(Object object) {
		return new Gson().toJson(object);
	}

	public static Object fromJson(String json, Class<?> clazz) {
		return new Gson().fromJson(json, clazz);
	}
}
