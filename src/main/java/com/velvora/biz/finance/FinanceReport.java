/*
 * Loads one customer's financial report for one account month: the header row from FINANCE_RECORD,
 * the value rows from FINANCE_DATA and the formula rows from FINANCE_MODEL, all read in the
 * constructor. calculate runs each row's template formulas in DisplayNo order. Each brace
 * reference of the form period.report.item.column is turned into a number by pretreatExpression
 * and getItemValue, and every result is written both into the in-memory row and back to
 * FINANCE_DATA. References to the current month and report read the in-memory rows, so a formula
 * sees values already recalculated earlier in the same pass; other references query FINANCE_DATA.
 * Static helpers check for, create and delete a report's header and rows through the Transaction
 * passed to them.
 */
package com.velvora.biz.finance;

import com.velvora.amarscript.Expression;
import com.velvora.amarscript.ExpressionException;
import com.velvora.are.sql.ASResultSet;
import com.velvora.are.sql.Transaction;
import com.velvora.are.util.StringFunction;

import java.util.Enumeration;
import java.util.StringTokenizer;
import java.util.Vector;

public class FinanceReport{

	/**
	 * Every query and update goes through this Transaction, and the class itself never commits it.
	 */
	Transaction Sqlca;
	
	public String CustomerID;
	public String AccountMonth;
	public String ReportNo;
	public String InputDate;
	public String UserID;
	public String Remark;
	
	/**
	 * calculate changes these row objects in place, so later formulas and later reads see the
	 * recalculated values.
	 */
	public Vector ReportData; //当前报表数据
	public Vector ReportModel; //报表模板	
	
	/**
	 * Each instance gets its own copy of this array, filled once by the constructor from the key
	 * fields and then passed to Expression.pretreatConstant.
	 */
	private String[][] ConstantList={ {"#CustomerID",""},{"#AccountMonth",""},{"#ReportNo",""},{"#Year",""},{"#Month",""}};
	
	public FinanceReport(String sCustomerID,String sAccountMonth,String sReportNo,Transaction transSql) throws Exception{
		this.Sqlca = transSql;
		this.CustomerID = sCustomerID;
		this.AccountMonth = sAccountMonth;
		this.ReportNo = sReportNo;
		
		ConstantList[0][1] = CustomerID;
		ConstantList[1][1] = AccountMonth;
		ConstantList[2][1] = ReportNo;
		// #Year and #Month are fields 1 and 2 of AccountMonth split on "/", which, like the
		// substrings in getItemValue, expects the yyyy/MM form.
		ConstantList[3][1] = StringFunction.getSeparate(AccountMonth,"/",1);
		ConstantList[4][1] = StringFunction.getSeparate(AccountMonth,"/",2);
		
		String sSql = " select FINANCE_RECORD.* from FINANCE_RECORD "+
			          " where CustomerID='"+sqlLiteral(CustomerID)+"'"+
			          " and AccountMonth='"+sqlLiteral(AccountMonth)+"'"+
			          " and ReportNo = '"+sqlLiteral(ReportNo)+"'";
			
		//报表记录信息
		ASResultSet rsTemp = Sqlca.getResultSet(sSql);
		// Only the first matching header row is read; if there is none, InputDate, UserID and
		// Remark stay null and the data and template still load.
		if (rsTemp.next()){
			this.InputDate = rsTemp.getString("InputDate");			
			this.UserID = rsTemp.getString("UserID");
			this.Remark = rsTemp.getString("Remark");
		}
		
		rsTemp.getStatement().close();
		
		// Both loaders build a new Vector, so calling getData or getModel again later reloads from
		// the database.
		getData();
			
		getModel();
		
	}
	
	//读取报表数据
	public void getData() throws Exception{
		String sSql = " select FINANCE_DATA.* " +
		              " from FINANCE_DATA " +
		    		  " where CustomerID='"+sqlLiteral(CustomerID)+"'"+
		    		  " and AccountMonth='"+sqlLiteral(AccountMonth)+"'"+
		    		  " and ReportNo = '"+sqlLiteral(ReportNo)+"'"+
		    		  " order by DisplayNo";
		ASResultSet rsTemp = Sqlca.getResultSet(sSql);
		ReportData = new Vector();            	        	
		while (rsTemp.next()) {
			ReportRowValue rrvTemp = new ReportRowValue();
			rrvTemp.DisplayNo = rsTemp.getInt("DisplayNo");
			rrvTemp.DisplayName = rsTemp.getString("DisplayName");
			rrvTemp.FinanceItemNo = rsTemp.getString("FinanceItemNo");
			rrvTemp.ItemAttribute = rsTemp.getString("ItemAttribute");
			rrvTemp.Item1Value = rsTemp.getDouble("Item1Value");
			rrvTemp.Item1BaseValue = rsTemp.getDouble("Item1BaseValue");
			rrvTemp.Item2Value = rsTemp.getDouble("Item2Value");
			rrvTemp.Item2BaseValue = rsTemp.getDouble("Item2BaseValue");
			rrvTemp.StandardValue = rsTemp.getDouble("StandardValue");
			ReportData.addElement(rrvTemp);
		}
		rsTemp.getStatement().close();
	}
	
