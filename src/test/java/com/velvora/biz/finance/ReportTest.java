/*
 * Checks Report, which builds REPORT_DATA rows from REPORT_MODEL, takes input from a request,
 * evaluates row definitions and saves the values. setUp creates reports for May 2024 and May 2023
 * so a definition can reach into another period, and seeds the 2023 Cash row with 70.
 */
package com.velvora.biz.finance;

import static org.junit.Assert.*;

import com.velvora.DBTest;
import com.velvora.TestDB;

import java.util.Map;
import java.util.function.Function;

import javax.servlet.ServletRequest;

import org.junit.Before;
import org.junit.Test;

public class ReportTest extends DBTest {

	@Before
	public void setUp() throws Exception {
		// Row 2 doubles Cash, row 3 adds #Year to last year's Cash, and row 4 refers to S999, a
		// subject with no row.
		TestDB.exec(Sqlca, "insert into CUSTOMER_FSRECORD(CustomerID,ReportDate,ReportScope,ReportUnit) values('C1','2024/05','01','02')",
				"insert into REPORT_CATALOG(ModelNo,ModelName,Attribute1) values('RM1','Balance','S100'),('RM2','Other',null)",
				"insert into FINANCE_ITEM values('S100','Cash')",
				"insert into REPORT_MODEL(ModelNo,RowNo,RowName,RowSubject,DisplayOrder,RowDimType,Col1Def) values"
						+ "('RM1','1','Cash','S100','1','1',null),('RM1','2','Double','S200','2','1','{this.RM1.S100.Col1Value}*2'),"
						+ "('RM1','3','Last year','S300','3','1','{2023/05.RM1.S100.Col1Value}+#Year'),"
						+ "('RM1','4','Missing','S400','4','1','{this.RM1.S999.Col1Value}')");
		Report.newReports("CustomerFS", "C1", "01", " ModelNo='RM1'", "2024/05", "org1", "u1", Sqlca);
		Report.newReport("CustomerFS", "C1", "01", "RM1", "Balance", "2023/05", "2023/05/31 10:00:00", "org1", "u1", Sqlca);
		Sqlca.executeSQL("update REPORT_DATA set Col1Value=70 where RowSubject='S100' and ReportNo="
				+ "(select ReportNo from REPORT_RECORD where ReportDate='2023/05')");
	}

	@Test
	public void calculatesTheItemsOfThisAndAnotherPeriod() throws Exception {
		String sReportNo = Sqlca.getString("select ReportNo from REPORT_RECORD where ReportDate='2024/05'");
		Report report = new Report(sReportNo, Sqlca);
		// Unit code 02 sets a factor of 1000 between displayed and stored values.
		assertEquals(1000, report.iReportUnit);
		assertEquals(4, report.ReportRows.length);
		// The proxied request answers only R1C1; every other parameter is null.
		Function<Object[], Object> parameter = args -> args[0].equals("R1C1") ? "12,345.6" : null;
		report.updateRows(TestDB.proxy(ServletRequest.class, Map.of("getParameter", parameter)));
		report.calculate();
		// The input 12,345.6 is read in thousands and stored as 12345600; row 2 doubles it to
		// 24691200 and shows 24691.2.
		assertEquals("24691200", report.getReportRow("2").ColValue[0]);
		assertEquals("24691.2", report.getReportRow("2").ColDisplay[0]);
		// 70 from 2023 plus #Year 2024 gives 2094.
		assertEquals("2094", report.getReportRowBySubject("S300").ColValue[0]);
		// A reference to a missing subject leaves the value null.
		assertNull(report.getReportRowBySubject("S400").ColValue[0]);
		assertArrayEquals(new String[] { "12345600.000000", "24691200.000000", "2094.000000", null },
				Sqlca.getStringArray("select Col1Value from REPORT_DATA where ReportNo='" + sReportNo + "' order by DisplayOrder"));
		assertNotNull(Sqlca.getString("select UpdateTime from REPORT_RECORD where ReportNo='" + sReportNo + "'"));
	}

	@Test
	public void translatesExpressionsBothWays() throws Exception {
		// Direction 0 swaps codes for names with the code in brackets, e.g. Balance[RM1];
		// direction 1 turns that form back.
		String sNamed = Report.transExpression(0, "{this.RM1.S100.Col1Value}*2", Sqlca);
		assertEquals("{this.Balance[RM1].Cash[S100].Col1Value}*2", sNamed);
		assertEquals("{this.RM1.S100.Col1Value}*2", Report.transExpression(1, sNamed, Sqlca));
		try {
			Report.transExpression(0, "{this.RM1.S999.Col1Value}", Sqlca);
			fail("an unknown subject was named");
		} catch (ReportException e) {
			assertEquals(1, e.getErrorLevel());
		}
	}

	@Test
	public void findsAndDeletesReports() throws Exception {
		assertTrue(Report.existReport("CustomerFS", "C1", "01", "2024/05", "RM1", Sqlca));
		Report.deleteReports("CustomerFS", "C1", "01", "2024/05", Sqlca);
		assertFalse(Report.existReport("CustomerFS", "C1", "01", "2024/05", "RM1", Sqlca));
		// The where-clause overload removes the 2023 report as well, leaving REPORT_DATA empty.
		Report.deleteReports(" ObjectNo='C1'", Sqlca);
		assertFalse(Report.existReport("CustomerFS", "C1", "01", "2023/05", "RM1", Sqlca));
		assertEquals("0", Sqlca.getString("select count(*) from REPORT_DATA"));
	}
}
