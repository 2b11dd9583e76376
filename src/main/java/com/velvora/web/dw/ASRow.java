package com.velvora.web.dw;

import java.util.Vector;

/**
 * ASRow<p>
 * 
 * 元素:<br>
 * &nbsp;&nbsp;&nbsp;&nbsp;RowNo<br>
 * &nbsp;&nbsp;&nbsp;&nbsp;RowDescribe<br>
 * &nbsp;&nbsp;&nbsp;&nbsp;Vector ChangedColumns<br>
 * &nbsp;&nbsp;&nbsp;&nbsp;Vector AllColumns<br>
 * &nbsp;&nbsp;&nbsp;&nbsp;RowAuditStr<br>
 * <br>
 * 方法:<br>
 * &nbsp;&nbsp;&nbsp;&nbsp;ASRow(RowNo);<br>
 * <br>
 * 
 */
public class ASRow implements Cloneable {
	/**
	 * Only RowNo is set by the constructor; RowDescribe and RowAuditStr stay null until assigned,
	 * while both column vectors start empty, never null.
	 */
	public String RowNo;
	public String RowDescribe;
	public Vector ChangedColumns;
	public Vector AllColumns;
	public String RowAuditStr;
	
	/**
	 * 构造函数
	 * @param sRowNo <br>
	 * 			Row编号
	 */
	public ASRow(String sRowNo){
		// Both vectors are created here so callers can add columns without a null check.
		ChangedColumns = new Vector();
		AllColumns = new Vector();
		RowNo = sRowNo;
	}

}