	//读取报表模板
	public void getModel() throws Exception{
		ASResultSet rsTemp = Sqlca.getResultSet("select FINANCE_MODEL.* from FINANCE_MODEL where ReportNo = '"+sqlLiteral(ReportNo)+"' order by DisplayNo");
		ReportModel = new Vector();
		while (rsTemp.next()) {
			ReportRowDef rrdTemp = new ReportRowDef();
			rrdTemp.FinanceItemNo = rsTemp.getString("FinanceItemNo");
			rrdTemp.Item1Def = rsTemp.getString("Item1Def");
			rrdTemp.Item1BaseDef = rsTemp.getString("Item1BaseDef");
			rrdTemp.Item2Def = rsTemp.getString("Item2Def");
			rrdTemp.Item2BaseDef = rsTemp.getString("Item2BaseDef");
			
			//去掉公式两端的空格
			if (rrdTemp.Item1Def != null) rrdTemp.Item1Def = rrdTemp.Item1Def.trim();
			if (rrdTemp.Item1BaseDef != null) rrdTemp.Item1BaseDef = rrdTemp.Item1BaseDef.trim();
			if (rrdTemp.Item2Def != null) rrdTemp.Item2Def = rrdTemp.Item2Def.trim();
			if (rrdTemp.Item2BaseDef != null) rrdTemp.Item2BaseDef = rrdTemp.Item2BaseDef.trim();
			
			ReportModel.addElement(rrdTemp);
		}
		rsTemp.getStatement().close();
	}
	
	//按科目编号查找科目定义
	public ReportRowDef getRowDef(String sFinanceItemNo) throws Exception{
		// Returns the first template row with an equal FinanceItemNo; a null, empty or unmatched
		// number gives null, and the calculate loops then skip that data row.
		if ((sFinanceItemNo == null)||(sFinanceItemNo.length()==0)) return null; 

		Enumeration eTemp = ReportModel.elements();
		ReportRowDef rrdTemp = null;
		while (eTemp.hasMoreElements()){
			rrdTemp = (ReportRowDef) eTemp.nextElement();
			if(rrdTemp.FinanceItemNo == null) continue;
			if (sFinanceItemNo.equals(rrdTemp.FinanceItemNo)) return rrdTemp;
		}
		return null;
	}
	
	//按科目编号查找科目取值
	public ReportRowValue getRowValue(String sFinanceItemNo) throws Exception{
		// Uses the same first-match scan as getRowDef but over ReportData; getItemValue turns a
		// null result into a level-2 ReportException.
		if (sFinanceItemNo == null||sFinanceItemNo.length()==0) return null; 

		Enumeration eTemp = ReportData.elements();
		ReportRowValue rrvTemp = null;
		while (eTemp.hasMoreElements()){
			rrvTemp = (ReportRowValue) eTemp.nextElement();
			if(rrvTemp.FinanceItemNo == null) continue;
			if (sFinanceItemNo.equals(rrvTemp.FinanceItemNo)) return rrvTemp;
		}
		return null;
	}
	
