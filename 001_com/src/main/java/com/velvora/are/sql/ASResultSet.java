package com.velvora.are.sql;

import java.io.InputStream;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.Statement;

/**
 * 可滚动的结果集
 */
public class ASResultSet {
	private ResultSet rs;

	public ASResultSet(ResultSet rs) {
		this.rs = rs;
	}

	public boolean next() throws Exception { return rs.next(); }

	public boolean first() throws Exception { return rs.first(); }

	public boolean last() throws Exception { return rs.last(); }

	public int getRow() throws Exception { return rs.getRow(); }

	/**
	 * 记录数，不改变当前位置
	 */
	public int getRowCount() throws Exception {
		int iRow = rs.getRow();
		int iCount = rs.last() ? rs.getRow() : 0;
		if (iRow > 0) rs.absolute(iRow);
		else rs.beforeFirst();
		return iCount;
	}

	public String getString(int iColumn) throws Exception { return rs.getString(iColumn); }

	public String getString(String sColumn) throws Exception { return rs.getString(sColumn); }

	/**
	 * 同getString，null返回""
	 */
	public String getStringValue(int iColumn) throws Exception { return nvl(rs.getString(iColumn)); }

	public String getStringValue(String sColumn) throws Exception { return nvl(rs.getString(sColumn)); }

	private static String nvl(String sValue) { return sValue == null ? "" : sValue; }

	public int getInt(int iColumn) throws Exception { return rs.getInt(iColumn); }

	public int getInt(String sColumn) throws Exception { return rs.getInt(sColumn); }

	public double getDouble(int iColumn) throws Exception { return rs.getDouble(iColumn); }

	public double getDouble(String sColumn) throws Exception { return rs.getDouble(sColumn); }

	public BigDecimal getBigDecimal(String sColumn) throws Exception { return rs.getBigDecimal(sColumn); }

	public BigDecimal getBigDecimal(String sColumn, int iScale) throws Exception { return scale(rs.getBigDecimal(sColumn), iScale); }

	public BigDecimal getBigDecimal(int iColumn, int iScale) throws Exception { return scale(rs.getBigDecimal(iColumn), iScale); }

	private static BigDecimal scale(BigDecimal bdValue, int iScale) {
		return bdValue == null ? null : bdValue.setScale(iScale, RoundingMode.HALF_UP);
	}

	public InputStream getBinaryStream(String sColumn) throws Exception { return rs.getBinaryStream(sColumn); }

	public ResultSetMetaData getMetaData() throws Exception { return rs.getMetaData(); }

	public int getColumnCount() throws Exception { return rs.getMetaData().getColumnCount(); }

	public String getColumnName(int iColumn) throws Exception { return rs.getMetaData().getColumnLabel(iColumn); }

	public int getColumnIndex(String sColumn) throws Exception { return rs.findColumn(sColumn); }

	public Statement getStatement() throws Exception { return rs.getStatement(); }

	public void close() throws Exception {
		rs.getStatement().close();
	}
}
