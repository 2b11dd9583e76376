/*
 * Renders a data window from an in-memory String[][] instead of a query. The constructor stores
 * the array and one result set over it used for counting, and retrieve builds a fresh result set
 * over the same array on each call. genHTMLDataWindow emits JavaScript that fills ArrayName[i][2]
 * with one array per row, paging through the fresh set, then closes it and saves the serialized
 * window.
 */
package com.velvora.web.dw;

import com.velvora.awe.control.model.Page;
import com.velvora.are.sql.ASResultSet;
import com.velvora.are.sql.Transaction;

import java.sql.SQLException;
import java.util.Vector;

public class ExASDataWindow extends ASDataWindow{
	private static final long serialVersionUID = 1L;
	/**
	 * 数据
	 */
	private String[][] data;
	
	/**
	 * 数据集
	 */
	private ASResultSet dataResultSet;
	
	/**
	 * 构造器
	 * @param data
	 * @param page
	 * @param doDataObject
	 * @param transSql
	 * @throws Exception
	 */
	public ExASDataWindow(String[][] data, Page page, ASDataObject doDataObject, Transaction transSql) throws Exception{
		super(page, doDataObject, transSql);
		this.data = data;
		this.dataResultSet = new ExAsResultSet(data);
	}
	
	/**
	 * 返回基于数据的结果集
	 */
	public ASResultSet retrieve() throws Exception{
		// A new set per call means each render starts before the first row; dataResultSet is kept
		// only for row counts.
		return new ExAsResultSet(data);
	}
	
	/**
	 * genHTMLDataWindow,生成arrayName[i]，对应一个DataWindow显示在页面上.
	 */
	@Override
	public Vector<String> genHTMLDataWindow(String sArgsValue) throws Exception{
		//处理设置share/private各元素权限Type,非当前页面设置Hidden
		setRightType();
		int iRow=0;
		String sColType="";  //列类型
		String sItemValue="";//列值
		Vector<String> vHtmlStr = new Vector<String>();	
		// Only the first render emits the full setup script; later renders open a script block
		// that points i at the last entry of ArrayName.
		if (bFirstInvoke){ //第一次生成
			super.genDWFirstInvoke(vHtmlStr);
			bFirstInvoke=false;
		}
		else{
			vHtmlStr.add("<script type=\"text/javascript\">WindowType='DW';"
						+ "DisplayDONO='"+DataObject.getDoNo()+"'; i="+ArrayName+".length;i=i-1;\r\n");
		}
		ASResultSet rsData = null;
		//判断是否需要转到下一个DataWindow.
		boolean bNextDo = true; 
		if ("1".equals(Style)){ //数据分页时，计算总行数		
			//执行，返回结果集
			rsData = retrieve();
		    //设置分页大小
		    rsData.getRS().setFetchSize(iPageSize);	
		    //count str
		    genCountStr(vHtmlStr);
		    //移动到当前行
		    iRow = (iCurPage) * iPageSize;
			// 定位到当前行,如果没有跳到没有行，则next()直接返回false;
		    for (int r=0;r<iRow;r++)
		    	if (!rsData.next()) break;
		    // Rows before the current page have just been skipped: with iCurPage 2 and iPageSize
		    // 10, twenty rows are passed and this call lands on row 21. If the data runs out,
		    // bNextDo is false and no rows are written.
		    bNextDo = rsData.next();
			
		}
		else {
			//执行，返回结果集
			rsData = retrieve();
			bNextDo = rsData.next();
		}
		
	    vHtmlStr.add(ArrayName+"[i][2]=new Array();\r\n");   
		// 存储内容的array标识，字符串
		if (bNextDo){
	        // maxRow只起到截取作用，并未考虑datawindow定义的max cache.
			iRow = 0;
			// Output stops at whichever comes first: the end of the data, getMaxRows or iPageSize.
			// This holds in both branches, so an unpaged window also shows at most one page of
			// rows.
			do{
				int iColCount=DataObject.Columns.size();
				vHtmlStr.add(ArrayName+"[i][2]["+iRow+"]=new Array(");
	            //循环读取一行中的每个值
				for (int iCol=0;iCol<iColCount;iCol++){	
					sColType = DataObject.getColumnAttribute(iCol,"Type");
					// Result-set columns are 1-based while DataObject columns are 0-based, so
					// column iCol reads index iCol+1.
					sItemValue = rsData.getString(iCol+1);//索引从1开始					
					//拼成java script格式,最后一列没有','
					if (sColType.equalsIgnoreCase("String")) 
						sItemValue = "'"+escapeJsString(sItemValue)+"'";
					else if (sColType.equalsIgnoreCase("Number") &&	
							(sItemValue==null||sItemValue.trim().equals(""))){
						// A blank Number becomes the JavaScript literal null; values of other
						// non-String types are inserted as they come.
						sItemValue="null";
					}
										
					if (iCol==iColCount-1) 						
						vHtmlStr.add(sItemValue+");\r\n");
					else
						vHtmlStr.add(sItemValue+",");
					
				}
				iRow ++; // iRow即已输出的数据条数
			}while (rsData.next()&&iRow<this.getMaxRows()&&iRow<iPageSize);
		}
		
		// add some script
		vHtmlStr.add(getDockingScript());
		vHtmlStr.add("</script>");	
		//clear dataset
		rsData.close();
		//序列化保存新的入栈数据
		saveSerializableObject(); 
		
		return vHtmlStr;
	}
	
	//将值转换为可置于java script单引号字符串中的形式
	private static String escapeJsString(String sValue){
		String s = String.valueOf(sValue);
		StringBuilder sb = new StringBuilder(s.length() + 16);
		for (int k = 0; k < s.length(); k++){
			char c = s.charAt(k);
			switch (c){
				case '\\': sb.append("\\\\"); break;
				case '\'': sb.append("\\'"); break;
				case '"': sb.append("\\\""); break;
				case '\r': sb.append("\\r"); break;
				case '\n': sb.append("\\n"); break;
				case '<': case '>': case '&': case '/': case '\u2028': case '\u2029':
					sb.append(String.format("\\u%04X", (int) c)); break;
				default:
					if (c < 0x20) sb.append(String.format("\\u%04X", (int) c));
					else sb.append(c);
			}
		}
		return sb.toString();
	}
	
	//genCountStr
	private boolean genCountStr(Vector<String> vHtmlStr) throws SQLException{
		//获取行数
		iRowCount=dataResultSet.getRowCount();
		//总页数
		iPageCount=(int) Math.ceil(iRowCount*1.0/iPageSize);
		
		// The page count rounds up, so 21 rows with a page size of 10 give 3 pages; these four
		// values feed the scroll bar script for window i.
		vHtmlStr.add("s_r_c[i]="+iRowCount+";\r\n");   //row count of s:scrollBar
		vHtmlStr.add("s_p_s[i]="+iPageSize+";\r\n");   //page size of s:scrollBar
		vHtmlStr.add("s_p_c[i]="+iPageCount+";\r\n");  //Page Count
		vHtmlStr.add("s_c_p[i]="+iCurPage+";\r\n"); //Current Page 
		
		return true;
	}
}