	/**
	 * Turns one descriptor of the form period.report.item.column into a number. For example, with
	 * period "this", the current ReportNo and column "right", it returns Item2Value of the
	 * in-memory row whose FinanceItemNo equals the item part.
	 */
	public double getItemValue(String sItemDescribe) throws Exception{
		int i=0;
		double dValue = 0;
		String[] sPart = new String[4];
		//格式：期间.报表编号.科目编号.栏位
		
		StringTokenizer st = new StringTokenizer(sItemDescribe,".");
		while (st.hasMoreTokens()){
			sPart[i] = st.nextToken();
			i++;
		}
		// The descriptor needs exactly four dot-separated parts: fewer is rejected here, and a
		// fifth part would run past the four-slot array in the loop above.
		if (i < 4) throw new ReportException("Report getItemValue: "+sItemDescribe+"\u683c\u5f0f\u4e0d\u5b8c\u6574\uff01");
		
		//将期间换算为会计月份
		if (sPart[0].equals("\u5f53\u671f")|| sPart[0].equals("\u540c\u671f") || sPart[0].equals("\u672c\u671f")|| sPart[0].equalsIgnoreCase("this"))
			sPart[0] = AccountMonth;
		else if (sPart[0].equals("\u5e74\u521d") || sPart[0].equals("\u672c\u5e74\u521d")|| sPart[0].equals("\u5f53\u5e74\u521d"))
			sPart[0] = AccountMonth.substring(0,4)+"/01";
		else if (sPart[0].equals("\u4e0a\u5e74\u540c\u671f"))
			sPart[0] = StringFunction.getRelativeAccountMonth(AccountMonth,"Year",-1);
		else if (sPart[0].equals("\u524d\u5e74\u540c\u671f"))
			sPart[0] = StringFunction.getRelativeAccountMonth(AccountMonth,"Year",-2);
		else if (sPart[0].equals("\u4e0a\u6708")||sPart[0].equals("\u4e0a\u671f"))
			sPart[0] = StringFunction.getRelativeAccountMonth(AccountMonth,"Month",-1);
		else if (sPart[0].equals("\u672c\u5e74\u4e0a\u6708")||sPart[0].equals("\u672c\u5e74\u4e0a\u671f")||sPart[0].equals("\u5f53\u5e74\u4e0a\u6708")||sPart[0].equals("\u5f53\u5e74\u4e0a\u671f")){
			// Characters 5 to 7 of yyyy/MM are the month, so for a month of 01 these keywords
			// return 0.00 at once and do not step back into the previous year.
			if (AccountMonth.substring(5,7).equals("01"))
				return 0.00; //一月份在本年内没有上月
			else 
				sPart[0] = StringFunction.getRelativeAccountMonth(AccountMonth,"Month",-1);
		}else if (sPart[0].equals("\u4e0a\u5e74\u521d")||sPart[0].equals("\u4e0a\u5e74\u5e74\u521d")){
			// The year is shifted back by one, then the first four characters of the result are
			// kept and "/01" is appended; the branches below do the same with two years back or
			// with "/12".
			sPart[0] = StringFunction.getRelativeAccountMonth(AccountMonth,"Year",-1);
			sPart[0] = sPart[0].substring(0,4)+"/01";
		}else if (sPart[0].equals("\u4e0a\u5e74\u672b")||sPart[0].equals("\u4e0a\u5e74\u5e74\u672b")){
			sPart[0] = StringFunction.getRelativeAccountMonth(AccountMonth,"Year",-1);
			sPart[0] = sPart[0].substring(0,4)+"/12";
		}else if (sPart[0].equals("\u524d\u5e74\u521d")||sPart[0].equals("\u524d\u5e74\u5e74\u521d")){
			sPart[0] = StringFunction.getRelativeAccountMonth(AccountMonth,"Year",-2);
			sPart[0] = sPart[0].substring(0,4)+"/01";
		}else if (sPart[0].equals("\u524d\u5e74\u672b")||sPart[0].equals("\u524d\u5e74\u5e74\u672b")){
			sPart[0] = StringFunction.getRelativeAccountMonth(AccountMonth,"Year",-2);
			sPart[0] = sPart[0].substring(0,4)+"/12";
		}else if (sPart[0].equals("\u4e0a\u5b63")){
			sPart[0] = StringFunction.getRelativeAccountMonth(AccountMonth,"Month",-3);
		}else if (sPart[0].equals("\u4e0a\u65e5")){
			sPart[0] = StringFunction.getRelativeDate(AccountMonth,-1);
		}
	
		// A keyword here stands for the current ReportNo; any other text is used as a report
		// number as it stands.
		if (sPart[1].equals("\u672c\u8868")) sPart[1] = ReportNo;
		
		//栏位换算为字段名
		// Any column word other than the right-column keywords falls back to the left column, so a
		// misspelt column silently reads Item1Value.
		if (sPart[3].equals("\u53f3\u680f")||sPart[3].equalsIgnoreCase("right"))
			sPart[3] = "Item2Value";
		else
			sPart[3] = "Item1Value";
		
		//本期本表的数据直接取内存中的值，其余查库
		if (sPart[0].equals(AccountMonth) && sPart[1].equals(ReportNo))
		{
			// Current month and current report are read from memory, so a formula sees values that
			// calculate has already replaced earlier in this pass.
			ReportRowValue rrvTemp=getRowValue(sPart[2]);
			if (rrvTemp == null){
				// Level 2 marks a missing item; the calculate methods swallow it and leave the
				// column unchanged.
				throw new ReportException("Report: "+sItemDescribe+"\u6ca1\u6709\u627e\u5230\uff01",2);
			}
			if (sPart[3].equals("Item1Value"))
				dValue = rrvTemp.Item1Value;
			else
				dValue = rrvTemp.Item2Value;
		}
		else{
			// sPart[3] is always one of the two column names set above, so only those columns are
			// ever selected.
			String sSql = "select "+sPart[3]+" from FINANCE_DATA "+
						  " where CustomerID ='"+sqlLiteral(CustomerID)+"'"+
						  " and AccountMonth='"+sqlLiteral(sPart[0])+"'"+
						  " and ReportNo = '"+sqlLiteral(sPart[1])+"'"+
						  " and FinanceItemNo ='"+sqlLiteral(sPart[2])+"'";
			ASResultSet rsValue = Sqlca.getResultSet(sSql);
			if (rsValue.next()){
				// If several rows match, only the first one is used.
				dValue = rsValue.getDouble(1);
			}else{
				// The statement is closed before throwing, so the not-found path releases it as
				// well.
				rsValue.getStatement().close();
				throw new ReportException("Report: "+sItemDescribe+"\u6ca1\u6709\u627e\u5230\uff01",2);
			}
			rsValue.getStatement().close();
		}
		return dValue;
	}
	
	
	public String pretreatExpression(String sExpression) throws Exception{
		sExpression = Expression.pretreatConstant(sExpression,ConstantList);
		
		int iBegin = sExpression.indexOf("{");
		while (iBegin >=0){
			// Every "{" needs a later "}"; otherwise iEnd is -1 and substring throws
			// StringIndexOutOfBoundsException.
			int iEnd = sExpression.indexOf("}",iBegin);
			
			String sTemp = sExpression.substring(iBegin+1,iEnd); //花括号内的取数描述
			// String.valueOf writes 1500 as "1500.0" and very large or very small values in E
			// notation, such as "1.5E7".
			String sTempValue = String.valueOf(getItemValue(sTemp));
			
			sExpression = StringFunction.replace(sExpression,sExpression.substring(iBegin,iEnd+1),sTempValue);
			// The search resumes just after the start of the replaced text, and a number never
			// contains "{", so each brace pair is resolved once. For example, "{A}+{B}" with A at
			// 1 becomes "1.0+{B}" and then "1.0+2.0".
			iBegin = sExpression.indexOf("{",iBegin+1);
		}
		return sExpression;
	}
	
