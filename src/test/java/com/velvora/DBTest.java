package com.velvora;

import com.velvora.are.sql.Transaction;

import org.junit.After;
import org.junit.Before;

/**
 * A test on the local als6 database: each test runs in a transaction of its own, rolled back after it.
 */
public abstract class DBTest {
	/**
	 * A new transaction is opened before each test and rolled back after it, so no test sees
	 * another test's uncommitted rows.
	 */
	protected Transaction Sqlca;

	@Before
	public void openTransaction() throws Exception {
		Sqlca = TestDB.open();
	}

	@After
	public void closeTransaction() throws Exception {
		// Only uncommitted work is undone; commits made during a test stay.
		Sqlca.conn.rollback();
		Sqlca.disConnect();
	}
}
