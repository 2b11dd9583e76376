/*
 * Checks that Word turns query rows into script calls that fill a Word template, either as
 * placeholder replacements or as table cells addressed table@row,column.
 */
package com.velvora.biz.office;

import static org.junit.Assert.*;

import com.velvora.DBTest;
import com.velvora.TestDB;

import org.junit.Before;
import org.junit.Test;

public class WordTest extends DBTest {
	/**
	 * Ordered by ID so the generated script has a fixed order.
	 */
	private static final String SQL = "select CustomerID,CustomerName from CUSTOMER_INFO where CustomerID like 'W%' order by CustomerID";
	private Word word;

	@Before
	public void setUp() throws Exception {
		// The apostrophe in O'Neil checks that quotes are escaped as \' in the script.
		TestDB.exec(Sqlca, "insert into CUSTOMER_INFO values('W1','O''Neil'),('W2','Bo')");
		word = new Word();
		word.sqlca = Sqlca;
	}

	@Test
	public void replacesEachColumnOfEachRecord() throws Exception {
		// The first record's placeholders are bare; the second record's take the suffix 1.
		assertEquals("\n\tWordReplaceStr('$Cust_CustomerID$=W1');\n\tWordReplaceStr('$Cust_CustomerName$=O\\'Neil');"
				+ "\n\tWordReplaceStr('$Cust_CustomerID1$=W2');\n\tWordReplaceStr('$Cust_CustomerName1$=Bo');",
				word.genReplaceScriptOnSQL("Cust", SQL));
	}

	@Test
	public void addsARowPerRecord() throws Exception {
		// Each record first adds a row at position 2 of table 1, then fills its cells by column
		// number starting at 1.
		assertEquals("\n\tWordTableAddRow('1@2');\n\tWordTableSetCell('1@2,1=W1');\n\tWordTableSetCell('1@2,2=O\\'Neil');"
				+ "\n\tWordTableAddRow('1@2');\n\tWordTableSetCell('1@2,1=W2');\n\tWordTableSetCell('1@2,2=Bo');",
				word.genTableOnSQL(1, 2, 0, SQL));
	}

	@Test
	public void fillsOneRowPerRecordAcrossItsColumns() throws Exception {
		// No rows are added; records fill rows 3 and 4 in turn.
		assertEquals("\n\tWordTableSetCell('1@3,1=W1');\n\tWordTableSetCell('1@3,2=O\\'Neil');"
				+ "\n\tWordTableSetCell('1@4,1=W2');\n\tWordTableSetCell('1@4,2=Bo');",
				word.FillTableOnSQL(1, 3, 1, SQL));
	}
}
