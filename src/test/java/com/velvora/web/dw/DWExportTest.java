/*
 * Both tests build a data window over data object DO1, run an export and open the zip named in the
 * new BIZ_FILE record. The export commits that record, so it survives the rollbacks and tearDown
 * removes it explicitly.
 */
package com.velvora.web.dw;

import static org.junit.Assert.*;

import com.velvora.DBTest;
import com.velvora.awe.control.model.Page;

import java.io.File;
import java.util.zip.ZipFile;

import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * The two exports of a data window: its rows to Excel and its display template to HTML, each zipped and recorded.
 */
public class DWExportTest extends DBTest {
	/**
	 * FileNo of the record the current test creates; tearDown deletes it.
	 */
	private String sFileNo;

	@Before
	public void setUp() throws Exception {
		// Supplies the settings both exports need, including the download folder pDownload.
		DWTestData.settings();
	}

	@After
	public void tearDown() throws Exception {
		// The rollback discards the test's own changes; the committed file record has to be
		// deleted and committed on its own.
		Sqlca.conn.rollback();
		Sqlca.executeSQL("delete from BIZ_FILE where FileNo='" + sFileNo + "'");
		Sqlca.conn.commit();
	}

	@Test
	public void exportsTheVisibleColumnsUpToTheRowLimitWithASummary() throws Exception {
		ExASDataWindow dw = new ExASDataWindow(new String[0][], new Page(), DWTestData.dataObject(Sqlca), Sqlca);
		dw.sArgumentValue = "DWC";
		// The database reads this literal as 0\1", which the cell check later expects unchanged
		// after export.
		Sqlca.executeSQL("update BUSINESS_CONTRACT set VouchType='0\\\\1\"' where SerialNo='C001'");
		// Exports at most 2 rows; FileDescribe records that limit.
		sFileNo = new ASDataWindowExporter().exportExcel(dw, Sqlca, 2, "xls");
		Sqlca.conn.rollback();
		String[] sRecord = Sqlca.getStringMatrix("select FilePath,FileType,FileDescribe from BIZ_FILE where FileNo='" + sFileNo + "'")[0];
		assertEquals("{DoNo:DO1,exportRow:2}", sRecord[2]);
		assertEquals(DWTestData.pDownload.toString(), new File(sRecord[0]).getParent());
		// The zip holds one entry, read as an xlsx workbook.
		try (ZipFile zip = new ZipFile(sRecord[0]);
				XSSFWorkbook wb = new XSSFWorkbook(zip.getInputStream(zip.entries().nextElement()))) {
			Sheet sheet = wb.getSheetAt(0);
			Row header = sheet.getRow(0);
			// Only visible columns are exported, six here.
			assertEquals(6, header.getLastCellNum());
			assertEquals("Sum(yuan)", header.getCell(1).getStringCellValue());
			assertEquals("Vouch", header.getCell(5).getStringCellValue());
			Row row = sheet.getRow(1);
			assertEquals("C001", row.getCell(0).getStringCellValue());
			assertEquals(1000.5, row.getCell(1).getNumericCellValue(), 0);
			assertEquals(10.12, row.getCell(2).getNumericCellValue(), 0);
			// Each column type keeps its own format: two decimals for amounts, yyyy/MM/dd for
			// dates, grouped whole numbers, and @ for text.
			assertEquals("#,##0.00", row.getCell(1).getCellStyle().getDataFormatString());
			assertEquals("yyyy/MM/dd", row.getCell(3).getCellStyle().getDataFormatString());
			assertEquals("#,##0", row.getCell(4).getCellStyle().getDataFormatString());
			assertEquals("@", row.getCell(5).getCellStyle().getDataFormatString());
			assertEquals("0\\1\"", row.getCell(5).getStringCellValue());
			assertEquals(2024, row.getCell(3).getLocalDateTimeCellValue().getYear());
			assertEquals("C002", sheet.getRow(2).getCell(0).getStringCellValue());
			// The summary directly follows the second data row; nothing after it confirms the row
			// limit held.
			Row summary = sheet.getRow(3);
			assertEquals(3000.5, summary.getCell(1).getNumericCellValue(), 0);
			assertEquals(15.3115, summary.getCell(2).getNumericCellValue(), 0.00001);
			assertEquals(2, summary.getCell(4).getNumericCellValue(), 0);
			assertNull(sheet.getRow(4));
		}
	}

	@Test
	public void writesTheInputStyleOfEachVisibleColumn() throws Exception {
		ASDataObject dataObject = DWTestData.dataObject(Sqlca);
		// RateFloat becomes a drop-down filled by SQL from the VouchType codes, and SerialNo loses
		// its check format. The data object is read again so the template sees both changes.
		Sqlca.executeSQL("update DATAOBJECT_LIBRARY set EditStyle='2',EditSource='SQL:select ItemNo,ItemName from CODE_LIBRARY where CodeNo=''VouchType''' where Name='RateFloat'");
		Sqlca.executeSQL("update DATAOBJECT_LIBRARY set CheckFormat=null where Name='SerialNo'");
		dataObject = new ASDataObject("DO1", Sqlca);
		sFileNo = new DWTemplateExport().genFile(new ExASDataWindow(new String[0][], new Page(), dataObject, Sqlca), Sqlca, ".html");
		Sqlca.conn.rollback();
		String sZip = Sqlca.getString("select FilePath from BIZ_FILE where FileNo='" + sFileNo + "'");
		assertEquals("{DoNo:DO1}", Sqlca.getString("select FileDescribe from BIZ_FILE where FileNo='" + sFileNo + "'"));
		String sHtml;
		try (ZipFile zip = new ZipFile(sZip)) {
			// The template entry is decoded as GBK.
			sHtml = new String(zip.getInputStream(zip.entries().nextElement()).readAllBytes(), "GBK");
		}
		// Seven <tr> tags split into eight parts.
		assertEquals(8, sHtml.split("<tr>").length);
		assertFalse(sHtml.contains("<td>Customer</td>"));
		// With CheckFormat null, Contract shows a marker text where the format name would be.
		assertTrue(sHtml.contains("<tr><td>Contract</td><td>文本框</td><td>自动显示</td><td>**不正常**</td><td>是</td><td></td><td></td></tr>"));
		assertTrue(sHtml.contains("<tr><td>Balance</td><td>文本框</td><td>自动显示</td><td>数字</td><td>否</td><td></td><td>单位：万元</td></tr>"));
		assertTrue(sHtml.contains("<tr><td>Put out</td><td>文本框</td><td>手工输入</td><td>日期</td><td>是</td><td>必输项(M)</td><td></td></tr>"));
		// Float (list from SQL) and Vouch (list from a code) both list Credit and Mortgage. Only
		// the first has &nbsp;&nbsp; before its first <br/>, and the test pins that difference.
		assertTrue(sHtml.contains("<tr><td>Float</td><td>下拉列表</td><td>手工输入</td><td>整数</td><td>否</td><td></td><td>列表包括：&nbsp;&nbsp;<br/>&nbsp;&nbsp;Credit<br/>&nbsp;&nbsp;Mortgage</td></tr>"));
		assertTrue(sHtml.contains("<tr><td>Vouch</td><td>下拉列表</td><td>手工输入</td><td>字符串</td><td>是</td><td></td><td>列表包括：<br/>&nbsp;&nbsp;Credit<br/>&nbsp;&nbsp;Mortgage</td></tr>"));
	}
}
