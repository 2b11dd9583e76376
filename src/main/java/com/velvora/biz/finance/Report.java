/*
 * Loads one report record, its template catalog entry and its data rows from the database, turns
 * stored column values into display values, evaluates per-column formulas and writes the values
 * back. The constructor must run first: it fills the instance fields and the constant table that
 * pretreatExpression substitutes, then calls getReportRows to build the row array that every later
 * instance method walks. calculate resolves each {period.model.subject.column} item through
 * getItemValue, either from the in-memory rows or from another stored report of the same object,
 * and then calls save. Static helpers create reports from templates, delete them, and turn formula
 * items between plain codes and "name[code]" form.
 */
package com.velvora.biz.finance;

import com.velvora.amarscript.Expression;
import com.velvora.amarscript.ExpressionException;
import com.velvora.are.sql.ASResultSet;
import com.velvora.are.sql.DBFunction;
import com.velvora.are.sql.Transaction;
import com.velvora.are.util.DataConvert;
import com.velvora.are.util.StringFunction;

import java.text.NumberFormat;
import java.util.StringTokenizer;

import javax.servlet.ServletRequest;

public class Report 
{
	/**
	 * Transaction handle used for every query and update. It is set in the constructor and shared
	 * by all instance methods.
	 */
	public Transaction Sqlca = null;
	
	// 基本属性
	public String ReportNo;			// 报表流水号
	public String ObjectType;		// 对象类型
	public String ObjectNo;			// 对象编号
	public String ReportScope;		//报表口径
	public String ModelNo;			// 报表模板
	public String ReportName;		// 报表名称
	public String ReportDate;		// 报表日期
	public String ReportUnit;       // 报表单位
	public String InputTime;		// 录入日期
	public String OrgID;			// 录入机构
	public String UserID;			// 录入人
	public String UpdateTime;		// 更新时间
	
	/**
	 * Scale factor derived from ReportUnit in the constructor: "01" gives 1, "02" gives 1000, "03"
	 * gives 10000, and any other code gives 1. convertValueToDisplay divides by it and
	 * convertDisplayToValue multiplies by it for rows of dimension type "1".
	 */
	public int iReportUnit;         // 报表单位
	
	// 报表模板属性
	public String ModelName;		// 报表模板名称
	public String ModelType;		// 模板类型
	public String ModelDescribe;	// 模板描述
	public String ModelAbbr;		// 模板简称
	public String ModelClass;		// 所在目录
	public String Attribute1;		// 关联数组1
	public String Attribute2;		// 关联数组2
	public String DisplayMethod;	// 显示方式
	public String HeaderMethod;		// 定制表头
	public String DeleteFlag;		// 是否允许用户删除
	
	// 属性
	public ReportRow ReportRows[];	// 报表行对象数组
	
	// 表内常量定义：	
	private String[][] ConstantList = { {"#ReportNo"	,""},
	                                    {"#ObjectType"	,""},
	                                    {"#ObjectNo"	,""},
	                                    {"#ReportScope"	,""},
	                                    {"#ModelNo"		,""},
	                                    {"#ReportDate"	,""},
	                                    {"#Year"		,""},                                   
	                                    {"#Month"		,""},                                   
	                                    {"#Day"			,""} };	                                                                   
	
