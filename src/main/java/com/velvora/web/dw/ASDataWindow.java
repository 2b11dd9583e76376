/*
 * Base class for rendering a data object as page script. retrieve runs the object's query with
 * comma-separated arguments, and genDWFirstInvoke opens the script and appends an entry holding
 * the DONO and column descriptions to a page-wide JavaScript array. getDockingScript then records
 * the row count of that same entry, and subclasses produce the full script through
 * genHTMLDataWindow. The window can also serialize itself into the AWE_DW cache, and two helpers
 * decide on a summary row and round money values.
 */
package com.velvora.web.dw;

import com.velvora.are.cache.CacheFactory;
import com.velvora.are.sql.ASResultSet;
import com.velvora.are.sql.Transaction;
import com.velvora.awe.control.model.Page;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Vector;

/**
 * 数据窗口：数据对象在页面上的显示，生成为JavaScript数组ArrayName[i]：[0]DONO，[1]各列(Name,Header,Type,Visible)，[2]各行，[3]显示的行数
 */
public abstract class ASDataWindow implements Serializable {
	private static final long serialVersionUID = 1L;

	/** 一次最多生成的行数 */
	private static final int MAX_ROWS = 1000;

	public ASDataObject DataObject;
	/** 查询参数，以逗号分隔，依次对应数据对象查询中的? */
	public String sArgumentValue = "";
	public boolean bFirstInvoke = true;
	public String ArrayName = "DW";
	/** "1"时分页显示 */
	public String Style = "0";
	public int iPageSize = 20;
	public int iCurPage = 0;
	public int iRowCount = 0;
	public int iPageCount = 0;

	public ASDataWindow(Page page, ASDataObject doDataObject, Transaction Sqlca) {
		this.DataObject = doDataObject;
	}

	/**
	 * 执行数据对象的查询，sArguments依次绑定为参数
	 */
	public ASResultSet retrieve(Transaction Sqlca, String sArguments) throws Exception {
		// Opened scroll-insensitive and read-only, so callers can move back and forth over the
		// result.
		PreparedStatement ps = Sqlca.conn.prepareStatement(DataObject.sQuery, ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);
		// The -1 limit keeps trailing empty values: "a,,c," gives four values, the last one empty.
		// A null or empty string binds nothing.
		String[] sValues = sArguments == null || sArguments.length() == 0 ? new String[0] : sArguments.split(",", -1);
		// Values bind in order to the query's ? marks, all as strings.
		for (int i = 0; i < sValues.length; i++) ps.setString(i + 1, sValues[i]);
		return new ASResultSet(ps.executeQuery());
	}

	/**
	 * 生成显示数据窗口的脚本
	 */
	public abstract Vector<String> genHTMLDataWindow(String sArgsValue) throws Exception;

	/**
	 * 按权限设置各列的显示；本窗口没有权限设置，各列按数据对象的定义显示
	 */
	public void setRightType() {
	}

	/**
	 * 第一次生成：打开脚本，建立数组及分页变量，写入数据对象编号和各列
	 */
	public void genDWFirstInvoke(Vector<String> vHtmlStr) {
		String sDoNo = jsText(DataObject.getDoNo());
		vHtmlStr.add("<script type=\"text/javascript\">WindowType='DW';DisplayDONO='" + sDoNo + "';\r\n");
		vHtmlStr.add("if(typeof " + ArrayName + "=='undefined'){var " + ArrayName + "=new Array(),s_r_c=new Array(),"
				+ "s_p_s=new Array(),s_p_c=new Array(),s_c_p=new Array();}\r\n");
		// i is a global script variable that indexes the new entry; the line from getDockingScript
		// relies on it still holding that index.
		vHtmlStr.add("i=" + ArrayName + ".length;" + ArrayName + "[i]=new Array();" + ArrayName + "[i][0]='" + sDoNo + "';\r\n");
		StringBuffer sbColumns = new StringBuffer(ArrayName + "[i][1]=new Array(");
		for (int i = 0; i < DataObject.Columns.size(); i++) {
			// Each column becomes new Array(Name, Header, Type, Visible), every value passed
			// through jsText.
			sbColumns.append(i == 0 ? "" : ",").append("new Array('").append(jsText(DataObject.getColumnAttribute(i, "Name")))
					.append("','").append(jsText(DataObject.getColumnAttribute(i, "Header"))).append("','")
					.append(jsText(DataObject.getColumnAttribute(i, "Type"))).append("','")
					.append(jsText(DataObject.getColumnAttribute(i, "Visible"))).append("')");
		}
		vHtmlStr.add(sbColumns.append(");\r\n").toString());
	}

	private static String jsText(String sValue) {
		// Backslashes are doubled first, so the ones added before quotes are not doubled again. <
		// becomes a Unicode escape, so a value cannot close the script tag, and null becomes the
		// text null.
		return String.valueOf(sValue).replace("\\", "\\\\").replace("'", "\\'").replace("<", "\\u003C");
	}

	public int getMaxRows() {
		return MAX_ROWS;
	}

	/**
	 * 结束数据窗口的脚本：记下显示的行数
	 */
	public String getDockingScript() {
		// Runs after the rows are placed in ArrayName[i][2], so [3] holds the displayed row count;
		// it needs the i set by genDWFirstInvoke's script.
		return ArrayName + "[i][3]=" + ArrayName + "[i][2].length;\r\n";
	}

	/**
	 * 把窗口的状态序列化保存到缓存AWE_DW中，供下次请求使用
	 */
	public void saveSerializableObject() throws IOException {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		// Closing the stream flushes its buffered bytes into baos before toByteArray reads them.
		try (ObjectOutputStream oos = new ObjectOutputStream(baos)) {
			oos.writeObject(this);
		}
		// With ArrayName DW and DONO X1 the key is DW,DW,X1, so windows with different array names
		// on the same object keep separate entries.
		CacheFactory.getCache("AWE_DW").put("DW," + ArrayName + "," + DataObject.getDoNo(), baos.toByteArray());
	}

	/**
	 * 有显示的列按合计(2)、平均(3)或计数(4)统计时显示合计行
	 */
	public boolean isShowSummary() {
		for (int i = 0; i < DataObject.Columns.size(); i++) {
			String sColumnType = DataObject.getColumnAttribute(i, "ColumnType");
			// Visible must be exactly "1"; a hidden column with a statistic type does not bring up
			// a summary row.
			if ("1".equals(DataObject.getColumnAttribute(i, "Visible"))
					&& ("2".equals(sColumnType) || "3".equals(sColumnType) || "4".equals(sColumnType)))
				return true;
		}
		return false;
	}

	/**
	 * 金额：按检查格式保留小数(2保留两位，大于10时保留其减10位，其余取整)，空值为0
	 */
	public static double amarMoney2(String sValue, int iCheckFormat) {
		if (sValue == null || sValue.trim().length() == 0) return 0;
		// Format 2 keeps 2 places, 12 keeps 2, 14 keeps 4, and 10 or 5 keep none.
		int iScale = iCheckFormat == 2 ? 2 : (iCheckFormat > 10 ? iCheckFormat - 10 : 0);
		// HALF_UP rounding: "3.456" with format 2 gives 3.46, and "2.5" with format 0 gives 3.
		// Text that is not a number throws NumberFormatException.
		return new BigDecimal(sValue.trim()).setScale(iScale, RoundingMode.HALF_UP).doubleValue();
	}
}
