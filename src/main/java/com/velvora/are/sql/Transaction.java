/*
 * Wraps one JDBC Connection with auto-commit off. Query helpers return scrollable, read-only
 * ASResultSets; text helpers read their results and close them; update helpers run with or without
 * bound parameters. Only executeSQL2 ever commits, and only when the static iChange is 1, so
 * callers otherwise commit through conn and then call disConnect.
 */
package com.velvora.are.sql;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;

/**
 * 数据库事务：连接不自动提交，由调用者提交
 */
public class Transaction {
	/**
	 * 为1时executeSQL2执行后即提交
	 */
	public static int iChange = 0;

	/**
	 * Public so that callers can prepare statements, commit or roll back directly.
	 */
	public Connection conn;

	public Transaction(Connection conn) throws Exception {
		this.conn = conn;
		this.conn.setAutoCommit(false);
	}

	public ASResultSet getResultSet(String sSql) throws Exception {
		// The scroll type lets getRowCount, first and last work; the statement stays open until
		// the ASResultSet's close.
		return new ASResultSet(conn.createStatement(ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY).executeQuery(sSql));
	}

	/**
	 * 带参数的查询：SQL中的?依次取oValues的值
	 */
	public ASResultSet getResultSet(String sSql, Object... oValues) throws Exception {
		return new ASResultSet(prepare(conn.prepareStatement(sSql, ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY), oValues).executeQuery());
	}

	public ASResultSet getASResultSet(String sSql) throws Exception {
		return getResultSet(sSql);
	}

	/**
	 * 第一行第一列的值，没有记录时返回null
	 */
	public String getString(String sSql) throws Exception {
		ASResultSet rs = getResultSet(sSql);
		// A row whose first column is SQL NULL also gives null, the same as no row.
		String sValue = rs.next() ? rs.getString(1) : null;
		rs.close();
		return sValue;
	}

	/**
	 * 全部记录，行 x 列
	 */
	public String[][] getStringMatrix(String sSql) throws Exception {
		ASResultSet rs = getResultSet(sSql);
		// The column count comes from metadata, so an empty result still gives a zero-row array.
		int iColumns = rs.getColumnCount();
		ArrayList<String[]> alRows = new ArrayList<String[]>();
		while (rs.next()) {
			String[] sRow = new String[iColumns];
			for (int i = 0; i < iColumns; i++) sRow[i] = rs.getString(i + 1);
			alRows.add(sRow);
		}
		rs.close();
		return alRows.toArray(new String[0][]);
	}

	/**
	 * 全部记录的第一列
	 */
	public String[] getStringArray(String sSql) throws Exception {
		String[][] sMatrix = getStringMatrix(sSql);
		String[] sValues = new String[sMatrix.length];
		// Takes the first column of each row.
		for (int i = 0; i < sMatrix.length; i++) sValues[i] = sMatrix[i][0];
		return sValues;
	}

	public int executeSQL(String sSql) throws Exception {
		java.sql.Statement st = conn.createStatement();
		try {
			return st.executeUpdate(sSql);
		} finally {
			st.close();
		}
	}

	/**
	 * 带参数的更新：SQL中的?依次取oValues的值
	 */
	public int executeSQL(String sSql, Object... oValues) throws Exception {
		PreparedStatement ps = prepare(conn.prepareStatement(sSql), oValues);
		try {
			return ps.executeUpdate();
		} finally {
			ps.close();
		}
	}

	private static PreparedStatement prepare(PreparedStatement ps, Object[] oValues) throws Exception {
		// Binds oValues[0] to the first ?, oValues[1] to the second, and so on.
		for (int i = 0; i < oValues.length; i++) ps.setObject(i + 1, oValues[i]);
		return ps;
	}

	/**
	 * 同executeSQL，iChange为1时随即提交
	 */
	public int executeSQL2(String sSql) throws Exception {
		int iCount = executeSQL(sSql);
		// iChange is static, so the setting affects every Transaction in the JVM.
		if (iChange == 1) conn.commit();
		return iCount;
	}

	public void disConnect() throws Exception {
		// Closes without committing first, so callers must commit any work they want kept before
		// calling this.
		conn.close();
	}
}
