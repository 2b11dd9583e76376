/*
 * Holds a table name and creates queries on it; the constructor is package-private, so instances
 * are made within the package, for example by JBOFactory.
 */
package com.velvora.are.jbo;

/**
 * 一张表的业务对象管理器
 */
public class BizObjectManager {
	private String sTable;

	BizObjectManager(String sTable) {
		this.sTable = sTable;
	}

	/**
	 * @param sWhere 条件子句，参数写作:NAME
	 */
	public BizObjectQuery createQuery(String sWhere) throws JBOException {
		return new BizObjectQuery(sTable, sWhere);
	}
}
