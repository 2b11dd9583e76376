/*
 * Reads a data object by its DONO in two queries. The first takes its SQL text from
 * DATAOBJECT_CATALOG; the second builds one ASColumn per DATAOBJECT_LIBRARY row, in ColIndex
 * order, holding every column of that row. ASDataWindow runs the stored query and reads column
 * attributes by position.
 */
package com.velvora.web.dw;

import com.velvora.are.sql.ASResultSet;
import com.velvora.are.sql.Transaction;

import java.io.Serializable;
import java.sql.PreparedStatement;
import java.util.Vector;

/**
 * 数据对象：在数据库中按DONO定义，DATAOBJECT_CATALOG中为其查询，DATAOBJECT_LIBRARY中为其各列
 */
public class ASDataObject implements Serializable {
	private static final long serialVersionUID = 1L;

	private String sDoNo;
	/**
	 * Package-private so that ASDataWindow.retrieve can prepare it.
	 */
	String sQuery;
	public Vector<ASColumn> Columns = new Vector<ASColumn>();

	public ASDataObject(String sDoNo, Transaction Sqlca) throws Exception {
		this.sDoNo = sDoNo;
		PreparedStatement ps = Sqlca.conn.prepareStatement("select DOQuery from DATAOBJECT_CATALOG where DONO=?");
		ps.setString(1, sDoNo);
		ASResultSet rs = new ASResultSet(ps.executeQuery());
		// A missing catalog row aborts construction before any columns are read.
		if (!rs.next()) throw new Exception("数据对象[" + sDoNo + "]不存在");
		sQuery = rs.getString(1);
		rs.close();
		ps = Sqlca.conn.prepareStatement("select * from DATAOBJECT_LIBRARY where DONO=? order by ColIndex");
		ps.setString(1, sDoNo);
		rs = new ASResultSet(ps.executeQuery());
		while (rs.next()) {
			ASColumn col = new ASColumn();
			// select * makes every library column an attribute, under the name the driver reports.
			for (int i = 1; i <= rs.getColumnCount(); i++) col.hmAttributes.put(rs.getColumnName(i), rs.getString(i));
			Columns.add(col);
		}
		rs.close();
	}

	public String getDoNo() {
		return sDoNo;
	}

	/**
	 * iColumn is a zero-based position in Columns, in ColIndex order; an index past the end
	 * throws.
	 */
	public String getColumnAttribute(int iColumn, String sName) {
		return Columns.get(iColumn).getAttribute(sName);
	}
}
