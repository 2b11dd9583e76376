/*
 * Wraps one attribute's text, which may be null, and returns it unchanged.
 */
package com.velvora.are.jbo;

/**
 * 业务对象的一个属性值
 */
public class DataElement {
	private String sValue;

	DataElement(String sValue) {
		this.sValue = sValue;
	}

	public String getString() {
		return sValue;
	}
}