	public void calculate() throws Exception{				
		// Items run before base items, so base formulas that refer to the current report read the
		// freshly calculated Item1Value and Item2Value.
		calculateItems();
		
		calculateBaseItems();
	}
	
	
	//按模板公式计算各科目的左右栏数值并写回数据库
	public void calculateItems() throws Exception{				
		double dItem1Value, dItem2Value;
		int iDisplayNo;
		String sFinanceItemNo;
		String sItem1Def,sItem2Def;
		
		Enumeration eTemp = ReportData.elements();
		ReportRowValue rrvTemp = null;
		ReportRowDef rrdTemp = null;
		while (eTemp.hasMoreElements()){
			rrvTemp = (ReportRowValue) eTemp.nextElement();
			// Rows with no matching template definition are skipped and keep their loaded values.
			rrdTemp = getRowDef(rrvTemp.FinanceItemNo);
			if (rrdTemp == null){
				continue;
			}
			
			iDisplayNo = rrvTemp.DisplayNo;
			sFinanceItemNo = rrvTemp.FinanceItemNo;
			sItem1Def = rrdTemp.Item1Def;
			sItem2Def = rrdTemp.Item2Def;
			
			if (sItem1Def != null && sItem1Def.length() > 0){				
				try{
					// The value is stored in memory first and then written to FINANCE_DATA, keyed
					// by DisplayNo, so DisplayNo must be unique within one customer, month and
					// report.
					dItem1Value = Expression.getExpressionValue(pretreatExpression(sItem1Def),Sqlca).doubleValue();
					rrvTemp.Item1Value = dItem1Value;
					Sqlca.executeSQL("update FINANCE_DATA set Item1Value="+dItem1Value+
							" where CustomerID='"+sqlLiteral(CustomerID)+"'"+
							" and AccountMonth='"+sqlLiteral(AccountMonth)+"'"+
							" and ReportNo ='"+sqlLiteral(ReportNo)+"'"+
							" and DisplayNo="+iDisplayNo
						);
					System.out.println("\u8ba1\u7b97"+sFinanceItemNo+"\u5de6\u680f"+sItem1Def+":"+dItem1Value);
				}
				catch(ReportException e){
					// Only level-1 errors stop the calculation; any other level, such as the
					// level-2 not-found error from getItemValue, leaves this column unchanged in
					// memory and in the database and moves on.
					if (e.getErrorLevel() == 1)
						throw e;
				}
				catch(ExpressionException e){
					if (e.getErrorLevel() == 1)
						throw e;
				}

			}
					
			if (sItem2Def != null && sItem2Def.length() > 0){				
				try{
					dItem2Value = Expression.getExpressionValue(pretreatExpression(sItem2Def),Sqlca).doubleValue();
					rrvTemp.Item2Value = dItem2Value;
					Sqlca.executeSQL("update FINANCE_DATA set Item2Value="+dItem2Value+
							" where CustomerID='"+sqlLiteral(CustomerID)+"'"+
							" and AccountMonth='"+sqlLiteral(AccountMonth)+"'"+
							" and ReportNo ='"+sqlLiteral(ReportNo)+"'"+
							" and DisplayNo="+iDisplayNo
						);
					System.out.println("\u8ba1\u7b97"+sFinanceItemNo+"\u53f3\u680f"+sItem2Def+":"+dItem2Value);
				}
				catch(ReportException e){
					if (e.getErrorLevel() == 1)
						throw e;
				}
				catch(ExpressionException e){
					if (e.getErrorLevel() == 1)
						throw e;
				}
			}
		}
	}
	
