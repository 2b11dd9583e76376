/*
 * Expands a page template into JSP source using database configuration. parseJspModel loads the
 * page's REG_PAGE_DEF row, plus creator, timestamp and component path, as name/value pairs.
 * parseJspModelCode replaces each <#Name#> placeholder with its value, then hands each
 * <#SqlArea:query#>body<#/SqlArea#> block to parseJspModelSql. That method runs the query, emits
 * each <#Repeat:separator#>body<#/Repeat#> block once per result row, and recurses on the
 * remaining text with the first row's values. getAreaByKey and findEndPos locate tag blocks and
 * match nested tags of the same key.
 */
package com.velvora.web.jspgen;

import com.velvora.are.sql.ASResultSet;
import com.velvora.are.sql.Transaction;
import com.velvora.are.util.StringFunction;
import com.velvora.context.ASUser;

import java.sql.ResultSetMetaData;

/*
 * 内容：生成JSP文件
 */
public class ASJspGenerate{
	
	public  String SERVER_ABSOLUTE_PATH;		//服务器绝对地址
	/**
	 * Its UserName fills the CREATOR placeholder, so parseJspModel needs it set.
	 */
	public  ASUser CurUser;						//用户对象
	public  String sPageID;						//页面编号
	
	/**
	 * Delimiters shared by all placeholders and tags, such as <#Name#>, <#Key:header#> and
	 * <#/Key#>. Being static and non-final, a change affects every instance and the static
	 * helpers.
	 */
	public static String PREFIXSTR = "<#";		//template的前缀字符串
	public static String SUFFIXSTR = "#>";		//template的后缀字符串
	
	/**
	 * 外部调用生成页面的构造函数
	 */
	public ASJspGenerate(String sArgSERVER_ABSOLUTE_PATH, String sArgPageID,ASUser user) throws Exception
	{
		this.SERVER_ABSOLUTE_PATH = sArgSERVER_ABSOLUTE_PATH;
		this.CurUser = user;
		this.sPageID = sArgPageID;
	}
	
	/**
	 * 分析jspModel模板文件，返回经过处理后的页面代码
	 * 
	 * @param sDataStr
	 * @param Sqlca
	 * @param pageId
	 * @param CompID
	 * @return
	 * @throws Exception
	 */
	public String parseJspModel(String sDataStr, Transaction Sqlca, String pageId, String CompID) throws Exception{
		
		String retStr = "";
		int i = 0;
		// 拼入SQL前转义单引号
		String sPageIdSql = pageId == null ? null : pageId.replace("'", "''");
		String sCompIdSql = CompID == null ? null : CompID.replace("'", "''");
		// CompID is selected as a constant column so it becomes a name/value pair like the real
		// columns.
		String sSql = "select PageID,PageName,PageURL,DONo,JspModel," +
				"'"+sCompIdSql+"' as CompID " +
				"from REG_PAGE_DEF " +
				"where PageID='"+sPageIdSql+"' ";
		
		ASResultSet asRs = Sqlca.getASResultSet(sSql);
		// With no matching page the statement is closed before the exception, so it is not left
		// open.
		if ( asRs.getRowCount()<= 0 ) {
			asRs.getStatement().close();
			throw new Exception("找不到"+pageId+"对应的配置记录及模板信息！");
		}
		
		ResultSetMetaData rsMD = asRs.getMetaData();
		// Only the first row is read into the pairs.
		asRs.next();
		
		// Fixed at 100 pairs, so the query's columns plus the three extra entries must fit. Unused
		// rows stay null and parseStringCode skips them.
		String[][] sElemts = new String [100][2];
		for( i = 0; i < rsMD.getColumnCount(); i++ ) {
			sElemts[i][0] = rsMD.getColumnName(i+1);
			sElemts[i][1] = asRs.getStringValue(i+1);
		}
		
		// After the loop, i equals the column count, so the extra entries directly follow the
		// columns.
		sElemts[i][0] = "CREATOR";
		sElemts[i][1] = CurUser.UserName;
		i++;
		sElemts[i][0] = "NOW";	
		sElemts[i][1] = StringFunction.getToday()+ " "+ StringFunction.getNow();
		i++;
		sElemts[i][0] = "COMPPATH";	
		// If this value is null, <#COMPPATH#> stays in the text, because parseStringCode skips
		// null values.
		sSql = "select CompPath from REG_COMP_DEF where CompID='"+sCompIdSql+"'";		
		sElemts[i][1] = Sqlca.getString(sSql);
		i++;		
		// The page result set stays open until the component-path query has run.
		asRs.getStatement().close();
		
		try {
			retStr = parseJspModelCode ( Sqlca,sDataStr, sElemts );
		}catch (Exception e) {
			System.out.println("转换失败："+e);
			throw e;
		}
		return retStr;
	}
	

