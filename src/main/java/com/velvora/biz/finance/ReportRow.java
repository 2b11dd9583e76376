/*
 * Holds one report row with four columns, each with a value, its meaning and its formula, plus a
 * standard value.
 */
package com.velvora.biz.finance;

public class ReportRow{
	public String RowNo;
	public String DisplayOrder;
	public String RowName;
	public String RowSubject;
	public String RowAttribute;
	public String RowDimType;
	
	public String[] ColValue = new String[4]; //各列的值
	public String[] ColDisplay = new String[4]; //各列代表的意义
	public String[] ColDef = new String[4]; //各列的取数公式
	
	public String StandardValue;//标准值
}
