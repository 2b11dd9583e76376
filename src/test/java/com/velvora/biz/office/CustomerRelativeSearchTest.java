/*
 * Checks CustomerRelativeSearch, which gathers the business of a customer and its relatives into
 * RELABUSINESSINFO. The fixture gives P1 two contracts, one of them fully repaid but with an open
 * due bill. It also has a shareholder S1 to relate to P1.
 */
package com.velvora.biz.office;

import static org.junit.Assert.*;

import com.velvora.DBTest;
import com.velvora.TestDB;

import java.sql.SQLSyntaxErrorException;

import org.junit.Before;
import org.junit.Test;

/**
 * The relationship text reads the column Describe, which MariaDB cannot parse; the search runs up to that query.
 */
public class CustomerRelativeSearchTest extends DBTest {
	private CustomerRelativeSearch search;

	@Before
	public void setUp() throws Exception {
		search = new CustomerRelativeSearch(Sqlca);
		TestDB.exec(Sqlca, "insert into CUSTOMER_INFO values('P1','Parent'),('S1','Shareholder')",
				"insert into BUSINESS_CONTRACT(SerialNo,CustomerID,CreditMode,BusinessType,BusinessSum,Balance1,Balance2,PutOutDate,StatOrgID)"
						+ " values('BC1','P1','01','1010',1000,300,null,'2024/01/02','org9'),('BC2','P1','01','1010',500,0,0,'2024/01/03','org9')",
				"insert into BUSINESS_DUEBILL(SerialNo,RelativeSerialNo2,CustomerID,BusinessType,BusinessSum,Balance1,ActualPutOutDate,StatOrgID)"
						+ " values('BD1','BC2','P1','1010',500,200,'2024/02/01','org8')");
	}

	@Test
	public void deleteEmptiesTheResultAndInitWithoutRelationsAddsNothing() throws Exception {
		// A stale row proves that Delete clears the table before Init.
		Sqlca.executeSQL("insert into RELABUSINESSINFO(SerialNo) values('old')");
		search.Delete();
		search.Init();
		assertEquals("0", Sqlca.getString("select count(*) from RELABUSINESSINFO"));
	}

	@Test
	public void initWritesTheMainCustomersBusinessThenStopsAtTheRelationshipText() throws Exception {
		// One relation from P1 to S1 is enough to start the search.
		Sqlca.executeSQL("insert into CUSTOMER_RELATIVE values('P1','S1','4801','01')");
		try {
			search.Init();
			fail("the relationship query ran");
		} catch (SQLSyntaxErrorException e) {
			assertTrue(e.getMessage().contains("Describe"));
		}
		// Rows written before the failing query stay in place.
		String[][] sRows = Sqlca.getStringMatrix("select BusinessNo,CustomerID,RelativeID,BusinessSum,BalanceSum,PutOutDate,StatOrgID"
				+ " from RELABUSINESSINFO order by BusinessNo");
		assertEquals(2, sRows.length);
		// BC1's null Balance2 still gives a balance of 300. BC2 has zero balance and is absent;
		// its due bill BD1 appears instead with the bill's own date and org. RelativeID is empty
		// for the main customer's business.
		assertArrayEquals(new String[] { "BC1", "P1", "", "1000.000000", "300.000000", "2024/01/02", "org9" }, sRows[0]);
		assertArrayEquals(new String[] { "BD1", "P1", "", "500.000000", "200.000000", "2024/02/01", "org8" }, sRows[1]);
	}
}
