/*
 * Wraps a JDBC ResultSet and forwards most calls to it. It adds getters that turn null into empty
 * text, BigDecimal getters rounded to a scale, a row count that restores the cursor, and a close
 * that closes the owning statement. last, first, absolute and beforeFirst need a scrollable result
 * set, such as the ones Transaction.getResultSet creates.
 */
package com.velvora.are.sql;

import com.velvora.are.util.DataConvert;

import java.io.InputStream;
import java.io.Serializable;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;

/**
 * 可滚动的结果集；可序列化，只要其下的结果集可以(如CachedRowSet)
 */
public class ASResultSet implements Serializable {
	private static final long serialVersionUID = 1L;

	private ResultSet rs;

	public ASResultSet(ResultSet rs) {
		this.rs = rs;
	}

	public boolean next() throws SQLException { return rs.next(); }

	public boolean first() throws SQLException { return rs.first(); }

	public boolean last() throws SQLException { return rs.last(); }

	public int getRow() throws SQLException { return rs.getRow(); }

	public ResultSet getRS() { return rs; }

	public boolean wasNull() throws SQLException { return rs.wasNull(); }

	/**
	 * 记录数，不改变当前位置
	 */
	public int getRowCount() throws SQLException {
		// getRow is 0 when the cursor is not on a row, either before the first row or after the
		// last.
		int iRow = rs.getRow();
		// last returns false for an empty set, giving a count of 0; otherwise the last row number
		// is the count.
		int iCount = rs.last() ? rs.getRow() : 0;
		// A saved row of 0 returns the cursor to before the first row, so a cursor that was after
		// the last row also ends up there.
		if (iRow > 0) rs.absolute(iRow);
		else rs.beforeFirst();
		return iCount;
	}

	public String getString(int iColumn) throws SQLException { return rs.getString(iColumn); }

	public String getString(String sColumn) throws SQLException { return rs.getString(sColumn); }

	/**
	 * 同getString，null返回""
	 */
	public String getStringValue(int iColumn) throws SQLException { return DataConvert.toString(rs.getString(iColumn)); }

	public String getStringValue(String sColumn) throws SQLException { return DataConvert.toString(rs.getString(sColumn)); }

	public int getInt(int iColumn) throws SQLException { return rs.getInt(iColumn); }

	public int getInt(String sColumn) throws SQLException { return rs.getInt(sColumn); }

	public double getDouble(int iColumn) throws SQLException { return rs.getDouble(iColumn); }

	public double getDouble(String sColumn) throws SQLException { return rs.getDouble(sColumn); }

	public BigDecimal getBigDecimal(String sColumn) throws SQLException { return rs.getBigDecimal(sColumn); }

	public BigDecimal getBigDecimal(String sColumn, int iScale) throws SQLException { return scale(rs.getBigDecimal(sColumn), iScale); }

	public BigDecimal getBigDecimal(int iColumn, int iScale) throws SQLException { return scale(rs.getBigDecimal(iColumn), iScale); }

	/**
	 * Rounds half up, so 2.345 at scale 2 gives 2.35; null stays null.
	 */
	private static BigDecimal scale(BigDecimal bdValue, int iScale) {
		return bdValue == null ? null : bdValue.setScale(iScale, RoundingMode.HALF_UP);
	}

	public InputStream getBinaryStream(String sColumn) throws SQLException { return rs.getBinaryStream(sColumn); }

	public ResultSetMetaData getMetaData() throws SQLException { return rs.getMetaData(); }

	public int getColumnCount() throws SQLException { return rs.getMetaData().getColumnCount(); }

	/**
	 * Returns the column label, so an alias given with as is used rather than the underlying
	 * column name.
	 */
	public String getColumnName(int iColumn) throws SQLException { return rs.getMetaData().getColumnLabel(iColumn); }

	public int getColumnIndex(String sColumn) throws SQLException { return rs.findColumn(sColumn); }

	public Statement getStatement() throws SQLException { return rs.getStatement(); }

	/**
	 * 关闭结果集的语句；没有语句的(如内存中的CachedRowSet)无需关闭
	 */
	public void close() throws SQLException {
		// Closing the statement also closes its current result set, as JDBC specifies.
		Statement st = rs.getStatement();
		if (st != null) st.close();
	}
}
