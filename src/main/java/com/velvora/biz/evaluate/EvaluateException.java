package com.velvora.biz.evaluate;

import com.velvora.are.ASException;

/**
 * Carries a message and an optional error level to the ASException base.
 */
public class EvaluateException extends ASException {
	private static final long serialVersionUID = 1L;

	/**
	 * @param sMessage
	 *            异常提示信息
	 */
	public EvaluateException(String sMessage) {
		super(sMessage);
	}

	/**
	 * @param sMessage
	 *            异常提示信息
	 * @param iErrorLevel
	 *            异常级别
	 */
	public EvaluateException(String sMessage, int iErrorLevel) {
		super(sMessage, iErrorLevel);

	}
}