	/**
	 * 构造函数（从数据库获取对象）
	 */ 
	public Report(String sReportNo,Transaction Sqlca) throws Exception
	{
		//设定事务句柄
		this.Sqlca = Sqlca;

		//获取BO属性
		String sSql = " select REPORT_RECORD.* from REPORT_RECORD "+
		              " where ReportNo = '"+sReportNo+"' ";											  						
		ASResultSet rsTemp = Sqlca.getResultSet(sSql);
		// Only the first matching record is read. If there is none, the statement is closed and a
		// ReportException is raised, so no object is built.
		if(rsTemp.next())
		{			
			// ReportNo comes from the argument rather than from the result set.
			this.ReportNo 		= sReportNo;
			this.ObjectType 	= rsTemp.getString("ObjectType");
			this.ObjectNo 		= rsTemp.getString("ObjectNo");
			this.ReportScope 	= rsTemp.getString("ReportScope");		
			this.ModelNo 		= rsTemp.getString("ModelNo");
			this.ReportName 	= rsTemp.getString("ReportName");
			this.ReportDate 	= rsTemp.getString("ReportDate");
			this.InputTime 		= rsTemp.getString("InputTime");
			this.OrgID 			= rsTemp.getString("OrgID");
			this.UserID 		= rsTemp.getString("UserID");
			this.UpdateTime 	= rsTemp.getString("UpdateTime");

			//设定常量值
			ConstantList[0][1] = this.ReportNo;
			// These pairs feed Expression.pretreatConstant in pretreatExpression, so "#ObjectNo"
			// and the other keys in a formula become this report's values.
			ConstantList[1][1] = this.ObjectType;
			ConstantList[2][1] = this.ObjectNo;
			ConstantList[3][1] = this.ReportScope;
			ConstantList[4][1] = this.ModelNo;
			ConstantList[5][1] = this.ReportDate;
			// Year, month and day are the first, second and third "/"-separated pieces of
			// ReportDate. A date shaped YYYY/MM leaves the day piece to whatever getSeparate
			// returns for a missing part.
			ConstantList[6][1] = StringFunction.getSeparate(this.ReportDate,"/",1);
			ConstantList[7][1] = StringFunction.getSeparate(this.ReportDate,"/",2);
			ConstantList[8][1] = StringFunction.getSeparate(this.ReportDate,"/",3);
		}
		else
		{
			// The statement is closed before throwing so the cursor is released on the not-found
			// path as well.
			rsTemp.getStatement().close();
			throw new ReportException("Report: ReportNo"+sReportNo+" not exist!");
		}
		rsTemp.getStatement().close();

		//获取报表模板字段
		sSql =	" select REPORT_CATALOG.* from REPORT_CATALOG "+
				" where ModelNo = '"+ModelNo+"' ";											  						
		// If the template has no catalog row, the template fields simply stay null and no error is
		// raised.
		rsTemp = Sqlca.getResultSet(sSql);
		if(rsTemp.next())
		{
			this.ModelName 	 	= rsTemp.getString("ModelName");
			this.ModelType 		= rsTemp.getString("ModelType");
			this.ModelDescribe 	= rsTemp.getString("ModelDescribe");
			this.ModelAbbr 		= rsTemp.getString("ModelAbbr");
			this.ModelClass 	= rsTemp.getString("ModelClass");
			this.Attribute1 	= rsTemp.getString("Attribute1");	
			this.Attribute2 	= rsTemp.getString("Attribute2");	
			this.DisplayMethod 	= rsTemp.getString("DisplayMethod");	
			this.HeaderMethod 	= rsTemp.getString("HeaderMethod");	
			this.DeleteFlag 	= rsTemp.getString("DeleteFlag");							
		}
		rsTemp.getStatement().close();
		
		//获取报表货币单位
		sSql = " select ReportUnit from CUSTOMER_FSRECORD "+ 
			   " where CustomerID = '"+ObjectNo+"' "+
			   " and ReportDate = '"+ReportDate+"' "+
			   " and ReportScope = '"+ReportScope+"' ";
		// The unit is looked up by customer, date and scope. When no row matches, "01" is used.
		rsTemp = Sqlca.getResultSet(sSql);
		if(rsTemp.next()) this.ReportUnit 	= rsTemp.getString(1);
		else this.ReportUnit = "01";
		rsTemp.getStatement().close();				
		
		// A row whose ReportUnit column is null also falls back to "01" with factor 1.
		if(this.ReportUnit!=null)
		{
			if(this.ReportUnit.equals("01")) this.iReportUnit = 1;
			else if(this.ReportUnit.equals("02")) this.iReportUnit = 1000;
			else if(this.ReportUnit.equals("03")) this.iReportUnit = 10000;
			else this.iReportUnit = 1;
		}
		else
		{
			this.ReportUnit = "01";
			this.iReportUnit = 1;
		}
		//获取数据
		getReportRows();
	}