	//按模板公式计算各科目的左右栏基数并写回数据库
	public void calculateBaseItems() throws Exception{				
		// Works like calculateItems but for the base formulas, writing Item1BaseValue and
		// Item2BaseValue with the same skip and error-level rules.
		double dItem1BaseValue, dItem2BaseValue;
		int iDisplayNo;
		String sFinanceItemNo;
		String sItem1BaseDef,sItem2BaseDef;
		
		Enumeration eTemp = ReportData.elements();
		ReportRowValue rrvTemp = null;
		ReportRowDef rrdTemp = null;
		while (eTemp.hasMoreElements()){
			rrvTemp = (ReportRowValue) eTemp.nextElement();
			rrdTemp = getRowDef(rrvTemp.FinanceItemNo);
			if (rrdTemp == null){
				continue;
			}
			
			iDisplayNo = rrvTemp.DisplayNo;
			sFinanceItemNo = rrvTemp.FinanceItemNo;
			sItem1BaseDef = rrdTemp.Item1BaseDef;
			sItem2BaseDef = rrdTemp.Item2BaseDef;
			
			if (sItem1BaseDef != null && sItem1BaseDef.length() > 0){				
				try{
					dItem1BaseValue = Expression.getExpressionValue(pretreatExpression(sItem1BaseDef),Sqlca).doubleValue();
					rrvTemp.Item1BaseValue = dItem1BaseValue;
					Sqlca.executeSQL("update FINANCE_DATA set Item1BaseValue="+dItem1BaseValue+
							" where CustomerID='"+sqlLiteral(CustomerID)+"'"+
							" and AccountMonth='"+sqlLiteral(AccountMonth)+"'"+
							" and ReportNo ='"+sqlLiteral(ReportNo)+"'"+
							" and DisplayNo="+iDisplayNo
						);
					System.out.println("\u8ba1\u7b97"+sFinanceItemNo+"\u5de6\u680f"+sItem1BaseDef+":"+dItem1BaseValue);
				}
				catch(ReportException e){
					if (e.getErrorLevel() == 1)
						throw e;
				}
				catch(ExpressionException e){
					if (e.getErrorLevel() == 1)
						throw e;
				}

			}
					
			if (sItem2BaseDef != null && sItem2BaseDef.length() > 0){				
				try{
					dItem2BaseValue = Expression.getExpressionValue(pretreatExpression(sItem2BaseDef),Sqlca).doubleValue();
					rrvTemp.Item2BaseValue = dItem2BaseValue;
					Sqlca.executeSQL("update FINANCE_DATA set Item2BaseValue="+dItem2BaseValue+
							" where CustomerID='"+sqlLiteral(CustomerID)+"'"+
							" and AccountMonth='"+sqlLiteral(AccountMonth)+"'"+
							" and ReportNo ='"+sqlLiteral(ReportNo)+"'"+
							" and DisplayNo="+iDisplayNo
						);
					System.out.println("\u8ba1\u7b97"+sFinanceItemNo+"\u53f3\u680f"+sItem2BaseDef+":"+dItem2BaseValue);
				}
				catch(ReportException e){
					if (e.getErrorLevel() == 1)
						throw e;
				}
				catch(ExpressionException e){
					if (e.getErrorLevel() == 1)
						throw e;
				}
			}
		}
	}
	
