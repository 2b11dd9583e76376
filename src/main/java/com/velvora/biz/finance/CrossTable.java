/*
 * Builds a cross table from three queries over the same FROM clause: distinct column keys,
 * distinct row keys, and value rows that carry both keys. init places column labels in row 0 and
 * row labels in column 0 of TableArray, drops each value into the cell whose keys match, then
 * renders HTML through initHTMLTable; toNumberTable turns the body into Doubles. A column or row
 * clause may name two fields, the first shown as the label and the second used as the matching
 * key.
 */
package com.velvora.biz.finance;

import com.velvora.are.sql.ASResultSet;
import com.velvora.are.sql.Transaction;
import com.velvora.web.ui.HTMLControls;

/**
 * 交叉表数据类
 * 根据设置的SQL数据来源构造交叉表，并生成HTML格式的代码
 */

public class CrossTable {
	/**
	 * 事物处理的句柄
	 */
	public Transaction	Sqlca;
	
	/**
	 * sql取数的from子句
	 */
	public String	FromClause;
	
	/**
	 * sql取数的列子句，一般为某一数值字段的名称
	 */
	public String	ColClause;
	
	/**
	 * sql取数的行子句，一般为某一数值字段的名称
	 */
	public String	RowClause;
	
	/**
	 * sql取数的值子句，一般为一个或多个字段
	 */
	public String	ValueClause;
	
	/**
	 * 列子句的排列顺序
	 */
	public String	ColOrder;
	
	/**
	 * 行子句的排列顺序
	 */
	public String	RowOrder;

	/**
	 * 交叉表的风格，主要是控制table标签的风格
	 */
	public String	TableStyle = " bgcolor=#000000 ";
	
	/**
	 * 交叉表列名的风格
	 */
	public String	ColStyle = "  align=center bgcolor=#FFFFFF ";
	
	/**
	 * 交叉表行名的风格
	 */
	public String	RowStyle = " bgcolor=#FFFFFF ";
	
	/**
	 * 交叉表从数据库读出来的值的风格
	 */
	public String	ValueStyle = " align=right bgcolor=#FFFFFF ";
	
	/**
	 * 初始化交叉表的数据，以二维数组的形式
	 */
	public String[][] TableArray;
	
	/**
	 * 初始化为交叉表HTML的格式代码
	 */
	public String HTMLTable;
	
	/**
	 * 交叉表的行名
	 */
	private String[] RowNames;
	
	/**
	 * 交叉表的列名
	 */
	private String[] ColNames;
	
	
	
	/**
	 * 构造方法
	 * 
	 * @param sFromClause
	 * @param sColClause
	 * @param sRowClause
	 * @param sValueClause
	 * @param transSql
	 */
	public CrossTable(String sFromClause, String sColClause, String sRowClause, String sValueClause, Transaction transSql) {
		Sqlca = transSql;
		FromClause = sFromClause;
		ColClause = sColClause;
		RowClause = sRowClause;
		ValueClause = sValueClause;
		
		// Both orders default to sorting by the whole clause; the public fields can be changed
		// before init is called.
		ColOrder = new StringBuffer(" order by ").append(ColClause).toString();
		RowOrder = new StringBuffer(" order by ").append(RowClause).toString();
	}
	
