/*
 * Builds a select on one table from a where clause with :NAME placeholders, binds the values given
 * to setParameter in placeholder order, and returns each row as a BizObject. Every getResultList
 * call opens its own connection from the configured DataSource and closes it in finally. Any
 * failure is wrapped in a JBOException that carries the table name and the cause.
 */
package com.velvora.are.jbo;

import com.velvora.are.sql.ASResultSet;
import com.velvora.are.sql.ConnectionManager;
import com.velvora.are.sql.Transaction;
import com.velvora.config.ASConfigure;

import java.sql.PreparedStatement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 业务对象查询：条件中的:NAME换成?按值绑定，经设置中的DataSource访问数据库
 */
public class BizObjectQuery {
	private String sTable;
	private String sWhere;
	private Map<String, Object> mParameters = new HashMap<String, Object>();

	BizObjectQuery(String sTable, String sWhere) {
		this.sTable = sTable;
		this.sWhere = sWhere;
	}

	public BizObjectQuery setParameter(String sName, Object oValue) {
		mParameters.put(sName, oValue);
		return this;
	}

	/**
	 * 取出满足条件的业务对象
	 */
	public List<BizObject> getResultList(boolean bForUpdate) throws JBOException {
		List<Object> lValues = new ArrayList<Object>();
		// Each occurrence adds one value, so a name used twice is bound twice, and a name never
		// set binds null.
		Matcher m = Pattern.compile(":(\\w+)").matcher(sWhere);
		StringBuffer sbSql = new StringBuffer("select * from " + sTable + " where ");
		while (m.find()) {
			lValues.add(mParameters.get(m.group(1)));
			// appendReplacement copies the text before the match and then a ?, so a=:X and b=:Y
			// becomes a=? and b=? with values in the order X, Y.
			m.appendReplacement(sbSql, "?");
		}
		m.appendTail(sbSql);
		Transaction Sqlca = null;
		try {
			Sqlca = ConnectionManager.getTransaction(ASConfigure.getInstance().getDataSource());
			PreparedStatement ps = Sqlca.conn.prepareStatement(sbSql.toString());
			// JDBC parameter indexes start at 1.
			for (int i = 0; i < lValues.size(); i++) ps.setObject(i + 1, lValues.get(i));
			ASResultSet rs = new ASResultSet(ps.executeQuery());
			List<BizObject> lResult = new ArrayList<BizObject>();
			while (rs.next()) {
				BizObject obj = new BizObject();
				// Keys are lower-cased column labels, matching the lookup in
				// BizObject.getAttribute.
				for (int i = 1; i <= rs.getColumnCount(); i++) obj.mAttributes.put(rs.getColumnName(i).toLowerCase(), rs.getString(i));
				lResult.add(obj);
			}
			rs.close();
			return lResult;
		} catch (Exception e) {
			throw new JBOException("查询" + sTable + "出错:" + e.getMessage(), e);
		} finally {
			try {
				// A failure while closing is dropped, so it does not replace the returned list or
				// the exception already thrown.
				if (Sqlca != null) Sqlca.disConnect();
			} catch (Exception e) {
			}
		}
	}
}
