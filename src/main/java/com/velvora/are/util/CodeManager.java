/*
 * Finds the display name of a code item through the cached system configuration ASCodeSet, first
 * by code number and then by item number; an unknown code number gives null rather than an error.
 */
package com.velvora.are.util;

import com.velvora.are.sql.Transaction;
import com.velvora.config.ASConfigure;
import com.velvora.config.definition.ASCodeDefinition;

/**
 * 从系统缓存的代码表(ASCodeSet)中取代码项
 */
public class CodeManager {

	/**
	 * 代码项的名称，代码或代码项不存在时返回null
	 */
	public static String getItemName(String sCodeNo, String sItemNo, Transaction Sqlca) throws Exception {
		ASCodeDefinition codeDef = (ASCodeDefinition) ASConfigure.getSysConfig("ASCodeSet", Sqlca).getAttribute(sCodeNo);
		if (codeDef == null) return null;
		return codeDef.getItemAttribute(sItemNo, "ItemName");
	}
}
