package com.velvora.config.check;

import com.velvora.are.sql.ASResultSet;
import com.velvora.are.sql.DBFunction;
import com.velvora.are.sql.Transaction;

import java.util.Hashtable;

/**
 * 配置检查，检查码表中的项目在限额表中是否都有对应记录
 */
public class ASConfigCheck{
	//成员变量
	private Transaction Sqlca; //连接数据库的变量
	/**
	 * Maps each code ItemNo that has no matching Limit_Info KindItem to "Null"; empty means every
	 * item is covered.
	 */
	private Hashtable ht; 
	private String sSql = "";//执行的SQL语句
	private ASResultSet rs;
	private String sCodeNo = "";
	private String sItemNo = "";
	private String sSerialNo = "";
	private String sTempItemNo = "";
	private String sKindItem = "";
	/**
	 * Stays false when the query throws, so a failed check never reports success.
	 */
	private boolean isOk = false;
	public ASConfigCheck(){}
	/**
	* 构造函数
	* @param  transSql Transaction变量,数据库连接变量
	* @param  sCodeNo 字符串变量 代码号
	*/
	public ASConfigCheck(Transaction transSql,String sCodeNo){
		ht = new Hashtable();
		this.Sqlca = transSql;
		this.sCodeNo = sCodeNo;
		//找出所选码值表中所有的主键值以及限额表中相对应的键值(某些国家指标在限额表中不存在)
		sSql = new StringBuffer("Select CL.ItemNo,LI.KindItem"
				+ " from Code_Library CL,outer(Limit_Info LI)"
				+ " where  CL.ItemNo=LI.KindItem"
				+ " and CL.CodeNo = '").append(escapeSql(sCodeNo)).append("'").toString();
		//行业对于长码表来说只需要比较一位以内的即可
		if("IndustryType".equals(sCodeNo)){
			// For IndustryType only one-character ItemNo values are compared, so longer sub-codes
			// never count as differences.
			sSql = new StringBuffer("Select CL.ItemNo,LI.KindItem"
					+ " from Code_Library CL,outer(Limit_Info LI)"
					+ " where  CL.ItemNo=LI.KindItem"
					+ " and CL.CodeNo = '").append(escapeSql(sCodeNo)).append("'")
					.append(" and Length(CL.ItemNo)=1").toString();
		}
		try{
			//执行SQL语句,并将结果集放到ResultSet中返回
			rs = Sqlca.getASResultSet(sSql);
			while(rs.next()){
				sTempItemNo = rs.getString("ItemNo");
				sKindItem = rs.getString("KindItem");
				// The outer join yields null KindItem for items missing from Limit_Info; "Null"
				// marks them so they differ from the ItemNo.
				if(sKindItem == null){
					sKindItem = "Null";
				}
				// Only rows without a matching limit record reach the table; matched rows are
				// skipped.
				if(!sTempItemNo.equals(sKindItem)){
					ht.put(sTempItemNo,sKindItem);
				}
			}
			//没有差异时检查成功
			if(ht.isEmpty()){
				isOk = true;
			}
		}catch(Exception e){
			// Errors are printed and swallowed, leaving isOk false and ht holding whatever was
			// gathered before the failure.
			e.printStackTrace();
		}finally{
			//关闭结果集，释放连接
			try{ if(rs != null) rs.getStatement().close(); }catch(Exception e){ e.printStackTrace(); }
		}
	}
	/**
	* 返回检查是否差异
	* @return boolean 是否有差异由该 boolean变量决定
	*/
	public boolean getIsSucceed(){
		// True only when the constructor's query ran and found no uncovered item.
		return isOk;
	}
	/**
	* 返回HashTable表中的存放数据的值
	* @return Hashtable 返回 HashTable 集合
	*/
	public Hashtable getHashValue(){
		return ht;
	}
	/**
	 * Description：根据基础码表设置基础限额，采用强制性覆盖
	 */
	public void setBaseConfig() throws Exception{
		// The delete runs before the reload, so every existing Limit_Info row for this code is
		// replaced, whatever its LimitType. A failure is thrown on, so the caller can roll the
		// delete back.
		try{
			//清空之前的基础业务限额
			Sqlca.executeSQL("delete from Limit_Info where KindCode = '"+escapeSql(sCodeNo)+"'");
			//重新将码表的数据放置到限额表中
			sSql  = "Select CodeNo,ItemNo from Code_Library where codeno = '"+escapeSql(sCodeNo)+"'";
			if("IndustryType".equals(sCodeNo)){
				// Keeps the same one-character rule for IndustryType as the constructor's check.
				sSql = "Select CodeNo,ItemNo from Code_Library where codeno = 'IndustryType' and length(ItemNo) = 1";
			}
			rs = Sqlca.getASResultSet(sSql);
			while(rs.next()){
				// Overwrites the sCodeNo field with the row value; the query filters on sCodeNo,
				// so it returns the same code.
				sCodeNo = rs.getString(1);
				sItemNo = rs.getString(2);
				// One serial number per inserted row, fetched before its insert.
				sSerialNo = DBFunction.getSerialNo("Limit_Info", "SerialNo", Sqlca);
				Sqlca.executeSQL("Insert into Limit_Info(SerialNo,KindCode,KindItem,LimitType) values('"+sSerialNo+"','"+escapeSql(sCodeNo)+"','"+escapeSql(sItemNo)+"','基础限额')");
			}
			rs.getStatement().close();
		}catch (Exception ex) 
		{ 
			ex.printStackTrace();
			throw ex;
		}
	}
	//转义SQL字符串常量中的单引号
	private static String escapeSql(String sValue){
		// Doubles single quotes so values cannot end the quoted SQL literal, e.g. O'K becomes
		// O''K; null stays null.
		return sValue == null ? null : sValue.replace("'", "''");
	}
}
