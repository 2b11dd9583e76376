/*
 * Loads a customer's financial statement record and supplies string-based helpers for reading,
 * converting and formatting its figures. The constructor copies one CUSTOMER_FSRECORD row into
 * public fields. Static methods query FINANCE_DATA, Report_Catalog and Code_Library through a
 * caller-supplied Transaction, and each closes its statement after reading at most the first row.
 * The arithmetic helpers pass numbers as strings and use "" for a missing or undefined value, so
 * their results can be chained into one another.
 */
package com.velvora.biz.finance;

import com.velvora.are.sql.ASResultSet;
import com.velvora.are.sql.Transaction;
import com.velvora.are.util.StringFunction;

import java.text.DecimalFormat;

public class FinanceAnalyse {
	/**
	 * Set by the constructor and used only there; the static methods take their own Transaction
	 * instead.
	 */
	Transaction Sqlca=null;
	
	public String CustomerID;
	public String AccountMonth;
	public String ModelNo;
	/**
	 * InputDate through AuditOpinion are set only when a matching CUSTOMER_FSRECORD row exists;
	 * otherwise they stay null.
	 */
	public String InputDate;
	public String UserID;
	public String Remark;
	public String FinanceScope;
    public String FinancePeriod;
    public String FinanceUnit;
    public String FinanceCurrency;
    public String AuditFlag;
    public String AuditOpinion;
	
    
	public FinanceAnalyse(int flag, String customerID,String accountMonth,String modelNo, 
			String financeScope,Transaction sqlca) throws Exception{
    	Sqlca=sqlca;
		CustomerID=customerID;
		AccountMonth=accountMonth;
		ModelNo=modelNo;
		FinanceScope=financeScope;

		String sTableName="REPORT_RECORD";

		String sSql ="select ReportNo from "+sTableName+" "+
						   " where ObjectType='CustomerFS' and ObjectNo='"+literal(CustomerID)+"' and ReportDate='"+literal(AccountMonth)+"' ";
		ASResultSet rset = Sqlca.getResultSet(sSql); 
		
		rset.getStatement().close();
		
    	// The record is keyed by customer, by ReportDate equal to accountMonth, and by scope; if
    	// several rows match, only the first is copied.
    	String sql = " select * from CUSTOMER_FSRECORD " + " where CustomerID='"
				+ literal(CustomerID) + "' " + "   and ReportDate='" + literal(AccountMonth)
				+ "' " + "   and ReportScope = '" + literal(FinanceScope) + "'";
    	
    	ASResultSet result = Sqlca.getResultSet(sql);

		if (result.next()) {
			InputDate = result.getString("InputDate");
			UserID = result.getString("UserID");
			Remark = result.getString("Remark");
			FinancePeriod = result.getString("ReportPeriod");
			FinanceUnit = result.getString("ReportUnit");
			FinanceCurrency = result.getString("ReportCurrency");
			AuditFlag = result.getString("AuditFlag");
			AuditOpinion = result.getString("AuditOpinion");
		}
		result.getStatement().close();
    }
    
    /**
     * Returns Attribute1 of the first catalog row for the model, or "" when there is none.
     */
    public static String getTotalItem(String modelNo,Transaction Sqlca) throws Exception{
    	String totalItem = "";
    	String sql = "select Attribute1 from Report_Catalog where ModelNo = '"+literal(modelNo)+"'";
    	ASResultSet rs = Sqlca.getResultSet(sql);
    	if(rs.next()){
    		totalItem = rs.getString(1);
    	}
    	rs.getStatement().close();
    	return totalItem;
    }
    
  	/**
  	 * Gives item divided by total as a plain decimal string, so total "200" and item "50" give
  	 * "0.25". An empty input or a zero total gives "", and non-numeric text throws
  	 * NumberFormatException.
  	 */
  	public static String getProportion(String totalItemValue, String itemValue) throws Exception{
  		String proportion = "";
  		if(itemValue == null || itemValue.equals("") || totalItemValue == null || totalItemValue.equals("")) return proportion;
  		
  		double dTotalItemValue = Double.parseDouble(totalItemValue);
  		if(dTotalItemValue == 0){
  			proportion = "";
  		}else{
  			double dItemValue = Double.parseDouble(itemValue);
  			proportion = String.valueOf(dItemValue/dTotalItemValue);
  		}
  		return proportion;
  	}
    
