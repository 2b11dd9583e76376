/*
 * Exception for role and organization errors; each constructor forwards the message and optional
 * error level to ASException.
 */
package com.velvora.context;

import com.velvora.are.ASException;

/**
 * 角色、机构等组织相关的异常
 */
class ASOrgException extends ASException{

	private static final long serialVersionUID = 1L;

	public ASOrgException(String sMessage){
		super(sMessage);
	}

	public ASOrgException(String sMessage,int iErrorLevel){
		super(sMessage, iErrorLevel);
	}
}
