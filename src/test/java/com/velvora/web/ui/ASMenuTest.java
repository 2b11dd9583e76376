/*
 * Builds the menu script from MainMenu code items in CODE_LIBRARY. SortNo sets the level: two
 * digits for the top level and four more for each level below. Each entry lists SortNo, name, 0,
 * path and a flag that is 1 when children follow. An optional condition limits which items are
 * used.
 */
package com.velvora.web.ui;

import static org.junit.Assert.*;

import com.velvora.DBTest;
import com.velvora.TestDB;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;

public class ASMenuTest extends DBTest {

	@Before
	public void setUp() throws Exception {
		TestDB.exec(Sqlca, "insert into CODE_LIBRARY(CodeNo,ItemNo,ItemName,ItemDescribe,SortNo) values"
				+ "('MainMenu','m1','Customers','/cust','01'),('MainMenu','m11','List','/cust/list','010001'),"
				+ "('MainMenu','m111','Detail','/d','0100010001'),('MainMenu','m2','Reports','/rep','02')");
	}

	@Test
	public void buildsThreeLevelsBySortNo() throws Exception {
		// 01, 010001 and 0100010001 nest three deep under amarMenu[0]. 02 has no children, so its
		// flag is 0.
		assertEquals(Arrays.asList("<script language=javascript> ",
				"amarMenu[0]=new Array('01','Customers',0,'/cust',1);",
				"amarMenu[0][5]=new Array();",
				"amarMenu[0][5][0]=new Array('010001','List',0,'/cust/list',1);",
				"amarMenu[0][5][0][5]=new Array();",
				"amarMenu[0][5][0][5][0]=new Array('0100010001','Detail',0,'/d',0);",
				"amarMenu[1]=new Array('02','Reports',0,'/rep',0);",
				"</script> "), ASMenu.genMenu_old(null, Sqlca));
		// Filtering to m2 leaves one entry plus the opening and closing script lines.
		assertEquals(3, ASMenu.genMenu_old("ItemNo in ('m2')", Sqlca).size());
	}

	@Test
	public void listsTheMenuWithAndWithoutRights() throws Exception {
		// genMenu lists the same four items in six lines, two fewer than genMenu_old.
		assertEquals(6, ASMenu.genMenu(null, Sqlca).size());
		assertEquals(Arrays.asList("<script language=javascript> ", "amarMenu[0]=new Array('02','Reports',0,'/rep',0);", "</script> "),
				ASMenu.genMenu("ItemNo in ('m2')", Sqlca));
	}
}
