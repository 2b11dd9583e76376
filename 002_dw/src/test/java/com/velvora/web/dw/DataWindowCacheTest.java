package com.velvora.web.dw;

import static org.junit.Assert.*;

import com.velvora.DBTest;
import com.velvora.TestDB;
import com.velvora.awe.ui.validator.datamodel.ColValidateModel;
import com.velvora.awe.ui.validator.datamodel.TagMap;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class DataWindowCacheTest extends DBTest {

	@Before
	public void setUp() throws Exception {
		DWTestData.settings();
		TestDB.exec(Sqlca, "insert into DATAOBJECT_COL_VALID(DONO,ColName,ValidatorName,Param1,IsInUse,UseStatus) values"
				+ "('DV1','BusinessSum','number','0','1','edit'),('DV1','SerialNo','required',null,'0','edit'),"
				+ "('DV2','SerialNo','maxlength','32','1','all')");
		Sqlca.conn.commit();
	}

	@After
	public void tearDown() throws Exception {
		Sqlca.conn.rollback();
		Sqlca.executeSQL("delete from DATAOBJECT_COL_VALID where DONO in ('DV1','DV2')");
		Sqlca.conn.commit();
	}

	@Test
	public void loadsTheRulesInUseOnceAndCachesThem() throws Exception {
		ArrayList<ColValidateModel> rules = DataWindowCache.getDWColMap("DV1");
		assertEquals(1, rules.size());
		assertEquals("BusinessSum", rules.get(0).colName);
		assertEquals("number", rules.get(0).validatorName);
		assertEquals("0", rules.get(0).params[0]);
		assertEquals("edit", rules.get(0).useStatus);
		Sqlca.executeSQL("delete from DATAOBJECT_COL_VALID where DONO='DV1'");
		Sqlca.conn.commit();
		assertSame(rules, DataWindowCache.getDWColMap("DV1"));
		assertTrue(DataWindowCache.getDWColMap("DV-none").isEmpty());
		assertSame(DataWindowCache.getInstance(), DataWindowCache.getInstance());
	}

	@Test
	public void givesTheValidationContextOfAnObject() {
		String sContext = DataWindowCache.getDWContextString("DataObject", "DV2");
		assertEquals("{\"objectType\":\"DataObject\",\"objectNo\":\"DV2\",\"rules\":[{\"col\":\"SerialNo\",\"validator\":\"maxlength\",\"param1\":\"32\"}]}", sContext);
		assertSame(sContext, DataWindowCache.getDWContextString("DataObject", "DV2"));
	}

	@Test
	public void validatorFormListsTheNumberColumnsInLowerCase() throws Exception {
		List<TagMap> tags = new ArrayList<TagMap>();
		DWJQueryForm form = new DWJQueryForm(DWTestData.dataObject(Sqlca), tags);
		assertEquals("DO1", form.dono);
		assertSame(tags, form.tagMapList);
		assertEquals(Arrays.asList("businesssum", "balance1", "ratefloat"), form.numberFileds);
	}
}
