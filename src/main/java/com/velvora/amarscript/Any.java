/*
 * Holds one expression value tagged Number, String or Boolean, and converts it on demand to
 * double, int, boolean or text. Only the field that matches sType is set, and each conversion
 * branches on sType. String values are therefore parsed again on every numeric request, and text
 * that is not a number throws a level-2 ExpressionException.
 */
package com.velvora.amarscript;

import java.math.BigDecimal;

/**
 * 表达式的值：Number、String或Boolean。Boolean作数字时为1或0，Number不为0时为真
 */
public class Any {
	private String sType;
	private double dValue;
	private String sValue;
	private boolean bValue;

	public Any(int iValue) {
		sType = "Number";
		dValue = iValue;
	}

	Any(double dValue) {
		sType = "Number";
		this.dValue = dValue;
	}

	Any(boolean bValue) {
		sType = "Boolean";
		this.bValue = bValue;
	}

	/**
	 * @param sValueType 模型中的值类型：Number、String、Boolean
	 */
	public Any(String sValueType, String sValue) throws Exception {
		if (sValueType.equalsIgnoreCase("Number")) {
			sType = "Number";
			try {
				dValue = Double.parseDouble(sValue.trim());
			} catch (NumberFormatException e) {
				throw new ExpressionException("[" + sValue + "]不是数字", 2);
			}
		} else if (sValueType.equalsIgnoreCase("Boolean")) {
			sType = "Boolean";
			// Only "true" in any case, or exactly "1", gives true after trimming, so "yes" or "2"
			// give false.
			bValue = sValue.trim().equalsIgnoreCase("true") || sValue.trim().equals("1");
		} else {
			sType = "String";
			this.sValue = sValue;
		}
	}

	public String getType() {
		return sType;
	}

	public double doubleValue() throws Exception {
		if (sType.equals("Boolean")) return bValue ? 1 : 0;
		if (sType.equals("Number")) return dValue;
		try {
			return Double.parseDouble(sValue.trim());
		} catch (NumberFormatException e) {
			throw new ExpressionException("[" + sValue + "]不是数字", 2);
		}
	}

	public int intValue() throws Exception {
		// The cast truncates toward zero, so 2.9 gives 2 and -2.9 gives -2.
		return (int) doubleValue();
	}

	public boolean booleanValue() throws Exception {
		if (sType.equals("Boolean")) return bValue;
		if (sType.equals("Number")) return dValue != 0;
		// Text other than "true" falls through to doubleValue, so "0" gives false, "5" gives true,
		// and non-numeric text throws.
		return sValue.trim().equalsIgnoreCase("true") || doubleValue() != 0;
	}

	/**
	 * 数字为不带指数的十进制文本
	 */
	public String stringValue() {
		if (sType.equals("Boolean")) return String.valueOf(bValue);
		// String.valueOf can give exponent form such as 1.0E7. Going through BigDecimal and
		// stripping zeros prints 10000000, and 3.0 prints as 3.
		if (sType.equals("Number")) return new BigDecimal(String.valueOf(dValue)).stripTrailingZeros().toPlainString();
		return sValue;
	}

	public String toStringValue() {
		return stringValue();
	}

	public String toString() {
		return stringValue();
	}
}
