/*
 * Checks Expression.getExpressionValue on arithmetic, text, comparison, iif and embedded select,
 * and the error level that ExpressionException reports: 1 for malformed text, 2 for values or data
 * that fail.
 */
package com.velvora.amarscript;

import static org.junit.Assert.*;

import com.velvora.DBTest;
import com.velvora.TestDB;

import org.junit.Before;
import org.junit.Test;

public class ExpressionTest extends DBTest {

	@Before
	public void setUp() throws Exception {
		// Exactly one E1 row, so the embedded count in computesWithPrecedence yields 1.
		TestDB.exec(Sqlca, "insert into CODE_LIBRARY(CodeNo,ItemNo,ItemName,SortNo) values('E1','01','Alpha','7')");
	}

	private String value(String sText) throws Exception {
		return Expression.getExpressionValue(sText, Sqlca).toString();
	}

	@Test
	public void computesWithPrecedence() throws Exception {
		assertEquals("14", value("2+3*4"));
		assertEquals("20", value("(2+3)*4"));
		assertEquals("-1.5", value("-3/2"));
		// Evaluated left to right: (10-2)-1 = 7, not 10-(2-1) = 9.
		assertEquals("7", value("10 - 2 - 1"));
		// Once a text operand appears, + joins: 'a'+'b' gives ab, then 1 is appended.
		assertEquals("ab1", value("'a'+'b'+1"));
		assertEquals("it's", value("'it''s'"));
		assertEquals("(x1", value("'(' + 'x' + (select count(*) from CODE_LIBRARY where CodeNo='E1')"));
		assertEquals(1, Expression.getExpressionValue("3>2", Sqlca).intValue());
		// Comparisons count as 1 or 0 here: 1 + 1 + 0 = 2.
		assertEquals("2", value("(1<2)+(2>=2)+(1=2)"));
	}

	@Test
	public void comparesAndChooses() throws Exception {
		assertEquals("true", value("'b' > 'a' and not 1 = 2"));
		assertEquals("true", value("1 <> 2 and 2 != 3 and 2 == 2 and 2 <= 2"));
		// '01' = 1 is true, so text and number compare by value.
		assertEquals("true", value("1 > 2 or '01' = 1"));
		assertEquals("A", value("iif(85 >= 80, 'A', iif(85 >= 60, 'B', 'C'))"));
		// The untaken branch holds 1/0, which raises level 2 on its own, so a pass shows that iif
		// does not evaluate it.
		assertEquals("C", value("iif(false, 1/0, 'C')"));
	}

	@Test
	public void raisesLevelOneForBadTextAndTwoForBadData() throws Exception {
		assertEquals(1, levelOf("2 +* 3"));
		assertEquals(1, levelOf("foo(1)"));
		assertEquals(1, levelOf("(1+2"));
		assertEquals(2, levelOf("'abc' * 2"));
		assertEquals(2, levelOf("1/0"));
		assertEquals(2, levelOf("select ItemName from CODE_LIBRARY where CodeNo='none'"));
	}

	private int levelOf(String sText) throws Exception {
		try {
			Expression.getExpressionValue(sText, Sqlca);
		} catch (ExpressionException e) {
			return e.getErrorLevel();
		}
		// fail throws AssertionError, which the catch above does not take; the return only
		// satisfies the compiler.
		fail("no exception for " + sText);
		return 0;
	}
}