	/***************************************************************
	* 分析页面代码模板模型 JSP Mode 
	* sSrcStr 定义模板代码, 
	* parseCode 需要转换的模板代码应先存入以两字段的二维表 parseCode
	* 包括 REG_PAGE_DEF 的所有字段 含相关配置表支持页面生成的配置信息
	* 以及 Creator 与 Now 分别为创建人与当前时间
	***************************************************************/
	public String parseJspModelCode ( Transaction Sqlca, String sSrcStr, String[][] parseCode ) throws Exception {
		
		String retStr = "";
		String tmpStr = "";
		String[] sArea = new String[5];
		int[] iPos = new int[5];
		int len = 0;
		int i = 0;
	
		// Plain placeholders are replaced first, so the SQL in each SqlArea header already holds
		// page values.
		retStr = parseStringCode ( sSrcStr, parseCode );
		tmpStr = retStr;
		retStr = "";
		/*
		 * 分析和处理模板SQL内的标记 Sql区分
		 */
		while ( true ) {
			// Each pass copies the text before the first SqlArea block, then appends that block's
			// query expansion and resumes after its end tag. Nested SqlArea blocks are left to the
			// recursive call.
			len = getAreaByKey ( tmpStr, "SqlArea", sArea, iPos );
			if (	len <= 0 ) {
					break;
			}
			retStr += tmpStr.substring ( 0, iPos[0] ) ;
			// sArea[0] is the block body and sArea[1] the query text from the header.
			retStr += parseJspModelSql ( Sqlca, sArea[0], sArea[1] );
					
			i = iPos[1];
			tmpStr = tmpStr.substring(i);
		}
		retStr += tmpStr;
		return retStr;
	}
	
	/***********************************************************************
	 * 将数据库中经查询得到的数据替换到模板
	 * sSrcStr 将SQL的处理结果替换到数据模板
	 * parseCode 用两值二维表将前一个模板级候补代码的实际数据 作为参数传入
	 * 最终用数值表将值 parseCode[#][1]替换掉模板查询SQL Model:sAreaSql
	 ************************************************************************/
	public String parseStringCode(String sSrcStr, String[][] parseCode) throws Exception {
		String sTmpKey = null;
		String sTmpVal = null;
		// Entries apply in array order, each replacing every occurrence. Keys are used untrimmed,
		// and blank keys or null values are skipped. E.g. the pair (PageID, P01) turns <#PageID#>
		// into P01.
		for (int i = 0; i < parseCode.length; i++) {
			if ( parseCode[i][0] != null && !parseCode[i][0].trim().equals("") && parseCode[i][1] != null ) {
				sTmpKey = PREFIXSTR + parseCode[i][0] + SUFFIXSTR;
				sTmpVal = parseCode[i][1];
				sSrcStr = sSrcStr.replace(sTmpKey,sTmpVal);
			}
		}
		return sSrcStr;
	}

	/****************************
	 * 根据SQL查询的结果进行处理
	 *****************************/

	public String parseJspModelSql ( Transaction Sqlca, String sSrcStr, String SqlStr ) throws Exception {

		String retStr = "";
		String tmpStr = "";
		int i = 0, j = 0, len = 0, endPos = 0;

		String[] sArea = new String[5];
		int[] iPos = new int[5];
 
		ASResultSet asRs = null;
		try {
			asRs = Sqlca.getASResultSet ( SqlStr );
		} catch ( Exception e ) {
			// The failing SQL text is put in front of the error.
			throw new Exception ( SqlStr + "出错：" + e );
		}
		// With no rows the whole block expands to an empty string, including text outside any
		// Repeat block.
		if (asRs.getRowCount() <= 0) {
			asRs.getStatement().close();
			return retStr;
		}
		ResultSetMetaData rsMD = asRs.getMetaData();
		// Row 0 holds the column names and rows 1 to n the data. The extra last column is the
		// SqlAreaOk marker, empty in each data row, so <#SqlAreaOk#> becomes empty text once rows
		// exist.
		String[][] sElemts = new String [asRs.getRowCount()+1][rsMD.getColumnCount()+1];
		String[][] sTwoElemts = new String [rsMD.getColumnCount()+1][2];

		// 将所有字段名称写入第一数组的第一行
		for( i = 0; i < rsMD.getColumnCount(); i++ ) {
			sElemts[0][i] = rsMD.getColumnName(i+1);
		}	
		// 将所有数据写入第一数组，第0行是字段名称，第1行是第一行数据，以此类推...
		sElemts[0][i] = "SqlAreaOk";

		j = 1;
		while ( asRs.next() ) 
		{
			for( i = 0; i < rsMD.getColumnCount(); i++) 
				sElemts[j][i] = asRs.getStringValue(i+1);
			sElemts[j][i] = "";	
			j++;
		}
		
		asRs.getStatement().close();
		
		// 先将字段名称赋值到第二数组
		for( i = 0; i < sElemts[0].length; i++ ) {
			sTwoElemts [i][0] = sElemts[0][i];
		}
		/*
		 * 分析和处理重复代码 <#Repeat:..Model..#>Model<#/Repeat:#>
		 */
		tmpStr = sSrcStr;
		while ( true )
		{
			// The body is emitted once per row with that row's values, and the header text goes
			// between rows. E.g. three rows with header "," give body1,body2,body3.
			len = getAreaByKey ( tmpStr, "Repeat", sArea, iPos );
			if (	len <= 0 ) break;
			retStr += tmpStr.substring ( 0, iPos[0] ) ;
			for ( j = 1; j < sElemts.length; j++ )
			{
				// 将数值存入第二数组，#Repeat:#>..之间的内容为重复记录
				for ( i = 0; i < sElemts[0].length; i++ ) {
					sTwoElemts [i][1] = sElemts[j][i];
				}
				if ( j > 1 ) 
					retStr += sArea[1];
				// 将第二数组内容 和sArea内容替换完成
				retStr += parseStringCode ( sArea[0], sTwoElemts );
			}
			endPos = iPos[1];
			tmpStr = tmpStr.substring(endPos);
		}
		retStr += tmpStr;

		// 将<#..#>中的字段名称替换为第一行的值
		for( i = 0; i < sElemts[0].length; i++ ) {
			sTwoElemts [i][1] = sElemts[1][i];
		}

		retStr = parseJspModelCode ( Sqlca, retStr, sTwoElemts );
			
		return retStr;
	}