	/**
	 * 读取报表数据
	 */ 
	public void getReportRows() throws Exception
	{
		// i is the next free slot in ReportRows and advances once per joined row.
		int i = 0,iCount = 0;
		
		//获取报表的数据行数
		String sSql = " select count(ReportNo) from REPORT_DATA "+
		              " where ReportNo = '"+this.ReportNo+"' ";											  						
		// Rows are counted first so that the array can be sized before it is filled.
		ASResultSet rsTemp = Sqlca.getResultSet(sSql);
		if(rsTemp.next()) iCount= rsTemp.getInt(1);
		rsTemp.getStatement().close();

		//创建数据行数组
		this.ReportRows = new ReportRow[iCount];

		//获取报表的所有数据
		sSql = 	" select RD.*,RM.Col1Def,RM.Col2Def,RM.Col3Def,RM.Col4Def "+
				"  from REPORT_DATA RD,REPORT_MODEL RM "+
				" where RD.ReportNo = '"+this.ReportNo+"' "+
				" and RM.ModelNo = '"+this.ModelNo+"' "+
				" and RD.RowNo = RM.RowNo "+
				" order by RD.DisplayOrder";

		// Rows are joined with their template definitions and ordered by DisplayOrder, so array
		// position follows display order. updateRows depends on this when it maps form fields
		// R1C1, R2C1 and so on to rows.
		rsTemp = Sqlca.getResultSet(sSql);

		//将数据表中的值设置到对象中 
		while (rsTemp.next())
		{
			ReportRows[i] 					= new ReportRow();
			ReportRows[i].RowNo 			= rsTemp.getString("RowNo");
			ReportRows[i].RowName 			= rsTemp.getString("RowName");			
			ReportRows[i].RowSubject		= rsTemp.getString("RowSubject");
			ReportRows[i].DisplayOrder		= rsTemp.getString("DisplayOrder");
			ReportRows[i].RowDimType		= rsTemp.getString("RowDimType");
			ReportRows[i].RowAttribute		= rsTemp.getString("RowAttribute");			
			// Column values are read at scale 4 and kept as strings. Every later conversion and
			// formula works on these strings.
			ReportRows[i].ColValue[0]		= DataConvert.toString(rsTemp.getBigDecimal("Col1Value",4));
			ReportRows[i].ColValue[1]		= DataConvert.toString(rsTemp.getBigDecimal("Col2Value",4));
			ReportRows[i].ColValue[2]		= DataConvert.toString(rsTemp.getBigDecimal("Col3Value",4));
			ReportRows[i].ColValue[3]		= DataConvert.toString(rsTemp.getBigDecimal("Col4Value",4));
			ReportRows[i].ColDef[0]			= rsTemp.getString("Col1Def");
			ReportRows[i].ColDef[1]			= rsTemp.getString("Col2Def");
			ReportRows[i].ColDef[2]			= rsTemp.getString("Col3Def");
			ReportRows[i].ColDef[3]			= rsTemp.getString("Col4Def");
			ReportRows[i].StandardValue		= DataConvert.toString(rsTemp.getBigDecimal("StandardValue"));
			
			//去掉公式两端的空格
			if(ReportRows[i].RowDimType==null) ReportRows[i].RowDimType = "1";
			// RowDimType has just been defaulted to "1" when null. Formulas are trimmed so that
			// calculate's empty check and the expression parser see no surrounding blanks.
			if(ReportRows[i].ColDef[0]!=null) ReportRows[i].ColDef[0] = ReportRows[i].ColDef[0].trim();
			if(ReportRows[i].ColDef[1]!=null) ReportRows[i].ColDef[1] = ReportRows[i].ColDef[1].trim();
			if(ReportRows[i].ColDef[2]!=null) ReportRows[i].ColDef[2] = ReportRows[i].ColDef[2].trim();
			if(ReportRows[i].ColDef[3]!=null) ReportRows[i].ColDef[3] = ReportRows[i].ColDef[3].trim();	
			
			if(ReportRows[i].ColValue[0]=="") ReportRows[i].ColValue[0]=null;			
			if(ReportRows[i].ColValue[1]=="") ReportRows[i].ColValue[1]=null;
			if(ReportRows[i].ColValue[2]=="") ReportRows[i].ColValue[2]=null;
			if(ReportRows[i].ColValue[3]=="") ReportRows[i].ColValue[3]=null;
			
			if(ReportRows[i].StandardValue=="") ReportRows[i].StandardValue=null;			
			
			//作数据转换
			ReportRows[i].ColDisplay[0] = convertValueToDisplay(ReportRows[i].ColValue[0],ReportRows[i].RowDimType);
			ReportRows[i].ColDisplay[1] = convertValueToDisplay(ReportRows[i].ColValue[1],ReportRows[i].RowDimType);
			ReportRows[i].ColDisplay[2] = convertValueToDisplay(ReportRows[i].ColValue[2],ReportRows[i].RowDimType);
			ReportRows[i].ColDisplay[3] = convertValueToDisplay(ReportRows[i].ColValue[3],ReportRows[i].RowDimType);

			i++;
		}
		rsTemp.getStatement().close();
	}
	
	/**
	 * 获取指定编号行
	 */
	public ReportRow getReportRow(String sRowNo) throws Exception
	{
		//参数为空
		if(sRowNo==null||sRowNo.length()==0) return null;
		
		//查找
		for(int i=0;i<ReportRows.length;i++)
			if(ReportRows[i].RowNo!=null&&ReportRows[i].RowNo.equals(sRowNo)) return ReportRows[i];
		
		// The first row whose RowNo matches wins. If none matches, null is returned.
		return null;
	}
	
	/**
	 * 获取指定科目行
	 */
	public ReportRow getReportRowBySubject(String sRowSubject) throws Exception
	{
		//参数为空
		if(sRowSubject==null||sRowSubject.length()==0) return null;
		
		//查找
		for(int i=0;i<ReportRows.length;i++)
			if(ReportRows[i].RowSubject!=null&&ReportRows[i].RowSubject.equals(sRowSubject)) return ReportRows[i];
		
		// The first row whose RowSubject matches wins, and null is returned if none does.
		// getItemValue uses this lookup for items in the current report.
		return null;
	}
	
