/*
 * Checks that CrossTable pivots query rows into a grid, one column per AccountMonth and one row
 * per DisplayName, and renders it as an HTML table.
 */
package com.velvora.biz.finance;

import static org.junit.Assert.*;

import com.velvora.DBTest;
import com.velvora.TestDB;

import org.junit.Test;

public class CrossTableTest extends DBTest {

	@Test
	public void placesEachValueInItsRowAndColumn() throws Exception {
		TestDB.exec(Sqlca, "insert into FINANCE_DATA(CustomerID,AccountMonth,DisplayName,FinanceItemNo,Item1Value) values"
				+ "('X1','2024/04','Cash','I1',100),('X1','2024/05','Cash','I1',200),('X1','2024/05','Loans','I2',52500)");
		// Arguments are the from-and-where part of the query, the column field, the row fields and
		// the value field.
		CrossTable table = new CrossTable(" from FINANCE_DATA where CustomerID='X1'", "AccountMonth", "DisplayName,FinanceItemNo", "Item1Value", Sqlca);
		String sHtml = table.init();
		// Row 0 is the header: an empty corner cell followed by the months in order.
		assertArrayEquals(new String[] { "", "2024/04", "2024/05" }, table.TableArray[0]);
		// one value of 10,000 or more shows the whole table in units of 10,000
		assertArrayEquals(new String[] { "Cash", "0.01", "0.02" }, table.TableArray[1]);
		// Loans has no April value, so the cell stays null and the HTML shows &nbsp;.
		assertArrayEquals(new String[] { "Loans", null, "5.25" }, table.TableArray[2]);
		// Row names keep only the first row field, DisplayName.
		assertArrayEquals(new String[] { "Cash", "Loans" }, table.getRowNames());
		assertArrayEquals(new String[] { "2024/04", "2024/05" }, table.getColNames());
		// toNumberTable drops the header row and column, so [1][0] is Loans in April, whose empty
		// cell reads as 0.
		assertEquals(0.0, table.toNumberTable()[1][0].doubleValue(), 0);
		assertEquals(0.02, table.toNumberTable()[0][1].doubleValue(), 0);
		assertTrue(sHtml.contains("<tr><td  bgcolor=#FFFFFF >Loans</td><td  align=right bgcolor=#FFFFFF >&nbsp;</td><td  align=right bgcolor=#FFFFFF >5.25</td></tr>"));
		assertTrue(sHtml.startsWith("<table  bgcolor=#000000 >"));
	}
}
