package com.velvora.biz.finance;

import com.velvora.are.ASException;

/**
 * Carries an error level; level 1 aborts report calculation, while level 2 marks a missing cell
 * that calculation skips.
 */
public class ReportException extends ASException {

	/**
	 * 序列化ID
	 */
	private static final long serialVersionUID = 8687623714156835069L;

	/**
	 * 指定Report异常消息
	 * 
	 * @param sMessage
	 *            异常消息
	 */
	public ReportException(String sMessage) {
		super(sMessage);
	}
	
	/**
	 * 指定Report异常消息
	 * 
	 * @param sMessage
	 *            异常消息
	 * @param iErrorLevel
	 * 			  错误级别
	 */
	public ReportException(String sMessage,int iErrorLevel) {
		super(sMessage,iErrorLevel);
	}

}