	/**
	 * 将sColVaule转换为要显示的内容
	 *   如果sDimType=1,则除以报表单位转换
	 *   如果sDimType=2,则乘以100转换
	 */
	public String convertValueToDisplay(String sColValue,String sDimType) 
	{
		// sDimType must not be null. Null or empty values, and dimension types other than "1" and
		// "2", are returned unchanged. Example: with iReportUnit 1000, type "1" turns "2500000"
		// into "2500.0", and type "2" turns "0.125" into "12.5".
		String sColDisplay = sColValue;
		if(sDimType.equals("1"))
		{
			if(sColValue != null && !sColValue.equals("")) 
					sColDisplay = String.valueOf(Double.parseDouble(sColValue)/iReportUnit);	
		}
		else if(sDimType.equals("2"))
		{
			if(sColValue != null && !sColValue.equals("")) 
				sColDisplay = String.valueOf(Double.parseDouble(sColValue)*100);
		}
		
		return sColDisplay;
	}

	/**
	 * 将sColDisplay转换为要存入数据库的内容
	 *   如果sDimType=1,则乘以报表单位存储
	 *   如果sDimType=2,则除以100存储
	 */
	public String convertDisplayToValue(String sColDisplay,String sDimType) 
	{
		// This is the inverse of convertValueToDisplay. Example: with iReportUnit 1000, type "1"
		// turns "2500" into "2500000.0", and type "2" turns "12.5" into "0.125". Results are
		// Double text, so large values may come out in exponent form, such as "1.234E7".
		String sColValue = sColDisplay;
		if(sDimType.equals("1"))
		{
			if(sColDisplay != null && !sColDisplay.equals("")) 
				sColValue = String.valueOf(Double.parseDouble(sColDisplay)*iReportUnit);
		}
		else if(sDimType.equals("2"))
		{
			if(sColDisplay != null && !sColDisplay.equals("")) 
				sColValue = String.valueOf(Double.parseDouble(sColDisplay)/100);
		}

		return sColValue;
	}

