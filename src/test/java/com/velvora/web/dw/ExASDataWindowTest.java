package com.velvora.web.dw;

import static org.junit.Assert.*;

import com.velvora.DBTest;
import com.velvora.awe.control.model.Page;

import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;

public class ExASDataWindowTest extends DBTest {
	private static final String[][] DATA = { { "C'1", "DWC", "1000.5", "", "2024/01/02", "1", "</script>" },
			{ "C2", "DWC", "2000", "20.5", "2024/02/03", "2", "02" }, { "C3", "DWC", "3000", "30", "2024/03/04", "3", "01" } };
	private ExASDataWindow dw;

	@Before
	public void setUp() throws Exception {
		dw = new ExASDataWindow(DATA, new Page(), DWTestData.dataObject(Sqlca), Sqlca);
	}

	@Test
	public void rendersTheArrayOnceWithItsColumnsThenAgainIntoTheSameWindow() throws Exception {
		String sFirst = String.join("", dw.genHTMLDataWindow(""));
		assertTrue(sFirst, sFirst.startsWith("<script type=\"text/javascript\">WindowType='DW';DisplayDONO='DO1';\r\n"
				+ "if(typeof DW=='undefined'){var DW=new Array(),"));
		assertTrue(sFirst.contains("i=DW.length;DW[i]=new Array();DW[i][0]='DO1';\r\n"
				+ "DW[i][1]=new Array(new Array('SerialNo','Contract','String','1'),new Array('CustomerID','Customer','String','0'),"));
		assertTrue(sFirst.contains("DW[i][2]=new Array();\r\nDW[i][2][0]=new Array('C\\'1','DWC',1000.5,null,'2024\\u002F01\\u002F02',1,'\\u003C\\u002Fscript\\u003E');\r\n"));
		assertTrue(sFirst.contains("DW[i][2][2]=new Array('C3','DWC',3000,30,'2024\\u002F03\\u002F04',3,'01');\r\n"));
		assertTrue(sFirst.endsWith("DW[i][3]=DW[i][2].length;\r\n</script>"));
		assertFalse(dw.bFirstInvoke);
		String sNext = String.join("", dw.genHTMLDataWindow(""));
		assertTrue(sNext.startsWith("<script type=\"text/javascript\">WindowType='DW';DisplayDONO='DO1'; i=DW.length;i=i-1;\r\nDW[i][2]=new Array();"));
	}

	@Test
	public void pagesTheRowsWithTheirCounts() throws Exception {
		dw.Style = "1";
		dw.iPageSize = 2;
		dw.iCurPage = 1;
		String sPage = String.join("", new ArrayList<String>(dw.genHTMLDataWindow("")));
		assertTrue(sPage.contains("s_r_c[i]=3;\r\ns_p_s[i]=2;\r\ns_p_c[i]=2;\r\ns_c_p[i]=1;\r\nDW[i][2]=new Array();\r\n"
				+ "DW[i][2][0]=new Array('C3','DWC',3000,30,'2024\\u002F03\\u002F04',3,'01');\r\nDW[i][3]"));
		assertEquals(3, dw.iRowCount);
		assertEquals(2, dw.iPageCount);
		dw.iCurPage = 2; // 越过最后一页
		sPage = String.join("", dw.genHTMLDataWindow(""));
		assertTrue(sPage, sPage.contains("s_r_c[i]=3;\r\ns_p_s[i]=2;\r\ns_p_c[i]=2;\r\ns_c_p[i]=2;\r\nDW[i][2]=new Array();\r\nDW[i][3]"));
	}
}
