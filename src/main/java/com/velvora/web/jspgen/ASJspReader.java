/*
 * Reads template or page files into strings and stores a page's code parts as database rows.
 * saveASJspToDB writes each code part's text to REG_CODE under a new serial ID, then links it to
 * the page in REG_PAGE_CODEPART, doubling single quotes in the values placed into the SQL.
 */
package com.velvora.web.jspgen;

import com.velvora.are.sql.DBFunction;
import com.velvora.are.sql.Transaction;
import com.velvora.are.util.StringFunction;
import com.velvora.context.ASUser;

import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;

/**
 * JSP页面读取器
 * 实现从文件中读取内容，以及将ASJsp对象保存到数据库
 *
 */
public class ASJspReader{
	public  String SERVER_ABSOLUTE_PATH;		//服务器绝对地址
	public  ASUser CurUser;						//用户对象
	public  String sPageID;						//页面编号
	
	
	/**
	 * 构造一个ASJspReader的实例
	 * 
	 * @param sArgSERVER_ABSOLUTE_PATH
	 * @param sArgPageID
	 * @param user
	 */
	public ASJspReader(String sArgSERVER_ABSOLUTE_PATH, String sArgPageID, ASUser user) throws Exception{
		this.SERVER_ABSOLUTE_PATH = sArgSERVER_ABSOLUTE_PATH;
		this.CurUser = user;
		this.sPageID = sArgPageID;
	}
	
	
	/**
	 * 按指定的文件路径读取文件，返回文件中的字符串
	 * 
	 * @param sPageURL
	 * @return
	 * @throws Exception
	 */
	public static String readFileToString(String sPageURL) throws Exception {
		// Sizes the buffer from available() and makes one read with the platform default charset.
		// The trimmed text always ends with CRLF.
		InputStream in = new FileInputStream(sPageURL);
		InputStreamReader is = new InputStreamReader(in);
	    char[] data = new char[in.available()];
	    is.read(data);
	    in.close();
	    return new String(data).trim()+"\r\n";
	}
	
	/**
	 * 读取文件
	 * @return
	 * @throws Exception
	 */
	public String readFileToString()throws Exception{
		// Same as the static version, but the path is sPageID itself, with no SERVER_ABSOLUTE_PATH
		// prefix.
		InputStream in = new FileInputStream(sPageID);
		InputStreamReader is = new InputStreamReader(in);
	    char data[] = new char[in.available()];
	    is.read(data);
	    in.close();
	    return new String(data).trim()+"\r\n";
	}
	
	
	/**
	 * 将ASJsp 对象保存到数据库中
	 * 
	 * @param CurUser
	 * @param page
	 * @param Sqlca
	 * @throws Exception
	 */
	public static void saveASJspToDB(ASUser CurUser, ASJsp page,Transaction Sqlca) throws Exception 
	{
		if(page.sPageID==null||page.sPageID.equals(""))
			throw new Exception("Can't save a page with [sPageID] attribute blank to DB.");
		String sSql = "";
		// Each code part yields two inserts: its text under a fresh CodeID, then a link row with
		// its CodeAreaID, Editable and Describe attributes.
		for(int i=0; i< page.CodeParts.size();i++)
		{
			ASJspCodePart codePart = (ASJspCodePart)page.CodeParts.get(i);	
					
			String sCodeText = StringFunction.replace(codePart.sCodeText,"'","''");
			String sCodeID = DBFunction.getSerialNo("REG_CODE", "CodeID", Sqlca);
			// The timestamp is taken anew for each part, so parts of one page can differ.
			String sNow = StringFunction.getToday() + " "+ StringFunction.getNow();
			String sUserID = escapeQuotes(CurUser.UserID);
			sSql= "insert into REG_CODE(CodeID,CodeText,InputUser,InputTime,UpdateUser,UpdateTime) "+
					"values('"+sCodeID+"','"+sCodeText+"','"+sUserID+"','"+
					sNow+"','"+sUserID+"','"+sNow+"')";
			Sqlca.executeSQL(sSql);
			
			sSql = "insert into REG_PAGE_CODEPART(PageID,CodeID,CodePartID,Editable,Describe) " +
					"values('"+escapeQuotes(page.sPageID)+"','"+sCodeID+"','"+escapeQuotes(codePart.getAttribute("CodeAreaID"))+"','" +
					""+escapeQuotes(codePart.getAttribute("Editable"))+"','"+escapeQuotes(codePart.getAttribute("Describe"))+"')";
			
			Sqlca.executeSQL(sSql);			
		}
	}
	
	/**
	 * 拼入SQL前转义单引号
	 */
	private static String escapeQuotes(Object value) {
		// String.valueOf turns null into the text "null", so a missing attribute is stored as that
		// word rather than as SQL NULL.
		return StringFunction.replace(String.valueOf(value), "'", "''");
	}
	
}
