/*
 * Uses the text after the last dot as the table name; a name with no dot is used whole, since
 * lastIndexOf gives -1.
 */
package com.velvora.are.jbo;

/**
 * 业务对象管理器的工厂
 */
public class JBOFactory {

	/**
	 * @param sName 业务对象类名，如jbo.awe.DATAOBJECT_COL_VALID，最后一段为表名
	 */
	public static BizObjectManager getBizObjectManager(String sName) throws JBOException {
		return new BizObjectManager(sName.substring(sName.lastIndexOf('.') + 1));
	}
}
