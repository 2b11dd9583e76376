/*
 * Converts values to text: null becomes empty, and toRealString re-decodes a string's characters
 * between character sets according to a mode number.
 */
package com.velvora.are.util;

/**
 * 数据转换
 */
public class DataConvert {

	/**
	 * null转换为""，其余取toString()
	 */
	public static String toString(Object oValue) {
		if (oValue == null) return "";
		return oValue.toString();
	}

	/**
	 * 按设置(DBChange、PostChange)转换字符集：
	 * 0 不转换；1 ISO8859-1读入的文本转为GBK；2 GBK文本转为ISO8859-1，用于输出；3 UTF-8文本转为ISO8859-1，用于HTTP头
	 */
	public static String toRealString(int iChange, String sSource) throws Exception {
		if (sSource == null) return null;
		switch (iChange) {
			// Each char is taken as one ISO8859-1 byte and the bytes are decoded as GBK, which
			// restores text whose GBK bytes were read as ISO8859-1.
			case 1: return new String(sSource.getBytes("ISO8859-1"), "GBK");
			case 2: return new String(sSource.getBytes("GBK"), "ISO8859-1");
			case 3: return new String(sSource.getBytes("UTF-8"), "ISO8859-1");
			// Any mode other than 1 to 3, including 0, returns the input unchanged.
			default: return sSource;
		}
	}
}
