/*
 * Small string checks: emptiness without trimming, so " " is not empty, and removal of trailing
 * whitespace with a regex.
 */
package com.velvora.are.lang;

/**
 * 字符串工具
 */
public class StringX {

	/**
	 * null或""为空
	 */
	public static boolean isEmpty(String s) {
		return s == null || s.length() == 0;
	}

	/**
	 * 去掉尾部的空白
	 */
	public static String trimEnd(String s) {
		return s.replaceAll("\\s+$", "");
	}
}