	public void close() throws Exception{
		
	}
	
	/**
	 * Doubles each single quote so the value stays inside its quoted literal, for example a'b
	 * becomes a''b. A null result is concatenated as the text null, so the query compares against
	 * 'null'.
	 */
	private static String sqlLiteral(String sValue){
		if (sValue == null) return null;
		return StringFunction.replace(sValue,"'","''");
	}
	
	/**
	 * Returns true when at least one FINANCE_RECORD row exists for the three keys, judged by
	 * whether a first row can be read.
	 */
	public static boolean existReport(String sCustomerID,String sAccountMonth,String sReportNo,Transaction transSql) throws Exception{
		//报表记录存在时返回true
		String sSql = "select FINANCE_RECORD.* "+
		  	  " from FINANCE_RECORD "+
		      " where CustomerID='"+sqlLiteral(sCustomerID)+"'"+
		      " and AccountMonth='"+sqlLiteral(sAccountMonth)+"'"+
		      " and ReportNo = '"+sqlLiteral(sReportNo)+"'";
		
		ASResultSet rsTemp = transSql.getResultSet(sSql);
		boolean bTemp  = rsTemp.next();
		rsTemp.getStatement().close();
		
		return bTemp;
	}
	
	/**
	 * Writes the header row, then copies every FINANCE_MODEL row of this report number into
	 * FINANCE_DATA for the customer and month. Columns the insert does not list get the table's
	 * own values, and neither insert checks existReport first.
	 */
	public static void newReport(String sCustomerID,String sAccountMonth,String sReportNo,String sInputDate,String sOperator,Transaction transSql) throws Exception{
		String sSql = "insert into FINANCE_RECORD ( "+
					  " CustomerID,AccountMonth,ReportNo,InputDate,UserID)  values( '"+
					  sqlLiteral(sCustomerID)+"','"+sqlLiteral(sAccountMonth)+"','"+sqlLiteral(sReportNo)+"','"+sqlLiteral(sInputDate)+"','"+sqlLiteral(sOperator)+"')";
		transSql.executeSQL(sSql);
		
		//按模板生成报表数据行
		sSql = "insert into FINANCE_DATA ( "+
			   " CustomerID,AccountMonth,ReportNo,DisplayNo,DisplayName,FinanceItemNo,ItemAttribute,StandardValue ) "+
			   " select '"+sqlLiteral(sCustomerID)+"','"+sqlLiteral(sAccountMonth)+"','"+sqlLiteral(sReportNo)+"',"+
			   " DisplayNo, DisplayName, FinanceItemNo, ItemAttribute, StandardValue "+
			   " from FINANCE_MODEL where ReportNo = '"+sqlLiteral(sReportNo)+"'";
		transSql.executeSQL(sSql);
	}
	
	/**
	 * Removes the header and the data rows for the three keys and leaves the FINANCE_MODEL
	 * template as it is.
	 */
	public static void deleteReport(String sCustomerID,String sAccountMonth,String sReportNo,Transaction transSql) throws Exception{
		String sSql = "delete from FINANCE_RECORD where CustomerID='"+sqlLiteral(sCustomerID)+"' "+
					  " and AccountMonth='"+sqlLiteral(sAccountMonth)+"' and ReportNo = '"+sqlLiteral(sReportNo)+"'";
		transSql.executeSQL(sSql);
		
		//删除报表数据行
		sSql = "delete from FINANCE_DATA where CustomerID='"+sqlLiteral(sCustomerID)+"' "+
			   " and AccountMonth='"+sqlLiteral(sAccountMonth)+"' and ReportNo = '"+sqlLiteral(sReportNo)+"'";
		transSql.executeSQL(sSql);
	}
	
}
