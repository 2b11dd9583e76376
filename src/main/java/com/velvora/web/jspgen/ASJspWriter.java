/*
 * Regenerates a page's JSP file on disk. createOrModifyPage moves any existing file to a .BKP
 * backup and finds the page's template file through REG_PAGE_DEF and CODE_LIBRARY. It then reads
 * the template with ASJspReader, expands it with ASJspGenerate and writes the result with
 * writeToFile. SERVER_ABSOLUTE_PATH prefixes the output, template and backup paths.
 */
package com.velvora.web.jspgen;

import com.velvora.are.sql.Transaction;
import com.velvora.context.ASUser;

import java.io.File;
import java.io.FileWriter;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

/**
 * 生成页面的编写类
 *
 */
public class ASJspWriter {

	/** 服务器绝对路径 */
	public String SERVER_ABSOLUTE_PATH;
	/** 当前用户对象 */
	public ASUser CurUser;
	/** 当前页面的ID */
	public String sPageID;

	/**
	 * 构造一个编写生成页面的编写类对象
	 * 
	 * @param sArgSERVER_ABSOLUTE_PATH 服务器绝对路径
	 * @param sArgPageID 当前页面的ID
	 * @param user 当前用户对象
	 */
	public ASJspWriter(String sArgSERVER_ABSOLUTE_PATH, String sArgPageID,ASUser user) throws Exception{
		this.SERVER_ABSOLUTE_PATH = sArgSERVER_ABSOLUTE_PATH;
		this.CurUser = user;
		this.sPageID = sArgPageID;
	}
	
	/**
	 * 创建或修改该页面,内部调用ASJspGenerate组装出jsp内容，和ASJspWriter.writeToFile写入jsp文件.
	 * 
	 * @param Sqlca 数据库连接
	 */
	public void createOrModifyPage(Transaction Sqlca) throws Exception {
		// The output file is named after the page ID, while the backup name comes from the PageURL
		// column, so the two paths can differ.
		String sFileJsp = SERVER_ABSOLUTE_PATH + sPageID;
		File fFileJsp = new File(sFileJsp);
		String sCodeBody = "";
		
		//获取jsp路径
		String sPageURL = null;		
		String sPageIdSql = sPageID == null ? null : sPageID.replace("'", "''");
		String sSql = "select PageURL from REG_PAGE_DEF where PageID='"+sPageIdSql+"'";
		sPageURL = Sqlca.getString(sSql);
		
		//获取备份文件路径
		String sFileBackup = SERVER_ABSOLUTE_PATH + sPageURL + ".BKP";
		File fTempBackup = new File(sFileBackup);

		//如果原页面存在则将原页面备份
		if( fFileJsp.exists() )
		{
			// An older backup is deleted first so the rename has a free target. The rename happens
			// before generation, so if generation fails, the page exists only under the backup
			// name.
			if( fTempBackup.exists() )
				fTempBackup.delete();
			fFileJsp.renameTo(fTempBackup);
		}
		
		//调用ASJspGenerate生成jsp代码
		ASJspGenerate jspGen = new ASJspGenerate(SERVER_ABSOLUTE_PATH,sPageID,CurUser);
		//读取页面的JSP模板：REG_PAGE_DEF.JspModel经代码表JSPModel得到服务器路径下的模板文件
		PreparedStatement ps = Sqlca.conn.prepareStatement("select ItemDescribe from REG_PAGE_DEF,CODE_LIBRARY "+
				"where PageID=? and CodeNo='JSPModel' and ItemNo=JspModel");
		ps.setString(1, sPageID);
		ResultSet rs = ps.executeQuery();
		String sMdlURL = rs.next() ? rs.getString(1) : null;
		ps.close();
		String sDataStr = ASJspReader.readFileToString(SERVER_ABSOLUTE_PATH + sMdlURL);
		// Fixed component ID; parseJspModel uses it to look up COMPPATH.
		String sCompID = "RIConn";
		sCodeBody = jspGen.parseJspModel(sDataStr,Sqlca,sPageID,sCompID);
		
		writeToFile(sFileJsp,sCodeBody);
	}
	
	
	/**
	 * jsp代码写入文件.
	 * @param fileName jsp文件路径/名字
	 * @param source jsp代码
	 * @throws Exception
	 */
	public static void writeToFile(String fileName, String source) throws Exception {
		// FileWriter overwrites any existing file and uses the platform default charset.
		FileWriter fw = new FileWriter(fileName);
		for (int i = 0; i < source.length(); i++) {
			fw.write(source.charAt(i));
		}
		fw.close();
	}
}
