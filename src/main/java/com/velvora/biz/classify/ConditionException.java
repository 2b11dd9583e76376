/*
 * Checked exception raised when no classification rule or condition group matches; getMessage
 * returns the constructor's text.
 */
package com.velvora.biz.classify;

/**
 * <b>Title: </b> 条件组错误类<br><br>
 * <b>Description:</b> 如果出现匹配不到条件的错误<br>
*/
class ConditionException extends Exception {

	private static final long serialVersionUID = 1L;
	
	//异常信息
	String Message;
	
	public ConditionException(String sMessage)
	{
		Message = sMessage;
	}
	
	public String getMessage() {
		return Message;
	}
}
