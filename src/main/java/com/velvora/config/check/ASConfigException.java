/*
 * Exception for configuration problems; each constructor forwards the message, and optionally an
 * error level, to ASException.
 */
package com.velvora.config.check;

import com.velvora.are.ASException;

/**
 * 配置信息相关的异常
 */
class ASConfigException extends ASException{

	private static final long serialVersionUID = 1L;

	public ASConfigException(String sMessage){
		super(sMessage);
	}

	public ASConfigException(String sMessage,int iErrorLevel){
		super(sMessage, iErrorLevel);
	}
}
