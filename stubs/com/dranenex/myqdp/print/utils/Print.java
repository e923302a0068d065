package com.dranenex.myqdp.print.utils;

/**
 * 替身：代替作者另一个库中的日志工具，只有本模块调用的方法
 */
public class Print {

	public static void info(String msg) {
		System.out.println("[INFO] " + msg);
	}

	public static void warn(String msg) {
		System.out.println("[WARN] " + msg);
	}
}
