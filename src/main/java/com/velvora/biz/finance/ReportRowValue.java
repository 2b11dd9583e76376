package com.velvora.biz.finance;

/**
 * <p>功能描述：报表项目取值
 */
class ReportRowValue
{
	 public int DisplayNo;//报表的科目显示顺序代码编号
	 public String DisplayName;//报表的科目显示名称。
	 public String FinanceItemNo;//报表的科目代码编号
	 public String ItemAttribute;//报表科目的属性
	 public double Item1Value;//此报表科目在第一栏上的数值
	 public double Item1BaseValue;//此报表科目在第一栏上的基数
	 public double Item2Value;//此报表科目在第二栏上的数值
	 public double Item2BaseValue;//此报表科目在第二栏上的基数
	 public double StandardValue;
}
