/*
 * Creates Transaction objects either from a DataSource or from a JDBC URL after loading the driver
 * class, and looks up a DataSource by JNDI name. The Transaction constructor turns auto-commit off
 * for every connection handed out here.
 */
package com.velvora.are.sql;

import java.sql.DriverManager;
import java.util.Hashtable;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.sql.DataSource;

/**
 * 取得数据源和事务
 */
public class ConnectionManager {

	public static Transaction getTransaction(DataSource ds) throws Exception {
		return new Transaction(ds.getConnection());
	}

	public static Transaction getTransaction(String sUrl, String sDriver, String sUser, String sPassword) throws Exception {
		// Loading the class lets drivers that register themselves in a static block become known
		// to DriverManager.
		Class.forName(sDriver);
		return new Transaction(DriverManager.getConnection(sUrl, sUser, sPassword));
	}

	/**
	 * 通过JNDI查找数据源；ContextFactory、ProviderUrl为空时用容器自己的命名服务
	 */
	public static DataSource getDataSource(String sContextFactory, String sProviderUrl, String sName) throws Exception {
		Hashtable env = new Hashtable();
		// Empty settings are left out, so InitialContext uses its default factory and provider.
		if (sContextFactory != null && sContextFactory.length() > 0) env.put(Context.INITIAL_CONTEXT_FACTORY, sContextFactory);
		if (sProviderUrl != null && sProviderUrl.length() > 0) env.put(Context.PROVIDER_URL, sProviderUrl);
		return (DataSource) new InitialContext(env).lookup(sName);
	}
}
