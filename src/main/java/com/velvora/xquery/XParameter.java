/*
 * Starts with name, value and caption set to empty strings, then applies the Vector's pairs.
 */
package com.velvora.xquery;

import java.util.Vector;

/**
 * <p>Title: 一种格式属性的数据类</p>
 * <p>Description: 只是用与通用处理</p> 
 */

public class XParameter {
	public String[][] attributes = {{"name",""},{"value",""},{"caption",""}};

	public XParameter(Vector parameter) {
		attributes = XAttribute.setAttributeList(attributes,parameter);
	}
}
