/*
 * Gives each class a log4j Logger, looked up by class through LogManager.
 */
package com.velvora.are;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * 运行环境：日志交给log4j-api
 */
public class ARE {

	public static Logger getLog(Class cls) {
		return LogManager.getLogger(cls);
	}
}
