/*
 * Checks Transaction's read helpers on three T1 code rows, the commit rule of executeSQL2 under
 * the static iChange, and the date-stemmed numbering of DBFunction.getSerialNo.
 */
package com.velvora.are.sql;

import static org.junit.Assert.*;

import com.velvora.DBTest;
import com.velvora.TestDB;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.Before;
import org.junit.Test;

public class TransactionTest extends DBTest {

	@Before
	public void setUp() throws Exception {
		TestDB.exec(Sqlca, "insert into CODE_LIBRARY(CodeNo,ItemNo,ItemName) values('T1','01','a')",
				"insert into CODE_LIBRARY(CodeNo,ItemNo,ItemName) values('T1','02',null)",
				"insert into CODE_LIBRARY(CodeNo,ItemNo,ItemName) values('T1','03','c')");
	}

	@Test
	public void readsFirstValueMatrixAndColumn() throws Exception {
		// Three rows match; getString returns the first row's first value, a, under the order by.
		assertEquals("a", Sqlca.getString("select ItemName from CODE_LIBRARY where CodeNo='T1' order by ItemNo"));
		// No row gives null rather than an exception.
		assertNull(Sqlca.getString("select ItemName from CODE_LIBRARY where CodeNo='none'"));
		String[][] sMatrix = Sqlca.getStringMatrix("select ItemNo,ItemName from CODE_LIBRARY where CodeNo='T1' order by ItemNo");
		assertEquals(3, sMatrix.length);
		assertArrayEquals(new String[] { "03", "c" }, sMatrix[2]);
		assertEquals(0, Sqlca.getStringMatrix("select ItemNo from CODE_LIBRARY where CodeNo='none'").length);
		assertArrayEquals(new String[] { "01", "02", "03" }, Sqlca.getStringArray("select ItemNo from CODE_LIBRARY where CodeNo='T1' order by ItemNo"));
	}

	@Test
	public void executeSQL2CommitsOnlyWhenIChangeIsOne() throws Exception {
		// A second connection, so Sqlca only sees what writer has committed.
		Transaction writer = TestDB.open();
		try {
			Transaction.iChange = 0;
			writer.executeSQL2("insert into AS_TASK_PROGRESS(TRIGGER_NAME) values('tx-test')");
			assertEquals("0", Sqlca.getString("select count(*) from AS_TASK_PROGRESS where TRIGGER_NAME='tx-test'"));
			// Ends Sqlca's transaction so the next count is read in a new one; this also undoes
			// setUp's rows, which this test does not use.
			Sqlca.conn.rollback();
			Transaction.iChange = 1;
			writer.executeSQL2("insert into AS_TASK_PROGRESS(TRIGGER_NAME) values('tx-test')");
			// 2, not 1: the first insert stayed pending on writer's connection and is committed
			// together with the second.
			assertEquals("2", Sqlca.getString("select count(*) from AS_TASK_PROGRESS where TRIGGER_NAME='tx-test'"));
			// With iChange still 1, this delete is committed too.
			writer.executeSQL2("delete from AS_TASK_PROGRESS where TRIGGER_NAME='tx-test'");
		} finally {
			// iChange is static and shared by every Transaction, so it is reset even when an
			// assertion fails.
			Transaction.iChange = 0;
			writer.disConnect();
		}
	}

	@Test
	public void serialNumbersFollowTheGreatestOfTheSameStem() throws Exception {
		String sToday = new SimpleDateFormat("yyyyMMdd").format(new Date());
		// There is no today-stemmed SerialNo yet, so the counter starts at 00000001.
		assertEquals(sToday + "00000001", DBFunction.getSerialNo("LIMIT_INFO", "SerialNo", Sqlca));
		TestDB.exec(Sqlca, "insert into LIMIT_INFO(SerialNo) values('" + sToday + "00000041')",
				"insert into LIMIT_INFO(SerialNo) values('19990101999999999')");
		// The 1999 row is larger but has another stem, so the next number follows 00000041.
		assertEquals(sToday + "00000042", DBFunction.getSerialNo("LIMIT_INFO", "SerialNo", Sqlca));
		// Prefix AL, the date 20000102 formatted as yyyyMMdd and a four-digit counter from 0000
		// give AL + 20000102 + 0001.
		assertEquals("AL200001020001", DBFunction.getSerialNo("LIMIT_INFO", "SerialNo", "AL", "yyyyMMdd", "0000",
				new SimpleDateFormat("yyyyMMdd").parse("20000102"), Sqlca));
	}
}
