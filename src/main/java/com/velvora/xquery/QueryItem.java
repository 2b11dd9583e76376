/*
 * Holds one query condition as public mutable fields; the short constructor sets only the name,
 * and the full constructor fills every field in argument order.
 */
package com.velvora.xquery;

class QueryItem{
	public String Name;
	public String Value;
	public String Type;
	public String Usage; 
	public String Operator;
	public String Content;
	/**
	 * Stays 0 unless the full constructor supplies an order value.
	 */
	public int Order = 0;	
	
	public QueryItem(String sName){
		Name = sName;
	} 
	
	public QueryItem(String sName,String sValue,String sType,String sUsage,String sOperator,String sContent,int iOrder){
		Name = sName;
		Value = sValue;
		Type = sType;
		Usage = sUsage;
		Operator = sOperator;
		Content = sContent;
		Order = iOrder;
	} 	
	
}
