/*
 * Checks FinanceReport, which fills a customer's FINANCE_DATA for one month from the definitions
 * in FINANCE_MODEL. A definition refers to items as {period.model.item.side}. "this" means the
 * report's own month, and in this fixture left reads Item1Value and right Item2Value. setUp
 * creates April and May reports and seeds one value in each.
 */
package com.velvora.biz.finance;

import static org.junit.Assert.*;

import com.velvora.DBTest;
import com.velvora.TestDB;
import com.velvora.are.util.StringFunction;

import org.junit.Before;
import org.junit.Test;

public class FinanceReportTest extends DBTest {

	@Before
	public void setUp() throws Exception {
		// I2 doubles I1, adds #Month to April's right value of I1, and takes half its own new
		// value as base; I3 points at January 2023, which has no report.
		TestDB.exec(Sqlca, "insert into FINANCE_MODEL(ReportNo,DisplayNo,DisplayName,FinanceItemNo,Item1Def,Item2Def,Item1BaseDef) values"
				+ "('FR1',1,'Cash','I1',null,null,null),"
				+ "('FR1',2,'Double','I2','{this.FR1.I1.left}*2','{2024/04.FR1.I1.right}+#Month','{this.FR1.I2.left}/2'),"
				+ "('FR1',3,'Missing','I3','{2023/01.FR1.I1.left}',null,null)");
		// Each call writes one FINANCE_DATA row per model row, three per month.
		FinanceReport.newReport("C1", "2024/05", "FR1", "2024/05/31", "u1", Sqlca);
		FinanceReport.newReport("C1", "2024/04", "FR1", "2024/04/30", "u1", Sqlca);
		TestDB.exec(Sqlca, "update FINANCE_DATA set Item1Value=100 where AccountMonth='2024/05' and FinanceItemNo='I1'",
				"update FINANCE_DATA set Item2Value=30 where AccountMonth='2024/04' and FinanceItemNo='I1'");
	}

	@Test
	public void calculatesItemsThenBaseItems() throws Exception {
		FinanceReport report = new FinanceReport("C1", "2024/05", "FR1", Sqlca);
		assertEquals("u1", report.UserID);
		// I2 gets 100*2 = 200 and 30 + 5 = 35, with #Month 5 for May. Its base 200/2 = 100 shows
		// base items use values calculated in the same run.
		report.calculate();
		assertArrayEquals(new String[] { "200.0", "35.0", "100.0", null }, Sqlca.getStringMatrix(
				"select Item1Value,Item2Value,Item1BaseValue,Item2BaseValue from FINANCE_DATA where AccountMonth='2024/05' and FinanceItemNo='I2'")[0]);
		// A reference to a period without data leaves the item null.
		assertNull(Sqlca.getString("select Item1Value from FINANCE_DATA where AccountMonth='2024/05' and FinanceItemNo='I3'"));
		assertEquals(200, report.getItemValue("this.FR1.I2.left"), 0);
		assertEquals(30, report.getItemValue("2024/04.FR1.I1.right"), 0);
		// One month back from January crosses into the previous year.
		assertEquals("2023/12", StringFunction.getRelativeAccountMonth("2024/01", "Month", -1)); // relative periods in getItemValue
	}

	@Test
	public void findsAndDeletesReports() throws Exception {
		assertTrue(FinanceReport.existReport("C1", "2024/05", "FR1", Sqlca));
		assertEquals("3", Sqlca.getString("select count(*) from FINANCE_DATA where AccountMonth='2024/05'"));
		FinanceReport.deleteReport("C1", "2024/05", "FR1", Sqlca);
		assertFalse(FinanceReport.existReport("C1", "2024/05", "FR1", Sqlca));
		assertEquals("0", Sqlca.getString("select count(*) from FINANCE_DATA where AccountMonth='2024/05'"));
	}
}