	/**
	 * 获取指定项的值
	 *   sItemDescribe: 项目的描述
	 *   返回: 该项的值
	 */
	public String getItemValue(String sItemDescribe) throws Exception
	{
		// Item descriptions have the form period.model.subject.column. They are split on ".";
		// StringTokenizer skips empty pieces, so "a..b" yields only two tokens.
		int i=0; String sValue="";
		String sPart[] = new String[4];
		StringTokenizer st;
		
		st = new StringTokenizer(sItemDescribe,".");
		while (st.hasMoreTokens()) sPart[i++] = st.nextToken();
		// Fewer than four tokens raise a ReportException. After this, the period token is mapped
		// to a date relative to ReportDate. Current-period words keep ReportDate. Year-start words
		// give the year plus "/01". Previous-year and prior-year words shift by one or two years,
		// and their year-end forms use "/12". Previous month or period words shift one month, the
		// quarter word shifts three months, and the day word goes through getRelativeDate. The
		// same-year previous-month words return "0" in January. Any other token is used as a
		// literal date.
		if(i<4) throw new ReportException("Report getItemValue: "+sItemDescribe+"格式不完整！");
				
		//获取时间属性
		if(sPart[0].equals("当期")||sPart[0].equals("同期")||sPart[0].equals("本期")||sPart[0].equalsIgnoreCase("this"))
			sPart[0] = ReportDate;
		else if(sPart[0].equals("年初")||sPart[0].equals("本年初")||sPart[0].equals("当年初"))
			sPart[0] = ReportDate.substring(0,4)+"/01";
		else if(sPart[0].equals("上年同期"))
			sPart[0] = StringFunction.getRelativeAccountMonth(ReportDate,"Year",-1);						
		else if(sPart[0].equals("前年同期"))
			sPart[0] = StringFunction.getRelativeAccountMonth(ReportDate,"Year",-2);
		else if(sPart[0].equals("上月")||sPart[0].equals("上期"))
			sPart[0] = StringFunction.getRelativeAccountMonth(ReportDate,"Month",-1);
		else if(sPart[0].equals("本年上月")||sPart[0].equals("本年上期")||
				sPart[0].equals("当年上月")||sPart[0].equals("当年上期"))
		{
			//本年度上一期不能跨越上一年度 
			if(ReportDate.substring(5,7).equals("01"))
				return "0";
			else 
				sPart[0] = StringFunction.getRelativeAccountMonth(ReportDate,"Month",-1);
		}				
		else if(sPart[0].equals("上年初")||sPart[0].equals("上年年初"))
			sPart[0] = StringFunction.getRelativeAccountMonth(ReportDate,"Year",-1).substring(0,4)+"/01";
		else if(sPart[0].equals("上年末")||sPart[0].equals("上年年末"))
			sPart[0] = StringFunction.getRelativeAccountMonth(ReportDate,"Year",-1).substring(0,4)+"/12";
		else if(sPart[0].equals("前年初")||sPart[0].equals("前年年初"))
			sPart[0] = StringFunction.getRelativeAccountMonth(ReportDate,"Year",-2).substring(0,4)+"/01";
		else if(sPart[0].equals("前年末")||sPart[0].equals("前年年末"))
			sPart[0] = StringFunction.getRelativeAccountMonth(ReportDate,"Year",-2).substring(0,4)+"/12";
		else if(sPart[0].equals("上季"))
			sPart[0] = StringFunction.getRelativeAccountMonth(ReportDate,"Month",-3);
		else if(sPart[0].equals("上日"))
			sPart[0] = StringFunction.getRelativeDate(ReportDate,-1);
			
		//获取模板属性
		if(sPart[1].equals("本表")) sPart[1] = this.ModelNo;
		
		//获取栏目
		if(sPart[3].equals("左栏")||sPart[3].equalsIgnoreCase("left")) sPart[3] = "Col1Value";
		else if(sPart[3].equals("右栏")||sPart[3].equalsIgnoreCase("right")) sPart[3] = "Col2Value";
		
		//如果是当前报表
		if(sPart[0].equals(this.ReportDate)&&sPart[1].equals(this.ModelNo))
		{
			// This branch is taken when the resolved date and model equal this report's own. The
			// value is read from the in-memory rows, so values already changed by calculate or
			// updateRows are seen before they are saved. A missing subject raises a level-2 error.
			// Any column token other than Col1Value to Col3Value reads the fourth column.
			ReportRow rrTemp = getReportRowBySubject(sPart[2]);
			if(rrTemp==null)
				throw new ReportException("Report: "+sItemDescribe+"没有找到！",2);
			
			if(sPart[3].equalsIgnoreCase("Col1Value")) 	  sValue = rrTemp.ColValue[0];
			else if(sPart[3].equalsIgnoreCase("Col2Value")) sValue = rrTemp.ColValue[1];
			else if(sPart[3].equalsIgnoreCase("Col3Value")) sValue = rrTemp.ColValue[2];
			else sValue = rrTemp.ColValue[3];				
		}
		else
		{
			//获取报表号
			String sReportNo = "";
			// For any other period or model, the report of the same object type, object and scope
			// with the resolved model and date is looked up first. If none exists, a level-2
			// ReportException is raised.
			String sSql =" select ReportNo from REPORT_RECORD "+
			             " where ObjectType = '"+this.ObjectType+"' "+
			             " and ObjectNo = '"+this.ObjectNo+"' "+
			             " and ReportScope = '"+this.ReportScope+"' "+
			             " and ModelNo = '"+sPart[1]+"' "+
			             " and ReportDate='"+sPart[0]+"' ";
			ASResultSet rsValue = Sqlca.getResultSet(sSql);
			if(rsValue.next())  sReportNo = rsValue.getString(1);
			else
			{
				rsValue.getStatement().close();
				throw new ReportException("Report: "+sItemDescribe+"没有找到符合条件的表！",2);			
			}
			rsValue.getStatement().close();
			
			//获取值					
			sSql =	" select "+sPart[3]+" from REPORT_DATA "+
			        " where ReportNo = '"+sReportNo+"' "+
			        " and RowSubject = '"+sPart[2]+"' ";
			// The column token is placed into the select as a column name, so after the left/right
			// mapping it must name a real REPORT_DATA column such as Col3Value. The value is read
			// at scale 4.
			rsValue = Sqlca.getResultSet(sSql);		
			if(rsValue.next()) sValue = DataConvert.toString(rsValue.getBigDecimal(1,4));
			else
			{
				rsValue.getStatement().close();
				throw new ReportException("Report: "+sItemDescribe+"没有找到符合条件的项目！",2);
			}
			rsValue.getStatement().close();			
		}
		
		// Null or empty data becomes "0", so missing figures count as zero in formulas.
		if(sValue==null||sValue.equals("")) sValue = "0";
		
		return sValue; 
	}

