/*
 * Checked exception for object queries that keeps the underlying cause.
 */
package com.velvora.are.jbo;

/**
 * 业务对象访问的异常
 */
public class JBOException extends Exception {
	private static final long serialVersionUID = 1L;

	public JBOException(String sMessage, Throwable cause) {
		super(sMessage, cause);
	}
}
