package com.velvora;

import com.velvora.are.sql.ConnectionManager;
import com.velvora.are.sql.Transaction;

/**
 * Opens a transaction on the local als6 database that db/start loads; tests roll it back.
 */
public class TestDB {
	public static Transaction open() throws Exception {
		return ConnectionManager.getTransaction("jdbc:mysql://localhost:3306/als6", "com.mysql.cj.jdbc.Driver", "root", "");
	}

	/**
	 * Runs each statement through the transaction.
	 */
	public static void exec(Transaction Sqlca, String... sSqls) throws Exception {
		for (String sSql : sSqls) Sqlca.executeSQL(sSql);
	}
}
