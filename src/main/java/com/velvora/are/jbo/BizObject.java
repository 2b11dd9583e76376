/*
 * Stores one row's column values as text under lower-case keys. getAttribute lower-cases the name
 * it is given, and a missing name yields an element holding null.
 */
package com.velvora.are.jbo;

import java.util.HashMap;
import java.util.Map;

/**
 * 业务对象：一条记录，属性名不区分大小写
 */
public class BizObject {
	Map<String, String> mAttributes = new HashMap<String, String>();

	public DataElement getAttribute(String sName) {
		return new DataElement(mAttributes.get(sName.toLowerCase()));
	}
}
