/*
 * Holds one FINANCE_MODEL row: the item number and its value and base formulas for both columns.
 */
package com.velvora.biz.finance;

/**
 * <p>功能描述：报表科目定义
 */
class ReportRowDef
{
	 public String FinanceItemNo;//报表的科目代码编号。
	 public String Item1Def;//此报表科目在第一栏上的取数公式。格式：公式。
	 public String Item1BaseDef;//此报表科目在第一栏上计算出来数据与基数的取数公式。
	 public String Item2Def;//此报表科目在第二栏上的取数公式。格式：公式。
	 public String Item2BaseDef;//此报表科目在第二栏上计算出来数据与基数的取数公式。
}
