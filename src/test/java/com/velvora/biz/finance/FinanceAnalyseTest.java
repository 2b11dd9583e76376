/*
 * Checks FinanceAnalyse: reading a customer's statement header and item values, and its static
 * helpers for formatting, unit conversion and ratios.
 */
package com.velvora.biz.finance;

import static org.junit.Assert.*;

import com.velvora.DBTest;
import com.velvora.TestDB;

import org.junit.Test;

public class FinanceAnalyseTest extends DBTest {

	@Test
	public void readsTheStatementAndItsItems() throws Exception {
		TestDB.exec(Sqlca, "insert into CUSTOMER_FSRECORD(CustomerID,ReportDate,ReportScope,ReportPeriod,ReportUnit,ReportCurrency,AuditFlag,UserID)"
				+ " values('C1','2024/05','01','03','02','CNY','1','u1')",
				"insert into REPORT_CATALOG(ModelNo,Attribute1) values('RM1','S100')",
				"insert into FINANCE_DATA(CustomerID,AccountMonth,ModelNo,Scope,FinanceItemNo,Item2Value) values('C1','2024/05','RM1','01','S100',1500)",
				"insert into CODE_LIBRARY(CodeNo,ItemNo,ItemName) values('Unit','02','Thousand')");
		// Unit and currency come from the CUSTOMER_FSRECORD row of the same customer and month.
		FinanceAnalyse analyse = new FinanceAnalyse(0, "C1", "2024/05", "RM1", "01", Sqlca);
		assertEquals("02", analyse.FinanceUnit);
		assertEquals("CNY", analyse.FinanceCurrency);
		// The total item is Attribute1 of the model's REPORT_CATALOG row.
		assertEquals("S100", FinanceAnalyse.getTotalItem("RM1", Sqlca));
		// With 0 as first argument the value comes from Item2Value, the only value set in the
		// fixture.
		assertEquals("1500.0", FinanceAnalyse.getItemValue(0, "C1", "2024/05", "RM1", "01", "S100", Sqlca));
		// April has no data, so the lookup yields an empty string.
		assertEquals("", FinanceAnalyse.getItemValue(0, "C1", "2024/04", "RM1", "01", "S100", Sqlca, "g"));
		assertEquals("Thousand", FinanceAnalyse.getItemName("Unit", "02", Sqlca));
	}

	@Test
	public void formatsAndConvertsUnits() throws Exception {
		assertEquals("1,234.50", FinanceAnalyse.formatNumber("1234.5"));
		assertEquals("12.34%", FinanceAnalyse.formatPercent(0.1234));
		assertEquals("", FinanceAnalyse.applyFormat("1", "9"));
		// Unit 02 divides by 1000, 12000 to 12.0; unit 03 multiplies by 10000, 12 to 120000.0.
		assertEquals("12.0", FinanceAnalyse.convertByUnit("12000", "02"));
		assertEquals("120000.0", FinanceAnalyse.convertToBasic("12", "03"));
		assertEquals("0.125", FinanceAnalyse.stringToNumber("12.5%"));
		// The ratio is the relative change (120 - 100) / 100 = 0.2.
		assertEquals("0.2", FinanceAnalyse.getRatio("100", "120"));
		// A zero first argument gives an empty string rather than a number.
		assertEquals("", FinanceAnalyse.getProportion("0", "5"));
	}
}
