/*
 * Records a file path in BIZ_FILE. It looks the path up, then either updates the existing row or
 * inserts one with a new serial number, commits, and closes its own connection. The update and
 * insert share their first five parameters in the same order, so one set of bindings serves both;
 * only the insert takes the path as a sixth.
 */
package com.velvora.awe.common;

import com.velvora.are.sql.ConnectionManager;
import com.velvora.are.sql.DBFunction;
import com.velvora.are.sql.Transaction;
import com.velvora.are.util.StringFunction;
import com.velvora.config.ASConfigure;

import java.sql.PreparedStatement;

/**
 * 业务文件：生成的文件在BIZ_FILE中的记录
 */
public class BizFileComp {

	/**
	 * 记录文件(同一路径已有记录时更新之)，返回文件编号。经设置中的DataSource访问数据库并提交
	 */
	public static String createOrUpdateRecord(String sFilePath, String sFileType, String sDescribe, String sFlag) throws Exception {
		Transaction Sqlca = ConnectionManager.getTransaction(ASConfigure.getInstance().getDataSource());
		try {
			PreparedStatement ps = Sqlca.conn.prepareStatement("select FileNo from BIZ_FILE where FilePath=?");
			ps.setString(1, sFilePath);
			java.sql.ResultSet rs = ps.executeQuery();
			boolean bExist = rs.next();
			// The new number is drawn on the same transaction, so the max read and the insert use
			// one connection.
			String sFileNo = bExist ? rs.getString(1) : DBFunction.getSerialNo("BIZ_FILE", "FileNo", Sqlca);
			ps.close();
			ps = Sqlca.conn.prepareStatement(bExist
					? "update BIZ_FILE set FileType=?,FileDescribe=?,FileFlag=?,InputTime=? where FileNo=?"
					: "insert into BIZ_FILE(FileType,FileDescribe,FileFlag,InputTime,FileNo,FilePath) values(?,?,?,?,?,?)");
			ps.setString(1, sFileType);
			ps.setString(2, sDescribe);
			ps.setString(3, sFlag);
			ps.setString(4, StringFunction.getTodayNow());
			ps.setString(5, sFileNo);
			if (!bExist) ps.setString(6, sFilePath);
			ps.executeUpdate();
			ps.close();
			// The commit is needed because Transaction turns auto-commit off.
			Sqlca.conn.commit();
			return sFileNo;
		} finally {
			// Closes the connection even when a statement fails, without committing.
			Sqlca.disConnect();
		}
	}
}
