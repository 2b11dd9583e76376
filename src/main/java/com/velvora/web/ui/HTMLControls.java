/*
 * Renders a string matrix as an HTML table, with header cells from the first row and the given
 * styles inserted as attribute text.
 */
package com.velvora.web.ui;

import com.velvora.are.util.DataConvert;

/**
 * HTML控件
 */
public class HTMLControls {

	/**
	 * 由二维数组生成HTML表格：第一行为列名，第一列为行名，各样式作为对应标签的属性
	 */
	public static String generateTable(String[][] sTable, String sTableStyle, String sColStyle, String sRowStyle, String sValueStyle) {
		StringBuffer sbTable = new StringBuffer("<table ").append(DataConvert.toString(sTableStyle)).append(">\n");
		for (int i = 0; i < sTable.length; i++) {
			sbTable.append("<tr>");
			for (int j = 0; j < sTable[i].length; j++) {
				// Row 0 takes sColStyle; in later rows cell 0 takes sRowStyle and the other cells
				// take sValueStyle.
				String sStyle = i == 0 ? sColStyle : (j == 0 ? sRowStyle : sValueStyle);
				sbTable.append(i == 0 ? "<th " : "<td ").append(DataConvert.toString(sStyle)).append(">")
						.append(sTable[i][j] == null || sTable[i][j].length() == 0 ? "&nbsp;" : escape(sTable[i][j]))
						.append(i == 0 ? "</th>" : "</td>");
			}
			sbTable.append("</tr>\n");
		}
		return sbTable.append("</table>").toString();
	}

	private static String escape(String sValue) {
		// & is replaced first, so the entities added for < and > are not escaped again; "a<b"
		// becomes "a&lt;b".
		return sValue.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}
}
