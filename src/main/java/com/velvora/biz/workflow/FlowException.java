/*
 * Workflow exception that passes a message, and optionally a numeric id, to ASException.
 */
package com.velvora.biz.workflow;

import com.velvora.are.ASException;

class FlowException extends ASException {

	private static final long serialVersionUID = 1L;

	public FlowException(String message) {
		super(message);
	}
	
	public FlowException(String message,int id) {
		super(message,id);
	}
}
