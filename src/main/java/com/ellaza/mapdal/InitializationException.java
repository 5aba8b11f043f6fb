/*
 * Checked exception carrying only a message; serialVersionUID is fixed at 1.
 */
package com.ellaza.mapdal;

/**
 * 模块初始化失败时抛出的异常。
 */
public class InitializationException extends Exception {

	private static final long serialVersionUID = 1L;

	public InitializationException(String message) {
		super(message);
	}
}