	/**
	 * 预处理表达式，将表达式中的项目属性替换掉
	 *   如果在公式里面有括弧，则会出现一些问题
	 */ 
	public String pretreatExpression(String sExpression) throws Exception
	{
		//表内常量
		sExpression = Expression.pretreatConstant(sExpression,ConstantList);

		//替换项目
		int iBegin = sExpression.indexOf("{");
		// Constants are already replaced at this point. Each "{...}" group is swapped for its item
		// value, and the search then resumes one character past the old brace in the rewritten
		// text. Example: "{this.M1.S1.left}*2", where row S1 holds "50" in its first column,
		// becomes "50*2". A "{" with no closing "}" makes substring throw.
		for(;iBegin>=0;iBegin = sExpression.indexOf("{",iBegin+1)) 
		{
			int iEnd = sExpression.indexOf("}",iBegin);
			String sTemp = sExpression.substring(iBegin+1,iEnd);
			String sTempValue = getItemValue(sTemp);
			sExpression = StringFunction.replace(sExpression,sExpression.substring(iBegin,iEnd+1),sTempValue);
		}

		return sExpression;
	}

	/**
	 * 计算各行所有列
	 */ 
	public void calculate() throws Exception
	{
		ReportRow rrTemp;

		// Rows are evaluated in array order, which is display order. A formula that refers to this
		// same report therefore sees values already recomputed for earlier rows in this pass, but
		// stored values for later rows.
		for(int i=0;i<ReportRows.length;i++)
		{
			rrTemp = ReportRows[i];
			// A slot left empty because the join returned fewer rows than the count is skipped.
			if(rrTemp==null) continue;
			
			for(int j=0;j<rrTemp.ColDef.length;j++)
			{
				// Columns with no formula keep their current value and display text.
				if(rrTemp.ColDef[j]==null||rrTemp.ColDef[j].length()<=0) continue;

				// Only errors of level 1 stop the calculation. Other levels, such as the level-2
				// errors from getItemValue for missing reports or items, are ignored, and that
				// column keeps its previous value.
				try
				{
					rrTemp.ColValue[j] = Expression.getExpressionValue(pretreatExpression(rrTemp.ColDef[j]),Sqlca).toString();
					rrTemp.ColDisplay[j] = this.convertValueToDisplay(rrTemp.ColValue[j],rrTemp.RowDimType);	
				}
				catch(ReportException e)
				{
					if(e.getErrorLevel()==1) throw e;					
				}
				catch (ExpressionException e)
				{
					if(e.getErrorLevel()==1) throw e;
				}
			}
		}
		
		//设置最后更新时间
		this.UpdateTime = StringFunction.getToday()+" "+StringFunction.getNow();
		
		//保存当前报表			
		this.save();
	}

	/**
	 * 从表单中获取数据，更新到对象
	 */
	public void updateRows(ServletRequest request) throws Exception
	{		
		// Form fields are named R<row>C<column>, both counting from 1 in array order. For example,
		// the second row's third column comes from "R2C3". All four columns of every row are
		// overwritten.
		for(int i=0;i<ReportRows.length;i++)
			for(int j=0;j<4;j++)
			{
				//从页面获取的是经过换算的值，需重新换算成存放到对像中的值
				String sDisplay = request.getParameter("R"+(i+1)+"C"+(j+1));			
				// A missing or blank field clears both the display text and the stored value.
				if(sDisplay == null || sDisplay.trim().length() ==0)
				{
					this.ReportRows[i].ColDisplay[j] = null;
					this.ReportRows[i].ColValue[j] = null;
				}
				else
				{
					// Thousands separators are removed before conversion. Example: with
					// iReportUnit 10000, "1,234" becomes "1234", which is stored as "1.234E7".
					sDisplay = StringFunction.replace(sDisplay,",","");
					ReportRows[i].ColDisplay[j] = sDisplay;
					ReportRows[i].ColValue[j] = convertDisplayToValue(sDisplay,ReportRows[i].RowDimType);
				}
			}
	}
	
	/**
	 * 格式化浮点数，洗掉千分位点
	 */
	public String floatConvert(String sValue) 
	{
		// Null stays null. save concatenates it into SQL as the bare word null.
		if(sValue != null)
		{ 
			// The US locale fixes "." as the decimal mark and "," as the grouping mark, and the
			// commas are then removed. Example: "1.234E7" formats to "12,340,000.000000" and ends
			// up as "12340000.000000".
			java.text.NumberFormat nf = java.text.NumberFormat.getInstance(java.util.Locale.US);
			nf.setMinimumFractionDigits(6);
			nf.setMaximumFractionDigits(6);
			return StringFunction.replace(nf.format(Double.valueOf(sValue).doubleValue()),",","");
		}
		else return null;	 
	} 

	/**
	 * 把对象属性存入数据库
	 */ 
	public void save() throws Exception
	{
		//存入各项数据
		for(int i=0;i<ReportRows.length;i++)
		{
			// One update is run per row, keyed by ReportNo and RowNo. All four value columns are
			// written each time.
			Sqlca.executeSQL("update REPORT_DATA set Col1Value = "+floatConvert(ReportRows[i].ColValue[0])+
							",Col2Value = "+floatConvert(ReportRows[i].ColValue[1])+
							",Col3Value = "+floatConvert(ReportRows[i].ColValue[2])+
							",Col4Value = "+floatConvert(ReportRows[i].ColValue[3])+
							" where ReportNo = '"+this.ReportNo+"'"+
							" and RowNo = '"+this.ReportRows[i].RowNo+"'");
		}

		//存入最后更新时间
		Sqlca.executeSQL("update REPORT_RECORD set UpdateTime = '"+this.UpdateTime+"'"+
						 " where ReportNo = '"+this.ReportNo+"'");
	}	

