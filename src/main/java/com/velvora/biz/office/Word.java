/*
 * Runs a SQL query through the shared sqlca transaction and turns each returned row into lines of
 * script text, with each line a WordReplaceStr or WordTable call that carries one escaped column
 * value. All three public methods follow the same steps: they read each column as a string,
 * replace null, escape the value and collect the lines. They close the statement in a finally
 * block, then join the lines with a newline and tab before each one. sqlca must be set before any
 * call.
 */
package com.velvora.biz.office;

import com.velvora.are.sql.ASResultSet;
import com.velvora.are.sql.Transaction;

import java.util.ArrayList;

public class Word
{
    public ArrayList ResultArrayList;
    /**
     * Trace level: 2 or more prints begin and finish markers, and 3 or more also prints the SQL
     * and the collected lines.
     */
    public int iDebug;
    public Transaction sqlca;

 	/**
 	 * Emits one WordReplaceStr call per column per row, naming the placeholder $sDotName_column$.
 	 * The first row uses the bare name and later rows append their zero-based index, so with
 	 * sDotName A and column X, row 0 gives $A_X$ and row 2 gives $A_X2$.
 	 */
 	public String genReplaceScriptOnSQL(String sDotName,String sSQL) throws Exception
 	{
 	  	ArrayList ResultArray = new ArrayList();
 	  	String sResult = "";
 	  	String sColumnValue = "";		

 	  	ASResultSet rs = null;
		String sColumnName=null;
		int i=0;
			
		if( iDebug >= 2 )  System.out.println("genReplaceScriptOnSQL() Debug Begin." + sSQL);				
		if( iDebug >= 3 )  System.out.println("genReplaceScriptOnSQL.SQL:" + sSQL);
 			
		try
		{					 	
			rs = this.sqlca.getASResultSet(sSQL);						
			while(rs.next())
		 	{	
		 		for(int n=1;n<=rs.getColumnCount();n++)
		 		{	 		
		 			sColumnName = rs.getColumnName(n);
	 				sColumnValue = rs.getString(n);				 												
	 				if (sColumnValue==null) sColumnValue="";
	 			
	 				sColumnValue = escapeScriptString(sColumnValue);
	 				if(i== 0)
	 					ResultArray.add("WordReplaceStr('$"+sDotName+"_"+sColumnName+"$="+sColumnValue+"');");
	 				else
	 					ResultArray.add("WordReplaceStr('$"+sDotName+"_"+sColumnName+i+"$="+sColumnValue+"');");
				}
				i++;
			}
		}
		catch(Exception e)
		{
			System.out.println(e.toString());
			throw e;
		}
		finally
		{
			// Closes the statement whether reading succeeded or threw; it is skipped when the
			// query failed before rs was set.
			if(rs != null) rs.getStatement().close();
		}
    	// Each line is prefixed with a newline and tab, so the result starts with a newline, and a
    	// query with no rows returns "".
    	for(int k=0;k<ResultArray.size();k++) sResult+="\n\t"+ResultArray.get(k);
    	
		if( iDebug >= 3 )  System.out.println("genReplaceScriptOnSQL.Result:" + ResultArray);
		if( iDebug >= 2 )  System.out.println("genReplaceScriptOnSQL() Debug Finish.");
			 	
        return sResult;
 	}
    