  	public static String formatNumber(double value) throws Exception{
  		// The pattern groups thousands and always shows two decimals, so 1234.5 gives "1,234.50"
  		// and 0 gives "0.00".
  		DecimalFormat df = new DecimalFormat("###,##0.00");
  		return df.format(value);
  	}

  	public static String formatNumber(String sValue) throws Exception{
  		if(sValue == null || sValue.equals("")) return "";

  		double dValue = Double.parseDouble(sValue);

  		return formatNumber(dValue);
  	}
  	
  	public static String formatPercent(double value) throws Exception{
  		// The percent suffix makes DecimalFormat multiply by 100, so 0.1234 gives "12.34%".
  		DecimalFormat df = new DecimalFormat("##0.00%");
  		return df.format(value);
  	}
  	
  	public static String formatPercent(String sValue) throws Exception{
  		if(sValue == null || sValue.equals("")) return "";
  		
  		double dValue = Double.parseDouble(sValue);
  		
  		return formatPercent(dValue);
  	}
  	
  	public static String formatPercent1(double value) throws Exception{
  		// nudge the value away from zero before rounding
  		if(value >= 0)
  			value  = value + 0.000005;
  		else
  			value  = value - 0.000005;
  		
  		DecimalFormat df = new DecimalFormat("##0.0%");
  		return df.format(value);
  	}
  	
  	public static String formatPercent1(String sValue) throws Exception{
  		if(sValue == null || sValue.equals("")) return "";
  		
  		double dValue = Double.parseDouble(sValue);
  		
  		return formatPercent1(dValue);
  	}
  	
  	/**
  	 * Type "1" and type "3" both use the two-decimal number format and type "2" uses the percent
  	 * format. Any other code gives "". A null sType throws only when sValue is not empty.
  	 */
  	public static String applyFormat(String sValue,String sType) throws Exception{
  		String formatedSValue = "";
  		if(sValue == null || sValue.equals("")) return formatedSValue;
  		
  		if(sType.equals("1")){
  			double dValue = Double.parseDouble(sValue);
  			formatedSValue = formatNumber(dValue);
  		}else if(sType.equals("2")){
  			double dValue = Double.parseDouble(sValue);
  			formatedSValue = formatPercent(dValue);
  		}else if(sType.equals("3")){
  			double dValue = Double.parseDouble(sValue);
  			formatedSValue = formatNumber(dValue);
  		}else{
  			formatedSValue = "";
  		}
  		return formatedSValue;
  	}
  	
	/**
	 * Scales a base-unit value down for display: "01" returns the text unchanged, "02" divides by
	 * 1000 and "03" by 10000. For example, "25000" with "03" gives "2.5", and an unknown unit
	 * gives "".
	 */
	public static String convertByUnit(String sValue,String sUnit) throws Exception{
		String convertedNumStr = "";
		if(sValue == null || sValue.equals("")) return convertedNumStr;
		
		if(sUnit.equals("01")){
			convertedNumStr = sValue;
		}else if(sUnit.equals("02")){
			convertedNumStr = String.valueOf(Double.parseDouble(sValue)/1000);
		}else if(sUnit.equals("03")){
			convertedNumStr = String.valueOf(Double.parseDouble(sValue)/10000);
		}else{
			convertedNumStr = "";
		}
		
		return convertedNumStr;
	}
	
	/**
	 * This is the inverse of convertByUnit, so "2.5" with "03" gives "25000.0". Unit "01" returns
	 * the input text as it is, without parsing it.
	 */
	public static String convertToBasic(String sValue,String sUnit) throws Exception{
		String sBasicUnitValue = "";
		if(sValue == null || sValue.equals("")) return sBasicUnitValue;
		
		if(sUnit.equals("01")){
			sBasicUnitValue = sValue;
		}else if(sUnit.equals("02")){
			sBasicUnitValue = String.valueOf(Double.parseDouble(sValue)*1000);
		}else if(sUnit.equals("03")){
			sBasicUnitValue = String.valueOf(Double.parseDouble(sValue)*10000);
		}else{
			sBasicUnitValue = "";
		}
		
		return sBasicUnitValue;
	}
	