	/**
	 * 从数据库中删除报表 
	 */
	public void delete() throws Exception
	{
		// Data rows and the header record are removed by the static helper. The in-memory rows are
		// left as they are.
		deleteReport(this.ReportNo,Sqlca);
	}
	
	/**
	 * 判断某个实体是否有某张类型的报表 
	 */
	public static boolean existReport(
		String sObjectType,
		String sObjectNo,
		String sReportScope,
		String sReportDate,
		String sModelNo,
		Transaction Sqlca) throws Exception
	{
		String sSql = " select REPORT_RECORD.* from REPORT_RECORD "+
		              " where ObjectType = '"+sObjectType+"' "+
					  " and ObjectNo = '"+sObjectNo+"' "+
					  " and ReportScope = '"+sReportScope+"' "+				  
					  " and ModelNo = '"+sModelNo+"' "+
					  " and ReportDate = '"+sReportDate+"' ";
					  								  											
		ASResultSet rsTemp = Sqlca.getResultSet(sSql);
		// The result is true when at least one matching record exists.
		boolean bTemp = rsTemp.next();
		rsTemp.getStatement().close();

		return bTemp; 
	}
	
	/**
	 * 从报表目录中增加一批报表
	 */
	public static void newReports(
		String sObjectType,
		String sObjectNo,
		String sReportScope,
		String sWhere,
		String sReportDate,
		String sOrgID,
		String sUserID,
		Transaction Sqlca) throws Exception
	{
		// sWhere is inserted verbatim as the condition on REPORT_CATALOG. Each selected template
		// produces one new report.
		String sSql = 	"select ModelNo,ModelName from REPORT_CATALOG "+
						" where "+sWhere;
						
		ASResultSet rsTemp = Sqlca.getResultSet(sSql);
		
		// One input time is shared by every report created in this batch.
		String sInputTime = StringFunction.getToday()+" "+StringFunction.getNow();
		
		while(rsTemp.next()) 
		{			
			String sModelNo   = rsTemp.getString(1);
			String sModelName = rsTemp.getString(2);
			// The template name becomes the report name.
			newReport(sObjectType,sObjectNo,sReportScope,sModelNo,sModelName,sReportDate,sInputTime,sOrgID,sUserID,Sqlca);
		}
		rsTemp.getStatement().close();
	}
	
	/**
	 * 从报表目录中增加一个报表
	 */
	public static void newReport(
		String sObjectType,
		String sObjectNo,
		String sReportScope,
		String sModelNo,
		String sReportName,
		String sReportDate,		
		String sInputTime,
		String sOrgID,
		String sUserID,
		Transaction Sqlca) throws Exception
	{			
		//获取新表编号
		String sReportNo = DBFunction.getSerialNo("REPORT_RECORD","ReportNo",Sqlca);			
		
		//复制一份模板
		String sSql = 	" insert into REPORT_RECORD "+
						" ( ReportNo,ObjectType,ObjectNo,ReportScope,ModelNo,ReportName,ReportDate,InputTime,OrgID,UserID) "+
						" values('"+sReportNo+"',"+
						"'"+sObjectType+"',"+
						"'"+sObjectNo+"',"+
						"'"+sReportScope+"',"+
						"'"+sModelNo+"',"+
						"'"+sReportName+"',"+
						"'"+sReportDate+"', "+
						" '"+sInputTime+"',"+
						"'"+sOrgID+"',"+
						"'"+sUserID+"') ";
						
		// The header is inserted without an UpdateTime. save fills it in later.
		Sqlca.executeSQL(sSql);
				
		// Every template row of the model is copied under the new report number. The value columns
		// are not listed, so they start from the table defaults.
		sSql = 	"insert into REPORT_DATA (ReportNo,RowNo,RowName,RowSubject,DisplayOrder,RowDimType,RowAttribute,StandardValue ) "+
				" select '"+sReportNo+"',"+
				"RowNo,RowName,RowSubject,DisplayOrder,RowDimType,RowAttribute,StandardValue "+
				" from REPORT_MODEL where ModelNo = '"+sModelNo+"' ";
		Sqlca.executeSQL(sSql);
	}
	
