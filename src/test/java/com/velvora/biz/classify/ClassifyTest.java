/*
 * Exercises the classification chain of Classify on a small fixture: evaluation model CE1 has two
 * items whose values feed the condition groups of classification model CLM1. Each test builds a
 * classification through the helper and overwrites its stored item values. It then either runs the
 * whole chain with classify() or steps through it by hand with getFirstStage, nextStage and
 * lastStage. The chain starts in the Overdue group at status S0 and must end on the DONE action.
 * Any other end raises ConditionException carrying the group where it stopped.
 */
package com.velvora.biz.classify;

import static org.junit.Assert.*;

import com.velvora.DBTest;
import com.velvora.TestDB;
import com.velvora.config.ASConfigure;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class ClassifyTest extends DBTest {
	/**
	 * NextAction that closes a chain; both successful transitions of CLASSIFY_MODEL name it, and
	 * the failing tests end on other actions.
	 */
	private static final String DONE = "分类完成";

	@Before
	public void setUp() throws Exception {
		// Dropping the cached code set makes the OverdueGroup and GuarGroup codes inserted below
		// load from this fixture rather than from whatever an earlier test cached.
		ASConfigure.setSysConfig("ASCodeSet", null);
		// Item 1 computes '02' whenever customer C9 has a due bill, which the single
		// BUSINESS_DUEBILL row ensures. OverdueGroup codes keep their condition in ItemDescribe:
		// '01' holds only for customer C9, while '02' always holds. Transition '09' leads to
		// action Unknown for the failing chain.
		TestDB.exec(Sqlca, "insert into EVALUATE_CATALOG(ModelNo,ModelDescribe) values('CE1','CLM1')",
				"insert into EVALUATE_MODEL(ModelNo,ItemNo,DisplayNo,ValueType,ValueCode,ValueMethod,EvaluateMethod,ItemAttribute) values"
						+ "('CE1','1','1','String','OverdueGroup','iif((select count(*) from BUSINESS_DUEBILL where CustomerID=''#CustomerID'') > 0, ''02'', ''01'')',null,'Overdue'),"
						+ "('CE1','2','2','String','GuarGroup',null,'flag','Guarantee')",
				"insert into CLASSIFY_CATALOG(ModelNo,ModelDescribe,ModelAttribute) values('CLM1','Overdue','S0')",
				"insert into CLASSIFY_MODEL(ModelNo,GroupNo,ConditionNo,Status,NextStatus,NextAction) values"
						+ "('CLM1','Overdue','02','S0','S1','Guarantee'),('CLM1','Guarantee','01,02','S1','Special','" + DONE + "'),"
						+ "('CLM1','Overdue','01','S0','Normal','" + DONE + "'),('CLM1','Overdue','09','S0','S9','Unknown')",
				"insert into CODE_CATALOG(CodeNo) values('OverdueGroup'),('GuarGroup'),('" + DONE + "')",
				"insert into CODE_LIBRARY(CodeNo,ItemNo,ItemName,ItemDescribe) values"
						+ "('OverdueGroup','01','Current','''#CustomerID'' = ''C9'''),('OverdueGroup','02','Overdue','1 = 1'),"
						+ "('GuarGroup','01','Secured',null),('GuarGroup','02','Unsecured',null)",
				"insert into BUSINESS_DUEBILL(SerialNo,CustomerID) values('D1','C9')");
	}

	@After
	public void tearDown() throws Exception {
		// Cleared again so later tests never see this fixture's codes in the cache.
		ASConfigure.setSysConfig("ASCodeSet", null);
	}

	/**
	 * Creates a May classification for C9, sets item 2 to '02' and item 1 to the argument, then
	 * reads the record back so the returned Classify holds those values.
	 */
	private Classify newClassify(String sOverdue) throws Exception {
		String sSerialNo = Classify.newClassify("Customer", "C9", "2024/05", "CE1", "2024/05/31", "org1", "u1", Sqlca);
		Sqlca.executeSQL("update CLASSIFY_DATA set ItemValue='02' where SerialNo='" + sSerialNo + "' and ItemNo='2'");
		Sqlca.executeSQL("update CLASSIFY_DATA set ItemValue='" + sOverdue + "' where SerialNo='" + sSerialNo + "' and ItemNo='1'");
		return new Classify("Customer", "C9", sSerialNo, Sqlca);
	}

	@Test
	public void classifiesAlongTheModelToTheEnd() throws Exception {
		Classify classify = newClassify("01");
		// Only a constant the classification knows is accepted; an unknown name returns false.
		assertTrue(classify.setConstantValue("CustomerID", "C9"));
		assertFalse(classify.setConstantValue("Nothing", "x"));
		// getValue re-runs item 1's value method. C9 has one due bill, so 1 > 0 and the stored
		// '01' becomes '02'.
		classify.getValue();
		assertEquals("02", Sqlca.getString("select ItemValue from CLASSIFY_DATA where SerialNo='" + classify.SerialNo + "' and ItemNo='1'"));
		// Overdue '02' moves S0 to S1 and on to Guarantee. There the stored '02' is one of
		// '01,02', giving Special and DONE. FirstResult keeps the first status and SecondResult
		// the final one.
		classify.classify();
		assertArrayEquals(new String[] { "S1", "Special" },
				Sqlca.getStringMatrix("select FirstResult,SecondResult from CLASSIFY_RECORD where SerialNo='" + classify.SerialNo + "'")[0]);
		assertEquals("Unsecured", classify.getItemDisplayValue("2"));
		assertTrue(Classify.existClassify("Customer", "C9", "2024/05", "CE1", Sqlca));
		// Deleting by serial number removes the record and its CLASSIFY_DATA rows, as the checks
		// below expect.
		Classify.deleteClassify("Customer", "C9", classify.SerialNo, Sqlca);
		assertFalse(Classify.existClassify("Customer", "C9", "2024/05", "CE1", Sqlca));
		assertEquals("0", Sqlca.getString("select count(*) from CLASSIFY_DATA where SerialNo='" + classify.SerialNo + "'"));
	}

	@Test
	public void aChainThatEndsElsewhereRaisesAndSavesNothing() throws Exception {
		// classify() uses the stored values without re-running value methods, otherwise '09' would
		// have turned into '02'; '09' leads to S9 and action Unknown.
		Classify classify = newClassify("09");
		try {
			classify.classify();
			fail("the chain did not end on " + DONE);
		} catch (ConditionException e) {
			assertEquals("Unknown", e.getMessage());
		}
		// An aborted chain leaves no final result saved.
		assertNull(Sqlca.getString("select SecondResult from CLASSIFY_RECORD where SerialNo='" + classify.SerialNo + "'"));
		// "2" is no entry of the list "01,02"
		classify = newClassify("02");
		// Item 2's condition list has no match for '2', so the chain halts in the Guarantee group
		// and the exception names that group.
		Sqlca.executeSQL("update CLASSIFY_DATA set ItemValue='2' where SerialNo='" + classify.SerialNo + "' and ItemNo='2'");
		try {
			classify.classify();
			fail("the chain did not end on " + DONE);
		} catch (ConditionException e) {
			assertEquals("Guarantee", e.getMessage());
		}
	}

	@Test
	public void walksStepByStepFromTheFirstCondition() throws Exception {
		Classify classify = newClassify("02");
		// Under C8, code '01' ('C8' = 'C9') fails and only '02' ('1 = 1') holds.
		classify.setConstantValue("CustomerID", "C8");
		ConditionGroup first = classify.getFirstStage();
		assertEquals("OverdueGroup", first.GroupNo);
		assertEquals("02", first.DefaultChoose);
		assertEquals("02", first.getTrueCondition(classify.getConstantList()));
		// Under C9 both conditions hold and '01' is returned, so the first matching code wins.
		classify.setConstantValue("CustomerID", "C9");
		assertEquals("01", first.getTrueCondition(classify.getConstantList()));
		// nextStage follows the stored choice '02', not the '01' just computed: Overdue '02' gives
		// S1 and the group of the Guarantee item.
		ConditionGroup second = classify.nextStage(first);
		assertEquals("GuarGroup", second.GroupNo);
		assertEquals("S1", second.Status);
		assertTrue(classify.existStage());
		ConditionGroup last = classify.nextStage(second);
		assertEquals(DONE, last.GroupNo);
		assertEquals("Special", last.Status);
		// lastStage hands back earlier stages newest first; once first is returned none remain.
		assertSame(second, classify.lastStage());
		assertSame(first, classify.lastStage());
		assertFalse(classify.existStage());
	}

	@Test
	public void shortFormClassifiesBusinessAndDeletesByMonth() throws Exception {
		// The short form takes no object type; the test expects BusinessType and one data row for
		// each of CE1's two items.
		String sSerialNo = Classify.newClassify("BD1", "2024/05", "CE1", "2024/05/31", "org1", "u1", Sqlca);
		assertTrue(Classify.existClassify("BusinessType", "BD1", "2024/05", "CE1", Sqlca));
		assertEquals("2", Sqlca.getString("select count(*) from CLASSIFY_DATA where SerialNo='" + sSerialNo + "'"));
		// This overload picks the classification by month and model and removes its data rows as
		// well.
		Classify.deleteClassify("BusinessType", "BD1", "2024/05", "CE1", Sqlca);
		assertFalse(Classify.existClassify("BusinessType", "BD1", "2024/05", "CE1", Sqlca));
		assertEquals("0", Sqlca.getString("select count(*) from CLASSIFY_DATA where SerialNo='" + sSerialNo + "'"));
	}

	@Test
	public void aNewRecordIsFoundAgainByItsKeys() throws Exception {
		// CS7 has no record yet; the fields set below supply what newRecord writes, and a second
		// read finds the saved model.
		Classify classify = new Classify("Customer", "C7", "CS7", Sqlca);
		classify.AccountMonth = "2024/06";
		classify.ModelNo = "CE1";
		classify.newRecord();
		assertEquals("CE1", new Classify("Customer", "C7", "CS7", Sqlca).ModelNo);
	}
}
