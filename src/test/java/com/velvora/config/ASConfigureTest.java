/*
 * Checks the configuration cache of ASConfigure and the login of ASUser. The code, component,
 * function, role and preference sets are loaded from their tables at servlet start or on first
 * use, then kept. Every set is cleared before and after each test so no test sees another's cache.
 */
package com.velvora.config;

import static org.junit.Assert.*;

import com.velvora.DBTest;
import com.velvora.TestDB;
import com.velvora.are.util.CodeManager;
import com.velvora.config.definition.ASCodeDefinition;
import com.velvora.config.definition.ASCompDefinition;
import com.velvora.config.definition.ASRoleDefinition;
import com.velvora.context.ASUser;
import com.velvora.web.servlet.InitDataServlet;

import java.util.Map;

import javax.servlet.ServletConfig;
import javax.servlet.ServletContext;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class ASConfigureTest extends DBTest {
	private static final String[] SETS = { "ASCodeSet", "ASCompSet", "ASFuncSet", "ASRoleSet", "ASPrefSet" };

	@Before
	public void setUp() throws Exception {
		for (String sSet : SETS) ASConfigure.setSysConfig(sSet, null);
	}

	@After
	public void tearDown() throws Exception {
		for (String sSet : SETS) ASConfigure.setSysConfig(sSet, null);
	}

	@Test
	public void startLoadsTheCodeComponentFunctionAndRoleSets() throws Exception {
		TestDB.exec(Sqlca, "insert into CODE_CATALOG(CodeNo) values('S1')", "insert into CODE_LIBRARY(CodeNo,ItemNo,ItemName) values('S1','01','One')",
				"insert into REG_COMP_DEF values('SComp','Component','/Common/SComp')", "insert into REG_FUNCTION_DEF values('SF1','x')",
				"insert into ROLE_RIGHT values('SR1','RT1')");
		// Committed before the servlet starts; a rollback cannot undo that, so the finally block
		// deletes the rows and commits again.
		Sqlca.conn.commit();
		try {
			// The settings root built with DBChange=0 is what the proxied ServletContext reports
			// as its real path.
			String sRoot = TestDB.settings("DBChange=0\n").toString();
			new InitDataServlet().init(TestDB.proxy(ServletConfig.class, Map.of("getServletContext",
					TestDB.proxy(ServletContext.class, Map.of("getRealPath", sRoot)))));
		} finally {
			TestDB.exec(Sqlca, "delete from CODE_CATALOG where CodeNo='S1'", "delete from CODE_LIBRARY where CodeNo='S1'",
					"delete from REG_COMP_DEF where CompID='SComp'", "delete from REG_FUNCTION_DEF where FunctionID='SF1'", "delete from ROLE_RIGHT where RoleID='SR1'");
			Sqlca.conn.commit();
		}
		// The rows are already deleted, so these values can only come from the sets filled during
		// servlet init.
		assertEquals("One", CodeManager.getItemName("S1", "01", Sqlca));
		assertNotNull(ASConfigure.getSysConfig("ASCompSet", Sqlca).getAttribute("SComp"));
		assertEquals("x", ASConfigure.getSysConfig("ASFuncSet", Sqlca).getAttribute("SF1"));
		assertNotNull(ASConfigure.getSysConfig("ASRoleSet", Sqlca).getAttribute("SR1"));
	}

	@Test
	public void loadsEachSetOnceAndCachesIt() throws Exception {
		TestDB.exec(Sqlca, "insert into CODE_CATALOG(CodeNo) values('C1')",
				"insert into CODE_LIBRARY(CodeNo,ItemNo,ItemName,ItemAttribute,SortNo) values('C1','02','Two','attr2','2')",
				"insert into CODE_LIBRARY(CodeNo,ItemNo,ItemName,SortNo) values('C1','01','One','1')",
				"insert into CODE_LIBRARY(CodeNo,ItemNo,ItemName) values('NOCAT','01','x')",
				"insert into REG_COMP_DEF values('Comp1','Component','/Common/Comp1')",
				"insert into REG_FUNCTION_DEF values('F1',null)",
				"insert into ROLE_RIGHT values('R1','RT1')", "insert into ROLE_RIGHT values('R1','RT2')",
				"insert into USER_PREF_DEF values('P1',' v ')");
		ASCodeDefinition code = (ASCodeDefinition) ASConfigure.getSysConfig("ASCodeSet", Sqlca).getAttribute("C1");
		// Item 01 comes first though inserted after 02, so items follow SortNo.
		assertEquals("01", code.getItem(0).getAttribute("ItemNo"));
		assertEquals("attr2", code.getItemAttribute("02", "ItemAttribute"));
		// Library rows without a CODE_CATALOG entry form no code.
		assertNull(ASConfigure.getSysConfig("ASCodeSet", Sqlca).getAttribute("NOCAT"));
		assertEquals("Two", CodeManager.getItemName("C1", "02", Sqlca));
		assertEquals("/Common/Comp1", ((ASCompDefinition) ASConfigure.getSysConfig("ASCompSet", Sqlca).getAttribute("Comp1")).getAttribute("CompPath"));
		// A null function value reads as an empty string.
		assertEquals("", ASConfigure.getSysConfig("ASFuncSet", Sqlca).getAttribute("F1"));
		assertNotNull(((ASRoleDefinition) ASConfigure.getSysConfig("ASRoleSet", Sqlca).getAttribute("R1")).rights.getAttribute("RT2"));
		// The preference value ' v ' is trimmed.
		assertEquals("v", ASConfigure.getSysConfig("ASPrefSet", Sqlca).getAttribute("P1"));
		Sqlca.executeSQL("delete from CODE_LIBRARY where CodeNo='C1'");
		// After the delete the cached set still answers.
		assertEquals("Two", CodeManager.getItemName("C1", "02", Sqlca));
	}

	@Test
	public void userLogsInOnlyWithItsPassword() throws Exception {
		TestDB.exec(Sqlca, "insert into USER_INFO values('u1','User One','org1','secret')");
		ASUser user = new ASUser("u1", "secret", Sqlca);
		assertEquals("User One", user.UserName);
		assertEquals("org1", user.OrgID);
		// A wrong password and an unknown user must both fail.
		for (String[] sLogin : new String[][] { { "u1", "wrong" }, { "nobody", "secret" } }) {
			try {
				new ASUser(sLogin[0], sLogin[1], Sqlca);
				fail("logged in as " + sLogin[0]);
			} catch (com.velvora.are.ASException e) {
				// Both cases raise ASOrgException, compared by class name.
				assertEquals("com.velvora.context.ASOrgException", e.getClass().getName());
			}
		}
	}
}
