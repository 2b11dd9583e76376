/*
 * Loads a user's name and organization from USER_INFO after checking the given password against
 * the stored one.
 */
package com.velvora.context;

import com.velvora.are.sql.Transaction;

import java.sql.PreparedStatement;
import java.sql.ResultSet;

/**
 * 当前用户：按用户编号和密码从USER_INFO读取
 */
public class ASUser {
	public String UserID;
	public String UserName;
	public String OrgID;

	/**
	 * 用户不存在或密码不符时抛出ASOrgException
	 */
	public ASUser(String sUserID, String sPassword, Transaction Sqlca) throws Exception {
		// The user ID is bound as a parameter, so it is never spliced into the SQL text.
		PreparedStatement ps = Sqlca.conn.prepareStatement("select UserName,OrgID,Password from USER_INFO where UserID=?");
		try {
			ps.setString(1, sUserID);
			ResultSet rs = ps.executeQuery();
			if (!rs.next()) throw new ASOrgException("用户[" + sUserID + "]不存在");
			if (!String.valueOf(rs.getString("Password")).equals(sPassword)) throw new ASOrgException("用户[" + sUserID + "]密码错误");
			// Fields are set only after both checks pass, so a thrown ASOrgException leaves no
			// partly filled user.
			this.UserID = sUserID;
			this.UserName = rs.getString("UserName");
			this.OrgID = rs.getString("OrgID");
		} finally {
			// Closing the statement also closes its ResultSet.
			ps.close();
		}
	}
}
