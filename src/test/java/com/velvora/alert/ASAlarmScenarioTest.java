/*
 * Runs a three-model alarm scenario for customer AC1 against committed rows. setUp inserts a user,
 * customer, code item, scenario, argument query, models and library entries. The tests build
 * ASAlarmScenario, trigger models and count the ALARM_RECORD and ALARM_LOG rows it writes. Because
 * the scenario commits, tearDown deletes every inserted row and commits, and JUnit runs it before
 * DBTest's rollback.
 */
package com.velvora.alert;

import static org.junit.Assert.*;

import com.velvora.DBTest;
import com.velvora.TestDB;
import com.velvora.context.ASUser;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * The scenario commits its records, so the rows are removed again after each test.
 */
public class ASAlarmScenarioTest extends DBTest {
	private ASUser user;

	@Before
	public void setUp() throws Exception {
		// The argument query returns CustomerName from CUSTOMER_INFO and a constant 'big' for
		// CustomerSize; the LoanMethod item's attribute is the expression 'review ' +
		// '#{CustomerName}'.
		TestDB.exec(Sqlca, "insert into USER_INFO values('alarm-u','Alarm User','org1','pw')",
				"insert into CUSTOMER_INFO values('AC1','ACME')",
				"insert into CODE_LIBRARY(CodeNo,ItemNo,ItemName,ItemAttribute) values('LoanMethod','01','Review','''review '' + ''#{CustomerName}''')",
				"insert into ALARM_SCENARIO values('SC1','Scenario','desc','Customer')",
				"insert into ALARM_ARGS values('SC1','A1','CustomerName,CustomerSize','select CustomerName,''big'' from CUSTOMER_INFO where CustomerID=''#{Customer}''','1','1')",
				"insert into ALARM_MODEL values('M1','03','Name','d','iif(''#{CustomerName}'' = ''ACME'', 0, 1)'),"
						+ "('M2','02','Demo','d','com.velvora.alert.AlarmDealDemo'),('M3','03','Small','d','1')",
				"insert into ALARM_LIBRARY values('SC1','M1','01',null,'1',null,'1'),('SC1','M2','01',null,'2','###off','1'),"
						+ "('SC1','M3','01',null,'3','''#{CustomerSize}'' = ''small''','1')");
		user = new ASUser("alarm-u", "pw", Sqlca);
	}

	@After
	public void tearDown() throws Exception {
		// ALARM_LOG goes first because its subquery finds the scenario's rows through
		// ALARM_RECORD, which is deleted next.
		TestDB.exec(Sqlca, "delete from ALARM_LOG where RecordNo in (select RecordNo from ALARM_RECORD where ScenarioID='SC1')",
				"delete from ALARM_RECORD where ScenarioID='SC1'", "delete from ALARM_SCENARIO where ScenarioID='SC1'",
				"delete from ALARM_ARGS where ScenarioID='SC1'", "delete from ALARM_LIBRARY where ScenarioID='SC1'",
				"delete from ALARM_MODEL where AlarmModelNo in ('M1','M2','M3')", "delete from CUSTOMER_INFO where CustomerID='AC1'",
				"delete from CODE_LIBRARY where CodeNo='LoanMethod'", "delete from USER_INFO where UserID='alarm-u'");
		Sqlca.conn.commit();
	}

	private String count(String sTable) throws Exception {
		// ALARM_LOG rows are tied to the scenario through RecordNo; the other tables carry
		// ScenarioID directly.
		return Sqlca.getString("select count(*) from " + sTable + (sTable.equals("ALARM_LOG")
				? " where RecordNo in (select RecordNo from ALARM_RECORD where ScenarioID='SC1')" : " where ScenarioID='SC1'"));
	}

	@Test
	public void triggersTheModelsAndRecordsTheRun() throws Exception {
		ASAlarmScenario scenario = new ASAlarmScenario("SC1", "Customer", "AC1", Sqlca, user, false);
		// M3 is expected to be left out: its library condition compares CustomerSize with 'small',
		// and the argument query yields 'big'.
		assertArrayEquals(new String[] { "M1", "M2" }, scenario.getModelKeys());
		assertEquals("ACME", scenario.getArgValue("CustomerName"));
		// The item attribute evaluates to "review ACME", joined to code 01 by $.
		assertEquals("01$review ACME", scenario.triggerAlarm("M1", Sqlca));
		assertTrue(scenario.triggerAlarm("M2", Sqlca).startsWith("99$"));
		scenario.writeAlarmLog("M3", "ACME's tip", "01", Sqlca);
		// Three rows, one for each of the two triggered models plus the explicit M3 entry.
		assertEquals("3", count("ALARM_LOG"));
		scenario.updateRecord(Sqlca);
		String[] sRecord = Sqlca.getStringMatrix("select AlarmResult,RecordEndTime,AlarmUserID from ALARM_RECORD where ScenarioID='SC1'")[0];
		assertEquals("01", sRecord[0]);
		assertNotNull(sRecord[1]);
		assertEquals("alarm-u", sRecord[2]);
		// A second run for the same object leaves one record and no log rows, so a new run
		// replaces the earlier one.
		new ASAlarmScenario("SC1", "Customer", "AC1", Sqlca, user, false);
		assertEquals("1", count("ALARM_RECORD"));
		assertEquals("0", count("ALARM_LOG"));
	}

	@Test
	public void oneStepModeWritesNothing() throws Exception {
		// With true as the last argument, triggering still returns its result, but neither table
		// gets rows.
		ASAlarmScenario scenario = new ASAlarmScenario("SC1", "Customer", "AC1", Sqlca, user, true);
		assertEquals("01$review ACME", scenario.triggerAlarm("M1", Sqlca));
		assertEquals("0", count("ALARM_RECORD"));
		assertEquals("0", count("ALARM_LOG"));
	}
}
