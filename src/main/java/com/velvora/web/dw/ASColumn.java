/*
 * Holds one data object column as a map from attribute name to string value, filled by
 * ASDataObject; getAttribute returns null for a name that is not present.
 */
package com.velvora.web.dw;

import java.io.Serializable;
import java.util.HashMap;

/**
 * 数据对象的一列：Name、Header、Type、Visible、Align、CheckFormat、ColumnType、Unit、EditStyle、ReadOnly、Required、EditSource等属性
 */
public class ASColumn implements Serializable {
	private static final long serialVersionUID = 1L;

	HashMap<String, String> hmAttributes = new HashMap<String, String>();

	public String getAttribute(String sName) {
		return hmAttributes.get(sName);
	}
}
