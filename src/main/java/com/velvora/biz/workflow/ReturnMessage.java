/*
 * Pairs a numeric return code with its message text, both public fields set by the constructor.
 */
package com.velvora.biz.workflow;

public class ReturnMessage
{
	public int ReturnCode;
	public String ReturnMessage;
	
	public ReturnMessage(int iReturnCode,String sReturnMessage)
	{
		this.ReturnCode = iReturnCode;
		this.ReturnMessage = sReturnMessage;
	}
	
}
