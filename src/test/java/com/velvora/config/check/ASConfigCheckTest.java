/*
 * Checks ASConfigCheck for the IndustryType code; since its check query fails, only the base
 * limits written by setBaseConfig can be verified.
 */
package com.velvora.config.check;

import static org.junit.Assert.*;

import com.velvora.DBTest;
import com.velvora.TestDB;

import org.junit.Before;
import org.junit.Test;

/**
 * The check's outer(...) join is Informix SQL that MariaDB refuses, so the check never succeeds here.
 */
public class ASConfigCheckTest extends DBTest {

	@Before
	public void setUp() throws Exception {
		// A and B are top-level items and A01 lies below A; the stale row for Z should be
		// replaced.
		TestDB.exec(Sqlca, "insert into CODE_LIBRARY(CodeNo,ItemNo) values('IndustryType','A'),('IndustryType','B'),('IndustryType','A01')",
				"insert into LIMIT_INFO values('old','IndustryType','Z','x')");
	}

	@Test
	public void setsTheBaseLimitsOfTheTopLevelItems() throws Exception {
		ASConfigCheck check = new ASConfigCheck(Sqlca, "IndustryType");
		// A failed check leaves the result map empty.
		assertFalse(check.getIsSucceed());
		assertTrue(check.getHashValue().isEmpty());
		check.setBaseConfig();
		// Only the top-level items remain: A01 is skipped and the old Z row is gone.
		assertArrayEquals(new String[] { "A", "B" }, Sqlca.getStringArray("select KindItem from LIMIT_INFO where KindCode='IndustryType' order by KindItem"));
		// Each top-level item gets its own serial number.
		assertEquals("2", Sqlca.getString("select count(distinct SerialNo) from LIMIT_INFO where LimitType='基础限额'"));
	}
}
