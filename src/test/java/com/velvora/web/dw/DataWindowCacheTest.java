/*
 * Tests the cache of column validation rules. setUp commits rules for DV1, DV2 and DV3, and
 * tearDown removes them again. The tests show which rules are loaded, that a loaded list or JSON
 * context is reused by object number even after its rows are deleted, that a failed load is not
 * kept, and which number columns the validator form lists.
 */
package com.velvora.web.dw;

import static org.junit.Assert.*;

import com.velvora.DBTest;
import com.velvora.TestDB;
import com.velvora.awe.ui.validator.datamodel.ColValidateModel;
import com.velvora.awe.ui.validator.datamodel.TagMap;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class DataWindowCacheTest extends DBTest {

	@Before
	public void setUp() throws Exception {
		DWTestData.settings();
		TestDB.exec(Sqlca, "insert into DATAOBJECT_COL_VALID(DONO,ColName,ValidatorName,Param1,Param2,IsInUse,UseStatus) values"
				+ "('DV1','BusinessSum','number','0',null,'1','edit'),('DV1','SerialNo','required',null,null,'0','edit'),"
				+ "('DV2','SerialNo','regex','^DB\\\\d{6}$',null,'1','all'),('DV2','BusinessSum','range','1000','5000000','1','all'),"
				+ "('DV3','SerialNo','required',null,null,'1','edit')");
		// The rules are committed, not left in the test transaction, so tearDown must delete them
		// explicitly.
		Sqlca.conn.commit();
	}

	@After
	public void tearDown() throws Exception {
		// The rollback comes first so that uncommitted work from a test is discarded before the
		// committed rules are deleted.
		Sqlca.conn.rollback();
		Sqlca.executeSQL("delete from DATAOBJECT_COL_VALID where DONO in ('DV1','DV2','DV3')");
		Sqlca.conn.commit();
	}

	@Test
	public void loadsTheRulesInUseOnceAndCachesThem() throws Exception {
		// DV1 has two rows, but the SerialNo rule has IsInUse '0', so only the BusinessSum rule is
		// loaded.
		ArrayList<ColValidateModel> rules = DataWindowCache.getDWColMap("DV1");
		assertEquals(1, rules.size());
		assertEquals("BusinessSum", rules.get(0).colName);
		assertEquals("number", rules.get(0).validatorName);
		assertEquals("0", rules.get(0).params[0]);
		// The rows are deleted and committed, yet the same list instance comes back, so the second
		// call does not read the table.
		Sqlca.executeSQL("delete from DATAOBJECT_COL_VALID where DONO='DV1'");
		Sqlca.conn.commit();
		assertSame(rules, DataWindowCache.getDWColMap("DV1"));
		// An object number with no rules yields an empty list, not null.
		assertTrue(DataWindowCache.getDWColMap("DV-none").isEmpty());
		assertSame(DataWindowCache.getInstance(), DataWindowCache.getInstance());
	}

	@Test
	public void aFailedLoadIsNotCached() throws Exception {
		// With DataSource pointing at a name that does not resolve, the load fails and returns an
		// empty list. After the settings are restored, DV3 is read again and finds its one rule.
		TestDB.settings("DataSource=jdbc/none\n");
		assertTrue(DataWindowCache.getDWColMap("DV3").isEmpty());
		DWTestData.settings();
		assertEquals(1, DataWindowCache.getDWColMap("DV3").size());
	}

	@Test
	public void givesTheValidationContextOfAnObjectAsJson() {
		// The SQL literal '^DB\\d{6}$' is stored as ^DB\d{6}$. The params arrays hold the given
		// values and then null: one value for regex, and two for range (1000 and 5000000).
		String sContext = DataWindowCache.getDWContextString("DataObject", "DV2");
		Map<String, List<String>> mParams = new HashMap<String, List<String>>();
		for (JsonElement rule : JsonParser.parseString(sContext).getAsJsonObject().getAsJsonArray("rules"))
			mParams.put(rule.getAsJsonObject().get("col").getAsString(), new Gson().fromJson(rule.getAsJsonObject().get("params"), List.class));
		assertEquals(Arrays.asList("^DB\\d{6}$", null), mParams.get("SerialNo").subList(0, 2));
		assertEquals(Arrays.asList("1000", "5000000", null), mParams.get("BusinessSum").subList(0, 3));
		// The JSON string itself is cached, not rebuilt on each call.
		assertSame(sContext, DataWindowCache.getDWContextString("DataObject", "DV2"));
	}

	@Test
	public void validatorFormListsTheNumberColumnsInLowerCase() throws Exception {
		DWJQueryForm form = new DWJQueryForm(DWTestData.dataObject(Sqlca), new ArrayList<TagMap>());
		// These are the Number columns in library order (3, 4, 6), lower-cased.
		assertEquals(Arrays.asList("businesssum", "balance1", "ratefloat"), form.numberFields);
	}
}
