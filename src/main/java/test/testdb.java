/*
 * Standalone client that connects to a local MySQL database, inserts a row, prints every row of
 * that table, commits and disconnects.
 */
package test;

import com.velvora.are.sql.ASResultSet;
import com.velvora.are.sql.ConnectionManager;
import com.velvora.are.sql.Transaction;

import java.util.Date;

// 数据库操作客户端程序
public class testdb {

	private Transaction getConnection() throws Exception {

		// The URL, driver class, user and empty password are passed directly to
		// ConnectionManager.getTransaction.
		return ConnectionManager.getTransaction(
				"jdbc:mysql://localhost:3306/als6", "com.mysql.jdbc.Driver",
				"root", "");

	}

	public void testInsertData() {
		Transaction DBConnection = null;
		try {
			// 建立一个通道
			DBConnection = getConnection();
		} catch (Exception e) {
		}
		try {
			String sql = "";
			sql = "delete from as_task_progress";
			// TRIGGER_NAME gets the current time in milliseconds, and TRIGGER_GROUP gets fixed
			// text followed by the locale-formatted date.
			sql = "insert into as_task_progress ( TRIGGER_NAME,TRIGGER_GROUP) "
					+ " values ('" + new Date().getTime();
			sql = sql + "'  ," + "  '"
					+ "  中文 " + new Date().toLocaleString() + "')";
			Transaction.iChange = 1;// 这条语句激活connection的commit，每次需要commit的时候都要加上，否则不提交数据库
			// 在connection中需要记录当前sql是否需要提交
			DBConnection.executeSQL2(sql);
			// 查询语句
			// 查询方法
			ASResultSet rs = DBConnection
					.getASResultSet("select TRIGGER_NAME,TRIGGER_GROUP from as_task_progress ");
			// Prints both columns for each row returned, including the row inserted above.
			while (rs.next()) {

				String TRIGGER_NAME = rs.getStringValue("TRIGGER_NAME");
				System.out.println("TRIGGER_NAME:" + TRIGGER_NAME);
				String TRIGGER_GROUP = rs.getStringValue("TRIGGER_GROUP");
				System.out.println("TRIGGER_GROUP:" + TRIGGER_GROUP);

			}
			rs.close();
			// Commits on the underlying connection before disconnecting.
			DBConnection.conn.commit();
			DBConnection.disConnect();
			System.out.println("herer end js informix tst");
		} catch (Exception ex) {
			// Any exception from the insert, query or commit steps ends the run here, and only its
			// message is printed.
			System.out.println("herer end js informix :" + ex.getMessage());
		}

	}

	public static void main(String args[]) {
		testdb testDB = new testdb();
		testDB.testInsertData();
	}

}
