package com.dranenex.myqdp.server.utils.properties;

import com.dranenex.myqdp.server.utils.exception.CustomException;

import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

/**
 * 替身：代替作者另一个库中的配置文件工具
 */
public class PropertiesFile {

	/**
	 * 读取配置文件（先类路径，后文件系统）为 Map
	 */
	public static Map<String, String> properties2Map(String path) throws CustomException {
		Properties properties = new Properties();
		InputStream in = PropertiesFile.class.getClassLoader().getResourceAsStream(path);
		try {
			if (in == null) {
				in = new FileInputStream(path);
			}
			properties.load(new InputStreamReader(in, StandardCharsets.UTF_8));
			in.close();
		} catch (Exception e) {
			throw new CustomException("-1", "无法读取配置文件：" + path);
		}
		Map<String, String> map = new HashMap<>();
		for (String name : properties.stringPropertyNames()) {
			map.put(name, properties.getProperty(name));
		}
		return map;
	}
}