	/**
	 * 从借款人删除某个日期的一批报表
	 */
	public static void deleteReports(
		String sObjectType,
		String sObjectNo,
		String sReportScope,
		String sReportDate,
		Transaction Sqlca) throws Exception
	{
		// The four equality conditions are delegated to the sWhere overload.
		String sWhere = " ObjectType = '"+sObjectType+"' "+
						" and ObjectNo = '"+sObjectNo+"' "+
						" and ReportScope = '"+sReportScope+"' "+
						" and ReportDate = '"+sReportDate+"' ";
		deleteReports(sWhere,Sqlca);		
	}
	
	/**
	 * 根据指定条件删除一批报表
	 */
	public static void deleteReports(String sWhere,Transaction Sqlca) throws Exception
	{
		// sWhere is appended verbatim after "where" on REPORT_RECORD.
		String sSql = 	"select ReportNo from REPORT_RECORD where "+sWhere;
						
		ASResultSet rsTemp = Sqlca.getResultSet(sSql);

		while(rsTemp.next()) 
		{			
			String sReportNo = rsTemp.getString(1);
			// Each matching report is deleted while this cursor is still open on the same
			// transaction.
			deleteReport(sReportNo,Sqlca);
		}
		rsTemp.getStatement().close();
	}
	
	/**
	 * 删除某张报表 
	 */
	public static void deleteReport(String sReportNo,Transaction Sqlca) throws Exception
	{
		String sSql;
		// A report's data rows are deleted before its header record.
		sSql = "delete from REPORT_DATA where ReportNo = '"+sReportNo+"'";
		Sqlca.executeSQL(sSql);
		
		sSql = "delete from REPORT_RECORD where ReportNo = '"+sReportNo+"'";			
		Sqlca.executeSQL(sSql);
	}
	
	/**
	 * 将表达式中的编号与名称互相转换 
	 */
	public static String transExpression(int iTransType,String sExpression,Transaction Sqlca) throws Exception
	{
		//表达式属性
		String sItemDef = "";	
		// The parts array is reused for every item. Each item must again have at least four
		// tokens.
		String sPart[] = new String[4];

		int iBegin = sExpression.indexOf("{");
		for(;iBegin>=0;iBegin = sExpression.indexOf("{",iBegin+1)) 
		{
			int iEnd = sExpression.indexOf("}",iBegin);

			//获取表达式内容
			sItemDef = sExpression.substring(iBegin+1,iEnd);

			//解析
			StringTokenizer st = new StringTokenizer(sItemDef,".");
			int i = 0;
			while (st.hasMoreTokens()) sPart[i++] = st.nextToken();
			if(i<4) throw new ReportException("Report transReportExpression: "+sItemDef+"格式不完整！");
		   
			// Type 0 turns model and subject codes into "name[code]" form using REPORT_CATALOG and
			// FINANCE_ITEM, and an unknown code raises a ReportException. Example:
			// "{this.M1.S1.left}" becomes "{this.ModelName[M1].ItemName[S1].left}".
			if(iTransType==0)
			{
				String sSql = "select ModelName from REPORT_CATALOG where ModelNo='"+sPart[1]+"'";
				ASResultSet rsTemp = Sqlca.getResultSet(sSql);
		
				if(rsTemp.next()) 
					sPart[1] = rsTemp.getString(1)+"["+sPart[1]+"]";
				else
				{
					rsTemp.getStatement().close();
					throw new ReportException("Report transReportExpression: "+sItemDef+"中模板号不存在！");
				}
				rsTemp.getStatement().close();
				
				sSql = "select ItemName from FINANCE_ITEM where ItemNo='"+sPart[2]+"'";
				rsTemp = Sqlca.getResultSet(sSql);
		
				if(rsTemp.next()) 
					sPart[2] = rsTemp.getString(1)+"["+sPart[2]+"]";
				else
				{
					rsTemp.getStatement().close();
					throw new ReportException("Report transReportExpression: "+sItemDef+"中科目号不存在！");
				}
				rsTemp.getStatement().close();
			}
			else
			{
				// Any other type keeps only the text between the first "[" and the first "]",
				// which turns the example above back into "M1" and "S1". A part with no brackets
				// makes substring throw.
				int iB = sPart[1].indexOf("["); 
				int iE = sPart[1].indexOf("]");
				sPart[1] = sPart[1].substring(iB+1,iE);

				iB = sPart[2].indexOf("["); 
				iE = sPart[2].indexOf("]");
				sPart[2] = sPart[2].substring(iB+1,iE);
			}
			sItemDef = sPart[0]+"."+sPart[1]+"."+sPart[2]+"."+sPart[3];			
		
			// Only the text inside the braces is rewritten, and the braces stay in place. The
			// search then goes on from just past this item's "{" in the new text.
			sExpression = sExpression.substring(0,iBegin+1) + sItemDef + sExpression.substring(iEnd);
		}
		
		return sExpression;
	}
}
