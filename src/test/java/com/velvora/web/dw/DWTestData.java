/*
 * Builds the shared fixture for the data-window tests. settings() makes a new temporary folder and
 * writes it into the test settings as DWDownloadFilePath. dataObject() inserts a catalog query,
 * seven column definitions, a two-item code list and three contract rows, all for customer DWC,
 * and then builds DO1 from them in the caller's transaction.
 */
package com.velvora.web.dw;

import com.velvora.TestDB;
import com.velvora.are.sql.Transaction;

import java.nio.file.Files;
import java.nio.file.Path;

/**
 * The data object DO1 over BUSINESS_CONTRACT, and the settings of the web application with DWDownloadFilePath in a
 * temporary folder.
 */
public class DWTestData {
	/**
	 * Replaced on every settings() call, so each call gets a new, empty folder; earlier folders
	 * are left on disk.
	 */
	public static Path pDownload;

	public static void settings() throws Exception {
		pDownload = Files.createTempDirectory("download");
		TestDB.settings("DWDownloadFilePath=" + pDownload + "\n");
	}

	/**
	 * Library rows 1 to 7 follow the order of the catalog's select list. BusinessSum, Balance1 and
	 * RateFloat are the only Number columns, and VouchType is the only column with a code source,
	 * whose codes 01 and 02 match the inserted CODE_LIBRARY items.
	 */
	public static ASDataObject dataObject(Transaction Sqlca) throws Exception {
		TestDB.exec(Sqlca, "insert into DATAOBJECT_CATALOG values('DO1','Contracts',"
				+ "'select SerialNo,CustomerID,BusinessSum,Balance1,PutOutDate,RateFloat,VouchType from BUSINESS_CONTRACT where CustomerID=? order by SerialNo')",
				"insert into DATAOBJECT_LIBRARY values"
						+ "('DO1',1,'SerialNo','Contract','String','1','1','1','1','','1','1','1',null),"
						+ "('DO1',2,'CustomerID','Customer','String','0','1','1','1','','1','1','1',null),"
						+ "('DO1',3,'BusinessSum','Sum','Number','1','3','2','2','(yuan)','1','0','1',null),"
						+ "('DO1',4,'Balance1','Balance','Number','1','3','12','3','万元','1','1','0',null),"
						+ "('DO1',5,'PutOutDate','Put out','String','1','2','3','1','x(征信 M)','1','0','1',null),"
						+ "('DO1',6,'RateFloat','Float','Number','1','3','5','4','%','3','0','0',null),"
						+ "('DO1',7,'VouchType','Vouch','String','1','1','1','1','','2','0','1','Code:VouchType')",
				"insert into CODE_LIBRARY(CodeNo,ItemNo,ItemName,SortNo) values('VouchType','01','Credit','1'),('VouchType','02','Mortgage','2')",
				"insert into BUSINESS_CONTRACT(SerialNo,CustomerID,BusinessSum,Balance1,PutOutDate,RateFloat,VouchType) values"
						+ "('C001','DWC',1000.5,10.123,'2024/01/02',1,'01'),('C002','DWC',2000,20.5,'2024/02/03',2,'02'),"
						+ "('C003','DWC',3000,30,'2024/03/04',3,'01')");
		return new ASDataObject("DO1", Sqlca);
	}
}
