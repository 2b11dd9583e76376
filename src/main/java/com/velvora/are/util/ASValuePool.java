/*
 * Stores name-to-value pairs in a LinkedHashMap so that getKeys returns names in first-insert
 * order; overwriting a name keeps its original position. Names are matched exactly, including
 * case, and a null value is stored like any other.
 */
package com.velvora.are.util;

import com.velvora.are.ASException;

import java.util.LinkedHashMap;

/**
 * 名称到值的值池，按放入的先后保存名称，值可以为null。
 * setAttribute(名称,值,bUnique)：bUnique为true时名称已存在则抛出异常，为false时覆盖原值。
 */
public class ASValuePool {
	private LinkedHashMap hmValues;

	public ASValuePool() {
		hmValues = new LinkedHashMap();
	}

	public ASValuePool(int iSize) {
		hmValues = new LinkedHashMap(iSize);
	}

	public void setAttribute(String sName, Object oValue) throws Exception {
		setAttribute(sName, oValue, false);
	}

	public void setAttribute(String sName, Object oValue, boolean bUnique) throws Exception {
		if (bUnique && hmValues.containsKey(sName))
			throw new ASException("ASValuePool:名称[" + sName + "]已存在");
		hmValues.put(sName, oValue);
	}

	public Object getAttribute(String sName) throws Exception {
		return hmValues.get(sName);
	}

	/**
	 * 值池中的全部名称
	 */
	public Object[] getKeys() {
		// Returns a separate array, so later changes to the pool do not alter it.
		return hmValues.keySet().toArray();
	}
}
