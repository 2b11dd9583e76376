/*
 * Adds an integer error level to Exception. The field starts at 1, and only the two-argument
 * constructor changes it.
 */
package com.velvora.are;

/**
 * 带错误级别的异常：级别1中止当前处理，级别2跳过当前项继续处理
 */
public class ASException extends Exception {
	private static final long serialVersionUID = 1L;

	private int iErrorLevel = 1;

	/**
	 * 只给出消息时，错误级别为1
	 */
	public ASException(String sMessage) {
		super(sMessage);
	}

	public ASException(String sMessage, int iErrorLevel) {
		super(sMessage);
		this.iErrorLevel = iErrorLevel;
	}

	public int getErrorLevel() {
		return iErrorLevel;
	}
}
