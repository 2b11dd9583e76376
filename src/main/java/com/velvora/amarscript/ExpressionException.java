/*
 * Expression errors: the one-argument constructor keeps ASException's default level 1, and the
 * two-argument form sets the level explicitly.
 */
package com.velvora.amarscript;

import com.velvora.are.ASException;

/**
 * 表达式异常：级别1为不合法的表达式，级别2为表达式合法但在当前数据上无法求值(无记录、需要数字处为文本等)
 */
public class ExpressionException extends ASException {
	private static final long serialVersionUID = 1L;

	public ExpressionException(String sMessage) {
		super(sMessage);
	}

	public ExpressionException(String sMessage, int iErrorLevel) {
		super(sMessage, iErrorLevel);
	}
}
