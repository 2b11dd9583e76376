/*
 * Tests the page-generation classes. They parse marked code areas, fill model templates with
 * page-definition values and query results, compose a control from source tables and files, read
 * and save pages, and write a page from its model. setUp makes a temporary server root and inserts
 * a user, a page registered with DO1 and model M1, a component path and code items. Each test
 * writes only the files it needs under that root.
 */
package com.velvora.web.jspgen;

import static org.junit.Assert.*;

import com.velvora.DBTest;
import com.velvora.TestDB;
import com.velvora.context.ASUser;

import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.SQLSyntaxErrorException;

import org.junit.Before;
import org.junit.Test;

public class JspGenTest extends DBTest {
	/**
	 * The page has two code areas, the first editable and the second not. The first one's text
	 * contains a quote, and the save test shows it is stored unchanged.
	 */
	private static final String PAGE = "<%/*~BEGIN~[Editable=true;CodeAreaID=Main;Describe=main part;]~*/%>code'1<%/*~END~*/%>\n"
			+ "<%/*~BEGIN~[Editable=false;CodeAreaID=Foot;Describe=foot;]~*/%>code2<%/*~END~*/%>";
	private ASUser user;
	private Path pRoot;

	@Before
	public void setUp() throws Exception {
		pRoot = Files.createTempDirectory("server");
		TestDB.exec(Sqlca, "insert into USER_INFO values('gen','Gen User','org1','pw')",
				"insert into REG_PAGE_DEF values('/p/List.jsp','List page','/p/List.jsp','DO1','M1')",
				"insert into REG_COMP_DEF values('RIConn','Conn','/comp/$ri')",
				"insert into CODE_LIBRARY(CodeNo,ItemNo,ItemName,ItemDescribe) values('Colors','1','Red',null),('Colors','2','Blue',null),"
						+ "('JSPModel','M1',null,'/models/List.jsp')");
		// The user's name, Gen User, is what the CREATOR tag produces.
		user = new ASUser("gen", "pw", Sqlca);
	}

	private Path write(String sPath, String sText) throws Exception {
		Path pFile = pRoot.resolve(sPath);
		// Parent folders are created first because the temporary root starts empty.
		Files.createDirectories(pFile.getParent());
		return Files.write(pFile, sText.getBytes());
	}

	@Test
	public void parsesTheCodePartsOfAPage() {
		ASJsp page = new ASJsp("/p/List.jsp", PAGE);
		assertEquals(2, page.CodeParts.size());
		ASJspCodePart part = (ASJspCodePart) page.CodeParts.get(0);
		assertEquals("code'1", part.sCodeText);
		assertEquals("Main", part.getAttribute("CodeAreaID"));
		assertEquals("main part", part.getAttribute("Describe"));
		// The two areas are Editable=true and then Editable=false, and preview gives falsetrue.
		assertEquals("falsetrue", page.preview());
	}

	@Test
	public void fillsAModelFromThePageDefinitionAndItsQueries() throws Exception {
		// PageName comes from REG_PAGE_DEF and COMPPATH is the RIConn component's path, with $
		// kept literally. The SqlArea repeats its Repeat body once per row, joined by commas, so
		// the names give 'Red','Blue'. A field tag after the Repeat takes the first row's value,
		// ItemNo 1.
		String sModel = "<#PageName#>|<#CREATOR#>|<#COMPPATH#>|<#CompID#>|<#NOW#>|"
				+ "<#SqlArea:select ItemNo,ItemName from CODE_LIBRARY where CodeNo='Colors' order by ItemNo#>"
				+ "[<#Repeat:,#>'<#ItemName#>'<#/Repeat#>] first=<#ItemNo#><#/SqlArea#>|end";
		String sPage = new ASJspGenerate(pRoot.toString(), "/p/List.jsp", user).parseJspModel(sModel, Sqlca, "/p/List.jsp", "RIConn");
		assertTrue(sPage, sPage.matches("List page\\|Gen User\\|/comp/\\$ri\\|RIConn\\|\\d{4}/\\d\\d/\\d\\d [\\d:]{8}\\|\\['Red','Blue'\\] first=1\\|end"));
	}

