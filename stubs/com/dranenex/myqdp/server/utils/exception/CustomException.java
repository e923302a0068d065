package com.dranenex.myqdp.server.utils.exception;

/**
 * 替身：代替作者另一个库中带错误代码的异常
 */
public class CustomException extends Exception {

	private static final long serialVersionUID = 1L;

	private String code;

	public CustomException(String code, String message) {
		super(message);
		this.code = code;
	}

	public CustomException(Throwable cause) {
		super(cause);
	}

	public String getCode() {
		return code;
	}
}
