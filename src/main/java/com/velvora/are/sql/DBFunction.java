/*
 * Generates serial numbers: it reads the largest existing value that starts with the prefix plus
 * formatted date and has the full length, then adds one.
 */
package com.velvora.are.sql;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 数据库函数
 */
public class DBFunction {

	/**
	 * 流水号：当天yyyyMMdd加8位序号
	 */
	public static String getSerialNo(String sTable, String sColumn, Transaction Sqlca) throws Exception {
		return getSerialNo(sTable, sColumn, "", "yyyyMMdd", "00000000", new Date(), Sqlca);
	}

	/**
	 * 流水号：前缀+格式化的日期+同一前段下最大序号的下一个(按sNumberFormat格式化)
	 */
	public static String getSerialNo(String sTable, String sColumn, String sPrefix, String sDateFormat,
			String sNumberFormat, Date dDate, Transaction Sqlca) throws Exception {
		String sStem = sPrefix + new SimpleDateFormat(sDateFormat).format(dDate);
		PreparedStatement ps = Sqlca.conn.prepareStatement("select max(" + sColumn + ") from " + sTable
				+ " where " + sColumn + " like ? and length(" + sColumn + ")=?");
		ps.setString(1, sStem + "%");
		// Only values exactly as long as the stem plus the number width count, so an 8-character
		// stem with 00000000 matches only 16-character values.
		ps.setInt(2, sStem.length() + sNumberFormat.length());
		ResultSet rs = ps.executeQuery();
		long lNext = 1;
		// The part after the stem is parsed as a number, so 00000041 leads to 42; when nothing
		// matches, numbering starts at 1.
		if (rs.next() && rs.getString(1) != null) lNext = Long.parseLong(rs.getString(1).substring(sStem.length())) + 1;
		ps.close();
		// DecimalFormat pads with leading zeros to the pattern width, so 42 with 00000000 gives
		// 00000042.
		return sStem + new DecimalFormat(sNumberFormat).format(lNext);
	}
}