	/**
	 * Removes commas first. If a percent sign is present, the text before it is parsed and divided
	 * by 100, so "1,250%" gives "12.5". Without a percent sign, the comma-free text is returned
	 * unparsed.
	 */
	public static String stringToNumber(String sValue) throws Exception{
		String sConvertedString = "";
		sValue=StringFunction.replace(sValue,",","");
		int ndx = sValue.indexOf("%");
		if(ndx >= 0)
			sConvertedString = String.valueOf(Double.parseDouble(sValue.substring(0,ndx))/100);
		else
			sConvertedString = sValue;
		return sConvertedString;
	}
	
	/**
	 * Relative change from origin to now: origin "80" and now "100" give "0.25". A zero origin
	 * gives "" rather than an infinite value.
	 */
	public static String getRatio(String originValue, String nowValue) throws Exception{
		String ratio = "";

		if(originValue == null || originValue.equals("")|| nowValue == null || nowValue.equals("")) return ratio; 

		if(Double.parseDouble(originValue) == 0){
			ratio = "";
		}else{
			ratio = String.valueOf((Double.parseDouble(nowValue) - Double.parseDouble(originValue))/Double.parseDouble(originValue));
		}

		return ratio;
	}
	
	/**
	 * Absolute change, so origin "80" and now "100" give "20.0"; no zero check is needed because
	 * nothing is divided.
	 */
	public static String getRatio2(String originValue, String nowValue) throws Exception{
		String ratio = "";

		if(originValue == null || originValue.equals("")|| nowValue == null || nowValue.equals("")) return ratio; 

		ratio = String.valueOf(Double.parseDouble(nowValue) - Double.parseDouble(originValue));

		return ratio;
	}
	public static String getItemValue(int flag, String customerID, String accountMonth,String modelNo,String financeScope,String sFinanceItemNo,Transaction Sqlca) throws Exception{
		String itemValue = "";
		
		String sql = "select Item2Value from FINANCE_DATA where CustomerID ='"+literal(customerID)+"' and AccountMonth ='"+literal(accountMonth)+"' and ModelNo = '"+literal(modelNo)+"' and Scope = '"+literal(financeScope)+"' and FinanceItemNo = '"+literal(sFinanceItemNo)+"'";
		ASResultSet rs = Sqlca.getResultSet(sql);
		// Checking getString before getDouble keeps a NULL column as "" instead of turning it into
		// a number. A stored 5 comes back as "5.0".
		if(rs.next()){
			if(rs.getString(1) != null){
				double dValue = rs.getDouble(1);
				itemValue = String.valueOf(dValue);
			}else{
				itemValue = "";
			}
		}else{
			itemValue = "";
		}
		rs.getStatement().close();
		return itemValue;
	}
	/**
	 * Runs the same FINANCE_DATA query as the seven-argument overload and returns the same result
	 * for the same keys.
	 */
	public static String getItemValue(int flag, String customerID, String accountMonth,String modelNo,String financeScope,String sFinanceItemNo,Transaction Sqlca,String groupValue) throws Exception{
		String itemValue = "";
		
		String sql = "select Item2Value from FINANCE_DATA where CustomerID ='"+literal(customerID)+"' and AccountMonth ='"+literal(accountMonth)+"' and ModelNo = '"+literal(modelNo)+"' and Scope = '"+literal(financeScope)+"' and FinanceItemNo = '"+literal(sFinanceItemNo)+"'";
		ASResultSet rs = Sqlca.getResultSet(sql);
		if(rs.next()){
			if(rs.getString(1) != null){
				double dValue = rs.getDouble(1);
				itemValue = String.valueOf(dValue);
			}else{
				itemValue = "";
			}
		}else{
			itemValue = "";
		}
		rs.getStatement().close();
		return itemValue;
	}
	
	/**
	 * Looks up the display name for a code item and returns "" when no row matches.
	 */
	public static String getItemName(String codeNo, String itemNo,Transaction Sqlca) throws Exception{
		String itemName = "";
		String sql = "select ItemName from Code_Library where CodeNo = '"+literal(codeNo)+"' and ItemNo = '"+literal(itemNo)+"'";
		ASResultSet rs = Sqlca.getResultSet(sql);
		if(rs.next()){
			itemName=rs.getString(1);
		}
		rs.getStatement().close();
		
		return itemName;
	}
	
	/**
	 * Doubles each single quote so the value can sit inside a quoted SQL literal: a'b becomes
	 * a''b.
	 */
	private static String literal(String value){
		return value == null ? null : value.replace("'", "''");
	}
}
