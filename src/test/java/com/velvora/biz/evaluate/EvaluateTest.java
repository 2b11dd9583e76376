/*
 * Checks Evaluate, which scores an object item by item with an evaluation model and maps the total
 * to a result through the catalog's TransformMethod. Model EM1 has two numeric items that add to
 * the score, a string item read from the statement record, and one item with an unparsable value
 * method. Each rating is created with newEvaluate, reopened and evaluated, then compared with
 * EVALUATE_RECORD and EVALUATE_DATA.
 */
package com.velvora.biz.evaluate;

import static org.junit.Assert.*;

import com.velvora.DBTest;
import com.velvora.TestDB;

import java.util.Locale;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class EvaluateTest extends DBTest {
	/**
	 * Captured at construction and restored after each test, since one test changes the default
	 * locale.
	 */
	private final Locale lDefault = Locale.getDefault();

	@Before
	public void setUp() throws Exception {
		// Item 01 yields 10*5 = 50 and scores 50*2 = 100. Item 02 scores 60 once its value exceeds
		// 20. With coefficients 0.5 the total is 100*0.5 + 60*0.5 = 80, which the transform maps
		// to 'A'. Items 03 and 04 have no evaluate method and add nothing.
		TestDB.exec(Sqlca, "insert into CUSTOMER_FSRECORD(CustomerID,ReportDate,ReportScope) values('C1','2024/05','02')",
				"insert into EVALUATE_CATALOG(ModelNo,TransformMethod) values('EM1','iif(#TotalScore >= 80, ''A'', ''B'')')",
				"insert into EVALUATE_MODEL(ModelNo,ItemNo,DisplayNo,ValueType,ValueMethod,EvaluateMethod,Coefficient) values"
						+ "('EM1','01','1','Number','10*5','#ItemValue*2',0.5),"
						+ "('EM1','02','2','Number','select 1 from CUSTOMER_INFO where CustomerID=''none''','iif(#ItemValue > 20, 60, 0)',0.5),"
						+ "('EM1','03','3','String','select ReportScope from CUSTOMER_FSRECORD where CustomerID=''#ObjectNo''',null,1),"
						+ "('EM1','04','4',null,'1/',null,1)");
	}

	@After
	public void tearDown() {
		Locale.setDefault(lDefault);
	}

	@Test
	public void ratesACustomerFromItsModel() throws Exception {
		// a default locale with a decimal comma
		Locale.setDefault(Locale.GERMANY);
		// newEvaluate writes one data row per model item, four here.
		String sSerialNo = Evaluate.newEvaluate("Customer", "C1", "2024/05", "EM1", "2024/05/31", "org1", "u1", Sqlca);
		assertEquals("4", Sqlca.getString("select count(*) from EVALUATE_DATA where SerialNo='" + sSerialNo + "'"));
		// Item 02's value method finds no row, so this stored 30 is the value it scores.
		Sqlca.executeSQL("update EVALUATE_DATA set ItemValue='30' where SerialNo='" + sSerialNo + "' and ItemNo='02'");
		Evaluate evaluate = new Evaluate("Customer", "C1", sSerialNo, Sqlca);
		assertEquals("02", evaluate.ReportScope);
		evaluate.evaluate();
		assertEquals(80.0, evaluate.EvaluateScore, 0.0001);
		assertEquals("A", evaluate.EvaluateResult);
		// Scores are saved with six decimals and a decimal point even under the German default.
		assertArrayEquals(new String[] { "80.000000", "A", "2024/05/31" }, Sqlca.getStringMatrix(
				"select EvaluateScore,EvaluateResult,EvaluateDate from EVALUATE_RECORD where SerialNo='" + sSerialNo + "'")[0]);
		String[][] sData = Sqlca.getStringMatrix("select ItemValue,EvaluateScore from EVALUATE_DATA where SerialNo='" + sSerialNo + "' order by ItemNo");
		assertArrayEquals(new String[] { "50", "100.000000" }, sData[0]);
		// a value method with no row (level 2) keeps the stored value
		assertArrayEquals(new String[] { "30", "60.000000" }, sData[1]);
		// The string item takes ReportScope '02' from the customer's statement record.
		assertEquals("02", sData[2][0]);
		evaluate.close();
	}

	@Test
	public void findsAndDeletesEvaluations() throws Exception {
		String sSerialNo = Evaluate.newEvaluate("Customer", "C1", "2024/05", "EM1", "2024/05/31", "org1", "u1", Sqlca);
		assertTrue(Evaluate.existEvaluate("Customer", "C1", "2024/05", "EM1", Sqlca));
		// existEvaluate matches the month too: April has no rating.
		assertFalse(Evaluate.existEvaluate("Customer", "C1", "2024/04", "EM1", Sqlca));
		Evaluate.deleteEvaluate("Customer", "C1", sSerialNo, Sqlca);
		assertFalse(Evaluate.existEvaluate("Customer", "C1", "2024/05", "EM1", Sqlca));
		assertEquals("0", Sqlca.getString("select count(*) from EVALUATE_DATA where SerialNo='" + sSerialNo + "'"));
		try {
			new Evaluate("Customer", "C1", sSerialNo, Sqlca);
			fail("a deleted evaluation was read");
		} catch (EvaluateException e) {
			// Reading a deleted rating fails with error level 1.
			assertEquals(1, e.getErrorLevel());
		}
		sSerialNo = Evaluate.newEvaluate("Customer", "C1", "2024/06", "EM1", "2024/06/30", "org1", "u1", Sqlca);
		// This overload deletes by month and model and clears the data rows as well.
		Evaluate.deleteEvaluate("Customer", "C1", "2024/06", "EM1", Sqlca);
		assertFalse(Evaluate.existEvaluate("Customer", "C1", "2024/06", "EM1", Sqlca));
		assertEquals("0", Sqlca.getString("select count(*) from EVALUATE_DATA where SerialNo='" + sSerialNo + "'"));
	}

	@Test
	public void aValueMethodThatIsNoExpressionAbortsTheRating() throws Exception {
		String sSerialNo = Evaluate.newEvaluate("Customer", "C1", "2024/05", "EM1", "2024/05/31", "org1", "u1", Sqlca);
		// With ValueType Number, item 04's '1/' is evaluated as an expression; left null in the
		// first test, it did not stop the rating. The model is read at evaluation time, so this
		// change after newEvaluate counts.
		Sqlca.executeSQL("update EVALUATE_MODEL set ValueType='Number' where ItemNo='04'");
		try {
			new Evaluate("Customer", "C1", sSerialNo, Sqlca).evaluate();
			fail("a bad value method was accepted");
		} catch (com.velvora.amarscript.ExpressionException e) {
			assertEquals(1, e.getErrorLevel());
		}
		// The aborted rating leaves EvaluateResult unset.
		assertNull(Sqlca.getString("select EvaluateResult from EVALUATE_RECORD where SerialNo='" + sSerialNo + "'"));
	}
}