	/***********************************************************
	 * 找模板文件中的结束字符
	 ***********************************************************/
	public static int findEndPos( String src, String bgnKey, String endKey ) {
		// Returns the start index of the end tag that closes the first begin tag, counting nested
		// begin tags. For begin B1, begin B2, end E1, end E2: cnt is 1 for B1; B2 before E1 raises
		// it to 2; E1 lowers it to 1 and moves to E2; E2 brings it to 0, and E2's index is
		// returned.
		int cnt = 0, bgnPos = 0, endPos = 0, len = 0, i = 0;
		bgnPos = src.indexOf( bgnKey, bgnPos );
		endPos = src.indexOf( endKey, endPos );
		
		if(endPos < 0)
			return -1;
		if( bgnPos >= 0 && bgnPos < endPos)
			cnt++;
		while( cnt != 0 ) {
			i++;
			len = endPos;
			if( bgnPos >= 0 && bgnPos <= endPos ) {
				// The first begin tag was already counted before the loop.
				if ( i > 1 ) cnt ++;
				bgnPos = src.indexOf( bgnKey, bgnPos + bgnKey.length() );
				} else {
				cnt--;
			if( cnt > 0 )
				endPos = src.indexOf( endKey, endPos + endKey.length() );
			}
			// Running out of end tags leaves cnt above zero, which yields -1.
			if( endPos < 0 ) break;
		}
		if( cnt == 0 )
			return len;
		else return -1;
	}
	
	
	/***********************************************************
	 * 获取模板源文件中指定区域的位置和内容
	 ***********************************************************/
	public static int getAreaByKey( String src, String key, String[] sArea, int[] iPos ) throws Exception {
		// Sets sArea[1] to the header, sArea[0] to the body, iPos[0] to the block start and
		// iPos[1] just past the end tag. It returns the block length, or -1 when there is no begin
		// tag. E.g. "ab<#SqlArea:Q#>B<#/SqlArea#>c" gives Q, B, 2 and 28, and returns 26.
		int bgnPos = 0, endPos = 0, areaPos = 0;
		String bgnKey = PREFIXSTR + key + ":";
		String endKey = PREFIXSTR + "/" + key + SUFFIXSTR;
	
		bgnPos = src.indexOf( bgnKey );
		if ( bgnPos < 0 )
			return -1;
		iPos[0] = bgnPos;
		// The header ends at the first "#>" after the begin tag, so a header cannot contain "#>".
		areaPos = src.indexOf( SUFFIXSTR, bgnPos );
		if ( areaPos < 0 )
			throw new Exception ( key + "标记语法引导串缺少结束符！" );
		endPos = findEndPos ( src, bgnKey, endKey );
		if ( endPos < 0 )
			throw new Exception ( key + "标记语法缺少结束标识串！" );
		sArea[1] = src.substring ( bgnPos + bgnKey.length(), areaPos );
		sArea[0] = src.substring ( areaPos + SUFFIXSTR.length(), endPos );
		iPos[1] = endPos + endKey.length();
			
		return ( iPos[1] - iPos[0] );
	}
	
	
}