	@Test
	public void composesAControlFromItsSourceTables() throws Exception {
		Path pButton = write("src/Button.txt", "<b name='[ATTRIBUTE]Name[/ATTRIBUTE]' onclick='[EVENT]click[/EVENT]'>[METHOD]m[/METHOD]"
				+ "[REPEATE][SQL]select ItemName from CODE_LIBRARY where CodeNo='Colors' order by ItemNo[/SQL][REPEATBODY]<i>[VALUE]</i>[/REPEATBODY][/REPEATE]"
				+ "[SUB_CONTROL]ControlID=Js1;ControlType=Javascript;[/SUB_CONTROL][SUB_CONTROL]ControlID=Sub;ControlType=Tab;[/SUB_CONTROL]</b>");
		Path pTab = write("src/Tab.txt", "<tab/>");
		TestDB.exec(Sqlca, "insert into SRC_CLASS values('Btn','" + pButton + "'),('Sub','" + pTab + "')",
				"insert into SRC_ATTR values('Btn','Name','ok')", "insert into SRC_EVENT values('Btn','click','go()')",
				"insert into SRC_METHOD values('Btn','m','function m(){}')");
		ASJspComposer composer = new ASJspComposer(pRoot.toString(), "/p/List.jsp", user);
		// Each ATTRIBUTE, EVENT and METHOD tag is replaced from the SRC_ tables for Btn, and the
		// REPEATBODY is emitted once per SQL row. The Javascript sub-control adds nothing. The Tab
		// sub-control inserts Sub's file followed by CRLF, and the whole result ends with CRLF.
		assertEquals("<b name='ok' onclick='go()'>function m(){}<i>Red</i><i>Blue</i><tab/>\r\n</b>\r\n",
				composer.composeWebControlCodeFromDB(Sqlca, "Btn", "Button"));
		// A null control type yields null, not an empty string.
		assertNull(composer.composeWebControlCodeFromDB(Sqlca, "Btn", null));
		// Each AMARSCRIPT segment is evaluated in place: 1+2 gives 3, and 'x' gives x.
		assertEquals("a3b-x", composer.pretreatExpression(Sqlca, "a[AMARSCRIPT]1+2[/AMARSCRIPT]b-[AMARSCRIPT]'x'[/AMARSCRIPT]"));
	}

	@Test
	public void readsFilesAndSavesCodeUpToTheDescribeColumn() throws Exception {
		Path pFile = write("p/page.jsp", "  text  ");
		// Reading trims the text and ends it with CRLF, so "  text  " becomes "text\r\n".
		assertEquals("text\r\n", ASJspReader.readFileToString(pFile.toString()));
		assertEquals("text\r\n", new ASJspReader(pRoot.toString(), pFile.toString(), user).readFileToString());
		// The save fails with a syntax error that names Describe.
		try {
			ASJspReader.saveASJspToDB(user, new ASJsp("/p/List.jsp", PAGE), Sqlca);
			fail("the code part was saved");
		} catch (SQLSyntaxErrorException e) {
			assertTrue(e.getMessage().contains("Describe"));
		}
		// Even so, the first code part's row was already stored with its text and user.
		assertArrayEquals(new String[] { "code'1", "gen" }, Sqlca.getStringMatrix("select CodeText,InputUser from REG_CODE")[0]);
	}

	@Test
	public void writesThePageFromItsModelAndKeepsABackup() throws Exception {
		write("models/List.jsp", "<#PageName#> by <#CREATOR#>");
		write("p/List.jsp", "old");
		// The page's model M1 maps to /models/List.jsp through CODE_LIBRARY. The filled model
		// replaces the page, and the old content goes to a .BKP file beside it.
		new ASJspWriter(pRoot.toString(), "/p/List.jsp", user).createOrModifyPage(Sqlca);
		assertEquals("List page by Gen User\r\n", Files.readString(pRoot.resolve("p/List.jsp")));
		assertEquals("old", Files.readString(pRoot.resolve("p/List.jsp.BKP")));
	}
}