 	/**
 	 * Each record adds a WordTableAddRow call and then its cells, all aimed at row iStartRow,
 	 * since the row number is never advanced. Column n goes to iStartCol+n, so with iStartCol 0
 	 * the first column lands in cell 1.
 	 */
 	public String genTableOnSQL(int iTableNo,int iStartRow,int iStartCol,String sSQL) throws Exception
 	{
 	  	ArrayList ResultArray = new ArrayList();
 	  	String sResult = "";
 	  	String sColumnValue = "";		

 	  	ASResultSet rs = null;
 		
		if( iDebug >= 2 )  System.out.println("genTableOnSQL() Debug Begin." + sSQL);				
		if( iDebug >= 3 )  System.out.println("genTableOnSQL.SQL:" + sSQL);
 			
		try
		{					 	
			rs = this.sqlca.getASResultSet(sSQL);						
			while(rs.next())
		 	{
				ResultArray.add("WordTableAddRow('"+iTableNo+"@"+iStartRow+"');");
			 		
	 			for(int n=1;n<=rs.getColumnCount();n++)
	 			{	 		
	 				sColumnValue = rs.getString(n);				 												
	 				if (sColumnValue==null) sColumnValue="";

	 				ResultArray.add("WordTableSetCell('"+iTableNo+"@"+iStartRow+","+(iStartCol+n)+"="+escapeScriptString(sColumnValue)+"');");	 				
				}
			}
		}
		catch(Exception e)
		{
			System.out.println(e.toString());
			throw e;
		}
		finally
		{
			if(rs != null) rs.getStatement().close();
		}
    	for(int k=0;k<ResultArray.size();k++) sResult+="\n\t"+ResultArray.get(k);
    	
		if( iDebug >= 3 )  System.out.println("genTableOnSQL.Result:" + ResultArray);
		if( iDebug >= 2 )  System.out.println("genTableOnSQL() Debug Finish.");
			 	
        return sResult;
 	}
 	
 	/**
 	 * Record k (zero-based) fills row iStartRow+k, and column n goes to iStartCol+n-1. With table
 	 * 1, start row 2 and start column 1, the second record's third column becomes 1@3,3.
 	 */
 	public String FillTableOnSQL(int iTableNo,int iStartRow,int iStartCol,String sSQL) throws Exception
 	{
 	  	ArrayList ResultArray = new ArrayList();
 	  	String sResult = "";
 	  	String sColumnValue = "";		

 	  	ASResultSet rs = null;
 		int iRow = iStartRow;
 	  	
		if( iDebug >= 2 )  System.out.println("FillTableOnSQL() Debug Begin." + sSQL);				
		if( iDebug >= 3 )  System.out.println("FillTableOnSQL.SQL:" + sSQL);
 			
		try
		{					 	
			rs = this.sqlca.getASResultSet(sSQL);						
			while(rs.next())
		 	{
	 			for(int n=1;n<=rs.getColumnCount();n++)
	 			{	 		
	 				sColumnValue = rs.getString(n);				 												
	 				// Null becomes a single space here, not the empty string the other methods
	 				// use.
	 				if (sColumnValue==null) sColumnValue=" ";

	 				// Each record fills one row, its columns from iStartCol on.
	 				ResultArray.add("WordTableSetCell('"+iTableNo+"@"+iRow+","+(iStartCol+n-1)+"="+escapeScriptString(sColumnValue)+"');");	 				
				}
				iRow++;
			}
		}
		catch(Exception e)
		{
			System.out.println(e.toString());
			throw e;
		}
		finally
		{
			if(rs != null) rs.getStatement().close();
		}
    	for(int k=0;k<ResultArray.size();k++) sResult+="\n\t"+ResultArray.get(k);
    	
		if( iDebug >= 3 )  System.out.println("FillTableOnSQL.Result:" + ResultArray);
		if( iDebug >= 2 )  System.out.println("FillTableOnSQL() Debug Finish.");
			 	
        return sResult;
 	}

 	private static String escapeScriptString(String s)
 	{
 		StringBuffer sb = new StringBuffer(s.length() + 16);
 		for(int k=0;k<s.length();k++)
 		{
 			char c = s.charAt(k);
 			switch(c)
 			{
 				case '\\': sb.append("\\\\"); break;
 				case '\'': sb.append("\\'"); break;
 				case '"': sb.append("\\\""); break;
 				case '\n': sb.append("\\n"); break;
 				case '\r': sb.append("\\r"); break;
 				case '<': sb.append("\\u003C"); break;
 				case '>': sb.append("\\u003E"); break;
 				case '\u2028': sb.append("\\u2028"); break;
 				case '\u2029': sb.append("\\u2029"); break;
 				default: sb.append(c);
 			}
 		}
 		return sb.toString();
 	}
 	
}
