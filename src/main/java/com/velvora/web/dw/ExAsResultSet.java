/*
 * Wraps a string matrix as an ASResultSet. fill copies each row into a CachedRowSet whose VARCHAR
 * columns are named C1, C2 and so on, and next guards against stepping on an empty or exhausted
 * set.
 */
package com.velvora.web.dw;

import com.velvora.are.sql.ASResultSet;

import java.sql.SQLException;
import java.sql.Types;

import javax.sql.rowset.CachedRowSet;
import javax.sql.rowset.RowSetMetaDataImpl;
import javax.sql.rowset.RowSetProvider;

/**
 * 二维数组(行 x 列)上的结果集，其下为以数组填充的CachedRowSet
 */
public class ExAsResultSet extends ASResultSet {
	private static final long serialVersionUID = 1L;

	public ExAsResultSet(String[][] data) throws SQLException {
		super(fill(data));
	}

	/**
	 * 越过最后一行(或没有行)后next()仍返回false
	 */
	public boolean next() throws SQLException {
		// size() is checked first, so on an empty set neither isAfterLast nor super.next is
		// reached.
		return ((CachedRowSet) getRS()).size() > 0 && !getRS().isAfterLast() && super.next();
	}

	private static CachedRowSet fill(String[][] data) throws SQLException {
		// The first row fixes the column count, and with no rows there is one column. A shorter
		// later row throws ArrayIndexOutOfBoundsException; a longer one has its extra values
		// dropped.
		int iColumns = data.length > 0 ? data[0].length : 1;
		RowSetMetaDataImpl md = new RowSetMetaDataImpl();
		md.setColumnCount(iColumns);
		for (int i = 1; i <= iColumns; i++) {
			md.setColumnName(i, "C" + i);
			md.setColumnType(i, Types.VARCHAR);
		}
		CachedRowSet crs = RowSetProvider.newFactory().createCachedRowSet();
		crs.setMetaData(md);
		for (String[] sRow : data) {
			crs.last(); //新行插在当前行之后
			crs.moveToInsertRow();
			for (int i = 0; i < iColumns; i++) crs.updateString(i + 1, sRow[i]);
			crs.insertRow();
			crs.moveToCurrentRow();
		}
		// Rewinds so that the first next() lands on row one.
		crs.beforeFirst();
		return crs;
	}
}