	/**
	 * 利用SQL和上面的变量对交叉表的数据进行初始化赋值
	 * 
	 * @return
	 * @throws Exception
	 */
	public String init() throws Exception{
		String sWhere = " where ";
		String sValue,sColValue,sColValueName,sRowValue,sRowValueName = "";
		double dValue;
		int iColValueIndex,iRowValueIndex,iColCount,iRowCount,i=0,j=0;
		
		//取列子句的记录集
		ASResultSet rsColList=Sqlca.getASResultSet(new StringBuffer("select distinct ").append(ColClause)
				.append(" ").append(FromClause).append(ColOrder).toString());
		
		// With two fields, e.g. "DeptName,DeptNo", the second is the matching key and the first
		// the label; with one field it plays both roles.
		if (rsColList.getColumnCount()>1){
			sColValueName = rsColList.getColumnName(2);
			iColValueIndex = 2;
		}
		else{
			sColValueName = rsColList.getColumnName(1);
			iColValueIndex = 1;
		}
			
		//取行子句的记录集
		ASResultSet rsRowList=Sqlca.getASResultSet(new StringBuffer("select distinct ").append(RowClause).append(" ")
				.append(FromClause).append(RowOrder).toString());
		
		if (rsRowList.getColumnCount()>1){
			sRowValueName = rsRowList.getColumnName(2);
			iRowValueIndex = 2;
		}
		else{
			sRowValueName=rsRowList.getColumnName(1);
			iRowValueIndex=1;
		}
			
		
		//取值子句的记录集
		ASResultSet rsValue=Sqlca.getASResultSet(new StringBuffer("select ").append(ValueClause).append(",")
				.append(sColValueName).append(",").append(sRowValueName).append(" ").append(FromClause).toString());
		//返回的记录集必须要有记录
		
		if (rsColList.last() && rsRowList.last() && rsValue.first()){
			// Positioning on the last row makes getRow return the row count, e.g. 4 distinct
			// columns give 4.
			iColCount = rsColList.getRow();
			iRowCount = rsRowList.getRow();

           
			// The extra row and column hold the labels, so the value for row j and column i sits
			// at [j][i] with both starting at 1.
			TableArray = new String[iRowCount+1][iColCount+1];
			String[] sColValueList = new String[iColCount+1];
			String[] sRowValueList = new String[iRowCount+1];
			RowNames = new String[iRowCount];
			ColNames = new String[iColCount];
			
			//交叉表左上角显示为空白
			TableArray[0][0] = "";
          
			//初始化赋值
			rsColList.first();
			for (i=1;i<=iColCount;i++){
				ColNames[i-1] = rsColList.getStringValue(1);
				TableArray[0][i] = ColNames[i-1];
				sColValueList[i] = rsColList.getStringValue(iColValueIndex);
				rsColList.next();
			}
			
			rsRowList.first();
			for (i=1;i<=iRowCount;i++){
				RowNames[i-1] = rsRowList.getStringValue(1);
				TableArray[i][0] = RowNames[i-1];
				sRowValueList[i] = rsRowList.getStringValue(iRowValueIndex);
				rsRowList.next();
			}
				
			if (FromClause.indexOf(sWhere) > 0)
				sWhere = " and ";
			
               
			// The value query has a different column layout, so the key columns are looked up
			// again by name.
			iColValueIndex = rsValue.getColumnIndex(sColValueName);
			iRowValueIndex = rsValue.getColumnIndex(sRowValueName);
           
			//对于单位为元的数据，有大于10000的数据时全表转换为万元，不然显示不清楚
			boolean bTenThousand = false;
			do{
				sValue = rsValue.getStringValue(1);
				// A first pass over all values decides the unit: if any absolute value is at least
				// 10000, the whole table is divided by 10000.
				if(sValue.trim().length()!=0 && Math.abs(Double.valueOf(sValue))>=10000) bTenThousand = true;
			}while(rsValue.next());
			rsValue.first();
			do{
				// Each value row finds its column and row by linear search over the key lists; an
				// index past the count means no match and the value is dropped, and a later row
				// with the same keys overwrites an earlier one.
				sColValue = rsValue.getStringValue(iColValueIndex);
				sRowValue = rsValue.getStringValue(iRowValueIndex);
              
				//取值子句的第一个字段
				sValue = rsValue.getStringValue(1);
				//全表同一单位：万元时不截去小数
				if(sValue!=null && sValue.trim().length()!=0 &&sValue!=""){
					dValue = Double.valueOf(sValue);
					if(bTenThousand){
						// E.g. 25000 becomes 2.5 and 800 becomes 0.08, keeping all cells in the
						// same unit.
						dValue = dValue/10000;
						sValue = String.valueOf(dValue);
					}		
				}
				
				
				//决定该值在表格中所处的列位置
				for (i=1;i<=iColCount && !sColValue.equals(sColValueList[i]);i++){}
				
				//决定该值在表格中所处的行位置
				for (j=1;j<=iRowCount && !sRowValue.equals(sRowValueList[j]);j++){}
				
				// 行、列位置都找到时才赋值
				if (i<=iColCount && j<=iRowCount)
					TableArray[j][i] = sValue;
			}while(rsValue.next());
			
		}
		
		rsColList.close();
		rsRowList.close();
		rsValue.close();
		// Returns the rendered HTML, which is also kept in HTMLTable.
		return initHTMLTable();
	}
	
	/**
	 * 初始化交叉表为HTML代码，显示于前台
	 * 
	 * @return
	 * @throws Exception
	 */
	public String initHTMLTable() throws Exception
	{
		//产生表的HTML字符串
		if (TableArray != null)
			HTMLTable = HTMLControls.generateTable(TableArray,TableStyle,ColStyle,RowStyle,ValueStyle);
		else
			HTMLTable = "";
		
		return HTMLTable;
	}
	
	/**
	 * 将表对象转换为二维数组，用于财务数据中的比率计算
	 * 
	 * @return
	 */
	public Number[][]	toNumberTable(){
		Number[][] data = null;
		int iCols=0;
		int iRows=0;
		Double temp;
		
		if (TableArray!=null){
			iRows = TableArray.length;
			if (iRows>-1) 
				iCols = TableArray[0].length;
			
			// The label row and column are dropped, so a 3 x 4 TableArray gives a 2 x 3 result;
			// null, blank or NaN cells become 0.0, and non-numeric text makes the Double
			// constructor throw.
			data = new Double[iRows-1][iCols-1];
		
			for (int i=1;i<iRows;i++)
				for (int j=1;j<iCols;j++){
					if((TableArray[i][j]==null)||(TableArray[i][j].trim().length()==0)){
						data[i-1][j-1]=new Double(0.0);
					}else{
						temp = new Double(TableArray[i][j]);
						data[i-1][j-1]=(temp.isNaN()) ? new Double(0.0) : temp;
					}
				}
		}
		return data;
	}
	
	/**
	 * 获取交叉表的行名
	 * 
	 * @return
	 */
	public String[]	getRowNames(){
		// Returns the array held by the field, which stays null until init has found data.
		return RowNames;
	}
	
	/**
	 * 获取交叉表的列名
	 * 
	 * @return
	 */
	public String[]	getColNames(){
		return ColNames;
	}
	
}
