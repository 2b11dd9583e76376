package com.velvora.web.dw;

import static org.junit.Assert.*;

import com.velvora.TestDB;
import com.velvora.are.sql.Transaction;
import com.velvora.awe.control.model.Page;

import java.util.zip.ZipFile;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class DWTemplateExportTest {
	private Transaction Sqlca;
	private String sFileNo;

	@Before
	public void setUp() throws Exception {
		Sqlca = TestDB.open();
		DWTestData.settings();
	}

	@After
	public void tearDown() throws Exception {
		Sqlca.conn.rollback();
		Sqlca.executeSQL("delete from BIZ_FILE where FileNo='" + sFileNo + "'");
		Sqlca.conn.commit();
		Sqlca.disConnect();
	}

	@Test
	public void writesTheInputStyleOfEachVisibleColumn() throws Exception {
		ASDataObject dataObject = DWTestData.dataObject(Sqlca);
		Sqlca.executeSQL("update DATAOBJECT_LIBRARY set EditStyle='2',EditSource='SQL:select ItemNo,ItemName from CODE_LIBRARY where CodeNo=''VouchType''' where Name='RateFloat'");
		dataObject = new ASDataObject("DO1", Sqlca);
		sFileNo = new DWTemplateExport().genFile(new ExASDataWindow(new String[0][], new Page(), dataObject, Sqlca), Sqlca, ".html");
		Sqlca.conn.rollback();
		String sZip = Sqlca.getString("select FilePath from BIZ_FILE where FileNo='" + sFileNo + "'");
		assertEquals("{DoNo:DO1}", Sqlca.getString("select FileDescribe from BIZ_FILE where FileNo='" + sFileNo + "'"));
		String sHtml;
		try (ZipFile zip = new ZipFile(sZip)) {
			sHtml = new String(zip.getInputStream(zip.entries().nextElement()).readAllBytes(), "GBK");
		}
		assertEquals(8, sHtml.split("<tr>").length);
		assertFalse(sHtml.contains("<td>Customer</td>"));
		assertTrue(sHtml.contains("<tr><td>Contract</td><td>文本框</td><td>自动显示</td><td>字符串</td><td>是</td><td></td><td></td></tr>"));
		assertTrue(sHtml.contains("<tr><td>Balance</td><td>文本框</td><td>自动显示</td><td>数字</td><td>否</td><td></td><td>单位：万元</td></tr>"));
		assertTrue(sHtml.contains("<tr><td>Put out</td><td>文本框</td><td>手工输入</td><td>日期</td><td>是</td><td>必输项(M)</td><td></td></tr>"));
		assertTrue(sHtml.contains("<tr><td>Float</td><td>下拉列表</td><td>手工输入</td><td>整数</td><td>否</td><td></td><td>列表包括：&nbsp;&nbsp;<br/>&nbsp;&nbsp;Credit<br/>&nbsp;&nbsp;Mortgage</td></tr>"));
		assertTrue(sHtml.contains("<tr><td>Vouch</td><td>下拉列表</td><td>手工输入</td><td>字符串</td><td>是</td><td></td><td>列表包括：<br/>&nbsp;&nbsp;Credit<br/>&nbsp;&nbsp;Mortgage</td></tr>"));
	}
}
